/*
 * Shows one business record as three switchable tabs (follow-up progress, detail and repayment)
 * that share a single pull-to-refresh list, whose adapter is swapped on each tab change. init
 * builds the views and one BusInfoListener that receives every click, menu, dialog and list
 * callback. It then creates BusInfoLogic and a logic/adapter pair for each tab, and starts the
 * first load. The protected on... methods are the way back in: the logic objects call them to push
 * results into views or adapters. The tab bar exists twice, as the fixed title_view and as a copy
 * inside the list header, and every tab change recolors both.
 */
package com.quadalix.cn.bus.info;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;
import com.quadalix.dialog.LongClickDialog;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.dialog.PromptDialog;
import com.quadalix.menu.DatePickerMenu;
import com.quadalix.menu.MenuCreate;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.PullRefreshListView;
import com.quadalix.view.ResizeRelativeLayout;

import org.talbenor.log.TeamLog;

public class BusInfoActivity extends MyActivity {

	private final int index_follow = 0;
	private final int index_detail = 1;
	private final int index_payment = 2;

	/**
	 * Tab currently shown: 0 follow, 1 detail, 2 repay. The default 0 matches the progress adapter
	 * that init installs first, and onShowPage reads it as the previous tab before overwriting it.
	 */
	private int bus_index;
	/**
	 * Last visibility reported by onTitleShow; onShowPage passes it to restorePosition so the
	 * scroll position agrees with which tab bar is visible.
	 */
	private boolean isTitleViewShow;

	private BusInfoLogic mLogic;
	private MenuCreate mCreate;
	private ProgressLogic mPLogic;
	private DetailLogic mDLogic;
	private RepayLogic mRLogic;

	private ProgressAdapter mPAdapter;
	private DetailAdapter mDAdapter;
	private RepayAdapter mRAdapter;

	private PromptDialog mPromptDialog;
	private ProgressDialog mProgressDialog;
	private DatePickerMenu mDatePickerMenu;
	private LongClickDialog mLongClickDialog;

	private TextView name_text;
	private TextView date_text;

	private TextView sale_text;
	private TextView presell_text;
	private TextView sell_step_text;

	/**
	 * Fixed copy of the tab bar, shown while the in-list header copy is scrolled out of view.
	 */
	private View title_view;
	private ProgressBar loading_probar;
	private PullRefreshListView data_list;

	/**
	 * The head_* views belong to the copy of the tab bar inflated into the list header; each
	 * on...Color method updates them together with the fixed copy.
	 */
	private TextView head_follow_text;
	private TextView head_detail_text;
	private TextView head_payment_text;

	private ImageView head_follow_image;
	private ImageView head_detail_image;
	private ImageView head_payment_image;

	private TextView follow_text;
	private TextView detail_text;
	private TextView payment_text;

	private ImageView follow_image;
	private ImageView detail_image;
	private ImageView payment_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_info);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKey;
		// While the reply input is open, Back only switches it back to follow mode and is consumed
		// (true), so the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPLogic.isReplyInputShowing()) {
			mPLogic.onSwitchToFollow();
			isKey = true;
		}else {
			isKey = super.onKeyDown(keyCode, event);
		}
		return isKey;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the repay logic and then to the detail logic; nothing here filters
		// by requestCode.
		mRLogic.onActivityResult(requestCode, resultCode, data);
		mDLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		mPLogic.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		// The progress logic is torn down and the receiver registered in init is unregistered
		// before the activity itself is destroyed.
		mPLogic.onDestroy();
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		data_list = (PullRefreshListView) findViewById(R.id.data_list);
		// A fully transparent selector, so rows show no pressed highlight.
		data_list.setSelector(new ColorDrawable(0));
		title_view = findViewById(R.id.title_view);
		loading_probar = (ProgressBar) findViewById(R.id.loading_probar);
		follow_text = (TextView) findViewById(R.id.follow_text);
		detail_text = (TextView) findViewById(R.id.detail_text);
		payment_text = (TextView) findViewById(R.id.payment_text);
		follow_image = (ImageView) findViewById(R.id.follow_image);
		detail_image = (ImageView) findViewById(R.id.detail_image);
		payment_image = (ImageView) findViewById(R.id.payment_image);

		ResizeRelativeLayout resize_layout = (ResizeRelativeLayout) findViewById(R.id.resize_layout);
		ImageView info_menu_image = (ImageView) findViewById(R.id.info_menu_image);

		// The business summary header is handed to the list through onSetHeadView, separately from
		// the tab-bar header added below with addHeaderView.
		View headView = View.inflate(this, R.layout.refresh_bus_item, null);
		date_text = (TextView) headView.findViewById(R.id.date_text);
		name_text = (TextView) headView.findViewById(R.id.name_text);

		sale_text = (TextView) headView.findViewById(R.id.sale_text);
		presell_text = (TextView) headView.findViewById(R.id.presell_text);
		sell_step_text = (TextView) headView.findViewById(R.id.sell_step_text);

		data_list.onSetHeadView(headView);
		data_list.setBackgroundColor(getResources().getColor(R.color.white));

		View head_title = View.inflate(this, R.layout.include_bus_info_title,
				null);
		data_list.addHeaderView(head_title);

		head_follow_text = (TextView) head_title
				.findViewById(R.id.follow_text);
		head_detail_text = (TextView) head_title
				.findViewById(R.id.detail_text);
		head_payment_text = (TextView) head_title
				.findViewById(R.id.payment_text);

		head_follow_image = (ImageView) head_title
				.findViewById(R.id.follow_image);
		head_detail_image = (ImageView) head_title
				.findViewById(R.id.detail_image);
		head_payment_image = (ImageView) head_title
				.findViewById(R.id.payment_image);
		
		// A single listener instance serves every callback interface, so its methods share this
		// activity's fields.
		BusInfoListener listener = new BusInfoListener();

		findViewById(R.id.back_image).setOnClickListener(listener);
		info_menu_image.setOnClickListener(listener);

		follow_text.setOnClickListener(listener);
		detail_text.setOnClickListener(listener);
		payment_text.setOnClickListener(listener);

		head_follow_text.setOnClickListener(listener);
		head_detail_text.setOnClickListener(listener);
		head_payment_text.setOnClickListener(listener);

		data_list.setOnRefreshListner(listener);
		data_list.setOnScrollTitleListener(listener);
		data_list.setOnItemClickListener(listener);
		
		mProgressDialog = new ProgressDialog(this, listener);

		// The order of these arrays fixes the item indexes: 0 follow, 1 repay, 2 attention, 3
		// delete. onItemClick, setBusinessAttentionFlag (index 2) and onSetDetele (index 3) depend
		// on that order.
		mCreate = new MenuCreate(
				this,
				new int[] { R.string.crm_customer_menu_create_follow,
						R.string.repay_create_title_text,
						R.string.add_attention_text,
						R.string.delete_business },
				new int[] { R.drawable.custom_menu_create_follow,
						R.drawable.menu_create_repay_logo,
						R.drawable.add_attention_logo,
						R.drawable.menu_delete_logo }, info_menu_image,
				listener);

		mPromptDialog = new PromptDialog(this, listener);
		mDatePickerMenu = new DatePickerMenu(this, listener);
		mLongClickDialog = new LongClickDialog(this, listener);

		// BusInfoLogic is built first because every per-tab logic takes it. The receiver is
		// registered before initData and the first head load are issued.
		mLogic = new BusInfoLogic(this);
		mPLogic = new ProgressLogic(this, mLogic, resize_layout, data_list);
		mPAdapter = new ProgressAdapter(this, mPLogic, data_list);

		mDLogic = new DetailLogic(this, mLogic);
		mDAdapter = new DetailAdapter(this, mLogic, mDLogic);
		
		mRLogic = new RepayLogic(this, mLogic);
		mRAdapter = new RepayAdapter(this, mRLogic);

		data_list.setAdapter(mPAdapter);
		mLogic.onRegisterReceiver();
		mPLogic.initData();
		mLogic.onHeadLoading();
	}
	
	protected void onShowDialog(int resid){
		mProgressDialog.showDialog("", resid);
	}
	
	protected void onCancelDialog(){
		mProgressDialog.cancelDialog();
	}
	
	/**
	 * Only hides the loading bar; onHeadLoading(true) shows it again on each pull-to-refresh.
	 */
	protected void onProbar(){
		loading_probar.setVisibility(View.GONE);
	}
	
	protected void onShowDateMenu(String tag, long time){
		mDatePickerMenu.onShowMenu(tag, time);
	}
	
	protected void onShowDialog(long RowId, ListDialogData data){
		mLongClickDialog.onShowDialog(RowId, data);
	}
	
	/**
	 * Only the label of menu item 2 changes with the attention state; the icon stays the same
	 * either way.
	 */
	protected void setBusinessAttentionFlag(boolean isAttention) {
		if (isAttention) {
			mCreate.onUpdateItem(2, R.string.cancel_attention_text, R.drawable.add_attention_logo);
		} else {
			mCreate.onUpdateItem(2, R.string.add_attention_text, R.drawable.add_attention_logo);
		}
	}

	/**
	 * Menu item 3 (delete) is shown or hidden as a whole rather than relabelled.
	 */
	protected void onSetDetele(boolean isDetele) {
		if (isDetele) {
			mCreate.onShowItem(3);
		} else {
			mCreate.onHideItem(3);
		}
	}

	/**
	 * First tears down the tab in bus_index, then sets up the tab at index. Example: from 0 to 2,
	 * audio stops, the reply and quick-create views are hidden and follow is greyed out; then the
	 * repay adapter is installed and the footer locked. Passing the current index still runs the
	 * teardown before the setup.
	 */
	private void onShowPage(int index) {
		switch (bus_index) {
		case 0:
			mPLogic.onStopPlayAduio();
			mPLogic.onGoneReply();
			mPLogic.onGoneQuickCreateFollow();
			onShowFollowColor(false);
			break;
		case 1:
			onShowDetailColor(false);
			break;
		case 2:
			onShowPaymentColor(false);
			break;
		}
		switch (index) {
		case 0:
			mPLogic.onShowQuickCreateFollow();
			onShowFollowColor(true);
			data_list.setAdapter(mPAdapter);
			TeamLog.showErrorLog("isFinish", "isFinish:"
					+ mPLogic.isFinish());
			// Only the follow tab pages further, so only its footer lock follows isFinish; the
			// detail and repay tabs always lock it.
			data_list.setFooterLock(mPLogic.isFinish());
			break;
		case 1:
			onShowDetailColor(true);
			data_list.setAdapter(mDAdapter);
			data_list.setFooterLock(true);
			break;
		case 2:
			data_list.setAdapter(mRAdapter);
			onShowPaymentColor(true);
			data_list.setFooterLock(true);
			break;
		}
		// bus_index is assigned last because the first switch above must still see the old tab.
		data_list.restorePosition(isTitleViewShow);
		bus_index = index;
	}
	
	/**
	 * The selected state shows the indicator image and blue text on both tab-bar copies; the
	 * unselected state hides the image and greys the text.
	 */
	protected void onShowFollowColor(boolean isFollow) {
		if (isFollow) {
			follow_image.setVisibility(View.VISIBLE);
			head_follow_image.setVisibility(View.VISIBLE);
			follow_text.setTextColor(getResources().getColor(
					R.color.text_129cff));
			head_follow_text.setTextColor(getResources().getColor(
					R.color.text_129cff));
		} else {
			follow_image.setVisibility(View.GONE);
			head_follow_image.setVisibility(View.GONE);
			follow_text.setTextColor(getResources().getColor(
					R.color.text_999999));
			head_follow_text.setTextColor(getResources().getColor(
					R.color.text_999999));
		}
	}

	protected void onShowDetailColor(boolean isDetail) {
		if (isDetail) {
			detail_image.setVisibility(View.VISIBLE);
			head_detail_image.setVisibility(View.VISIBLE);
			detail_text.setTextColor(getResources().getColor(
					R.color.text_129cff));
			head_detail_text.setTextColor(getResources().getColor(
					R.color.text_129cff));
		} else {
			detail_image.setVisibility(View.GONE);
			head_detail_image.setVisibility(View.GONE);
			detail_text.setTextColor(getResources().getColor(
					R.color.text_999999));
			head_detail_text.setTextColor(getResources().getColor(
					R.color.text_999999));
		}
	}

	protected void onShowPaymentColor(boolean isPayment) {
		if (isPayment) {
			payment_image.setVisibility(View.VISIBLE);
			head_payment_image.setVisibility(View.VISIBLE);
			payment_text.setTextColor(getResources().getColor(
					R.color.text_129cff));
			head_payment_text.setTextColor(getResources().getColor(
					R.color.text_129cff));
		} else {
			payment_image.setVisibility(View.GONE);
			head_payment_image.setVisibility(View.GONE);
			payment_text.setTextColor(getResources().getColor(
					R.color.text_999999));
			head_payment_text.setTextColor(getResources().getColor(
					R.color.text_999999));
		}
	}
	
	protected void onNotifyProgressSetChanged(){
		mPAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reloads progress from offset 0 once the ID list arrives; the boolean passed is false.
	 */
	protected void onRevGetProgressIDList(){
		mPLogic.onLoadProgress(0, false);
	}
	
	protected void onRevGetDataProgressByID(){
		// Refreshes progress data over the range from 0 to the size of the full source ID list.
		mPLogic.updateProgressData(0, mPLogic.getPManager().
				getSrcRroIdListSize());
	}
	
	protected void updateProgressDataOfNewlyReply() {
		mPLogic.updateProgressDataOfNewlyReply(0, mPLogic.getPManager()
				.getSrcRroIdListSize());
	}
	
	protected void onRevGetReplyProgressRet(int[] arr, boolean isGoneInputEdit){
		mPLogic.onRevGetReplyProgressRet(arr, isGoneInputEdit);
	}
	
	protected void onRevGetReplyProgress(int[] arr, boolean isGoneInputEdit){
		mPLogic.onUpdateProgressReply(arr, isGoneInputEdit);
	}
	
	protected void onRetCreateCustomerProgress(int ret){
		mPLogic.onRetCreateCustomerProgress(ret);
	}
	
	protected void onSetFooterLock(boolean isFinish){
		data_list.setFooterLock(isFinish);
	}
	
	protected void onRefreshComplete(){
		data_list.onRefreshComplete();
	}
	
	/**
	 * Fills the summary header; resid becomes the date label's background.
	 */
	protected void onRevGetBusinessInfo(String name, String date,
			String sale, String presell, String sell_step, int resid){
		date_text.setText(date);
		name_text.setText(name);
		sale_text.setText(sale);
		presell_text.setText(presell);
		sell_step_text.setText(sell_step);
		date_text.setBackgroundResource(resid);
	}
	
	/**
	 * Overload with no arguments; it hands the refresh to the detail logic instead of setting
	 * header text.
	 */
	protected void onRevGetBusinessInfo(){
		mDLogic.onRevGetBusinessInfo();
	}
	
	protected void onRevGetContractInfo(){
		mDLogic.onRevGetContractInfo();
	}
	
	protected void onNotifyDetailSetChanged(){
		mDAdapter.notifyDataSetChanged();
	}
	
	protected void onNotifyRepaySetChanged(){
		mRAdapter.notifyDataSetChanged();
	}
	
	protected void onGetCustomerRepayList(){
		mRLogic.onGetCustomerRepayList();
	}
	
	protected void onRevGetCustomerRepayList(String json){
		mRLogic.onRevGetCustomerRepayList(json);
	}

	class BusInfoListener implements View.OnClickListener, ProgressDialog.CancelListener, OnRefreshListner,
			PullRefreshListView.OnScrollTitleListener, MenuCreate.MenuItemClick, PromptDialog.OnPromptListener,
			AdapterView.OnItemClickListener, DatePickerMenu.OnDateTimeListener,
			LongClickDialog.OnListItemDialogListener{

		@Override
		public void onClick(View v) {
			// Both tab-bar copies are inflated from layouts that use the same IDs, so each case
			// handles a tap on either copy.
			switch (v.getId()) {
			case R.id.back_image:
				BusInfoActivity.this.finish();
				break;
			case R.id.info_menu_image:
				mCreate.showMenu();
				break;
			case R.id.follow_text:
				onShowPage(0);
				break;
			case R.id.detail_text:
				onShowPage(1);
				break;
			case R.id.payment_text:
				onShowPage(2);
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onHeadLoading(boolean flag) {
			// A false flag does nothing. True shows the loading bar, reloads the header and
			// refetches the progress IDs from the server.
			if (flag) {
				loading_probar.setVisibility(View.VISIBLE);
				mLogic.onHeadLoading();
				mPLogic.getProgressIdsFromServer();
			}
		}

		@Override
		public boolean onFootComplete() {
			// Always false; footer completion is driven instead through onSetFooterLock.
			return false;
		}

		@Override
		public void onFootLoading() {
			// The next page starts at the number of IDs already shown, e.g. 20 shown means loading
			// from offset 20.
			mPLogic.onLoadProgress(mPLogic.getPManager()
					.getShowRroIdListSize(), false);
		}
		
		@Override
		public void onTitleShow(boolean isShow) {
			isTitleViewShow = isShow;
			if (isShow) {
				title_view.setVisibility(View.VISIBLE);
			} else {
				title_view.setVisibility(View.GONE);
			}
		}

		@Override
		public void onItemClick(int idx) {
			// idx is the menu item index set by the arrays in init.
			switch (idx) {
			case 0:
				mLogic.onCreateFollow();
				break;
			case 1:
				mLogic.onCreateRepay();
				break;
			case 2:
				mLogic.onAttention();
				break;
			case 3:
				// Delete is not done right away; only the prompt's right (OK) button calls
				// onDeleteBusiness.
				mPromptDialog.showDialog("", R.string.customer_delete_business_prompt,
						R.string.cancel_text, R.string.ok_text);
				break;
			}
		}

		@Override
		public void onPromptLeftListener(String tag) {
			// The left (cancel) button only closes the prompt.
			mPromptDialog.cancelDialog();
		}

		@Override
		public void onPromptRightListener(String tag) {
			mPromptDialog.cancelDialog();
			mLogic.onDeleteBusiness();
		}			
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row taps are acted on only in the repay tab; in the other tabs they are ignored.
			switch (bus_index) {
			case 2:
				// the list has two header views before the repay items
				mRLogic.onItemClick(position - 2);
				break;
			}
		}
		
		@Override
		public void onDate(String tag, int year, int month, int day) {
			// The tag is the one passed to onShowDateMenu; an unmatched tag sets no date, but the
			// menu is still dismissed.
			if (tag.equals("deal")) {
				mDLogic.onSetDealDate(year, month, day);
			}else if (tag.equals("start")) {
				mDLogic.onSetStartDate(year, month, day);
			}else if (tag.equals("end")) {
				mDLogic.onSetEndDate(year, month, day);
			}
			mDatePickerMenu.dismissMenu();
		}
		
		@Override
		public void onListItemDialog(long RowId, int type, String title) {
			// Each handled type hands the dialog's title string to the matching detail action; any
			// other type is ignored.
			switch (type) {
			case 5:
				mDLogic.onGotPhone(title);
				break;
			case 6:
				mDLogic.onGotSMS(title);
				break;
			case 7:
				mDLogic.onCopyPhone(title);
				break;
			}
		}
	}

}
