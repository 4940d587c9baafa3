/*
 * Defines which shortcuts appear on the work page and what each one opens. onInitItem fills the
 * CRM list with seven entries and the order list with three, each pairing a WorkId with an icon
 * and a label resource. onGotActivity later switches on an item's WorkId to start the matching
 * activity from the fragment. One shared instance is created lazily by getInstance.
 */
package com.quadalix.cn.main;

import android.content.Intent;

import com.quadalix.cn.customer.CustomerActivity;
import com.quadalix.cn.customer.business.SaleBusinessActivity;
import com.quadalix.cn.customer.business.progress.BusProgressActivity;
import com.quadalix.cn.customer.check.CustomerCheck;
import com.quadalix.cn.customer.clue.ClueActivity;
import com.quadalix.cn.customer.contacts.ContactsAcitvity;
import com.quadalix.cn.customer.contract.ContractActivity;
import com.quadalix.cn.customer.pool.CustomerPool;
import com.quadalix.cn.customer.ranking.RankingActivity;
import com.quadalix.cn.customer.repay.RepayActivity;
import com.quadalix.cn.knowledge.KnowledgeBaseActivity;
import com.quadalix.cn.pubnotice.NewsPublicNotice;
import com.quadalix.cn.report.daily.DailyFragmentActivity;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

public class WorkInfoLogic {

	private WorkInfoLogic(){
		
	}
	
	/**
	 * Created on the first getInstance call and then kept in this static field.
	 */
	private static WorkInfoLogic mLogic;
	
	public static WorkInfoLogic getInstance(){
		if(mLogic == null){
			mLogic = new WorkInfoLogic();
		}
		return mLogic;
	}
	
	/**
	 * mCrmList is cleared first, but mOrderList is only appended to, so it must be empty on entry
	 * to end up holding exactly three entries.
	 */
	protected void onInitItem(TeamApplication mApp, ArrayList<WorkItem> mCrmList, ArrayList<WorkItem> mOrderList){
		mCrmList.clear();
		// Entries are added in the order the grid shows them; Work_Clue, Work_Sale and
		// Work_Dynamic get no entry in either list.
		onAddItem(mCrmList, WorkId.Work_Cus, R.drawable.crm_customer_manager, R.string.crm_customer);
		onAddItem(mCrmList, WorkId.Work_Con, R.drawable.crm_contract, R.string.crm_contract);
		onAddItem(mCrmList, WorkId.Work_Payment, R.drawable.crm_repay_manager, R.string.contract_payment_title);
		onAddItem(mCrmList, WorkId.Work_Cot, R.drawable.crm_contacts, R.string.crm_contacts);
		onAddItem(mCrmList, WorkId.Work_Seas, R.drawable.crm_seas_client, R.string.crm_seas_client);
		onAddItem(mCrmList, WorkId.Work_Check, R.drawable.crm_check, R.string.crm_check);
		onAddItem(mCrmList, WorkId.Work_Ranking, R.drawable.crm_ranking, R.string.crm_target_ranking);

		onAddItem(mOrderList, WorkId.Work_Report, R.drawable.work_report, R.string.work_daily_text);
		onAddItem(mOrderList, WorkId.Work_Notice, R.drawable.work_pubnotice, R.string.administrator_notice_text);
		onAddItem(mOrderList, WorkId.Work_Knowledge, R.drawable.knowledge_base, R.string.knowledge_base);
	}
	
	/**
	 * The drawable and text are resource ids that WorkItemAdapter later passes to setImageResource
	 * and setText.
	 */
	private void onAddItem(ArrayList<WorkItem> mWorkList, WorkId type, int drawable, int text){
		WorkItem item = new WorkItem();
		item.setWorkInfo(type, drawable, text);
		mWorkList.add(item);
	}
	
	/**
	 * Each screen is started through the fragment, so getActivity() must be non-null, which means
	 * the fragment must be attached when a tap arrives.
	 */
	protected void onGotActivity(WorkFragment fragment, WorkItem item){
		switch(item.getWorkId()){
		case Work_Clue:
			fragment.startActivity(new Intent(fragment.getActivity(), ClueActivity.class));
			break;
		case Work_Cus:
			fragment.startActivity(new Intent(fragment.getActivity(), CustomerActivity.class));
			break;
		case Work_Sale:
			fragment.startActivity(new Intent(fragment.getActivity(), SaleBusinessActivity.class));
			break;
		case Work_Con:
			fragment.startActivity(new Intent(fragment.getActivity(), ContractActivity.class));
			break;
		case Work_Payment:
			fragment.startActivity(new Intent(fragment.getActivity(), RepayActivity.class));
			break;
		case Work_Cot:
			fragment.startActivity(new Intent(fragment.getActivity(), ContactsAcitvity.class));
			break;
		case Work_Seas:
			fragment.startActivity(new Intent(fragment.getActivity(), CustomerPool.class));
			break;
		case Work_Check:
			fragment.startActivity(new Intent(fragment.getActivity(), CustomerCheck.class));
			break;
		case Work_Ranking:
			fragment.startActivity(new Intent(fragment.getActivity(), RankingActivity.class));
			break;
		case Work_Dynamic:
			fragment.startActivity(new Intent(fragment.getActivity(), BusProgressActivity.class));
			break;
		case Work_Report:
			fragment.startActivity(new Intent(fragment.getActivity(), DailyFragmentActivity.class));
			break;
		case Work_Notice:
			fragment.startActivity(new Intent(fragment.getActivity(), NewsPublicNotice.class));
			break;
		case Work_Knowledge:
			fragment.startActivity(new Intent(fragment.getActivity(), KnowledgeBaseActivity.class));
			break;
		}
		
	}
	
}
