/*
 * Keeps one SQLite database of chats, contacts, reports and sales records, created from SCHEMA the
 * first time db is called. Write helpers (save, updateOrInsert, saveListRow) keep one row per id
 * for each team and user, because the tables other than news have no keys. List syncs arrive in
 * packets: the first packet drops every row not named from the list, and each packet's ids go to
 * needList when their details must be fetched. Read methods fill caller-owned caches in place.
 * Customer and business loads run on one shared loader thread and post their results back to the
 * main thread.
 */
package org.talbenor.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadalix.cn.customer.CustomerData;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.clue.ClueItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.customer.contract.ContractItem;
import com.quadalix.cn.customer.contract.InfoProgressItem;
import com.quadalix.cn.customer.contract.repayplan.PlanItem;
import com.quadalix.cn.customer.contract.repayplan.RepayItem;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.customer.infodata.CustomerProgressDataManager;
import com.quadalix.cn.customer.repay.RepayItemData;
import com.quadalix.cn.depart.DepartData;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.group.GroupData;
import com.quadalix.cn.group.GroupItem;
import com.quadalix.cn.login.LoginItem;
import com.quadalix.cn.nb.NBReportItem;
import com.quadalix.cn.news.NewsData;
import com.quadalix.cn.news.NewsItem;
import com.quadalix.cn.news.recent.RecentNewsItem;
import com.quadalix.cn.report.ReportDataManger;
import com.quadalix.cn.report.ReportItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.imageloader.ImageUrlItem;

/**
 * The local store: one SQLite database, its schema made on first open. Rows are kept per team
 * and user (the team_id and user_id columns) as the callers pass them. Most methods take
 * (Context, teamId, userId, …); the contract-progress and customer-progress ones take
 * (Context, userId, teamId, …). SQL fragments handed in by callers (comma-separated id lists)
 * are used as given; every other value goes in as a parameter.
 */
public class SQLiteHelper {

	/** Called back when an asynchronous query is done; the object is the caller's Boolean. */
	public interface OnSqlHelperListener {
		/**
		 * Runs on the main thread through mHandler, after the cache has been filled, so the
		 * listener sees the new data.
		 */
		void onSqlHelper(Object object);
	}

	/**
	 * SQLiteOpenHelper opens this file name in the app's database folder; the single file holds
	 * the rows of every team and user.
	 */
	private static final String DB_NAME = "crm.db";
	/**
	 * Tables come from SCHEMA only when the file is first created. With an existing file, a change
	 * to SCHEMA takes effect only through a higher version handled in onUpgrade.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Prefix of almost every where clause. Its two placeholders take teamId and then userId, so
	 * each args call must start with those two in that order, even in the methods whose parameters
	 * run (userId, teamId).
	 */
	private static final String WHERE_TEAM_USER = "team_id=? AND user_id=?";

	/**
	 * Only news has a primary key (_id, the row id of messages). Every other table relies on save,
	 * updateOrInsert and saveListRow to keep one row per id for a team and user. onCreate runs
	 * these statements in array order.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE login (account TEXT, password TEXT, team_id INTEGER, user_id INTEGER, time INTEGER, department_id INTEGER, team_name TEXT)",
		"CREATE TABLE frist_time (team_id INTEGER, user_id INTEGER, kind INTEGER, time INTEGER)",
		"CREATE TABLE depart (team_id INTEGER, user_id INTEGER, depart_id INTEGER, depart_name TEXT, up_id INTEGER)",
		"CREATE TABLE staff (team_id INTEGER, user_id INTEGER, staff_id INTEGER, name TEXT, position TEXT, url TEXT, sprll1 TEXT, sprll2 TEXT, depart_id INTEGER, mobile TEXT)",
		"CREATE TABLE groups (team_id INTEGER, user_id INTEGER, group_id INTEGER, group_name TEXT, creater_id INTEGER)",
		"CREATE TABLE news (_id INTEGER PRIMARY KEY AUTOINCREMENT, team_id INTEGER, user_id INTEGER, staff_id INTEGER, group_id INTEGER, title TEXT, send_id INTEGER, type INTEGER, content TEXT, sequence TEXT, time INTEGER, is_send INTEGER, is_read INTEGER, small_pic TEXT, big_pic TEXT, audio_paly INTEGER, audio_time INTEGER, latitude REAL, longitude REAL, file_name TEXT, file_size INTEGER, file_type INTEGER)",
		"CREATE TABLE recent_news (team_id INTEGER, user_id INTEGER, staff_id INTEGER, group_id INTEGER, news_row INTEGER, read_size INTEGER, key_type INTEGER, key_content TEXT)",
		"CREATE TABLE work_report (team_id INTEGER, user_id INTEGER, report_id INTEGER, reporter_id INTEGER, reporter_name TEXT, lebel TEXT, content TEXT, report_time INTEGER, user_type INTEGER)",
		"CREATE TABLE work_report_reply (team_id INTEGER, user_id INTEGER, report_id INTEGER, reply_id INTEGER, replyer_id INTEGER, replyer_name TEXT, recver_id INTEGER, recver_name TEXT, content TEXT, time INTEGER, type INTEGER)",
		"CREATE TABLE apply (team_id INTEGER, user_id INTEGER, apply_id INTEGER, kind INTEGER, json TEXT)",
		"CREATE TABLE nb_report (team_id INTEGER, user_id INTEGER, form_id INTEGER, title TEXT, creator INTEGER, report_time INTEGER, check_flag INTEGER, is_manage INTEGER, is_need INTEGER)",
		"CREATE TABLE memo_lebel (team_id INTEGER, user_id INTEGER, lebel TEXT)",
		"CREATE TABLE report_lebel (team_id INTEGER, user_id INTEGER, lebel TEXT)",
		"CREATE TABLE customer (team_id INTEGER, user_id INTEGER, ctm_id INTEGER, name TEXT, sprll1 TEXT, sprll2 TEXT, leader_id INTEGER, leader_name TEXT, depid INTEGER, pool_id INTEGER, ctm_type INTEGER, ctm_status INTEGER, level INTEGER, mark_flag INTEGER, unread INTEGER, create_time INTEGER, update_time INTEGER, up INTEGER, assign_time INTEGER, responsible INTEGER, responsible_type INTEGER, joined INTEGER, joined_type INTEGER, under INTEGER, under_type INTEGER, is_list INTEGER, business TEXT, province TEXT, city TEXT, address TEXT, note TEXT, joined_users TEXT)",
		"CREATE TABLE business (team_id INTEGER, user_id INTEGER, bus_id INTEGER, name TEXT, note TEXT, ctm_id INTEGER, sprll1 TEXT, sprll2 TEXT, leader INTEGER, leader_name TEXT, depid INTEGER, presell TEXT, sell_step INTEGER, deal_date INTEGER, create_time INTEGER, update_time INTEGER, up INTEGER, mark_flag INTEGER, unread INTEGER, responsible INTEGER, responsible_type INTEGER, under INTEGER, under_type INTEGER, is_list INTEGER)",
		"CREATE TABLE business_list (team_id INTEGER, user_id INTEGER, bus_id INTEGER, ctm_id INTEGER)",
		"CREATE TABLE business_contacter (team_id INTEGER, user_id INTEGER, bus_id INTEGER, ctt_id INTEGER)",
		"CREATE TABLE contacter (team_id INTEGER, user_id INTEGER, ctt_id INTEGER, name TEXT, ctm_id INTEGER, sprll1 TEXT, sprll2 TEXT, job TEXT, tele TEXT, mobile TEXT, email TEXT, birthday TEXT, hobby TEXT, note TEXT, address TEXT, sex INTEGER, responsible INTEGER, responsible_type INTEGER, joined INTEGER, joined_type INTEGER, under INTEGER, under_type INTEGER, update_time INTEGER, up INTEGER, is_list INTEGER)",
		"CREATE TABLE contacter_list (team_id INTEGER, user_id INTEGER, ctm_id INTEGER, ctt_id INTEGER)",
		"CREATE TABLE clue (team_id INTEGER, user_id INTEGER, clue_id INTEGER, name TEXT, sprll1 TEXT, sprll2 TEXT, leader_id INTEGER, leader_name TEXT, depid INTEGER, status INTEGER, business TEXT, province TEXT, city TEXT, address TEXT, note TEXT, create_time INTEGER, update_time INTEGER, up INTEGER, unread INTEGER, responsible INTEGER, responsible_type INTEGER, under INTEGER, under_type INTEGER, is_list INTEGER)",
		"CREATE TABLE clue_contacter (team_id INTEGER, user_id INTEGER, clue_id INTEGER, ctt_id INTEGER, name TEXT, sprll1 TEXT, sprll2 TEXT, job TEXT, tele TEXT, mobile TEXT)",
		"CREATE TABLE contract (team_id INTEGER, user_id INTEGER, con_id INTEGER, name TEXT, num TEXT, con_status INTEGER, ctm_id INTEGER, bus_id INTEGER, sprll1 TEXT, sprll2 TEXT, leader INTEGER, leader_name TEXT, depid INTEGER, executor INTEGER, repay_status INTEGER, total_money REAL, start_time INTEGER, end_time INTEGER, deal_date INTEGER, our_signer TEXT, cus_signer TEXT, note TEXT, create_time INTEGER, update_time INTEGER, up INTEGER, unread INTEGER, responsible INTEGER, responsible_type INTEGER, under INTEGER, under_type INTEGER, is_list INTEGER, pics TEXT)",
		"CREATE TABLE contract_list (team_id INTEGER, user_id INTEGER, con_id INTEGER, ctm_id INTEGER, bus_id INTEGER)",
		"CREATE TABLE contract_contacter (team_id INTEGER, user_id INTEGER, con_id INTEGER, ctt_id INTEGER)",
		"CREATE TABLE repay_plan (team_id INTEGER, user_id INTEGER, con_id INTEGER, plan_id INTEGER, plan_times INTEGER, plan_time INTEGER, plan_money REAL, is_repay INTEGER, note TEXT)",
		"CREATE TABLE con_repay_log (team_id INTEGER, user_id INTEGER, con_id INTEGER, repay_id INTEGER, repay_time INTEGER, repay_money REAL, repay_status INTEGER, repay_user_name TEXT)",
		"CREATE TABLE repay_log (team_id INTEGER, user_id INTEGER, repay_id INTEGER, con_id INTEGER, con_name TEXT, con_name_spelling TEXT, con_name_initial TEXT, creator_id INTEGER, creator_name TEXT, checker_id INTEGER, checker_name TEXT, repay_status INTEGER, repay_time INTEGER, repay_money REAL, repay_note TEXT, pay_type INTEGER, is_read INTEGER, is_invoice INTEGER, invoice_title TEXT, invoice_money REAL, invoice_num TEXT)",
		"CREATE TABLE contract_progress (team_id INTEGER, user_id INTEGER, pro_id INTEGER, con_id INTEGER, submit_id INTEGER, submit_name TEXT, submit_head TEXT, lebel TEXT, content TEXT, addr TEXT, latitude REAL, longitude REAL, voice_url TEXT, vseconds INTEGER, create_time INTEGER, update_time INTEGER, is_read INTEGER, is_get_detail INTEGER, pics TEXT)",
		"CREATE TABLE contract_progress_reply (team_id INTEGER, user_id INTEGER, pro_id INTEGER, reply_id INTEGER, replyer_id INTEGER, replyer_name TEXT, recver_id INTEGER, recver_name TEXT, content TEXT, time INTEGER, type INTEGER)",
		"CREATE TABLE contract_progress_newly_reply (team_id INTEGER, user_id INTEGER, con_id INTEGER, pro_id INTEGER, reply_id INTEGER, replyer_id INTEGER, replyer_name TEXT, recver_id INTEGER, recver_name TEXT, content TEXT, time INTEGER, type INTEGER)",
		"CREATE TABLE customer_progress (team_id INTEGER, user_id INTEGER, pro_id INTEGER, ctm_id INTEGER, ctm_name TEXT, bus_id INTEGER, bus_name TEXT, submit_id INTEGER, submit_name TEXT, submit_head TEXT, lebel TEXT, content TEXT, msg_type INTEGER, audio_path TEXT, audio_len INTEGER, latitude TEXT, longitude TEXT, location TEXT, create_time INTEGER, update_time INTEGER, is_read INTEGER, is_get_detail INTEGER, pics TEXT)",
		"CREATE TABLE customer_progress_reply (team_id INTEGER, user_id INTEGER, pro_id INTEGER, reply_id INTEGER, replyer_id INTEGER, replyer_name TEXT, recver_id INTEGER, recver_name TEXT, content TEXT, time INTEGER, type INTEGER)",
		"CREATE TABLE customer_progress_newly_reply (team_id INTEGER, user_id INTEGER, pro_id INTEGER, reply_id INTEGER, replyer_id INTEGER, replyer_name TEXT, recver_id INTEGER, recver_name TEXT, content TEXT, time INTEGER, type INTEGER)",
	};

	/**
	 * Made on the first db call and kept, so every later call reuses the same helper and its open
	 * database.
	 */
	private DbOpenHelper mOpenHelper;
	/**
	 * Bound to the main looper, so the background loaders fill the caches and call listeners on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** Background loads run one at a time, so the latest asked is the last applied. */
	private static final Executor mLoader = Executors.newSingleThreadExecutor();

	/**
	 * Opens nothing here. Each instance gets its own open helper on its first db call, while the
	 * loader executor is static and shared by every instance.
	 */
	public SQLiteHelper() {
	}

	/**
	 * Builds the tables when the database file is created; it is built with the application
	 * context passed from db.
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper {

		/**
		 * Opens DB_NAME at DB_VERSION with the default cursor factory (null).
		 */
		DbOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * SQLiteOpenHelper calls this once, when the file is new, inside a transaction it opens,
		 * so a failing statement leaves no half-made schema.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : SCHEMA) {
				db.execSQL(sql);
			}
		}

		/**
		 * Left empty. At DB_VERSION 1 it is not called; after a version rise it would keep the old
		 * tables as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Synchronized, so the loader thread and the main thread cannot both create a helper.
	 */
	private synchronized SQLiteDatabase db(Context context) {
		if (mOpenHelper == null) {
			// The application context keeps the helper from holding the activity or service that
			// asked first.
			mOpenHelper = new DbOpenHelper(context.getApplicationContext());
		}
		// The first call opens the file and, if the file is new, runs onCreate.
		// initMemorandumLebel and initReporyLebel call db only for this effect.
		return mOpenHelper.getWritableDatabase();
	}

	/**
	 * Gives each value its String.valueOf text for a ? placeholder; for example args(3, 17) gives
	 * {"3", "17"}. A null becomes the text "null", which matches no NULL column.
	 */
	private static String[] args(Object... values) {
		String[] arr = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			arr[i] = String.valueOf(values[i]);
		}
		return arr;
	}

	/**
	 * Start of most insert values: every stored row carries the team and user it belongs to.
	 */
	private static ContentValues teamUserValues(int teamId, int userId) {
		ContentValues cv = new ContentValues();
		cv.put("team_id", teamId);
		cv.put("user_id", userId);
		return cv;
	}

	/**
	 * Reads at most one row (limit "1") of a single column, since only presence matters.
	 */
	private static boolean exists(SQLiteDatabase db, String table, String where, String[] whereArgs) {
		Cursor c = db.query(table, new String[] { "team_id" }, where, whereArgs, null, null, null, "1");
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Updates the rows matching where, or inserts cv when there is none. */
	private static void save(SQLiteDatabase db, String table, ContentValues cv, String where, String[] whereArgs) {
		// update returns the number of rows it changed. At 0 no row matches and cv is inserted as
		// it is, which is why callers put the key columns into cv themselves. When several rows
		// match, all of them change.
		if (db.update(table, cv, where, whereArgs) == 0) {
			db.insert(table, null, cv);
		}
	}

	/**
	 * Updates the row of id when have holds it, else inserts cv with the team, the user and id.
	 */
	private static void updateOrInsert(SQLiteDatabase db, String table, String idCol, int teamId, int userId, ArrayList<Integer> have, int id,
			ContentValues cv) {
		// have comes from queryIds over the caller's id list. An id of the packet that is missing
		// from that list is inserted as a new row, even if a row for it exists.
		if (have.contains(id)) {
			db.update(table, cv, WHERE_TEAM_USER + " AND " + idCol + "=?", args(teamId, userId, id));
		} else {
			// Only an insert gets team, user and id; an update leaves them as stored. cv is
			// changed in place.
			cv.putAll(teamUserValues(teamId, userId));
			cv.put(idCol, id);
			db.insert(table, null, cv);
		}
	}

	/** Marks the rows not in sql (the ids as given) as off my list. */
	private static void dropFromList(SQLiteDatabase db, String table, String idCol, int teamId, int userId, String sql) {
		// is_list 0 hides the row from the list loads, which select is_list=1. The row's details
		// stay for detail views.
		ContentValues off = new ContentValues();
		off.put("is_list", 0);
		// An empty sql leaves out the NOT IN part, so every row of the user leaves the list.
		// Example: sql "4,9" keeps rows 4 and 9 as they are and sets is_list 0 on all others.
		db.update(table, off, WHERE_TEAM_USER + (TextUtils.isEmpty(sql) ? "" : " AND " + idCol + " NOT IN (" + sql + ")"), args(teamId, userId));
	}

	/**
	 * Stores one row of a list packet: a new id is inserted (up 0) and goes to needList; a known
	 * one is updated and goes to needList when update is newer than its stored time (up).
	 */
	private static void saveListRow(SQLiteDatabase db, String table, String idCol, int teamId, int userId, HashMap<Integer, Long> up, int id,
			long update, ContentValues cv, ArrayList<Integer> needList) {
		// up holds the stored up time of the ids that had a row before this packet, as read by
		// queryUp.
		Long stored = up.get(id);
		if (stored == null) {
			cv.putAll(teamUserValues(teamId, userId));
			cv.put(idCol, id);
			// up 0 marks details as never fetched. A detail save later writes the real time, and
			// until then any positive list time is newer.
			cv.put("up", 0);
			db.insert(table, null, cv);
			needList.add(id);
		} else {
			db.update(table, cv, WHERE_TEAM_USER + " AND " + idCol + "=?", args(teamId, userId, id));
			// Example: a stored up of 1000 and a list update time of 1200 ask for details again;
			// 1200 against 1200 does not. The row is updated either way, so the list flags are
			// current.
			if (update > stored) {
				needList.add(id);
			}
		}
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a misspelled
	 * name fails at once instead of reading column -1. The three helpers below do the same.
	 */
	private static int getInt(Cursor c, String col) {
		return c.getInt(c.getColumnIndexOrThrow(col));
	}

	private static long getLong(Cursor c, String col) {
		return c.getLong(c.getColumnIndexOrThrow(col));
	}

	private static double getDouble(Cursor c, String col) {
		return c.getDouble(c.getColumnIndexOrThrow(col));
	}

	private static String getString(Cursor c, String col) {
		return c.getString(c.getColumnIndexOrThrow(col));
	}

	/** Id list "a,b,c" (as the callers build it) of the ids that already have a row. */
	private static ArrayList<Integer> queryIds(SQLiteDatabase db, String table, String idCol, int teamId, int userId, String sql) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// An empty id list returns at once without querying, so every id of the packet counts as
		// new.
		if (TextUtils.isEmpty(sql)) {
			return list;
		}
		// sql is pasted into the IN list as given; only team and user go in as parameters.
		Cursor c = db.query(table, new String[] { idCol }, WHERE_TEAM_USER + " AND " + idCol + " IN (" + sql + ")", args(teamId, userId), null, null, null);
		try {
			while (c.moveToNext()) {
				list.add(c.getInt(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Example: [3, 5, 9] gives "3,5,9". An empty list gives "", which is also how an empty
	 * joined_users is stored.
	 */
	private static String joinIds(ArrayList<Integer> list) {
		StringBuilder sb = new StringBuilder();
		for (int id : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.toString();
	}

	/**
	 * One line per picture, with the small and big URL split by a tab and a null URL written as
	 * empty. Two pictures give "s1\tb1\ns2\tb2"; an empty list gives "".
	 */
	private static String picsToText(ArrayList<ImageUrlItem> list) {
		StringBuilder sb = new StringBuilder();
		for (ImageUrlItem item : list) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(item.getSmall_pic_url() == null ? "" : item.getSmall_pic_url()).append('\t')
					.append(item.getBig_pic_url() == null ? "" : item.getBig_pic_url());
		}
		return sb.toString();
	}

	/**
	 * Reverses picsToText. An empty or null text gives an empty list, not one blank picture.
	 */
	private static ArrayList<ImageUrlItem> textToPics(String text) {
		ArrayList<ImageUrlItem> list = new ArrayList<ImageUrlItem>();
		if (TextUtils.isEmpty(text)) {
			return list;
		}
		for (String line : text.split("\n")) {
			// The -1 limit keeps an empty big URL, so "s1\t" gives small "s1" and big "". A line
			// without a tab gets big "" from the length check below.
			String[] urls = line.split("\t", -1);
			ImageUrlItem item = new ImageUrlItem();
			item.setSmall_pic_url(urls[0]);
			item.setBig_pic_url(urls.length > 1 ? urls[1] : "");
			list.add(item);
		}
		return list;
	}

	// ---- saved logins

	/** True when this account of this team has logged in on this device before. */
	public boolean queryIsLogin(Context context, LoginItem item) {
		// Matched by team and account, not by user id, so one account in two teams gives two rows.
		return exists(db(context), "login", "team_id=? AND account=?", args(item.getTeamId(), item.getAccount()));
	}

	public void insertLoginInfo(Context context, LoginItem item) {
		ContentValues cv = teamUserValues(item.getTeamId(), item.getUserId());
		cv.put("account", item.getAccount());
		cv.put("password", item.getPassword());
		cv.put("time", item.getTime());
		cv.put("department_id", item.getDepartment_id());
		cv.put("team_name", item.getTeam_name());
		// Keyed by team and account, so a later login updates that row, time included, instead of
		// adding one.
		save(db(context), "login", cv, "team_id=? AND account=?", args(item.getTeamId(), item.getAccount()));
	}

	/** Fills the item from the newest saved login; false when none is saved. */
	public boolean queryLoginInfo(Context context, LoginItem item) {
		// With several saved accounts, time DESC and limit "1" pick the row with the greatest
		// time.
		Cursor c = db(context).query("login", null, null, null, null, null, "time DESC", "1");
		try {
			if (!c.moveToFirst()) {
				return false;
			}
			// Only account, password, team and user are copied; time, department and team name are
			// not read here.
			item.setAccount(getString(c, "account"));
			item.setPassword(getString(c, "password"));
			item.setTeamId(getInt(c, "team_id"));
			item.setUserId(getInt(c, "user_id"));
			return true;
		} finally {
			c.close();
		}
	}

	public void updateLoginPassword(Context context, LoginItem item) {
		ContentValues cv = new ContentValues();
		cv.put("password", item.getPassword());
		// Changes only an existing row; for an unsaved team and account nothing is inserted.
		db(context).update("login", cv, "team_id=? AND account=?", args(item.getTeamId(), item.getAccount()));
	}

	public void deleteLoginInfo(Context context, LoginItem item) {
		db(context).delete("login", "team_id=? AND account=?", args(item.getTeamId(), item.getAccount()));
	}

	// ---- first-time stamps, setup

	/** The stamp of this kind (1 team update, 3/4/5 apply lists), 0 when none is stored. */
	public int queryFristTime(Context context, int teamId, int userId, int kind) {
		// Each kind has its own row per team and user. The time column is read with getInt.
		Cursor c = db(context).query("frist_time", new String[] { "time" }, WHERE_TEAM_USER + " AND kind=?", args(teamId, userId, kind), null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void insertFristTime(Context context, int teamId, int userId, int time, int kind) {
		ContentValues cv = teamUserValues(teamId, userId);
		cv.put("kind", kind);
		cv.put("time", time);
		// save keeps one stamp per kind, so a later call for the same kind replaces the time.
		save(db(context), "frist_time", cv, WHERE_TEAM_USER + " AND kind=?", args(teamId, userId, kind));
	}

	/** Makes sure the user's memo label table is ready; labels are added by the memo screens. */
	public void initMemorandumLebel(Context context, int teamId, int userId) {
		// Only opens the database, which creates the schema on first use; no label rows are
		// written.
		db(context);
	}

	/** Makes sure the user's report label table is ready; labels are added by the report screens. */
	public void initReporyLebel(Context context, int teamId, int userId) {
		// Same effect as initMemorandumLebel: once this returns, report_lebel exists and holds
		// whatever labels were saved before.
		db(context);
	}

	public void deleteWorkReport(Context context, int teamId, int userId) {
		SQLiteDatabase db = db(context);
		// Removes this team and user's reports and then their replies; other users' rows in both
		// tables stay.
		db.delete("work_report", WHERE_TEAM_USER, args(teamId, userId));
		db.delete("work_report_reply", WHERE_TEAM_USER, args(teamId, userId));
	}

	public void deleteApply(Context context, int teamId, int userId) {
		// Removes every apply row of this team and user, whatever its kind.
		db(context).delete("apply", WHERE_TEAM_USER, args(teamId, userId));
	}

	// ---- departments, staff, groups

	public void deleteDepart(Context context, int teamId, int userId) {
		// Staff rows go together with the departments, because queryStaff files each staff member
		// under its depart_id.
		SQLiteDatabase db = db(context);
		db.delete("depart", WHERE_TEAM_USER, args(teamId, userId));
		db.delete("staff", WHERE_TEAM_USER, args(teamId, userId));
	}

	public void insertDepart(Context context, int teamId, int userId, DepartItem item) {
		ContentValues cv = teamUserValues(teamId, userId);
		cv.put("depart_id", item.getDepartId());
		cv.put("depart_name", item.getDepartName());
		cv.put("up_id", item.getDepartUpId());
		// Keyed by depart_id within team and user, so a department saved twice keeps one row with
		// the latest name and parent.
		save(db(context), "depart", cv, WHERE_TEAM_USER + " AND depart_id=?", args(teamId, userId, item.getDepartId()));
	}

	public void insertStaff(Context context, int teamId, int userId, int departId, StaffItem item) {
		ContentValues cv = teamUserValues(teamId, userId);
		// staff_id holds the staff member's own user id, not the userId of the account that owns
		// the row.
		cv.put("staff_id", item.getUserId());
		cv.put("name", item.getUserName());
		cv.put("position", item.getUserPosition());
		cv.put("url", item.getUserUrl());
		cv.put("sprll1", item.getSprll1());
		cv.put("sprll2", item.getSprll2());
		// depart_id comes from the argument, not the item. Saving a person under another
		// department moves them, since there is one row per staff_id.
		cv.put("depart_id", departId);
		cv.put("mobile", item.getMobile());
		save(db(context), "staff", cv, WHERE_TEAM_USER + " AND staff_id=?", args(teamId, userId, item.getUserId()));
	}

	/** Fills the department tree: each department by id, and its id in its parent's list. */
	public void queryDepart(Context context, int teamId, int userId, DepartData data) {
		Cursor c = db(context).query("depart", null, WHERE_TEAM_USER, args(teamId, userId), null, null, null);
		try {
			while (c.moveToNext()) {
				int departId = getInt(c, "depart_id");
				int upId = getInt(c, "up_id");
				// The item is the object data.getDepartMap returns for departId, filled in place.
				DepartItem item = data.getDepartMap(departId);
				item.setDepartId(departId);
				item.setDepartName(getString(c, "depart_name"));
				item.setDepartUpId(upId);
				// A department whose up_id equals its own id is not added as its own child. Every
				// other one is listed under its parent, so the tree comes together in one pass in
				// any row order.
				if (upId != departId) {
					data.getDepartMap(upId).addDepartList(departId);
				}
			}
		} finally {
			c.close();
		}
	}

	/** Fills the staff by id, and each one's id in the staff list of the department. */
	public void queryStaff(Context context, int teamId, int userId, DepartData data) {
		Cursor c = db(context).query("staff", null, WHERE_TEAM_USER, args(teamId, userId), null, null, null);
		try {
			while (c.moveToNext()) {
				int staffId = getInt(c, "staff_id");
				// Filled in place, like the departments above.
				StaffItem item = data.getStaffMap(staffId);
				item.setUserId(staffId);
				item.setUserName(getString(c, "name"));
				item.setUserPosition(getString(c, "position"));
				item.setUserUrl(getString(c, "url"));
				item.setSprll1(getString(c, "sprll1"));
				item.setSprll2(getString(c, "sprll2"));
				item.setMobile(getString(c, "mobile"));
				// Each staff member is listed under its department and, on the next line, once
				// more in data's flat staff list.
				data.getDepartMap(getInt(c, "depart_id")).addStaffList(staffId);
				data.addDepartStaffList(staffId);
			}
		} finally {
			c.close();
		}
	}

	public void queryGroup(Context context, int teamId, int userId, GroupData data) {
		Cursor c = db(context).query("groups", null, WHERE_TEAM_USER, args(teamId, userId), null, null, null);
		try {
			while (c.moveToNext()) {
				// Each group is filled in place on the object data.getGroupMap returns for its id.
				GroupItem item = data.getGroupMap(getInt(c, "group_id"));
				item.setGroupName(getString(c, "group_name"));
				item.setCreater_id(getInt(c, "creater_id"));
			}
		} finally {
			c.close();
		}
	}

	// ---- chat messages and recent chats

	private static ContentValues newsValues(NewsItem item) {
		// Message columns without team, user or title; insertNews adds those.
		ContentValues cv = new ContentValues();
		cv.put("staff_id", item.getStaffId());
		cv.put("group_id", item.getGroupId());
		cv.put("send_id", item.getSendId());
		cv.put("type", item.getType());
		cv.put("content", item.getContent());
		// Stored as text through toString; readNews gives it back as a string.
		cv.put("sequence", item.getSequence() == null ? null : item.getSequence().toString());
		cv.put("time", item.getTime());
		cv.put("is_send", item.getIsSend());
		cv.put("is_read", item.getIsRead());
		cv.put("small_pic", item.getSmall_pic());
		cv.put("big_pic", item.getBig_pic());
		cv.put("audio_paly", item.getAudioPaly());
		cv.put("audio_time", item.getAudioTime());
		cv.put("latitude", item.getLatitude());
		cv.put("longitude", item.getLongitude());
		// For type 50 the item's title goes into file_name. Other types store null there, and
		// their title column comes from insertNews's title argument.
		cv.put("file_name", item.getType() == 50 ? item.getTitle() : null);
		cv.put("file_size", item.getFile_size());
		cv.put("file_type", item.getFile_type());
		return cv;
	}

	private static void readNews(Cursor c, NewsItem item) {
		// _id is the AUTOINCREMENT key, so the row id also orders messages for queryNews and
		// recent_news.
		item.setRowId(getLong(c, "_id"));
		item.setStaffId(getInt(c, "staff_id"));
		item.setGroupId(getInt(c, "group_id"));
		item.setTitle(getString(c, "title"));
		item.setSendId(getInt(c, "send_id"));
		item.setType(getInt(c, "type"));
		item.setContent(getString(c, "content"));
		item.setSequence(getString(c, "sequence"));
		// time is read as an int.
		item.setTime(getInt(c, "time"));
		item.setIsSend(getInt(c, "is_send"));
		item.setIsRead(getInt(c, "is_read"));
		item.setSmall_pic(getString(c, "small_pic"));
		item.setBig_pic(getString(c, "big_pic"));
		item.setAudioPaly(getInt(c, "audio_paly"));
		item.setAudioTime(getInt(c, "audio_time"));
		item.setLatitude(getDouble(c, "latitude"));
		item.setLongitude(getDouble(c, "longitude"));
		item.setFile_size(getLong(c, "file_size"));
		item.setFile_type(getInt(c, "file_type"));
		// a file message is titled with its file name
		if (item.getType() == 50) {
			item.setTitle(getString(c, "file_name"));
		}
	}

	/** Stores a message of the chat with staffId (or of group groupId) under title; returns its row id. */
	public long insertNews(Context context, int teamId, int userId, String title, NewsItem item) {
		SQLiteDatabase db = db(context);
		ContentValues cv = newsValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		cv.put("title", title);
		// insert returns the new _id, or -1 when it fails. Either value is written back to the
		// item and into the recent entry.
		long rowId = db.insert("news", null, cv);
		item.setRowId(rowId);
		// The recent entry is found by staff and group id. Updating before inserting keeps one
		// entry per chat and points it at this message.
		ContentValues recent = teamUserValues(teamId, userId);
		recent.put("staff_id", item.getStaffId());
		recent.put("group_id", item.getGroupId());
		recent.put("news_row", rowId);
		String where = WHERE_TEAM_USER + " AND staff_id=? AND group_id=?";
		String[] whereArgs = args(teamId, userId, item.getStaffId(), item.getGroupId());
		if (db.update("recent_news", recent, where, whereArgs) == 0) {
			// Only a new entry starts at read_size 0; an existing entry keeps its count.
			recent.put("read_size", 0);
			db.insert("recent_news", null, recent);
		}
		// Counts a message only when it is unread and came from someone else. Example: two unread
		// incoming messages raise read_size from 0 to 2, while the user's own sends leave it as it
		// is.
		if (item.getIsRead() == 0 && item.getSendId() != userId) {
			// The raw UPDATE adds 1 inside SQL, so the old count is never read. It uses the same
			// where and args as the update above.
			db.execSQL("UPDATE recent_news SET read_size=read_size+1 WHERE " + where, whereArgs);
		}
		return rowId;
	}

	public void deleteNews(Context context, long rowId) {
		// Removes the message only; a recent entry whose news_row points at it is left unchanged.
		db(context).delete("news", "_id=?", args(rowId));
	}

	/** Adds the next 20 older messages of the chat, from offset, in front of those loaded. */
	public void queryNews(Context context, int teamId, int userId, int staffId, int groupId, NewsData data, int offset) {
		// The limit "offset,20" skips offset rows, and _id DESC makes offset 0 the 20 newest. With
		// ids 1..100, offset 0 reads 100..81 and offset 20 reads 80..61.
		Cursor c = db(context).query("news", null, WHERE_TEAM_USER + " AND staff_id=? AND group_id=?", args(teamId, userId, staffId, groupId), null, null,
				"_id DESC", offset + ",20");
		try {
			while (c.moveToNext()) {
				NewsItem item = new NewsItem();
				readNews(c, item);
				data.putNewsMap(item.getRowId(), item);
				// Each row goes to index 0, so the newest-first rows end oldest first and each
				// older page lands in front of those already loaded. After both pages of the
				// example above, the list is 61..100.
				data.addNewsList(0, item.getRowId());
			}
		} finally {
			c.close();
		}
	}

	public void queryNewsItem(Context context, long rowId, NewsItem item) {
		Cursor c = db(context).query("news", null, "_id=?", args(rowId), null, null, null);
		try {
			// With no row for rowId the item is left as it was.
			if (c.moveToFirst()) {
				readNews(c, item);
			}
		} finally {
			c.close();
		}
	}

	/** isSend: 1 sent, 2 failed. */
	public void updateNewsSend(Context context, long rowId, int isSend) {
		ContentValues cv = new ContentValues();
		cv.put("is_send", isSend);
		// Used with 1 or 2, as the comment above gives; 0 is the value updateNewsSendFailedAll
		// looks for.
		db(context).update("news", cv, "_id=?", args(rowId));
	}

	/** Messages still sending when the app stopped are marked failed. */
	public void updateNewsSendFailedAll(Context context) {
		ContentValues cv = new ContentValues();
		cv.put("is_send", 2);
		// Only rows still at 0 change, and 1 and 2 stay. The filter is is_send alone, so every
		// team's and user's messages are covered.
		db(context).update("news", cv, "is_send=0", null);
	}

	public void updateNewsRead(Context context, int teamId, int userId, int staffId, int groupId) {
		SQLiteDatabase db = db(context);
		String where = WHERE_TEAM_USER + " AND staff_id=? AND group_id=?";
		String[] whereArgs = args(teamId, userId, staffId, groupId);
		ContentValues cv = new ContentValues();
		cv.put("is_read", 1);
		// Marks every message of the chat read and then sets the entry's count to 0; both updates
		// share the same where and args.
		db.update("news", cv, where, whereArgs);
		ContentValues recent = new ContentValues();
		recent.put("read_size", 0);
		db.update("recent_news", recent, where, whereArgs);
	}

	public void updateNewsAudioPlay(Context context, long rowId, int play) {
		ContentValues cv = new ContentValues();
		cv.put("audio_paly", play);
		db(context).update("news", cv, "_id=?", args(rowId));
	}

	/** Removes the user's picture messages whose small picture is this one. */
	public void deleteUrlToPic(Context context, int teamId, int userId, String smallPic) {
		// Matched by the small picture text itself, so every message of the user with that picture
		// goes, not only one.
		db(context).delete("news", WHERE_TEAM_USER + " AND small_pic=?", args(teamId, userId, smallPic));
	}

	/** The recent-chat entry of the chat with its last message, or null when there is none. */
	/** Every recent chat of the user, newest first. */
	public ArrayList<RecentNewsItem> queryRecentNewsList(Context context, int teamId, int userId) {
		ArrayList<RecentNewsItem> list = new ArrayList<RecentNewsItem>();
		// news_row DESC puts the chat with the newest message first, since _id grows with each
		// insert.
		Cursor c = db(context).query("recent_news", new String[] { "staff_id", "group_id" }, WHERE_TEAM_USER, args(teamId, userId), null, null, "news_row DESC");
		try {
			while (c.moveToNext()) {
				// Each entry is read again through queryRecentNewsItem: one more query for the
				// entry and one for its message, per chat.
				list.add(queryRecentNewsItem(context, teamId, userId, c.getInt(0), c.getInt(1)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public RecentNewsItem queryRecentNewsItem(Context context, int teamId, int userId, int staffId, int groupId) {
		SQLiteDatabase db = db(context);
		// Looks up one entry by chat; no entry returns null before any message is read.
		Cursor c = db.query("recent_news", null, WHERE_TEAM_USER + " AND staff_id=? AND group_id=?", args(teamId, userId, staffId, groupId), null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			RecentNewsItem item = new RecentNewsItem();
			item.setStaffId(staffId);
			item.setGroupId(groupId);
			item.setReadSzie(getInt(c, "read_size"));
			item.setKeyType(getInt(c, "key_type"));
			item.setKeyContent(getString(c, "key_content"));
			NewsItem news = new NewsItem();
			// If the message row is gone, queryNewsItem leaves the NewsItem blank, and the entry
			// is still returned with it.
			queryNewsItem(context, getLong(c, "news_row"), news);
			item.setItem(news);
			return item;
		} finally {
			c.close();
		}
	}

	/** Points the user's entry at its item's message; isRead true also clears its unread count. */
	public void updateRecentNews(Context context, int teamId, int userId, RecentNewsItem item, boolean isRead) {
		NewsItem news = item.getItem();
		ContentValues cv = new ContentValues();
		cv.put("news_row", news.getRowId());
		// Without isRead the unread count keeps its stored value.
		if (isRead) {
			cv.put("read_size", 0);
		}
		// Only an existing entry changes; nothing is inserted for a chat without one.
		db(context).update("recent_news", cv, WHERE_TEAM_USER + " AND staff_id=? AND group_id=?", args(teamId, userId, item.getStaffId(), item.getGroupId()));
	}

	/** Keeps the chat's input mode (keyType) and draft text. */
	public void updateRecentNewsKey(Context context, int teamId, int userId, int staffId, int groupId, int keyType, String content) {
		ContentValues cv = new ContentValues();
		cv.put("key_type", keyType);
		cv.put("key_content", content);
		// Only an existing entry keeps the input mode and draft; a chat without an entry gets none
		// here.
		db(context).update("recent_news", cv, WHERE_TEAM_USER + " AND staff_id=? AND group_id=?", args(teamId, userId, staffId, groupId));
	}

	public void deleteRecentNews(Context context, int teamId, int userId, int staffId, int groupId) {
		// Deletes only the recent entry; the chat's messages stay in news.
		db(context).delete("recent_news", WHERE_TEAM_USER + " AND staff_id=? AND group_id=?", args(teamId, userId, staffId, groupId));
	}

	// ---- daily reports, NB report items

	private static ReportReplyItem readReply(Cursor c, ReportReplyItem item) {
		// Reads pro_id, a column of the progress reply tables. work_report_reply has report_id
		// instead and is read by loadReportReply.
		item.setReportId(getInt(c, "pro_id"));
		item.setReplyId(getInt(c, "reply_id"));
		item.setReplyerId(getInt(c, "replyer_id"));
		item.setReplyerName(getString(c, "replyer_name"));
		item.setReplyRecverId(getInt(c, "recver_id"));
		item.setReplyRecverName(getString(c, "recver_name"));
		item.setReplyContent(getString(c, "content"));
		item.setReplyTime(getInt(c, "time"));
		item.setReplyType(getInt(c, "type"));
		return item;
	}

	private static ContentValues replyValues(ReportReplyItem item) {
		ContentValues cv = new ContentValues();
		// Writes pro_id, which the contract and customer progress reply tables have.
		cv.put("pro_id", item.getReportId());
		cv.put("reply_id", item.getReplyId());
		cv.put("replyer_id", item.getReplyerId());
		cv.put("replyer_name", item.getReplyerName());
		cv.put("recver_id", item.getReplyRecverId());
		cv.put("recver_name", item.getReplyRecverName());
		cv.put("content", item.getReplyContent());
		cv.put("time", item.getReplyTime());
		cv.put("type", item.getReplyType());
		return cv;
	}

	/** Loads the reports of the given ids (any user's rows) with their replies. */
	public void queryDaily(Context context, ArrayList<Integer> reportIds, ReportDataManger data, boolean withReply) {
		// An empty list returns before any SQL is built.
		if (reportIds.size() == 0) {
			return;
		}
		SQLiteDatabase db = db(context);
		// joinIds puts the ids into the SQL text; for example [12, 15] gives "report_id IN
		// (12,15)".
		Cursor c = db.query("work_report", null, "report_id IN (" + joinIds(reportIds) + ")", null, null, null, null);
		try {
			while (c.moveToNext()) {
				// Each row fills, in place, the item data.getReportItem returns for its id.
				ReportItem item = data.getReportItem(getInt(c, "report_id"));
				item.setReporterId(getInt(c, "reporter_id"));
				item.setReporterName(getString(c, "reporter_name"));
				item.setReportLebel(getString(c, "lebel"));
				item.setReportContent(getString(c, "content"));
				item.setReportTime(getInt(c, "report_time"));
				item.setUserType(getInt(c, "user_type"));
			}
		} finally {
			c.close();
		}
		// Replies are loaded report by report in the order of reportIds, filtered by report id
		// only.
		for (int reportId : reportIds) {
			loadReportReply(db, "report_id=?", args(reportId), reportId, data);
		}
	}

	private static void loadReportReply(SQLiteDatabase db, String where, String[] whereArgs, int reportId, ReportDataManger data) {
		// Sorted by time, so addReplyIdToList receives each report's replies oldest first.
		Cursor c = db.query("work_report_reply", null, where, whereArgs, null, null, "time");
		try {
			while (c.moveToNext()) {
				int replyId = getInt(c, "reply_id");
				ReportReplyItem item = data.getReplyItem(replyId);
				// The report id comes from the argument, not from the row.
				item.setReportId(reportId);
				item.setReplyerId(getInt(c, "replyer_id"));
				item.setReplyerName(getString(c, "replyer_name"));
				item.setReplyRecverId(getInt(c, "recver_id"));
				item.setReplyRecverName(getString(c, "recver_name"));
				item.setReplyContent(getString(c, "content"));
				item.setReplyTime(getInt(c, "time"));
				item.setReplyType(getInt(c, "type"));
				data.addReplyIdToList(reportId, replyId);
			}
		} finally {
			c.close();
		}
	}

	public void queryDailyReply(Context context, int teamId, int userId, int reportId, ReportDataManger data) {
		// Unlike queryDaily, this reply load is limited to the given team and user.
		loadReportReply(db(context), WHERE_TEAM_USER + " AND report_id=?", args(teamId, userId, reportId), reportId, data);
	}

	/** Stores a report form the user made (kept as one the user manages and one the user needs). */
	public void insertReport(Context context, int teamId, int userId, NBReportItem item) {
		ContentValues cv = teamUserValues(teamId, userId);
		cv.put("form_id", item.getForm_id());
		cv.put("title", item.getTitle());
		cv.put("creator", item.getCreator());
		cv.put("report_time", item.getReport_time());
		cv.put("check_flag", item.getCheck_flag());
		// Both flags start at 1. The row is removed only once deleteManageItem and deleteNeedItem
		// have both cleared theirs.
		cv.put("is_manage", 1);
		cv.put("is_need", 1);
		save(db(context), "nb_report", cv, WHERE_TEAM_USER + " AND form_id=?", args(teamId, userId, item.getForm_id()));
	}

	public void deleteManageItem(Context context, int teamId, int userId, int formId) {
		SQLiteDatabase db = db(context);
		ContentValues cv = new ContentValues();
		cv.put("is_manage", 0);
		// First clears the flag, then deletes the row only if both flags are now 0. Example: with
		// is_need 0 the row is removed here; with is_need 1 it stays with is_manage 0.
		db.update("nb_report", cv, WHERE_TEAM_USER + " AND form_id=?", args(teamId, userId, formId));
		db.delete("nb_report", WHERE_TEAM_USER + " AND form_id=? AND is_manage=0 AND is_need=0", args(teamId, userId, formId));
	}

	public void deleteNeedItem(Context context, int teamId, int userId, int formId) {
		SQLiteDatabase db = db(context);
		ContentValues cv = new ContentValues();
		cv.put("is_need", 0);
		// Mirror of deleteManageItem: clears is_need, then deletes the row only if is_manage is
		// already 0.
		db.update("nb_report", cv, WHERE_TEAM_USER + " AND form_id=?", args(teamId, userId, formId));
		db.delete("nb_report", WHERE_TEAM_USER + " AND form_id=? AND is_manage=0 AND is_need=0", args(teamId, userId, formId));
	}

	// ---- customers

	private static ContentValues customerValues(CustomerItem item) {
		// Detail columns only. up and team and user are added by the callers, and the list columns
		// (unread, update_time, responsible and the rest) are left to updateCustomerList.
		ContentValues cv = new ContentValues();
		cv.put("ctm_id", item.getCustomer_id());
		cv.put("name", item.getCustomer_name());
		cv.put("sprll1", item.getSprll1());
		cv.put("sprll2", item.getSprll2());
		cv.put("leader_id", item.getLeader_id());
		cv.put("leader_name", item.getLeader_name());
		cv.put("depid", item.getDepid());
		cv.put("pool_id", item.getPool_id());
		cv.put("ctm_type", item.getCtm_type());
		cv.put("ctm_status", item.getCtm_status());
		cv.put("level", item.getLevel());
		cv.put("mark_flag", item.getMark_flag());
		cv.put("create_time", item.getCreate_time());
		cv.put("assign_time", item.getAssign_time());
		cv.put("business", item.getBusiness());
		cv.put("province", item.getProvince());
		cv.put("city", item.getCity());
		cv.put("address", item.getAddress());
		cv.put("note", item.getNote());
		// The joined user ids as "3,5,9"; readCustomer splits them back.
		cv.put("joined_users", joinIds(item.getJoinedList()));
		return cv;
	}

	private static CustomerItem readCustomer(Cursor c) {
		CustomerItem item = new CustomerItem();
		item.setCustomer_id(getInt(c, "ctm_id"));
		item.setCustomer_name(getString(c, "name"));
		item.setSprll1(getString(c, "sprll1"));
		item.setSprll2(getString(c, "sprll2"));
		item.setLeader_id(getInt(c, "leader_id"));
		item.setLeader_name(getString(c, "leader_name"));
		item.setDepid(getInt(c, "depid"));
		item.setPool_id(getInt(c, "pool_id"));
		item.setCtm_type(getInt(c, "ctm_type"));
		item.setCtm_status(getInt(c, "ctm_status"));
		item.setLevel(getInt(c, "level"));
		item.setMark_flag(getInt(c, "mark_flag"));
		item.setUnread(getInt(c, "unread"));
		item.setCreate_time(getInt(c, "create_time"));
		item.setUpdate_time(getInt(c, "update_time"));
		// up is the time the details were last stored, the value saveListRow compares with the
		// list's update time.
		item.setUpdate(getInt(c, "up"));
		item.setAssign_time(getLong(c, "assign_time"));
		item.setResponsible(getInt(c, "responsible"));
		item.setResponsible_type(getInt(c, "responsible_type"));
		item.setJoined(getInt(c, "joined"));
		item.setJoined_type(getInt(c, "joined_type"));
		item.setUnder(getInt(c, "under"));
		item.setUnder_type(getInt(c, "under_type"));
		item.setIsList(getInt(c, "is_list"));
		item.setBusiness(getString(c, "business"));
		item.setProvince(getString(c, "province"));
		item.setCity(getString(c, "city"));
		item.setAddress(getString(c, "address"));
		item.setNote(getString(c, "note"));
		// Integer.parseInt on each piece: "3,5" adds 3 and 5, and an empty or null text adds none.
		String joined = getString(c, "joined_users");
		if (!TextUtils.isEmpty(joined)) {
			for (String id : joined.split(",")) {
				item.addJoinedList(Integer.parseInt(id));
			}
		}
		return item;
	}

	/**
	 * The values a list packet carries. is_list 1 brings a row back into the list after
	 * dropFromList cleared it.
	 */
	private static ContentValues listFlags(int unread, int updateTime, int responsible, int responsibleType, int joined, int joinedType,
			int under, int underType) {
		ContentValues cv = new ContentValues();
		cv.put("unread", unread);
		cv.put("update_time", updateTime);
		cv.put("responsible", responsible);
		cv.put("responsible_type", responsibleType);
		// A negative joinedType leaves joined and joined_type out. Business, clue and contract
		// lists pass -1, as their tables have no such columns and a write naming them would fail.
		if (joinedType >= 0) {
			cv.put("joined", joined);
			cv.put("joined_type", joinedType);
		}
		cv.put("under", under);
		cv.put("under_type", underType);
		cv.put("is_list", 1);
		return cv;
	}

	/** The stored "up" time (when the details were last fetched) of each id with a row. */
	private static HashMap<Integer, Long> queryUp(SQLiteDatabase db, String table, String idCol, int teamId, int userId, String sql) {
		HashMap<Integer, Long> map = new HashMap<Integer, Long>();
		// Empty sql gives an empty map, so every id in the packet is then treated as new and
		// inserted.
		if (TextUtils.isEmpty(sql)) {
			return map;
		}
		// Only ids named in sql can be found, so sql must list the packet's ids.
		Cursor c = db.query(table, new String[] { idCol, "up" }, WHERE_TEAM_USER + " AND " + idCol + " IN (" + sql + ")", args(teamId, userId), null, null, null);
		try {
			while (c.moveToNext()) {
				// Keyed by id; if a table held two rows for one id, the one read last would win.
				map.put(c.getInt(0), c.getLong(1));
			}
		} finally {
			c.close();
		}
		return map;
	}

	/**
	 * Loads my customers (those in my list) into the cache and its customer list. With a listener
	 * it runs in the background and calls it back on the main thread with isRev.
	 */
	public void queryCustomer(final Context context, final int teamId, final int userId, final CustomerData data, final OnSqlHelperListener listener,
			final boolean isRev) {
		// Without a listener the rows are read and applied on the caller's thread before
		// returning.
		if (listener == null) {
			applyCustomers(data, readCustomers(context, teamId, userId));
			return;
		}
		// The read runs on the shared loader thread, one load at a time. Only the apply and the
		// callback go to the main thread.
		mLoader.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<CustomerItem> list = readCustomers(context, teamId, userId);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Applying before the callback means the listener already sees the filled
						// cache.
						applyCustomers(data, list);
						listener.onSqlHelper(Boolean.valueOf(isRev));
					}
				});
			}
		});
	}

	private ArrayList<CustomerItem> readCustomers(Context context, int teamId, int userId) {
		ArrayList<CustomerItem> list = new ArrayList<CustomerItem>();
		SQLiteDatabase db = db(context);
		// Only listed customers (is_list=1), newest update first; this order becomes the cache's
		// customer list.
		Cursor c = db.query("customer", null, WHERE_TEAM_USER + " AND is_list=1", args(teamId, userId), null, null, "update_time DESC");
		try {
			while (c.moveToNext()) {
				list.add(readCustomer(c));
			}
		} finally {
			c.close();
		}
		// Two more queries per customer fill its business ids and contacter ids from the link
		// tables.
		for (CustomerItem item : list) {
			Cursor b = db.query("business_list", new String[] { "bus_id" }, WHERE_TEAM_USER + " AND ctm_id=?", args(teamId, userId, item.getCustomer_id()), null, null,
					null);
			try {
				while (b.moveToNext()) {
					item.addBusinessList(b.getInt(0));
				}
			} finally {
				b.close();
			}
			Cursor t = db.query("contacter_list", new String[] { "ctt_id" }, WHERE_TEAM_USER + " AND ctm_id=?", args(teamId, userId, item.getCustomer_id()), null,
					null, null);
			try {
				while (t.moveToNext()) {
					item.addContacterList(t.getInt(0));
				}
			} finally {
				t.close();
			}
		}
		return list;
	}

	private static void applyCustomers(CustomerData data, ArrayList<CustomerItem> list) {
		// The list is cleared and rebuilt, so a customer no longer listed leaves the list, while
		// its cached object stays in data.
		data.clearCustomerList();
		for (CustomerItem item : list) {
			// The cached object for the id is updated in place with setData, so views that hold it
			// see the new values.
			CustomerItem cached = data.getCustomerMap(item.getCustomer_id());
			cached.setData(item);
			cached.setUnread(item.getUnread());
			cached.setUpdate_time(item.getUpdate_time());
			cached.setUpdate(item.getUpdate());
			cached.setIsList(1);
			// The stored link ids are added to those the cached item already holds.
			for (int busId : item.getBusinessList()) {
				cached.addBusinessList(busId);
			}
			for (int cttId : item.getContacterList()) {
				cached.addContacterList(cttId);
			}
			data.addCustomerList(item.getCustomer_id());
		}
	}

	/** The stored customer, or null when there is no row for it. */
	public CustomerItem queryCustomerInfo(Context context, int teamId, int userId, int ctmId) {
		Cursor c = db(context).query("customer", null, WHERE_TEAM_USER + " AND ctm_id=?", args(teamId, userId, ctmId), null, null, null);
		try {
			// readCustomer builds a new item each time; a missing row gives null.
			return c.moveToFirst() ? readCustomer(c) : null;
		} finally {
			c.close();
		}
	}

	public void insertCustomerInfo(Context context, int teamId, int userId, CustomerItem item) {
		ContentValues cv = customerValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// up takes the item's update value, so a later list packet with the same update time does
		// not ask for the details again.
		cv.put("up", item.getUpdate());
		save(db(context), "customer", cv, WHERE_TEAM_USER + " AND ctm_id=?", args(teamId, userId, item.getCustomer_id()));
	}

	/**
	 * Changes an existing row only; with no row nothing is written. Team and user are matched, not
	 * written.
	 */
	public void updateCustomerInfo(Context context, int teamId, int userId, CustomerItem item) {
		ContentValues cv = customerValues(item);
		cv.put("up", item.getUpdate());
		db(context).update("customer", cv, WHERE_TEAM_USER + " AND ctm_id=?", args(teamId, userId, item.getCustomer_id()));
	}

	/** Stores only the name (and spellings) of the customer, adding a row when there is none. */
	public void insertCustomerName(Context context, int teamId, int userId, CustomerItem item) {
		// A row created here has only team, user, id, name and the two sprll columns; the rest
		// stay NULL until a detail or list save fills them.
		ContentValues cv = teamUserValues(teamId, userId);
		cv.put("ctm_id", item.getCustomer_id());
		cv.put("name", item.getCustomer_name());
		cv.put("sprll1", item.getSprll1());
		cv.put("sprll2", item.getSprll2());
		save(db(context), "customer", cv, WHERE_TEAM_USER + " AND ctm_id=?", args(teamId, userId, item.getCustomer_id()));
	}

	/**
	 * Stores the details of customers fetched by id list (ctmSql, the ids as given) and the names
	 * of their leaders (staffSql).
	 */
	public void updateCustomerInfo(Context context, int teamId, int userId, ArrayList<CustomerItem> list, String ctmSql,
			ArrayList<StaffItem> staffList, String staffSql) {
		SQLiteDatabase db = db(context);
		// One transaction for the whole packet. endTransaction in finally rolls it all back unless
		// setTransactionSuccessful was reached, so an exception part way leaves no half-stored
		// packet.
		db.beginTransaction();
		try {
			// ctmSql must name the ids in list, so known rows are updated rather than added a
			// second time.
			ArrayList<Integer> have = queryIds(db, "customer", "ctm_id", teamId, userId, ctmSql);
			for (CustomerItem item : list) {
				// Only the fields a detail packet holds are written; the list flags set by
				// updateCustomerList stay as stored.
				ContentValues cv = new ContentValues();
				cv.put("name", item.getCustomer_name());
				cv.put("sprll1", item.getSprll1());
				cv.put("sprll2", item.getSprll2());
				cv.put("leader_id", item.getLeader_id());
				cv.put("leader_name", item.getLeader_name());
				cv.put("create_time", item.getCreate_time());
				cv.put("ctm_type", item.getCtm_type());
				cv.put("ctm_status", item.getCtm_status());
				cv.put("level", item.getLevel());
				cv.put("pool_id", item.getPool_id());
				// up takes the details' update time, which saveListRow later compares with list
				// times.
				cv.put("up", item.getUpdate());
				updateOrInsert(db, "customer", "ctm_id", teamId, userId, have, item.getCustomer_id(), cv);
			}
			updateStaffNames(db, teamId, userId, staffList, staffSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static void updateStaffNames(SQLiteDatabase db, int teamId, int userId, ArrayList<StaffItem> staffList, String staffSql) {
		ArrayList<Integer> have = queryIds(db, "staff", "staff_id", teamId, userId, staffSql);
		for (StaffItem staff : staffList) {
			// Only staff already stored get the new name; unknown staff ids are skipped, not
			// inserted.
			if (have.contains(staff.getUserId())) {
				ContentValues cv = new ContentValues();
				cv.put("name", staff.getUserName());
				db.update("staff", cv, WHERE_TEAM_USER + " AND staff_id=?", args(teamId, userId, staff.getUserId()));
			}
		}
	}

	/** Stores the names of the customers fetched with their businesses, contracts and the like. */
	private void updateCustomerNames(Context context, SQLiteDatabase db, int teamId, int userId, ArrayList<CustomerItem> ctmList, String ctmSql) {
		// ctmSql must list the ids of ctmList, so that known customers get only their name
		// updated.
		ArrayList<Integer> haveCtm = queryIds(db, "customer", "ctm_id", teamId, userId, ctmSql);
		for (CustomerItem ctm : ctmList) {
			if (!haveCtm.contains(ctm.getCustomer_id())) {
				// A missing customer is added through insertCustomerName, which calls db(context)
				// and so reaches the same database inside the open transaction.
				insertCustomerName(context, teamId, userId, ctm);
				// Adding the id means a repeat of the same customer in ctmList updates the row
				// made just now instead of inserting another.
				haveCtm.add(ctm.getCustomer_id());
			} else {
				ContentValues cv = new ContentValues();
				cv.put("name", ctm.getCustomer_name());
				cv.put("sprll1", ctm.getSprll1());
				cv.put("sprll2", ctm.getSprll2());
				db.update("customer", cv, WHERE_TEAM_USER + " AND ctm_id=?", args(teamId, userId, ctm.getCustomer_id()));
			}
		}
	}

	/**
	 * Takes one packet of my customer id list. The first packet (isFirstPkt 1) first drops from
	 * my list every customer not in sql. Ids with no row, or whose list update time is newer than
	 * the time their details were stored, go to needList for a detail fetch.
	 */
	public void updateCustomerList(Context context, int teamId, int userId, ArrayList<CustomerItem> list, ArrayList<Integer> needList, String sql,
			int isFirstPkt) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			// Only the first packet drops rows. Rows dropped here that come in a later packet get
			// is_list 1 again from listFlags.
			if (isFirstPkt == 1) {
				dropFromList(db, "customer", "ctm_id", teamId, userId, sql);
			}
			// Read before the loop, so up reflects the store before this packet; rows inserted in
			// the loop are not in it.
			HashMap<Integer, Long> up = queryUp(db, "customer", "ctm_id", teamId, userId, sql);
			for (CustomerItem item : list) {
				int ctmId = item.getCustomer_id();
				ContentValues cv = listFlags(item.getUnread(), item.getUpdate_time(), item.getResponsible(), item.getResponsible_type(),
						item.getJoined(), item.getJoined_type(), item.getUnder(), item.getUnder_type());
				// mark_flag is part of the list packet, so it is written here beside the listFlags
				// values.
				cv.put("mark_flag", item.getMark_flag());
				// item.getUpdate() is the list's update time for the customer, compared with the
				// stored up.
				saveListRow(db, "customer", "ctm_id", teamId, userId, up, ctmId, item.getUpdate(), cv, needList);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateCustomerMark(Context context, int teamId, int userId, int ctmId, int markFlag) {
		ContentValues cv = new ContentValues();
		cv.put("mark_flag", markFlag);
		// Only an existing row changes; a customer with no row gets no mark.
		db(context).update("customer", cv, WHERE_TEAM_USER + " AND ctm_id=?", args(teamId, userId, ctmId));
	}

	// ---- businesses

	private static ContentValues businessValues(BusinessItem item) {
		// Includes up, unlike customerValues, so each detail save also records the time
		// updateBusinessList compares with.
		ContentValues cv = new ContentValues();
		cv.put("bus_id", item.getBusiness_id());
		cv.put("name", item.getBusiness_name());
		cv.put("note", item.getBusiness_note());
		cv.put("ctm_id", item.getCustomer_id());
		cv.put("sprll1", item.getSprll1());
		cv.put("sprll2", item.getSprll2());
		cv.put("leader", item.getLeader());
		cv.put("leader_name", item.getLeader_name());
		cv.put("depid", item.getDepid());
		cv.put("presell", item.getPresell());
		cv.put("sell_step", item.getSell_step());
		cv.put("deal_date", item.getDeal_date());
		cv.put("create_time", item.getCreate_time());
		cv.put("mark_flag", item.getMark_flag());
		cv.put("up", item.getUpdate());
		return cv;
	}

	private static BusinessItem readBusiness(Cursor c) {
		BusinessItem item = new BusinessItem();
		item.setBusiness_id(getInt(c, "bus_id"));
		item.setBusiness_name(getString(c, "name"));
		item.setBusiness_note(getString(c, "note"));
		item.setCustomer_id(getInt(c, "ctm_id"));
		item.setSprll1(getString(c, "sprll1"));
		item.setSprll2(getString(c, "sprll2"));
		item.setLeader(getInt(c, "leader"));
		item.setLeader_name(getString(c, "leader_name"));
		item.setDepid(getInt(c, "depid"));
		item.setPresell(getString(c, "presell"));
		item.setSell_step(getInt(c, "sell_step"));
		item.setDeal_date(getLong(c, "deal_date"));
		item.setCreate_time(getInt(c, "create_time"));
		item.setUpdate_time(getInt(c, "update_time"));
		item.setUpdate(getInt(c, "up"));
		item.setMark_flag(getInt(c, "mark_flag"));
		item.setUnread(getInt(c, "unread"));
		item.setResponsible(getInt(c, "responsible"));
		item.setResponsible_type(getInt(c, "responsible_type"));
		item.setUnder(getInt(c, "under"));
		item.setUnder_type(getInt(c, "under_type"));
		return item;
	}

	/**
	 * Contacter ids come from business_contacter and contract ids from contract_list, both for
	 * this business.
	 */
	private static void readBusinessLinks(SQLiteDatabase db, int teamId, int userId, BusinessItem item) {
		Cursor c = db.query("business_contacter", new String[] { "ctt_id" }, WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, item.getBusiness_id()), null,
				null, null);
		try {
			while (c.moveToNext()) {
				item.addContacterList(c.getInt(0));
			}
		} finally {
			c.close();
		}
		// The cursor variable is reused for the second query after the first one is closed in its
		// finally.
		c = db.query("contract_list", new String[] { "con_id" }, WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, item.getBusiness_id()), null, null, null);
		try {
			while (c.moveToNext()) {
				item.addContractList(c.getInt(0));
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Loads my businesses (those in my list) into the cache and its business list, in the
	 * background, then calls the listener on the main thread with isRev.
	 */
	public void queryBusinessAllList(final Context context, final int teamId, final int userId, final CustomerData data,
			final OnSqlHelperListener listener, final boolean isRev) {
		// Always runs on the loader thread, with or without a listener. The cache is filled later
		// on the main thread, so a caller cannot read it right after this returns.
		mLoader.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<BusinessItem> list = new ArrayList<BusinessItem>();
				SQLiteDatabase db = db(context);
				Cursor c = db.query("business", null, WHERE_TEAM_USER + " AND is_list=1", args(teamId, userId), null, null, "update_time DESC");
				try {
					while (c.moveToNext()) {
						list.add(readBusiness(c));
					}
				} finally {
					c.close();
				}
				for (BusinessItem item : list) {
					// Links are read on the loader thread too, before anything is posted.
					readBusinessLinks(db, teamId, userId, item);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// data changes only inside this posted Runnable, on the main thread.
						data.clearBusinessList();
						for (BusinessItem item : list) {
							// New BusinessItem objects replace the cached ones by id through
							// putBusinessMap, whereas customers are updated in place.
							data.putBusinessMap(item.getBusiness_id(), item);
							data.addBusinessList(item.getBusiness_id());
						}
						// A null listener is allowed here; the cache is still filled.
						if (listener != null) {
							listener.onSqlHelper(Boolean.valueOf(isRev));
						}
					}
				});
			}
		});
	}

	/** The stored business with its contacter and contract ids, or null. */
	public BusinessItem queryBusinessInfo(Context context, int teamId, int userId, int busId) {
		SQLiteDatabase db = db(context);
		Cursor c = db.query("business", null, WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, busId), null, null, null);
		BusinessItem item = null;
		try {
			if (c.moveToFirst()) {
				item = readBusiness(c);
			}
		} finally {
			c.close();
		}
		// Links are read after the cursor is closed, and only when the row exists.
		if (item != null) {
			readBusinessLinks(db, teamId, userId, item);
		}
		return item;
	}

	/** The link of the business to its customer (business id and customer id), or null. */
	public BusinessItem queryBusinessListItem(Context context, int teamId, int userId, int busId) {
		// Reads the business_list link rather than the business row, so it answers even when only
		// the link is stored.
		Cursor c = db(context).query("business_list", null, WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, busId), null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			BusinessItem item = new BusinessItem();
			item.setBusiness_id(busId);
			item.setCustomer_id(getInt(c, "ctm_id"));
			return item;
		} finally {
			c.close();
		}
	}

	/** Stores a new business of the customer (details and its link to the customer). */
	public void insertBusiness(Context context, int teamId, int userId, int ctmId, BusinessItem item) {
		SQLiteDatabase db = db(context);
		ContentValues cv = businessValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		cv.put("update_time", item.getUpdate_time());
		// A business made on this device is stored as listed, with responsible and
		// responsible_type set to 1, so queryBusinessAllList shows it.
		cv.put("responsible", 1);
		cv.put("responsible_type", 1);
		cv.put("is_list", 1);
		save(db, "business", cv, WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, item.getBusiness_id()));
		// Then the link to ctmId is saved, so the business also shows under its customer in
		// readCustomers.
		insertBusinessList(context, teamId, userId, ctmId, item);
	}

	public void insertBusinessList(Context context, int teamId, int userId, int ctmId, BusinessItem item) {
		ContentValues cv = teamUserValues(teamId, userId);
		cv.put("bus_id", item.getBusiness_id());
		cv.put("ctm_id", ctmId);
		// Keyed by bus_id only, so a business has one link; saving it with another ctmId moves it.
		save(db(context), "business_list", cv, WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, item.getBusiness_id()));
	}

	/** Moves the business's link to the item's customer. */
	public void updateBusinessList(Context context, int teamId, int userId, BusinessItem item) {
		ContentValues cv = new ContentValues();
		cv.put("ctm_id", item.getCustomer_id());
		// Only an existing link changes; without one nothing is written.
		db(context).update("business_list", cv, WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, item.getBusiness_id()));
	}

	public void deleteBusinessList(Context context, int teamId, int userId, int ctmId) {
		// Removes every business link of the customer; the business rows themselves stay.
		db(context).delete("business_list", WHERE_TEAM_USER + " AND ctm_id=?", args(teamId, userId, ctmId));
	}

	/** Stores only the name (and customer) of the business, adding a row when there is none. */
	public void insertBusinessName(Context context, int teamId, int userId, BusinessItem item) {
		ContentValues cv = teamUserValues(teamId, userId);
		cv.put("bus_id", item.getBusiness_id());
		cv.put("name", item.getBusiness_name());
		cv.put("sprll1", item.getSprll1());
		cv.put("sprll2", item.getSprll2());
		cv.put("ctm_id", item.getCustomer_id());
		// Like insertCustomerName: a row made here has only the name, sprll and customer columns
		// set.
		save(db(context), "business", cv, WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, item.getBusiness_id()));
	}

	public void updateBusinessInfo(Context context, int teamId, int userId, BusinessItem item) {
		ContentValues cv = businessValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// Upsert of the detail values with up. On an update the list columns keep their values; a
		// new row has none set and stays out of the list until a list packet sets is_list.
		save(db(context), "business", cv, WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, item.getBusiness_id()));
	}

	/**
	 * Stores the details of businesses fetched by id list (sql), with their customers' names
	 * (ctmSql) and their leaders' names (staffSql).
	 */
	public void updateBusinessInfo(Context context, int teamId, int userId, ArrayList<BusinessItem> list, String sql, ArrayList<CustomerItem> ctmList,
			String ctmSql, ArrayList<StaffItem> staffList, String staffSql) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			// sql must name the ids in list, as updateOrInsert relies on it.
			ArrayList<Integer> have = queryIds(db, "business", "bus_id", teamId, userId, sql);
			for (BusinessItem item : list) {
				ContentValues cv = businessValues(item);
				// businessValues already holds bus_id; updateOrInsert adds team and user only when
				// it inserts.
				updateOrInsert(db, "business", "bus_id", teamId, userId, have, item.getBusiness_id(), cv);
			}
			// Customer names and then staff names are stored in the same transaction as the
			// businesses.
			updateCustomerNames(context, db, teamId, userId, ctmList, ctmSql);
			updateStaffNames(db, teamId, userId, staffList, staffSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** One packet of my business id list; see updateCustomerList. */
	public void updateBusinessList(Context context, int teamId, int userId, ArrayList<BusinessItem> list, ArrayList<Integer> needList, String sql,
			int isFirstPkt) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			if (isFirstPkt == 1) {
				dropFromList(db, "business", "bus_id", teamId, userId, sql);
			}
			HashMap<Integer, Long> up = queryUp(db, "business", "bus_id", teamId, userId, sql);
			for (BusinessItem item : list) {
				int busId = item.getBusiness_id();
				// 0 and -1 leave the joined columns out, as the business table has none.
				ContentValues cv = listFlags(item.getUnread(), item.getUpdate_time(), item.getResponsible(), item.getResponsible_type(), 0, -1,
						item.getUnder(), item.getUnder_type());
				// mark_flag is part of the business list packet, as it is for customers.
				cv.put("mark_flag", item.getMark_flag());
				saveListRow(db, "business", "bus_id", teamId, userId, up, busId, item.getUpdate(), cv, needList);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateBusinessMark(Context context, int teamId, int userId, int busId, int markFlag) {
		ContentValues cv = new ContentValues();
		cv.put("mark_flag", markFlag);
		// Only an existing row changes.
		db(context).update("business", cv, WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, busId));
	}

	public void deleteBusiness(Context context, int teamId, int userId, int busId) {
		SQLiteDatabase db = db(context);
		// Removes the business row, its customer link and its contacter links.
		db.delete("business", WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, busId));
		db.delete("business_list", WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, busId));
		db.delete("business_contacter", WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, busId));
	}

	public void insertBusinessContacter(Context context, int teamId, int userId, int busId, int cttId) {
		ContentValues cv = teamUserValues(teamId, userId);
		cv.put("bus_id", busId);
		cv.put("ctt_id", cttId);
		// Keyed by both ids, so each pair is stored once while a business may have many
		// contacters.
		save(db(context), "business_contacter", cv, WHERE_TEAM_USER + " AND bus_id=? AND ctt_id=?", args(teamId, userId, busId, cttId));
	}

	public void deleteBusinessContacter(Context context, int teamId, int userId, int busId) {
		// Removes every contacter link of the business.
		db(context).delete("business_contacter", WHERE_TEAM_USER + " AND bus_id=?", args(teamId, userId, busId));
	}

	// ---- contacters

	private static ContentValues contacterValues(ContacterItem item) {
		// Detail columns with up; the list columns are left to updateContacter.
		ContentValues cv = new ContentValues();
		cv.put("ctt_id", item.getContacter_id());
		cv.put("name", item.getContacter_name());
		cv.put("ctm_id", item.getCustomer_id());
		cv.put("sprll1", item.getSprll1());
		cv.put("sprll2", item.getSprll2());
		cv.put("job", item.getJob());
		cv.put("tele", item.getTele());
		cv.put("mobile", item.getMobile());
		cv.put("email", item.getEmail());
		cv.put("birthday", item.getBirthday());
		cv.put("hobby", item.getHobby());
		cv.put("note", item.getNote());
		cv.put("address", item.getAddress());
		cv.put("sex", item.getSex());
		// up takes the contacter's update time, the value updateContacter compares list update
		// times with.
		cv.put("up", item.getUpdate_time());
		return cv;
	}

	private static ContacterItem readContacter(Cursor c) {
		ContacterItem item = new ContacterItem();
		item.setContacter_id(getInt(c, "ctt_id"));
		item.setContacter_name(getString(c, "name"));
		item.setCustomer_id(getInt(c, "ctm_id"));
		item.setSprll1(getString(c, "sprll1"));
		item.setSprll2(getString(c, "sprll2"));
		item.setJob(getString(c, "job"));
		item.setTele(getString(c, "tele"));
		item.setMobile(getString(c, "mobile"));
		item.setEmail(getString(c, "email"));
		item.setBirthday(getString(c, "birthday"));
		item.setHobby(getString(c, "hobby"));
		item.setNote(getString(c, "note"));
		item.setAddress(getString(c, "address"));
		item.setSex(getInt(c, "sex"));
		item.setResponsible(getInt(c, "responsible"));
		item.setResponsible_type(getInt(c, "responsible_type"));
		item.setJoined(getInt(c, "joined"));
		item.setJoined_type(getInt(c, "joined_type"));
		item.setUnder(getInt(c, "under"));
		item.setUnder_type(getInt(c, "under_type"));
		item.setUpdate_time(getInt(c, "update_time"));
		return item;
	}

	/** Loads my contacters (those in my list) into the cache and its contacter list. */
	public void queryContacter(Context context, int teamId, int userId, CustomerData data) {
		Cursor c = db(context).query("contacter", null, WHERE_TEAM_USER + " AND is_list=1", args(teamId, userId), null, null, null);
		try {
			// The list is cleared after the query succeeds and rebuilt from the listed rows in
			// query order.
			data.clearContacterList();
			while (c.moveToNext()) {
				ContacterItem item = readContacter(c);
				// Each row becomes a new item, put in the map by id.
				data.putContacterMap(item.getContacter_id(), item);
				data.addContacterList(item.getContacter_id());
			}
		} finally {
			c.close();
		}
	}

	public ContacterItem queryContacterInfo(Context context, int teamId, int userId, int cttId) {
		Cursor c = db(context).query("contacter", null, WHERE_TEAM_USER + " AND ctt_id=?", args(teamId, userId, cttId), null, null, null);
		try {
			return c.moveToFirst() ? readContacter(c) : null;
		} finally {
			c.close();
		}
	}

	public void insertContacterInfo(Context context, int teamId, int userId, ContacterItem item) {
		ContentValues cv = contacterValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// update_time is written here on both insert and update of the row; updateContacterInfo
		// below leaves it as stored.
		cv.put("update_time", item.getUpdate_time());
		save(db(context), "contacter", cv, WHERE_TEAM_USER + " AND ctt_id=?", args(teamId, userId, item.getContacter_id()));
	}

	public void updateContacterInfo(Context context, int teamId, int userId, ContacterItem item) {
		// Only an existing row changes; its list columns and update_time keep their stored values.
		db(context).update("contacter", contacterValues(item), WHERE_TEAM_USER + " AND ctt_id=?", args(teamId, userId, item.getContacter_id()));
	}

	/**
	 * Stores the details of contacters fetched by id list (sql), with the names of their
	 * customers (ctmSql).
	 */
	public void updateContacterInfo(Context context, int teamId, int userId, ArrayList<ContacterItem> list, String sql,
			ArrayList<CustomerItem> ctmList, String ctmSql) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			// sql must list the ids in list, as updateOrInsert relies on it.
			ArrayList<Integer> have = queryIds(db, "contacter", "ctt_id", teamId, userId, sql);
			for (ContacterItem item : list) {
				ContentValues cv = contacterValues(item);
				updateOrInsert(db, "contacter", "ctt_id", teamId, userId, have, item.getContacter_id(), cv);
			}
			// Customer names are stored in the same transaction.
			updateCustomerNames(context, db, teamId, userId, ctmList, ctmSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** One packet of my contacter id list; see updateCustomerList. */
	public void updateContacter(Context context, int teamId, int userId, ArrayList<Integer> needList, ArrayList<ContacterItem> list, String sql,
			int isFirstPkt) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			if (isFirstPkt == 1) {
				// Same drop rule as in updateCustomerList.
				dropFromList(db, "contacter", "ctt_id", teamId, userId, sql);
			}
			HashMap<Integer, Long> up = queryUp(db, "contacter", "ctt_id", teamId, userId, sql);
			for (ContacterItem item : list) {
				int cttId = item.getContacter_id();
				ContentValues cv = listFlags(0, item.getUpdate_time(), item.getResponsible(), item.getResponsible_type(), item.getJoined(),
						item.getJoined_type(), item.getUnder(), item.getUnder_type());
				// unread is passed as 0 and then removed, because the contacter table has no
				// unread column and a write naming it would fail.
				cv.remove("unread");
				// The list update_time is compared with up, which contacterValues fills from the
				// same field.
				saveListRow(db, "contacter", "ctt_id", teamId, userId, up, cttId, item.getUpdate_time(), cv, needList);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void insertContacterList(Context context, int teamId, int userId, int ctmId, int cttId) {
		ContentValues cv = teamUserValues(teamId, userId);
		cv.put("ctm_id", ctmId);
		cv.put("ctt_id", cttId);
		// Keyed by the customer and contacter pair, so each link is stored once.
		save(db(context), "contacter_list", cv, WHERE_TEAM_USER + " AND ctm_id=? AND ctt_id=?", args(teamId, userId, ctmId, cttId));
	}

	public void deleteContacterList(Context context, int teamId, int userId, int ctmId) {
		// Removes every contacter link of the customer.
		db(context).delete("contacter_list", WHERE_TEAM_USER + " AND ctm_id=?", args(teamId, userId, ctmId));
	}

	// ---- clues

	private static ContentValues clueValues(ClueItem item) {
		// Detail columns with up; the list columns are left to updateClueList.
		ContentValues cv = new ContentValues();
		cv.put("clue_id", item.getClue_id());
		cv.put("name", item.getClue_name());
		cv.put("sprll1", item.getSprll1());
		cv.put("sprll2", item.getSprll2());
		cv.put("leader_id", item.getLeader_id());
		cv.put("leader_name", item.getLeader_name());
		cv.put("depid", item.getDepid());
		cv.put("status", item.getStatus());
		cv.put("business", item.getBusiness());
		cv.put("province", item.getProvince());
		cv.put("city", item.getCity());
		cv.put("address", item.getAddress());
		cv.put("note", item.getNote());
		cv.put("create_time", item.getCreate_time());
		cv.put("up", item.getUpdate());
		return cv;
	}

	public void updateClueInfo(Context context, int teamId, int userId, ClueItem item) {
		ContentValues cv = clueValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// Upsert of the full detail values. A new row gets no list flags and stays out of the list
		// until a list packet sets is_list.
		save(db(context), "clue", cv, WHERE_TEAM_USER + " AND clue_id=?", args(teamId, userId, item.getClue_id()));
	}

	/** Stores the details of clues fetched by id list (sql) and their leaders' names (staffSql). */
	public void updateClueInfo(Context context, int teamId, int userId, ArrayList<ClueItem> list, String sql, ArrayList<StaffItem> staffList,
			String staffSql) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			ArrayList<Integer> have = queryIds(db, "clue", "clue_id", teamId, userId, sql);
			for (ClueItem item : list) {
				// Only the fields of a clue detail packet are written; the list flags keep their
				// stored values.
				ContentValues cv = new ContentValues();
				cv.put("name", item.getClue_name());
				cv.put("sprll1", item.getSprll1());
				cv.put("sprll2", item.getSprll2());
				cv.put("leader_id", item.getLeader_id());
				cv.put("create_time", item.getCreate_time());
				cv.put("status", item.getStatus());
				cv.put("up", item.getUpdate());
				updateOrInsert(db, "clue", "clue_id", teamId, userId, have, item.getClue_id(), cv);
			}
			updateStaffNames(db, teamId, userId, staffList, staffSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** One packet of my clue id list; see updateCustomerList. */
	public void updateClueList(Context context, int teamId, int userId, ArrayList<ClueItem> list, String sql, ArrayList<Integer> needList,
			int isFirstPkt) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			if (isFirstPkt == 1) {
				dropFromList(db, "clue", "clue_id", teamId, userId, sql);
			}
			HashMap<Integer, Long> up = queryUp(db, "clue", "clue_id", teamId, userId, sql);
			for (ClueItem item : list) {
				int clueId = item.getClue_id();
				// 0 and -1 leave out the joined columns the clue table lacks.
				ContentValues cv = listFlags(item.getUnread(), item.getUpdate_time(), item.getResponsible(), item.getResponsible_type(), 0, -1,
						item.getUnder(), item.getUnder_type());
				// Clue list packets carry no mark_flag here, unlike customers and businesses.
				saveListRow(db, "clue", "clue_id", teamId, userId, up, clueId, item.getUpdate(), cv, needList);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateClueContacterList(Context context, int teamId, int userId, int clueId, ContacterItem item) {
		ContentValues cv = teamUserValues(teamId, userId);
		cv.put("clue_id", clueId);
		cv.put("ctt_id", item.getContacter_id());
		cv.put("name", item.getContacter_name());
		cv.put("sprll1", item.getSprll1());
		cv.put("sprll2", item.getSprll2());
		cv.put("job", item.getJob());
		cv.put("tele", item.getTele());
		cv.put("mobile", item.getMobile());
		// Keyed by clue_id alone, so a clue keeps one contacter row: saving another contacter
		// replaces the first.
		save(db(context), "clue_contacter", cv, WHERE_TEAM_USER + " AND clue_id=?", args(teamId, userId, clueId));
	}

	// ---- contracts

	private static ContentValues contractValues(ContractItem item) {
		ContentValues cv = new ContentValues();
		cv.put("con_id", item.getCon_id());
		cv.put("name", item.getCon_name());
		cv.put("num", item.getCon_num());
		cv.put("con_status", item.getCon_status());
		cv.put("ctm_id", item.getCtm_id());
		cv.put("bus_id", item.getBus_id());
		cv.put("sprll1", item.getSprll1());
		cv.put("sprll2", item.getSprll2());
		cv.put("leader", item.getLeader());
		cv.put("leader_name", item.getLeader_name());
		cv.put("depid", item.getDepid());
		cv.put("executor", item.getExecutor());
		cv.put("repay_status", item.getRepay_status());
		cv.put("total_money", item.getTotal_money());
		cv.put("start_time", item.getStart_time());
		cv.put("end_time", item.getEnd_time());
		cv.put("deal_date", item.getDeal_date());
		cv.put("our_signer", item.getOur_signer());
		cv.put("cus_signer", item.getCus_signer());
		cv.put("note", item.getNote());
		cv.put("create_time", item.getCreate_time());
		cv.put("up", item.getUpdate());
		// The pictures go into one text column through picsToText.
		cv.put("pics", picsToText(item.getImageUrls()));
		return cv;
	}

	/** Fills the item (found by its con_id) from its row; false when there is none. */
	public boolean queryContractInfoItem(Context context, int teamId, int userId, ContractItem item) {
		// Found by the item's con_id, which the caller sets before the call.
		Cursor c = db(context).query("contract", null, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, item.getCon_id()), null, null, null);
		try {
			if (!c.moveToFirst()) {
				return false;
			}
			item.setCon_name(getString(c, "name"));
			item.setCon_num(getString(c, "num"));
			item.setCon_status(getInt(c, "con_status"));
			item.setCtm_id(getInt(c, "ctm_id"));
			item.setBus_id(getInt(c, "bus_id"));
			item.setSprll1(getString(c, "sprll1"));
			item.setSprll2(getString(c, "sprll2"));
			item.setLeader(getInt(c, "leader"));
			item.setLeader_name(getString(c, "leader_name"));
			item.setDepid(getInt(c, "depid"));
			item.setExecutor(getInt(c, "executor"));
			item.setRepay_status(getInt(c, "repay_status"));
			item.setTotal_money(getDouble(c, "total_money"));
			item.setStart_time(getLong(c, "start_time"));
			item.setEnd_time(getLong(c, "end_time"));
			item.setDeal_date(getLong(c, "deal_date"));
			item.setOur_signer(getString(c, "our_signer"));
			item.setCus_signer(getString(c, "cus_signer"));
			item.setNote(getString(c, "note"));
			item.setCreate_time(getLong(c, "create_time"));
			item.setUpdate_time(getLong(c, "update_time"));
			item.setUpdate(getLong(c, "up"));
			item.setUnread(getInt(c, "unread"));
			item.setResponsible(getInt(c, "responsible"));
			item.setResponsible_type(getInt(c, "responsible_type"));
			item.setUnder(getInt(c, "under"));
			item.setUnder_type(getInt(c, "under_type"));
			// Cleared first because the item may already hold pictures from an earlier fill.
			item.clearImageUrls();
			for (ImageUrlItem pic : textToPics(getString(c, "pics"))) {
				item.addImageUrls(pic);
			}
			return true;
		} finally {
			c.close();
		}
	}

	/** The link of the contract to its customer and business (a ContractItem), or null. */
	public Object queryContractListItem(Context context, int teamId, int userId, int conId) {
		// The link row only; the result is declared as Object but is always a ContractItem when
		// not null.
		Cursor c = db(context).query("contract_list", null, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, conId), null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ContractItem item = new ContractItem();
			item.setCon_id(conId);
			item.setCtm_id(getInt(c, "ctm_id"));
			item.setBus_id(getInt(c, "bus_id"));
			return item;
		} finally {
			c.close();
		}
	}

	public void insertContractInfo(Context context, int teamId, int userId, ContractItem item) {
		ContentValues cv = contractValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// update_time and unread are written together with the details only here;
		// updateContractInfo writes update_time and keeps unread.
		cv.put("update_time", item.getUpdate_time());
		cv.put("unread", item.getUnread());
		save(db(context), "contract", cv, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, item.getCon_id()));
	}

	/** Links the contract to the item's customer and business. */
	public void insertContractList(Context context, int teamId, int userId, ContractItem item) {
		ContentValues cv = teamUserValues(teamId, userId);
		cv.put("con_id", item.getCon_id());
		cv.put("ctm_id", item.getCtm_id());
		cv.put("bus_id", item.getBus_id());
		// Keyed by con_id alone, so a contract has one link, and saving again moves it to the
		// item's customer and business.
		save(db(context), "contract_list", cv, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, item.getCon_id()));
	}

	public void updateContractInfo(Context context, int teamId, int userId, ContractItem item) {
		ContentValues cv = contractValues(item);
		cv.put("update_time", item.getUpdate_time());
		// Only an existing row changes; unread and the list flags keep their stored values.
		db(context).update("contract", cv, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, item.getCon_id()));
	}

	/**
	 * Stores the details of contracts fetched by id list (sql), with their customers' names
	 * (ctmSql) and their leaders' names (staffSql).
	 */
	public void updateContractInfo(Context context, int teamId, int userId, ArrayList<ContractItem> list, String sql, ArrayList<CustomerItem> ctmList,
			String ctmSql, ArrayList<StaffItem> staffList, String staffSql) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			// sql must name the ids in list, as updateOrInsert relies on it.
			ArrayList<Integer> have = queryIds(db, "contract", "con_id", teamId, userId, sql);
			for (ContractItem item : list) {
				ContentValues cv = contractValues(item);
				updateOrInsert(db, "contract", "con_id", teamId, userId, have, item.getCon_id(), cv);
			}
			updateCustomerNames(context, db, teamId, userId, ctmList, ctmSql);
			updateStaffNames(db, teamId, userId, staffList, staffSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** One packet of my contract id list; see updateCustomerList. */
	public void updateContractList(Context context, int teamId, int userId, ArrayList<Integer> needList, ArrayList<ContractItem> list, String sql,
			int isFirstPkt) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			if (isFirstPkt == 1) {
				// Same drop rule as in updateCustomerList.
				dropFromList(db, "contract", "con_id", teamId, userId, sql);
			}
			HashMap<Integer, Long> up = queryUp(db, "contract", "con_id", teamId, userId, sql);
			for (ContractItem item : list) {
				int conId = item.getCon_id();
				// update_time is passed as 0 and then overwritten below with the item's value.
				// joinedType -1 leaves out the joined columns the contract table lacks.
				ContentValues cv = listFlags(item.getUnread(), 0, item.getResponsible(), item.getResponsible_type(), 0, -1, item.getUnder(),
						item.getUnder_type());
				cv.put("update_time", item.getUpdate_time());
				// item.getUpdate() is compared with the stored up.
				saveListRow(db, "contract", "con_id", teamId, userId, up, conId, item.getUpdate(), cv, needList);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Sets the contract's unread follow-up count. */
	public void updateContractInfoSize(Context context, int teamId, int userId, int conId, int unread) {
		ContentValues cv = new ContentValues();
		cv.put("unread", unread);
		// Only an existing row changes.
		db(context).update("contract", cv, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, conId));
	}

	public void updateCustomerContractInfo(Context context, int teamId, int userId, int conId, int ctmId) {
		ContentValues cv = new ContentValues();
		cv.put("ctm_id", ctmId);
		SQLiteDatabase db = db(context);
		// The customer is changed in both the contract row and its link, so list loads and detail
		// views agree.
		db.update("contract", cv, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, conId));
		db.update("contract_list", cv, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, conId));
	}

	public void updateBusContractInfo(Context context, int teamId, int userId, int conId, int ctmId, int busId) {
		ContentValues cv = new ContentValues();
		cv.put("ctm_id", ctmId);
		cv.put("bus_id", busId);
		SQLiteDatabase db = db(context);
		// Both customer and business change in the row and in the link.
		db.update("contract", cv, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, conId));
		db.update("contract_list", cv, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, conId));
	}

	/** Unlinks all contracts of the customer. */
	public void deleteCustomerContract(Context context, int teamId, int userId, int ctmId) {
		// Removes the links only; the contract rows stay in contract.
		db(context).delete("contract_list", WHERE_TEAM_USER + " AND ctm_id=?", args(teamId, userId, ctmId));
	}

	public void deleteBusinessContract(Context context, int teamId, int userId, int ctmId, int busId) {
		// Only links that match both the customer and the business are removed.
		db(context).delete("contract_list", WHERE_TEAM_USER + " AND ctm_id=? AND bus_id=?", args(teamId, userId, ctmId, busId));
	}

	public void insertContractContacter(Context context, int teamId, int userId, int conId, int cttId) {
		ContentValues cv = teamUserValues(teamId, userId);
		cv.put("con_id", conId);
		cv.put("ctt_id", cttId);
		// Keyed by both ids, so each pair is stored once.
		save(db(context), "contract_contacter", cv, WHERE_TEAM_USER + " AND con_id=? AND ctt_id=?", args(teamId, userId, conId, cttId));
	}

	public void deleteContractContacter(Context context, int teamId, int userId, int conId) {
		// Removes every contacter link of the contract.
		db(context).delete("contract_contacter", WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, conId));
	}

	/** Stores the contract's repayment plans anew; planSql is the id list of the plans, as given. */
	public void insertConRepayPlanList(Context context, int teamId, int userId, int conId, ArrayList<PlanItem> plans, String planSql) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			// Rows are replaced only for the ids named in planSql; an empty planSql deletes
			// nothing, so each plan is added as a new row. Example: planSql "4,5" with plans 4 and
			// 5 leaves two rows for them, not four.
			if (!TextUtils.isEmpty(planSql)) {
				db.delete("repay_plan", WHERE_TEAM_USER + " AND plan_id IN (" + planSql + ")", args(teamId, userId));
			}
			for (PlanItem item : plans) {
				ContentValues cv = teamUserValues(teamId, userId);
				// Every plan is filed under conId from the argument, not from the item.
				cv.put("con_id", conId);
				cv.put("plan_id", item.getPlan_id());
				cv.put("plan_times", item.getPlan_times());
				cv.put("plan_time", item.getPlan_time());
				cv.put("plan_money", item.getPlan_money());
				cv.put("is_repay", item.getIs_repay());
				cv.put("note", item.getNote());
				db.insert("repay_plan", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Stores the contract's repayment logs anew; repaySql is the id list of the logs, as given. */
	public void insertConRepayLogList(Context context, int teamId, int userId, int conId, ArrayList<RepayItem> logs, String repaySql) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			// Same rule as the plans: only the logs named in repaySql are deleted before the
			// inserts.
			if (!TextUtils.isEmpty(repaySql)) {
				db.delete("con_repay_log", WHERE_TEAM_USER + " AND repay_id IN (" + repaySql + ")", args(teamId, userId));
			}
			for (RepayItem item : logs) {
				ContentValues cv = teamUserValues(teamId, userId);
				cv.put("con_id", conId);
				cv.put("repay_id", item.getRepay_id());
				cv.put("repay_time", item.getRepay_time());
				cv.put("repay_money", item.getRepay_money());
				cv.put("repay_status", item.getRepay_status());
				cv.put("repay_user_name", item.getRepay_userName());
				db.insert("con_repay_log", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The listed contracts, newest first. */
	public ArrayList<Integer> queryContractIdList(Context context, int teamId, int userId) {
		// Ordered by create_time DESC among the listed contracts only.
		return queryIntList(context, "contract", "con_id", WHERE_TEAM_USER + " AND is_list=1", args(teamId, userId), "create_time DESC");
	}

	public ArrayList<PlanItem> queryConRepayPlanList(Context context, int teamId, int userId, int conId) {
		ArrayList<PlanItem> list = new ArrayList<PlanItem>();
		// Ordered by plan_time, so the earliest plan comes first.
		Cursor c = db(context).query("repay_plan", null, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, conId), null, null, "plan_time");
		try {
			while (c.moveToNext()) {
				PlanItem item = new PlanItem();
				item.setCon_id(conId);
				item.setPlan_id(getInt(c, "plan_id"));
				item.setPlan_times(getInt(c, "plan_times"));
				item.setPlan_time(getInt(c, "plan_time"));
				item.setPlan_money(getDouble(c, "plan_money"));
				item.setIs_repay(getInt(c, "is_repay"));
				item.setNote(getString(c, "note"));
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public ArrayList<RepayItem> queryConRepayLogList(Context context, int teamId, int userId, int conId) {
		ArrayList<RepayItem> list = new ArrayList<RepayItem>();
		// Ordered by repay_time DESC; each item gets conId from the argument.
		Cursor c = db(context).query("con_repay_log", null, WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, conId), null, null, "repay_time DESC");
		try {
			while (c.moveToNext()) {
				RepayItem item = new RepayItem();
				item.setCon_id(conId);
				item.setRepay_id(getInt(c, "repay_id"));
				item.setRepay_time(getInt(c, "repay_time"));
				item.setRepay_money(getDouble(c, "repay_money"));
				item.setRepay_status(getInt(c, "repay_status"));
				item.setRepay_userName(getString(c, "repay_user_name"));
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Reads one int column of each matching row, in the given order.
	 */
	private ArrayList<Integer> queryIntList(Context context, String table, String column, String where, String[] whereArgs, String order) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		Cursor c = db(context).query(table, new String[] { column }, where, whereArgs, null, null, order);
		try {
			while (c.moveToNext()) {
				list.add(c.getInt(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- contract follow-ups, (userId, teamId) order

	public ArrayList<Integer> queryContractProgressIdList(Context context, int userId, int teamId, int conId) {
		// The parameters run (userId, teamId), but args still puts teamId first to match
		// WHERE_TEAM_USER.
		return queryIntList(context, "contract_progress", "pro_id", WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, conId), "create_time DESC");
	}

	private static InfoProgressItem readContractProgress(Cursor c) {
		InfoProgressItem item = new InfoProgressItem();
		item.setPro_id(getInt(c, "pro_id"));
		item.setCon_id(getInt(c, "con_id"));
		item.setSubmit_id(getInt(c, "submit_id"));
		item.setSubmit_name(getString(c, "submit_name"));
		item.setSubmit_head(getString(c, "submit_head"));
		item.setLebel(getString(c, "lebel"));
		item.setContent(getString(c, "content"));
		String addr = getString(c, "addr");
		// A NULL address is read as "", so callers get an empty text, not null.
		item.setAddr(addr == null ? "" : addr);
		item.setLatitude(getDouble(c, "latitude"));
		item.setLongitude(getDouble(c, "longitude"));
		item.setVoice_url(getString(c, "voice_url"));
		item.setVseconds(getInt(c, "vseconds"));
		item.setCreate_time(getLong(c, "create_time"));
		item.setUpdate_time(getLong(c, "update_time"));
		item.setIsRead(getInt(c, "is_read"));
		item.setIsGetDetail(getInt(c, "is_get_detail"));
		// Pictures are appended to a new item, so it starts empty.
		for (ImageUrlItem pic : textToPics(getString(c, "pics"))) {
			item.addImageList(pic);
		}
		return item;
	}

	private static ContentValues contractProgressValues(InfoProgressItem item) {
		ContentValues cv = new ContentValues();
		cv.put("pro_id", item.getPro_id());
		cv.put("con_id", item.getCon_id());
		cv.put("submit_id", item.getSubmit_id());
		cv.put("submit_name", item.getSubmit_name());
		cv.put("submit_head", item.getSubmit_head());
		cv.put("lebel", item.getLebel());
		cv.put("content", item.getContent());
		cv.put("addr", item.getAddr());
		cv.put("latitude", item.getLatitude());
		cv.put("longitude", item.getLongitude());
		cv.put("voice_url", item.getVoice_url());
		cv.put("vseconds", item.getVseconds());
		cv.put("create_time", item.getCreate_time());
		cv.put("update_time", item.getUpdate_time());
		cv.put("is_read", item.getIsRead());
		cv.put("is_get_detail", item.getIsGetDetail());
		cv.put("pics", picsToText(item.getImageList()));
		return cv;
	}

	public void insertContractProgress(Context context, int userId, int teamId, InfoProgressItem item) {
		ContentValues cv = contractProgressValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// Keyed by pro_id within team and user, so saving a follow-up again replaces its values.
		save(db(context), "contract_progress", cv, WHERE_TEAM_USER + " AND pro_id=?", args(teamId, userId, item.getPro_id()));
	}

	public void updateContractProgress(Context context, int userId, int teamId, InfoProgressItem item) {
		// Only an existing row changes; nothing is inserted.
		db(context).update("contract_progress", contractProgressValues(item), WHERE_TEAM_USER + " AND pro_id=?", args(teamId, userId, item.getPro_id()));
	}

	/** The stored follow-up with its reply ids, or null. */
	public InfoProgressItem queryContractProgressItem(Context context, int userId, int teamId, int proId) {
		SQLiteDatabase db = db(context);
		InfoProgressItem item = null;
		Cursor c = db.query("contract_progress", null, WHERE_TEAM_USER + " AND pro_id=?", args(teamId, userId, proId), null, null, null);
		try {
			if (c.moveToFirst()) {
				item = readContractProgress(c);
			}
		} finally {
			c.close();
		}
		if (item != null) {
			// Reply ids come from contract_progress_reply ordered by time, so the list runs oldest
			// first.
			Cursor r = db.query("contract_progress_reply", new String[] { "reply_id" }, WHERE_TEAM_USER + " AND pro_id=?", args(teamId, userId, proId), null, null,
					"time");
			try {
				while (r.moveToNext()) {
					item.addReplyList(r.getInt(0));
				}
			} finally {
				r.close();
			}
		}
		return item;
	}

	/** The create time of the contract's newest stored follow-up, 0 when there is none. */
	public long queryContractProgressLastCreateTime(Context context, int userId, int teamId, int conId) {
		// MAX over no rows still yields one row holding NULL, so moveToFirst succeeds in that case
		// too.
		Cursor c = db(context).rawQuery("SELECT MAX(create_time) FROM contract_progress WHERE " + WHERE_TEAM_USER + " AND con_id=?", args(teamId, userId, conId));
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	public void insertContractProgressReply(Context context, int userId, int teamId, ReportReplyItem item) {
		ContentValues cv = replyValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// Keyed by reply_id within team and user; pro_id is among the values, so saving again can
		// move a reply to another follow-up.
		save(db(context), "contract_progress_reply", cv, WHERE_TEAM_USER + " AND reply_id=?", args(teamId, userId, item.getReplyId()));
	}

	public void updateContractProgressReply(Context context, int userId, int teamId, ReportReplyItem item) {
		db(context).update("contract_progress_reply", replyValues(item), WHERE_TEAM_USER + " AND reply_id=?", args(teamId, userId, item.getReplyId()));
	}

	public ReportReplyItem queryContractProgressReplyItem(Context context, int userId, int teamId, int replyId) {
		Cursor c = db(context).query("contract_progress_reply", null, WHERE_TEAM_USER + " AND reply_id=?", args(teamId, userId, replyId), null, null, null);
		try {
			return c.moveToFirst() ? readReply(c, new ReportReplyItem()) : null;
		} finally {
			c.close();
		}
	}

	/** Keeps a reply that came in for one of my contract follow-ups. */
	public void insertContractProgressNewlyReply(Context context, int userId, int teamId, int conId, ReportReplyItem item) {
		ContentValues cv = replyValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// con_id is stored beside the reply, a column only this newly-reply table has.
		cv.put("con_id", conId);
		save(db(context), "contract_progress_newly_reply", cv, WHERE_TEAM_USER + " AND reply_id=?", args(teamId, userId, item.getReplyId()));
	}

	public ReportReplyItem queryContractProgressReplyNewlyItem(Context context, int userId, int teamId, int replyId) {
		// Reads the newly-reply table, not contract_progress_reply.
		Cursor c = db(context).query("contract_progress_newly_reply", null, WHERE_TEAM_USER + " AND reply_id=?", args(teamId, userId, replyId), null, null, null);
		try {
			return c.moveToFirst() ? readReply(c, new ReportReplyItem()) : null;
		} finally {
			c.close();
		}
	}

	// ---- customer follow-ups, (userId, teamId) order

	private static CustomerProgressData readCustomerProgress(Cursor c, CustomerProgressData item) {
		item.setProId(getInt(c, "pro_id"));
		item.setCustomerId(getInt(c, "ctm_id"));
		item.setCustomerName(getString(c, "ctm_name"));
		item.setProBusinessId(getInt(c, "bus_id"));
		item.setProBusinessName(getString(c, "bus_name"));
		item.setProSubmitterId(getInt(c, "submit_id"));
		item.setProSubmitterName(getString(c, "submit_name"));
		item.setProSubmitterHead(getString(c, "submit_head"));
		item.setProLebel(getString(c, "lebel"));
		item.setProContent(getString(c, "content"));
		item.setProMsgType(getInt(c, "msg_type"));
		item.setProAudioPath(getString(c, "audio_path"));
		item.setProAudioTimeLen(getInt(c, "audio_len"));
		// Latitude and longitude are stored as text here, while contract follow-ups use REAL.
		item.setProLatitude(getString(c, "latitude"));
		item.setProLongitude(getString(c, "longitude"));
		item.setProLocationStr(getString(c, "location"));
		item.setProCreateTime(getInt(c, "create_time"));
		item.setProUpdateTime(getInt(c, "update_time"));
		item.setIsRead(getInt(c, "is_read"));
		item.setIsGetDetail(getInt(c, "is_get_detail"));
		// Cleared first because the object from data.getCustomerProgressData may already hold
		// pictures.
		item.getProImgUrls().clear();
		for (ImageUrlItem pic : textToPics(getString(c, "pics"))) {
			item.addProImgUrls(pic);
		}
		return item;
	}

	public void insertCustomerProgress(Context context, int userId, int teamId, CustomerProgressData item) {
		ContentValues cv = customerProgressValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// Keyed by pro_id within team and user, so saving again replaces the values.
		save(db(context), "customer_progress", cv, WHERE_TEAM_USER + " AND pro_id=?", args(teamId, userId, item.getProId()));
	}

	public void updateCustomerProgress(Context context, int userId, int teamId, CustomerProgressData item) {
		// Only an existing row changes.
		db(context).update("customer_progress", customerProgressValues(item), WHERE_TEAM_USER + " AND pro_id=?", args(teamId, userId, item.getProId()));
	}

	/** The stored follow-up, or null. */
	public CustomerProgressData queryCustomerProgressItem(Context context, int userId, int teamId, int proId) {
		Cursor c = db(context).query("customer_progress", null, WHERE_TEAM_USER + " AND pro_id=?", args(teamId, userId, proId), null, null, null);
		try {
			// A new CustomerProgressData each time; a missing row gives null.
			return c.moveToFirst() ? readCustomerProgress(c, new CustomerProgressData()) : null;
		} finally {
			c.close();
		}
	}

	public void insertCustomerProgressReply(Context context, int userId, int teamId, ReportReplyItem item) {
		ContentValues cv = replyValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// Keyed by reply_id within team and user.
		save(db(context), "customer_progress_reply", cv, WHERE_TEAM_USER + " AND reply_id=?", args(teamId, userId, item.getReplyId()));
	}

	public void updateCustomerProgressReply(Context context, int userId, int teamId, ReportReplyItem item) {
		db(context).update("customer_progress_reply", replyValues(item), WHERE_TEAM_USER + " AND reply_id=?", args(teamId, userId, item.getReplyId()));
	}

	public ReportReplyItem queryCustomerProgressReplyItem(Context context, int userId, int teamId, int replyId) {
		Cursor c = db(context).query("customer_progress_reply", null, WHERE_TEAM_USER + " AND reply_id=?", args(teamId, userId, replyId), null, null, null);
		try {
			return c.moveToFirst() ? readReply(c, new ReportReplyItem()) : null;
		} finally {
			c.close();
		}
	}

	/** Keeps a reply that came in for one of my customer follow-ups. */
	public void insertCustomerProgressNewlyReply(Context context, int userId, int teamId, ReportReplyItem item) {
		ContentValues cv = replyValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// Keyed by reply_id within team and user, so a reply that comes in twice is stored once.
		save(db(context), "customer_progress_newly_reply", cv, WHERE_TEAM_USER + " AND reply_id=?", args(teamId, userId, item.getReplyId()));
	}

	private static ContentValues customerProgressValues(CustomerProgressData item) {
		ContentValues cv = new ContentValues();
		cv.put("pro_id", item.getProId());
		cv.put("ctm_id", item.getCustomerId());
		cv.put("ctm_name", item.getCustomerName());
		cv.put("bus_id", item.getProBusinessId());
		cv.put("bus_name", item.getProBusinessName());
		cv.put("submit_id", item.getProSubmitterId());
		cv.put("submit_name", item.getProSubmitterName());
		cv.put("submit_head", item.getProSubmitterHead());
		cv.put("lebel", item.getProLebel());
		cv.put("content", item.getProContent());
		cv.put("msg_type", item.getProMsgType());
		cv.put("audio_path", item.getProAudioPath());
		cv.put("audio_len", item.getProAudioTimeLen());
		cv.put("latitude", item.getProLatitude());
		cv.put("longitude", item.getProLongitude());
		cv.put("location", item.getProLocationStr());
		cv.put("create_time", item.getProCreateTime());
		cv.put("update_time", item.getProUpdateTime());
		cv.put("is_read", item.getIsRead());
		cv.put("is_get_detail", item.getIsGetDetail());
		cv.put("pics", picsToText(item.getProImgUrls()));
		return cv;
	}

	/** busId 0 means all follow-ups of the customer. */
	/** The follow-ups of the customer (business); customer 0 stands for every customer. */
	private static String progressWhere(int ctmId, int busId) {
		// Example: ctmId 7 and busId 0 give "team_id=? AND user_id=? AND ctm_id=?", and both 0
		// give only the team and user.
		return WHERE_TEAM_USER + (ctmId == 0 ? "" : " AND ctm_id=?") + (busId == 0 ? "" : " AND bus_id=?");
	}

	private static String[] progressArgs(int teamId, int userId, int ctmId, int busId, Object... more) {
		// Values are added in the order progressWhere adds placeholders (team, user, customer,
		// business, then extras), so each ? meets its value.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList((Object) teamId, userId));
		if (ctmId != 0) {
			values.add(ctmId);
		}
		if (busId != 0) {
			values.add(busId);
		}
		// more holds values for placeholders the caller appends after progressWhere, such as
		// pro_id.
		values.addAll(Arrays.asList(more));
		return args(values.toArray());
	}

	/** The create time of the newest stored follow-up of the customer (business), 0 when none. */
	public int queryCustomerProgressLastCreateTime(Context context, int userId, int teamId, int ctmId, int busId) {
		// Uses the same customer and business filter as the loads, so "newest" is counted within
		// it.
		Cursor c = db(context).rawQuery("SELECT MAX(create_time) FROM customer_progress WHERE " + progressWhere(ctmId, busId),
				progressArgs(teamId, userId, ctmId, busId));
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Loads the replies of the follow-up into the manager, oldest first. */
	public void queryCustomerProgressReply(Context context, int userId, int teamId, int proId, CustomerProgressDataManager data) {
		// Ordered by time, so the replies reach the manager oldest first.
		Cursor c = db(context).query("customer_progress_reply", null, WHERE_TEAM_USER + " AND pro_id=?", args(teamId, userId, proId), null, null, "time");
		try {
			while (c.moveToNext()) {
				ReportReplyItem item = readReply(c, new ReportReplyItem());
				// Each reply goes to the manager under its follow-up id and reply id.
				data.addReplyItem(proId, item.getReplyId(), item);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Loads up to limit follow-ups (newest first) from offset idx, with their replies, into the
	 * manager. Returns true when fewer than limit were left, i.e. all are loaded.
	 */
	public boolean queryCustomerProgress(Context context, int userId, int teamId, int ctmId, int busId, CustomerProgressDataManager data, int idx,
			int limit) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// The limit "idx,limit" skips idx rows of the newest-first list.
		Cursor c = db(context).query("customer_progress", null, progressWhere(ctmId, busId), progressArgs(teamId, userId, ctmId, busId), null, null,
				"create_time DESC", idx + "," + limit);
		try {
			while (c.moveToNext()) {
				int proId = getInt(c, "pro_id");
				// The row fills, in place, the object data.getCustomerProgressData returns for
				// proId.
				readCustomerProgress(c, data.getCustomerProgressData(proId));
				data.addSrcProId(proId);
				ids.add(proId);
			}
		} finally {
			c.close();
		}
		// Replies are read after the cursor is closed, one query per follow-up.
		for (int proId : ids) {
			queryCustomerProgressReply(context, userId, teamId, proId, data);
		}
		// Example: limit 10 with 7 rows left gives true. Exactly 10 left gives false, and the next
		// call with idx 10 reads none and gives true.
		return ids.size() < limit;
	}

	/** Loads one follow-up of the customer (business) and its replies into the manager. */
	public void queryCustomerProgressByProId(Context context, int userId, int teamId, int ctmId, int busId, int proId,
			CustomerProgressDataManager data) {
		boolean found = false;
		Cursor c = db(context).query("customer_progress", null, progressWhere(ctmId, busId) + " AND pro_id=?",
				progressArgs(teamId, userId, ctmId, busId, proId), null, null, null);
		try {
			if (c.moveToFirst()) {
				readCustomerProgress(c, data.getCustomerProgressData(proId));
				found = true;
			}
		} finally {
			c.close();
		}
		// Replies are loaded only when the follow-up matched the customer and business filter.
		if (found) {
			queryCustomerProgressReply(context, userId, teamId, proId, data);
		}
	}

	// ---- payment logs

	private static ContentValues repayValues(RepayItemData item) {
		// All detail columns of a log, without team and user.
		ContentValues cv = new ContentValues();
		cv.put("repay_id", item.getRepay_id());
		cv.put("con_id", item.getCon_id());
		cv.put("con_name", item.getCon_name());
		cv.put("con_name_spelling", item.getCon_name_spelling());
		cv.put("con_name_initial", item.getCon_name_initial());
		cv.put("creator_id", item.getCreator_id());
		cv.put("creator_name", item.getCreator_name());
		cv.put("checker_id", item.getChecker_id());
		cv.put("checker_name", item.getChecker_name());
		cv.put("repay_status", item.getRepay_status());
		cv.put("repay_time", item.getRepay_time());
		cv.put("repay_money", item.getRepay_money());
		cv.put("repay_note", item.getRepay_note());
		cv.put("pay_type", item.getPay_type());
		cv.put("is_read", item.getIs_read());
		cv.put("is_invoice", item.getIs_invoice());
		cv.put("invoice_title", item.getInvoice_title());
		cv.put("invoice_money", item.getInvoice_money());
		cv.put("invoice_num", item.getInvoice_num());
		return cv;
	}

	public void insertRepayLogInfo(Context context, int teamId, int userId, RepayItemData item) {
		ContentValues cv = repayValues(item);
		cv.putAll(teamUserValues(teamId, userId));
		// Keyed by repay_id within team and user, so saving again replaces the values.
		save(db(context), "repay_log", cv, WHERE_TEAM_USER + " AND repay_id=?", args(teamId, userId, item.getRepay_id()));
	}

	public void updateRepayLogInfo(Context context, int teamId, int userId, RepayItemData item) {
		// Only an existing row changes; nothing is inserted.
		db(context).update("repay_log", repayValues(item), WHERE_TEAM_USER + " AND repay_id=?", args(teamId, userId, item.getRepay_id()));
	}

	/**
	 * Takes one packet of the payment-log id list (ids, the ids as given): each log gets a row
	 * with its id, creator, checker, status and read flag.
	 */
	/** Every stored repayment log, newest first. */
	public ArrayList<RepayItemData> queryRepayLogList(Context context, int teamId, int userId) {
		ArrayList<RepayItemData> list = new ArrayList<RepayItemData>();
		Cursor c = db(context).query("repay_log", null, WHERE_TEAM_USER, args(teamId, userId), null, null, "repay_time DESC");
		try {
			while (c.moveToNext()) {
				RepayItemData item = new RepayItemData();
				item.setRepay_id(getInt(c, "repay_id"));
				item.setCon_id(getInt(c, "con_id"));
				item.setCon_name(getString(c, "con_name"));
				item.setCon_name_spelling(getString(c, "con_name_spelling"));
				item.setCon_name_initial(getString(c, "con_name_initial"));
				item.setCreator_id(getInt(c, "creator_id"));
				item.setCreator_name(getString(c, "creator_name"));
				item.setChecker_id(getInt(c, "checker_id"));
				item.setChecker_name(getString(c, "checker_name"));
				item.setRepay_status(getInt(c, "repay_status"));
				item.setRepay_time(getInt(c, "repay_time"));
				item.setRepay_money(getDouble(c, "repay_money"));
				item.setRepay_note(getString(c, "repay_note"));
				item.setPay_type(getInt(c, "pay_type"));
				item.setIs_read(getInt(c, "is_read"));
				item.setIs_invoice(getInt(c, "is_invoice"));
				item.setInvoice_title(getString(c, "invoice_title"));
				item.setInvoice_money(getDouble(c, "invoice_money"));
				item.setInvoice_num(getString(c, "invoice_num"));
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void insertRepayLogList(Context context, int teamId, int userId, ArrayList<RepayItemData> list, String ids) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			// ids must name the packet's repay ids, so known logs are updated rather than added
			// again.
			ArrayList<Integer> have = queryIds(db, "repay_log", "repay_id", teamId, userId, ids);
			for (RepayItemData item : list) {
				// List fields only; time, money, notes and invoice columns come from the other
				// saves.
				ContentValues cv = new ContentValues();
				cv.put("creator_id", item.getCreator_id());
				cv.put("checker_id", item.getChecker_id());
				cv.put("repay_status", item.getRepay_status());
				cv.put("is_read", item.getIs_read());
				cv.put("con_name", item.getCon_name());
				cv.put("con_name_spelling", item.getCon_name_spelling());
				cv.put("con_name_initial", item.getCon_name_initial());
				updateOrInsert(db, "repay_log", "repay_id", teamId, userId, have, item.getRepay_id(), cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateRepayLogList(Context context, int teamId, int userId, ArrayList<RepayItemData> list) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			for (RepayItemData item : list) {
				ContentValues cv = new ContentValues();
				// cv carries repay_id and, below, team and user, so save can insert a row with its
				// full key when none matches.
				cv.put("repay_id", item.getRepay_id());
				cv.put("repay_time", item.getRepay_time());
				cv.put("repay_money", item.getRepay_money());
				cv.put("creator_id", item.getCreator_id());
				cv.put("creator_name", item.getCreator_name());
				cv.putAll(teamUserValues(teamId, userId));
				// One save per item inside a single transaction; an exception rolls back the whole
				// list.
				save(db, "repay_log", cv, WHERE_TEAM_USER + " AND repay_id=?", args(teamId, userId, item.getRepay_id()));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateRepayLogStatus(Context context, int teamId, int userId, int repayId, int status) {
		ContentValues cv = new ContentValues();
		cv.put("repay_status", status);
		// Only an existing row changes.
		db(context).update("repay_log", cv, WHERE_TEAM_USER + " AND repay_id=?", args(teamId, userId, repayId));
	}
}
