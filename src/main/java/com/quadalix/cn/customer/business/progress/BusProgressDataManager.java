package com.quadalix.cn.customer.business.progress;

import android.content.Context;

import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.customer.infodata.CustomerProgressDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.talbenor.data.TeamApplication;

/**
 * Follow-ups of many customers, newest first, grouped by the day they were created. A group key
 * is "yyyy-MM-dd" and the week label, 13 characters, e.g. "2026-12-16 周三".
 */
public class BusProgressDataManager extends CustomerProgressDataManager {

	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd EE", Locale.CHINA);
	private ArrayList<Integer> mSortList = new ArrayList<Integer>();
	private ArrayList<String> mGroupList = new ArrayList<String>();
	private HashMap<String, ArrayList<Integer>> mChildMap = new HashMap<String, ArrayList<Integer>>();

	/** Reloads from the database the follow-ups of every customer, then sorts and groups them. */
	public void loadAll(Context context, TeamApplication app) {
		clearProList();
		app.getSQLiteHelper().queryCustomerProgress(context, app.getUserInfo().getUserId(), app.getUserInfo().getTeamId(), 0, 0, this, 0,
				Integer.MAX_VALUE);
		initGroupList();
	}

	/** Sorts the loaded ids by create time, newest first, and groups them by day. */
	public void initGroupList() {
		mSortList.clear();
		for (int i = 0; i < getSrcRroIdListSize(); i++) {
			mSortList.add(getSrcProId(i));
		}
		Collections.sort(mSortList, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int ta = getCustomerProgressData(a).getProCreateTime();
				int tb = getCustomerProgressData(b).getProCreateTime();
				return ta == tb ? b - a : (tb > ta ? 1 : -1);
			}
		});
		mGroupList.clear();
		mChildMap.clear();
		for (int proId : mSortList) {
			CustomerProgressData data = getCustomerProgressData(proId);
			String key = mFormat.format(new Date(data.getProCreateTime() * 1000L));
			ArrayList<Integer> list = mChildMap.get(key);
			if (list == null) {
				list = new ArrayList<Integer>();
				mChildMap.put(key, list);
				mGroupList.add(key);
			}
			list.add(proId);
		}
	}

	/** All loaded follow-up ids, newest first. */
	public ArrayList<Integer> getSortList() {
		return mSortList;
	}

	public int getGroupSize() {
		return mGroupList.size();
	}

	public String getGroupItem(int index) {
		return mGroupList.get(index);
	}

	public int getChildSize(String group) {
		ArrayList<Integer> list = mChildMap.get(group);
		return list == null ? 0 : list.size();
	}

	public int getShowProId(String group, int child) {
		return mChildMap.get(group).get(child);
	}
}
