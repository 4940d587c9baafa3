package com.quadalix.versionmodul;

import android.content.Context;

import com.quadalix.cn.main.WorkItemManger.ItemId;
import com.quadalix.crm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.talbenor.system.UserConfig;

/**
 * Picks the module set of the team's edition (team_pay_type) at each login.
 */
public class VersionFactory {

	private static VersionFactory mFactory;

	private volatile int mPayType = 0;

	private Context mContext;
	/** Module name → its tiles, in order; empty until initModul has run. */
	private LinkedHashMap<String, ArrayList<ItemId>> mModulMap = new LinkedHashMap<String, ArrayList<ItemId>>();

	private VersionFactory(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized VersionFactory getIntence(Context context) {
		if (mFactory == null || mFactory.mContext != context.getApplicationContext()) {
			mFactory = new VersionFactory(context);
		}
		return mFactory;
	}

	/**
	 * Runs on a background thread; the caller broadcasts version.paser.Action afterwards. Editions
	 * 10 and 50 have no apply and no micro collaboration (as JsonLogic drops their messages).
	 */
	public void initModul(int payType, UserConfig config) {
		mPayType = payType;
		ArrayList<ItemId> office = new ArrayList<ItemId>(Arrays.asList(ItemId.MobileSignClock, ItemId.MobileWorkReport, ItemId.DataReport));
		if (payType != 10 && payType != 50) {
			office.add(ItemId.MobileWorkApply);
			office.add(ItemId.MicroCollaboration);
		}
		office.addAll(Arrays.asList(ItemId.MobileWorkTask, ItemId.MobileWorkNotice, ItemId.MobileWorkMemorandum));
		ArrayList<ItemId> field = new ArrayList<ItemId>(Arrays.asList(ItemId.LocLocation, ItemId.MobileSignManager));
		// the crm tiles that the work tab's crm grid leaves out
		ArrayList<ItemId> crm = new ArrayList<ItemId>(Arrays.asList(ItemId.CrmClue, ItemId.CrmSaleChanceDynamic));

		LinkedHashMap<String, ArrayList<ItemId>> map = new LinkedHashMap<String, ArrayList<ItemId>>();
		map.put(mContext.getString(R.string.work_modul_office), office);
		map.put(mContext.getString(R.string.work_modul_field), field);
		map.put(mContext.getString(R.string.work_modul_crm), crm);
		synchronized (this) {
			mModulMap = map;
		}
	}

	/** The module names, in order. */
	public synchronized ArrayList<String> getModulList() {
		return new ArrayList<String>(mModulMap.keySet());
	}

	/** The tiles of a module (empty for an unknown one). */
	public synchronized ArrayList<ItemId> getModulItemList(String modul) {
		ArrayList<ItemId> list = mModulMap.get(modul);
		return list == null ? new ArrayList<ItemId>() : new ArrayList<ItemId>(list);
	}
}
