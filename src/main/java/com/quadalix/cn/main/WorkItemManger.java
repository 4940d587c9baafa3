/*
 * Builds the module grids of the work tab into a list footer and opens the screen of a tapped
 * tile. onNotifyDataChanged refills each module's show list from VersionFactory and makes one
 * WorkModulItem per module, which reads its tiles back through getItemShowSize, getItemId and
 * getItemData. onGotoActivity maps a tile id to its screen, and the sign clock also gets today's
 * first pending sign step.
 */
package com.quadalix.cn.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quadalix.cn.apply.ApplyFragmentActivity;
import com.quadalix.cn.customer.CustomerActivity;
import com.quadalix.cn.customer.business.SaleBusinessActivity;
import com.quadalix.cn.customer.business.progress.BusProgressActivity;
import com.quadalix.cn.customer.check.CustomerCheck;
import com.quadalix.cn.customer.clue.ClueActivity;
import com.quadalix.cn.customer.contacts.ContactsAcitvity;
import com.quadalix.cn.customer.contract.ContractActivity;
import com.quadalix.cn.customer.dashboard.DashBoardActivity;
import com.quadalix.cn.customer.pool.CustomerPool;
import com.quadalix.cn.customer.ranking.RankingActivity;
import com.quadalix.cn.customer.repay.RepayActivity;
import com.quadalix.cn.knowledge.KnowledgeBaseActivity;
import com.quadalix.cn.main.WorkModulDataManger.ItemData;
import com.quadalix.cn.main.WorkModulDataManger.ModulData;
import com.quadalix.cn.memorandum.MemorandumActivity;
import com.quadalix.cn.micro_collaboration.MicroCollaborationActivity;
import com.quadalix.cn.nb.NbReportListActivity;
import com.quadalix.cn.pubnotice.NewsPublicNotice;
import com.quadalix.cn.report.daily.DailyFragmentActivity;
import com.quadalix.cn.sign.SignClockActivity;
import com.quadalix.cn.sign.SignDayItem;
import com.quadalix.cn.sign.SignItem;
import com.quadalix.cn.sign.SignManageActivity;
import com.quadalix.cn.task.TaskFragmentActivity;
import com.quadalix.cn.track.TrackActivity;
import com.quadalix.versionmodul.VersionFactory;

import org.talbenor.data.TeamApplication;


/**
 * The module grids of the work tab (below the crm and order grids): one WorkModulItem per module
 * of the edition that VersionFactory picked, each showing that module's tiles.
 */
public class WorkItemManger {

	/**
	 * Every tile a module can list; 22 of these 27 ids have a screen in onGotoActivity, while
	 * SceneRecord, MobileWorkNews, MobileWorkRule, MobileWorkStar and MobileWorkCommunity fall to
	 * its default.
	 */
	public enum ItemId {
		MobileSignClock, MobileWorkReport, DataReport, MobileWorkApply, MicroCollaboration,
		MobileWorkTask, MobileWorkNotice, SceneRecord, LocLocation, MobileWorkMemorandum,
		MobileSignManager, CrmManager, CrmClue, CrmSaleChance, CrmContract, CrmContacts, CrmCheck,
		CrmSeasClient, CrmSaleChanceDynamic, CrmPaymentsReceived, CrmRanking, CrmSaleDashboard,
		KnowledgeBase, MobileWorkNews, MobileWorkRule, MobileWorkStar, MobileWorkCommunity
	}

	private Context mContext;
	private WorkModulDataManger mDataManger;
	private LinearLayout mLayout;

	/** The module grids go into a footer of list. */
	public WorkItemManger(Context context, ListView list) {
		mContext = context;
		mDataManger = new WorkModulDataManger();
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		// The footer is added as not selectable, so the list does not treat the grids as a
		// clickable row.
		list.addFooterView(mLayout, null, false);
	}

	/** Reloads the modules and their show lists from VersionFactory. */
	public void onNotifyDataChanged() {
		VersionFactory factory = VersionFactory.getIntence(mContext);
		// Old grids are removed first so that repeated calls do not stack a second set of grids.
		mLayout.removeAllViews();
		// The grids appear in the order of VersionFactory's module list.
		for (String modul : factory.getModulList()) {
			ModulData data = mDataManger.getModulData(modul);
			data.clearList();
			data.getShowList().addAll(factory.getModulItemList(modul));
			WorkModulItem item = new WorkModulItem(mContext, modul, this);
			// The view is added before notifyDataChanged fills it; the item reads its tiles back
			// through this manager.
			mLayout.addView(item.getView());
			item.notifyDataChanged();
		}
	}

	public int getItemShowSize(String modul) {
		// Together with getItemId, lets a module grid read its tiles by position, from 0 to this
		// size minus 1.
		return mDataManger.getModulData(modul).getShowList().size();
	}

	public ItemId getItemId(String modul, int pos) {
		return mDataManger.getModulData(modul).getShowList().get(pos);
	}

	public ItemData getItemData(ItemId id) {
		return mDataManger.getItemData(id);
	}

	/** Opens the screen of the tile; ids without a screen do nothing. */
	public void onGotoActivity(ItemId id) {
		Class<?> cls = null;
		switch (id) {
		case MobileSignClock:
			cls = SignClockActivity.class;
			break;
		case MobileWorkReport:
			cls = DailyFragmentActivity.class;
			break;
		case DataReport:
			cls = NbReportListActivity.class;
			break;
		case MobileWorkApply:
			cls = ApplyFragmentActivity.class;
			break;
		case MicroCollaboration:
			cls = MicroCollaborationActivity.class;
			break;
		case MobileWorkTask:
			cls = TaskFragmentActivity.class;
			break;
		case MobileWorkNotice:
			cls = NewsPublicNotice.class;
			break;
		case LocLocation:
			cls = TrackActivity.class;
			break;
		case MobileWorkMemorandum:
			cls = MemorandumActivity.class;
			break;
		case MobileSignManager:
			cls = SignManageActivity.class;
			break;
		case CrmManager:
			cls = CustomerActivity.class;
			break;
		case CrmClue:
			cls = ClueActivity.class;
			break;
		case CrmSaleChance:
			cls = SaleBusinessActivity.class;
			break;
		case CrmContract:
			cls = ContractActivity.class;
			break;
		case CrmContacts:
			cls = ContactsAcitvity.class;
			break;
		case CrmCheck:
			cls = CustomerCheck.class;
			break;
		case CrmSeasClient:
			cls = CustomerPool.class;
			break;
		case CrmSaleChanceDynamic:
			cls = BusProgressActivity.class;
			break;
		case CrmPaymentsReceived:
			cls = RepayActivity.class;
			break;
		case CrmRanking:
			cls = RankingActivity.class;
			break;
		case CrmSaleDashboard:
			cls = DashBoardActivity.class;
			break;
		case KnowledgeBase:
			cls = KnowledgeBaseActivity.class;
			break;
		default:
			break;
		}
		if (cls != null) {
			Intent intent = new Intent(mContext, cls);
			// Only the sign clock gets extras, so it opens on the step still to be done.
			if (id == ItemId.MobileSignClock) {
				onPutSignExtras(intent);
			}
			mContext.startActivity(intent);
		}
	}

	/**
	 * The first configuration of today's sign list that still lacks its sign-in (signed_type 1)
	 * or else its sign-out (2); with none left the clock keeps its defaults.
	 */
	private void onPutSignExtras(Intent intent) {
		// Today's sign data is shared app state, and its list order decides which configuration is
		// picked.
		SignDayItem day = ((TeamApplication) mContext.getApplicationContext()).getSignDayItem();
		for (int i = 0; i < day.getSignListSize(); i++) {
			SignItem item = day.getSignListItem(i);
			// A missing sign-in picture gives 1, else a missing sign-out picture gives 2, else 0
			// for a finished configuration.
			int type = TextUtils.isEmpty(item.getSign_in_urls().getSmall_pic_url()) ? 1
					: TextUtils.isEmpty(item.getSign_out_urls().getSmall_pic_url()) ? 2 : 0;
			// For example, with two configurations where the first has both pictures and the
			// second only its sign-in one, the loop skips the first and puts signed_type 2,
			// sign_size 2 and the second's Config_id.
			if (type != 0) {
				intent.putExtra("signed_type", type);
				intent.putExtra("sign_size", day.getSignListSize());
				intent.putExtra("Config_id", item.getConfig_id());
				// Returns at the first match so a later configuration cannot overwrite the extras.
				return;
			}
		}
	}
}
