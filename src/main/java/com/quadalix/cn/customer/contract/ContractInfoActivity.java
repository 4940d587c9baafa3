/*
 * Contract detail screen with three tabs (info data, repayment records, follow-up progress) shown
 * in one PullRefreshListView by swapping its adapter. init builds ContractInfoLogic first, and the
 * per-tab logic and adapter pairs take its contract id. The tab strip exists twice, once as a list
 * header and once as a pinned titleView. The pinned copy is shown when the list reports the header
 * scrolled away, and both copies get the same colours and listener. The logic classes call back
 * into the protected on and onRev methods to refresh adapters and end the pull refresh. A menu and
 * a PromptDialog start new follow-ups, repayments and plans, and deletion.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.dialog.PromptDialog;
import com.quadalix.menu.MenuCreate;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.PullRefreshListView;

import org.talbenor.system.AndroidSystem;

public class ContractInfoActivity extends MyActivity {
	
	/**
	 * Tab indices; currItemIdx picks the tab that showPage colours as selected, starting with info
	 * data.
	 */
	private final int currItemIdx_infodata = 0;
	private final int currItemIdx_payrecord = 1;
	private final int currItemIdx_progress = 2;
	private int currItemIdx = currItemIdx_infodata;
	
	private PullRefreshListView listView;
	private TextView info_data_layout, info_payrecord_layout;
	private TextView info_data_layout_2, info_payrecord_layout_2;
	private TextView info_progress_layout, info_progress_layout_2;
	private LinearLayout titleView;
	
	private ProgressDialog mProgressDialog;
	private ProgressBar loading_probar;
	
	private PromptDialog mPromptDialog;
	private MenuCreate mCreate;
	
	private TextView title_text;
	
	private InfoDataAdapter mDataAdapter;
	private InfoRepayPlanAdapter mRepayPlanAdapter;
	private InfoRepayRecordAdapter mRepayRecordAdapter;
	private InfoProgressAdapter mProgressAdapter;
	
	private ContractInfoLogic mLogic;
	private InfoDataLogic mDataLogic;
	private InfoRepayPlanLogic mRepayPlanLogic;
	private InfoRepayRecordLogic mRepayRecordLogic;
	private InfoProgressLogic mProgressLogic;
	
	private TextView con_money_text;
	private TextView repay_money_text;
	
	private TextView head_title_text;
	
	/**
	 * Last value reported by onTitleShow; it is passed to restorePosition when the adapter is
	 * swapped.
	 */
	private boolean isTitleViewShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_info);
		init(); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to ContractInfoLogic.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		
		title_text = (TextView) findViewById(R.id.title_text);
		loading_probar = (ProgressBar) findViewById(R.id.loading_probar);
		
		listView = (PullRefreshListView) findViewById(R.id.listView);
		// The pull-refresh head shows the contract name and amounts; it is set through
		// onSetHeadView, apart from the tab-strip header added below.
		View headView = View.inflate(this, R.layout.refresh_list_head_item_contract, null);
		head_title_text = (TextView) headView.findViewById(R.id.title_text);
		con_money_text = (TextView) headView.findViewById(R.id.total_monet_text);
		repay_money_text = (TextView) headView.findViewById(R.id.back_money_text);
		listView.onSetHeadView(headView);
		
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The footer stays locked, so there is no load-more; onFootComplete returns false and
		// onFootLoading does nothing.
		listView.setFooterLock(true);
		
		// The same ids are found again inside titleView, so each tab has two TextViews that must
		// be kept in step.
		View head_title = View.inflate(this, R.layout.include_contract_info_title, null);
		listView.addHeaderView(head_title);
		info_data_layout = (TextView) head_title.findViewById(R.id.info_data_layout);
		info_payrecord_layout = (TextView) head_title.findViewById(R.id.info_payrecord_layout);
		info_progress_layout = (TextView) head_title.findViewById(R.id.info_progress_layout);

		titleView = (LinearLayout) findViewById(R.id.title_view);
		info_data_layout_2 = (TextView) titleView.findViewById(R.id.info_data_layout);
		info_payrecord_layout_2 = (TextView) titleView.findViewById(R.id.info_payrecord_layout);
		info_progress_layout_2 = (TextView) titleView.findViewById(R.id.info_progress_layout);
		
		ContractInfoListener listener = new ContractInfoListener();
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		info_data_layout.setOnClickListener(listener);
		info_payrecord_layout.setOnClickListener(listener);
		info_data_layout_2.setOnClickListener(listener);
		info_payrecord_layout_2.setOnClickListener(listener);
		info_progress_layout.setOnClickListener(listener);
		info_progress_layout_2.setOnClickListener(listener);
		listView.setOnScrollTitleListener(listener);
		listView.setOnRefreshListner(listener);
		
		mProgressDialog = new ProgressDialog(this, listener);
		mPromptDialog = new PromptDialog(this, listener);
		// Items 0 follow-up, 1 repayment, 2 plan, 3 delete, as onItemClick reads them.
		ImageView info_menu_image = (ImageView) findViewById(R.id.info_menu_image);
		info_menu_image.setOnClickListener(listener);
		mCreate = new MenuCreate(this,
				new int[] { R.string.contract_menu_create_follow, R.string.repay_log_create_title,
						R.string.repay_plan_create_title, R.string.contract_menu_delete },
				new int[] { R.drawable.contract_menu_follow_logo, R.drawable.contract_menu_repay_logo,
						R.drawable.contract_menu_plan_logo, R.drawable.contract_menu_delete_logo }, info_menu_image,
				listener);
		
		// Built first because the other logic classes need its contract id and InfoDataLogic takes
		// it directly.
		mLogic = new ContractInfoLogic(this);	
		mRepayPlanLogic = new InfoRepayPlanLogic(this, mLogic.getCon_id());
		mRepayPlanAdapter = new InfoRepayPlanAdapter(this, mRepayPlanLogic);
		mRepayRecordLogic = new InfoRepayRecordLogic(this, mLogic.getCon_id());
		mRepayRecordAdapter = new InfoRepayRecordAdapter(this, mRepayRecordLogic);
		mDataLogic = new InfoDataLogic(this, mLogic);
		mDataAdapter = new InfoDataAdapter(this, mDataLogic);
		mProgressLogic = new InfoProgressLogic(this, mLogic.getCon_id());
		mProgressAdapter = new InfoProgressAdapter(this, listView, mProgressLogic);
		// The info data adapter matches the starting value of currItemIdx.
		listView.setAdapter(mDataAdapter);
		
		// Plans, the contract and progress are loaded from local data, and then progress ids are
		// requested from the server.
		mRepayPlanLogic.initData();
		mLogic.initData();
		mProgressLogic.initData();
		mProgressLogic.getProgressIdsFromServer();
	}
	
	protected void showConMoney() {
		// The label text is prefixed to the total that InfoDataLogic reports.
		con_money_text.setText("合同金额 " + mDataLogic.getConTotalMoney());
	}
	
	protected void showRepayMoney() {
		// The label is prefixed to the confirmed amount from the repayment record logic.
		repay_money_text.setText("确认回款 " + mRepayRecordLogic.getConfigMoney());
	}
	
	protected void onShowName() {
		head_title_text.setText(mDataLogic.getContractItem().getCon_name());
	}
	
	private void onHideInputKeyboard(){
		// Runs at the start of every click, with title_text passed as the view.
		AndroidSystem.getInstance().onHideInputKeyboard(this, title_text);
	}
	
	/**
	 * Colours both copies of each tab. For example, with currItemIdx 1 the repayment tab is
	 * selected and the data and progress tabs are not; the progress colour is set after the switch
	 * in every case.
	 */
	private void showPage() {
		Resources res = getResources();
		int selectedColor = res.getColor(R.color.info_top_item_select_bg);
		int selectednoColor = res.getColor(R.color.info_top_item_select_no_bg);

		switch (currItemIdx) {
		case currItemIdx_infodata:
			showPayRecordStauts(selectednoColor);
			showDataStauts(selectedColor);
			break;
		case currItemIdx_payrecord:
			showPayRecordStauts(selectedColor);
			showDataStauts(selectednoColor);
			break;
		case currItemIdx_progress:
			showPayRecordStauts(selectednoColor);
			showDataStauts(selectednoColor);
			break;
		}
		showProgressStauts(currItemIdx == currItemIdx_progress ? selectedColor : selectednoColor);
	}

	private void showProgressStauts(int color) {
		info_progress_layout.setBackgroundColor(color);
		info_progress_layout_2.setBackgroundColor(color);
	}

	private void showPayRecordStauts(int color) {
		info_payrecord_layout.setBackgroundColor(color);
		info_payrecord_layout_2.setBackgroundColor(color);
	}

	private void showDataStauts(int color) {
		info_data_layout.setBackgroundColor(color);
		info_data_layout_2.setBackgroundColor(color);
	}

	class ContractInfoListener implements View.OnClickListener, PullRefreshListView.OnScrollTitleListener, 
			OnRefreshListner, MenuCreate.MenuItemClick, PromptDialog.OnPromptListener, ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			
			// The keyboard is hidden before any click is handled, including on ids that fall to
			// default.
			onHideInputKeyboard();
			
			switch (v.getId()) {
			
			case R.id.back_image:
				finish();
				break;
			case R.id.info_menu_image:
				mCreate.showMenu();
				break;
			case R.id.name_text:
				mDataLogic.onGotCustomerInfo();
				break;
			// Because both strip copies share ids, one case serves both. Each tab case sets the
			// index, recolours, swaps the adapter, restores the scroll position for the pinned
			// title state and relocks the footer.
			case R.id.info_data_layout:
				currItemIdx = currItemIdx_infodata;
				showPage();
				listView.setAdapter(mDataAdapter);
				listView.restorePosition(isTitleViewShow);
				listView.setFooterLock(true);
				break;
			case R.id.info_payrecord_layout:
				currItemIdx = currItemIdx_payrecord;
				showPage();
				listView.setAdapter(mRepayRecordAdapter);
				listView.restorePosition(isTitleViewShow);
				listView.setFooterLock(true);
				break;
			case R.id.info_progress_layout:
				currItemIdx = currItemIdx_progress;
				showPage();
				listView.setAdapter(mProgressAdapter);
				listView.restorePosition(isTitleViewShow);
				listView.setFooterLock(true);
				break;
			default:
				break;
			}
		}

		@Override
		public void onHeadLoading(boolean flag) {
			loading_probar.setVisibility(View.VISIBLE);
			mLogic.onHeadLoading();
			mProgressLogic.getProgressIdsFromServer();
		}

		@Override
		public boolean onFootComplete() {
			return false;
		}

		@Override
		public void onFootLoading() {

		}
		
		@Override
		public void onTitleShow(boolean isShow) {
			isTitleViewShow = isShow;
			// The pinned copy is shown only while the header strip is scrolled out of view.
			if (isShow) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
			
		}

		@Override
		public void onItemClick(int idx) {
			switch (idx) {
			case 0:
				mLogic.onGotCreateProgress();
				break;
			case 1:
				// A new repayment is created from the current repayment plan data.
				mRepayRecordLogic.onCreateRepay(mRepayPlanLogic.getPaymentData());
				break;
			case 2:
				mRepayPlanLogic.onGotoCreatePlan();
				break;
			case 3:
				// Deletion waits for confirmation; only the right button leads to onDelete.
				mPromptDialog.showDialog("", R.string.delete_prompt, R.string.cancel_text, R.string.ok_text);
				break;
			}
		}

		@Override
		public void onPromptLeftListener(String tag) {
			mPromptDialog.cancelDialog();
		}

		@Override
		public void onPromptRightListener(String tag) {
			// The dialog closes before the delete request starts.
			mPromptDialog.cancelDialog();
			mLogic.onDelete();
		}
		
		@Override
		public void onCancel(String tag) {
			mProgressDialog.cancelDialog();
		}

	}

	protected void onDataNotifyChange() {
		// The spinner and pull refresh end only when getPackageFalg returns false; while it is
		// true they stay as they are.
		if (! mLogic.getPackageFalg()) {
			loading_probar.setVisibility(View.GONE);
			listView.onRefreshComplete();
		}
	}

	protected void onNotifyPaymentSetChanged() {
		mRepayPlanAdapter.notifyDataSetChanged();
	}
	
	protected void onNotifyRepayLogChanged() {
		mRepayRecordAdapter.notifyDataSetChanged();
	}

	/**
	 * Each onRev method reloads its logic's data and then tries to end the refresh through
	 * onDataNotifyChange.
	 */
	protected void onRevGetContractRepayPlanList() {
		mRepayPlanLogic.initData();
		onDataNotifyChange();
	}

	protected void onRevGetContractRepayLogList() {
		mRepayRecordLogic.initData();
		onDataNotifyChange();
	}

	/** New follow-up ids are stored: the list is read again and those known by id alone are asked for. */
	protected void onRevGetProgressIDList() {
		onRevGetContractProgress();
		mProgressLogic.getProgressInfoFromServer();
	}

	protected void onRevGetContractProgress() {
		// The data is reloaded before the notify, so the adapter reads the new progress list.
		mProgressLogic.initData();
		mProgressAdapter.notifyDataSetChanged();
	}

	protected void onNotifyDataSetChanged() {
		mDataAdapter.notifyDataSetChanged();
	}
	
	protected void onRevGetContractInfo() {
		mDataLogic.onNotifyChange();
		onDataNotifyChange();
	}
	
	protected void onRevUpdateContractInfo(String json) {
		mDataLogic.onRevUpdateContractInfo(json);
	}

	protected void onShowProgressDialog() {
		mProgressDialog.showDialog("",R.string.audir_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	protected boolean isShowing() {
		return mProgressDialog.isShowing();
	}

	protected void onRefreshComplete() {
		listView.onRefreshComplete();
	}
	
	/**
	 * isFinish is not read; the footer is locked in every case.
	 */
	protected void limitFootLock(boolean isFinish) {
		listView.setFooterLock(true);
	}

	/**
	 * Removal and status changes are delegated to the repayment record logic, which owns that
	 * list.
	 */
	protected void removeRepayLog(int repay_id) {
		mRepayRecordLogic.removeRepayLog(repay_id);
	}
	
	protected void updateRepayLogStatus(int repay_id, int repay_type) {
		mRepayRecordLogic.updateRepayLogStatus(repay_id, repay_type);
	}
	
}
