/*
 * Runs a detail screen with a header, three tab buttons and one pull-to-refresh list whose adapter
 * is swapped for the tab chosen: info data, opportunities or dynamic progress. Several logic
 * objects load their own data. CustomerInfoLogic keeps indexed flags, one per data source, and the
 * onRev* callbacks clear a source's flag and reload it when its data arrives. onDataNotifyChange
 * refreshes the visible tab's adapter only while every flag that tab depends on is false. A single
 * MyListener handles all clicks, scrolls, refreshes, menu picks and dialog buttons.
 */
package com.quadalix.cn.customer.info;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.contacts.CreateContactsActivity;
import com.quadalix.cn.customer.create.CustomerCreateFollow;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.dialog.PromptDialog;
import com.quadalix.menu.MenuCreate;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.PullRefreshListView;
import com.quadalix.view.ResizeRelativeLayout;

import org.talbenor.system.AndroidSystem;

public class CustomerInfoActivity extends MyActivity {

	/**
	 * Shared by all three tabs; a tab switch calls setAdapter on this same list, so scroll and
	 * footer state must be restored each time.
	 */
	private PullRefreshListView listView;

	private InfoBusinessLogic businessLogic;
	private InfoContactsLogic contactsLogic;
	private InfoProgressLogic progressLogic;
	private InfoDataLogic dataLogic;
	private InfoContractLogic mContractLogic;

	private InfoBusinessAdapter businessAdapter;
	private InfoProgressAdapter progressAdapter;
	private InfoDataAdapter dataAdapter;

	private CustomerInfoLogic mLogic;
	private PromptDialog mPromptDialog;

	private TextView leader_name_text;
	private TextView follow_time_text;
	private RelativeLayout head_info_layout;

	private TextView title_text;
	private TextView head_title_text;

	/**
	 * Each tab button exists twice: once in the list header, which scrolls away, and once in the
	 * fixed title_view. The show*Stauts methods color both copies so they always match.
	 */
	private TextView info_dynamic_layout;
	private TextView info_opportunity_layout;
	private TextView info_data_layout;
	private TextView info_dynamic_layout_2;
	private TextView info_opportunity_layout_2;
	private TextView info_data_layout_2;

	private ProgressDialog mProgressDialog;
	private ProgressBar loading_probar;
	private LinearLayout titleView;
	/**
	 * Set by onTitleShow and passed to restorePosition when the tab changes.
	 */
	private boolean isTitleViewShow;
	/**
	 * Tab indices used as switch labels. currItemIdx starts at the info data tab, which matches
	 * the dataAdapter set at the end of init.
	 */
	private final int currItemIdx_infodata = 0;
	private final int currItemIdx_chance =1;
	private final int currItemIdx_dynamic = 2;
	private int currItemIdx = 0;
	private MenuCreate menuCreate;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail_info);
		init();
	}

	/**
	 * Refreshes before the screen returns, for example after a create screen started from the menu
	 * finishes.
	 */
	protected void onRestart() {
		onDataNotifyChange();
		super.onRestart();
	}

	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		progressLogic.onDestroy();
		super.onDestroy();
	}

	/**
	 * Back first closes an open reply input by switching to follow mode and consumes the key. Only
	 * otherwise does the default back handling run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressLogic.isReplyInputShowing()) {
				progressLogic.onSwitchToFollow();
				ret = true;
			}
		}

		if (!ret) {

			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		progressLogic.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Results from the menu's create screens (request codes 10020 and 1) are handled by mLogic.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Order matters: mLogic is built before contactsLogic and dataLogic because getCustomerId
	 * reads it. Listeners are attached before any initData call starts loading.
	 */
	private void init() {

		title_text = (TextView) findViewById(R.id.title_text);
		loading_probar = (ProgressBar) findViewById(R.id.loading_probar);
		ImageView info_menu_image = (ImageView) findViewById(R.id.info_menu_image);

		listView = (PullRefreshListView) findViewById(R.id.listView);

		// The view given to onSetHeadView holds the name and the leader/follow-time block. The
		// tab-button row is added separately as a list header.
		View headView = View.inflate(this, R.layout.refresh_list_head_item_ctm, null);

		head_title_text = (TextView) headView.findViewById(R.id.title_text);

		head_info_layout = (RelativeLayout) headView.findViewById(R.id.info_layout);
		leader_name_text = (TextView) headView.findViewById(R.id.leader_name_text);
		follow_time_text = (TextView) headView.findViewById(R.id.follow_time_text);
		listView.onSetHeadView(headView);

		// A transparent drawable, so tapped rows show no selection highlight.
		listView.setSelector(new ColorDrawable(0));
		View head_title = View.inflate(this, R.layout.include_customer_info_title, null);
		listView.addHeaderView(head_title);

		info_dynamic_layout = (TextView) head_title.findViewById(R.id.info_dynamic_layout);
		info_opportunity_layout = (TextView) head_title.findViewById(R.id.info_opportunity_layout);
		info_data_layout = (TextView) head_title.findViewById(R.id.info_data_layout);

		titleView = (LinearLayout) findViewById(R.id.title_view);
		info_dynamic_layout_2 = (TextView) titleView.findViewById(R.id.info_dynamic_layout);
		info_opportunity_layout_2 = (TextView) titleView.findViewById(R.id.info_opportunity_layout);
		info_data_layout_2 = (TextView) titleView.findViewById(R.id.info_data_layout);

		ResizeRelativeLayout rrLayout = (ResizeRelativeLayout) findViewById(R.id.resize_layout);
		
		MyListener listener = new MyListener();

		findViewById(R.id.back_image).setOnClickListener(listener);
		info_menu_image.setOnClickListener(listener);
		info_dynamic_layout.setOnClickListener(listener);
		info_opportunity_layout.setOnClickListener(listener);
		info_data_layout.setOnClickListener(listener);

		info_dynamic_layout_2.setOnClickListener(listener);
		info_opportunity_layout_2.setOnClickListener(listener);
		info_data_layout_2.setOnClickListener(listener);

		listView.setOnScrollTitleListener(listener);
		listView.setOnRefreshListner(listener);
		listView.setOnItemClickListener(listener);

		mPromptDialog = new PromptDialog(this, listener);
		mLogic = new CustomerInfoLogic(this);
		
		progressLogic = new InfoProgressLogic(this, rrLayout, listView);
		progressAdapter = new InfoProgressAdapter(this, progressLogic, listView);

		businessLogic = new InfoBusinessLogic(this);
		businessAdapter = new InfoBusinessAdapter(this, businessLogic);

		mContractLogic = new InfoContractLogic(this);

		contactsLogic = new InfoContactsLogic(this, getCustomerId());
		dataLogic = new InfoDataLogic(this, getCustomerId());
		dataAdapter = new InfoDataAdapter(this, dataLogic, contactsLogic, true, false);

		mProgressDialog = new ProgressDialog(this, listener);
		// The order of these arrays fixes the menu indices: 0 follow, 1 opportunity, 2 contacts, 3
		// attention, 4 delete. onItemClick, initMenuShowDelete and setCustomerAttentionFlag use
		// these indices.
		menuCreate = new MenuCreate(this, 
				new int[]{R.string.crm_customer_menu_create_follow, 
				R.string.crm_customer_menu_create_opportunity,
				R.string.crm_customer_menu_create_contacts,
				R.string.add_attention_text,
				R.string.crm_customer_menu_delete}, 
				new int[]{R.drawable.custom_menu_create_follow,
				R.drawable.custom_menu_create_business,
				R.drawable.custom_menu_create_conatcts,
				R.drawable.add_attention_logo,
				R.drawable.delete_ctm_logo}, 
				info_menu_image, listener);
		
		listView.setAdapter(dataAdapter);
		// Quick-create follow is hidden because the screen opens on the info data tab. It is shown
		// only when the dynamic tab is chosen.
		progressLogic.onGoneQuickCreateFollow();
		progressLogic.initData();
		businessLogic.initData();
		mContractLogic.initData();
		contactsLogic.initData();
		mLogic.initData();
		dataLogic.setLimitEditFlag();
	}

	protected void setCustomerName(String name){
		head_title_text.setText(name);
	}

	/**
	 * Index 4 is the delete entry.
	 */
	protected void initMenuShowDelete(boolean showDeleteFlag){
		if (showDeleteFlag) {
			menuCreate.onShowItem(4);
		} else {
			menuCreate.onHideItem(4);
		}
	}

	/**
	 * visible is a View visibility constant applied to the whole leader/follow-time block.
	 */
	protected void setHeadInfo(String leaderName,String followTime,int visible){
		leader_name_text.setText(getString(R.string.leader_title_text) + leaderName);
		follow_time_text.setText(followTime);
		head_info_layout.setVisibility(visible);
	}

	/**
	 * Only the label of index 3 changes, between add and cancel attention; the icon stays the
	 * same.
	 */
	protected void setCustomerAttentionFlag(boolean isAttention){
		if (isAttention) {
			menuCreate.onUpdateItem(3, R.string.cancel_attention_text, R.drawable.add_attention_logo);
		} else {
			menuCreate.onUpdateItem(3, R.string.add_attention_text, R.drawable.add_attention_logo);
		}
	}

	protected int getCustomerId() {
		return mLogic.getCustomer_id();
	}

	private void onHideInputKeyboard(){
		AndroidSystem.getInstance().onHideInputKeyboard(this, title_text);
	}

	protected void onShowProgressDialog(){
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	protected boolean isShowing() {
		return mProgressDialog.isShowing();
	}

	/**
	 * The onRev* methods follow one pattern: clear the source's flag (1 here, 5 contracts, 2
	 * contacts, 3 info data), then re-run its logic's initData.
	 */
	protected void onRevGetCustomerBusinessList() {
		setPackageFalg(1, false);
		businessLogic.initData();
	}

	protected void onRevGetCustomerContractList(){
		setPackageFalg(5, false);
		mContractLogic.initData();
	}


	protected void onRevGetCustomerContacterList() {
		setPackageFalg(2, false);
		contactsLogic.initData();
	}

	/**
	 * Info data has no separate logic reload. It refreshes the edit limit, clears flag 3 and
	 * notifies directly.
	 */
	protected void onRevGetCustomerInfo() {
		dataLogic.setLimitEditFlag();
		setPackageFalg(3, false);
		onDataNotifyChange();
	}

	/**
	 * Progress ids arrived, so loading starts again from offset 0.
	 */
	protected void onRevGetProgressIDList() {
		progressLogic.loadProgressData(0);
	}

	protected void onRevGetDataProgressByID() {

		// Updates the range from 0 up to the full size of the source id list.
		progressLogic.updateProgressData(0, progressLogic.getDataManager().getSrcRroIdListSize());
	}

	protected void onRevGetDataNewlyReplyByID() {

		progressLogic.updateProgressDataOfNewlyReply(0,progressLogic.getDataManager().getSrcRroIdListSize());
	}

	protected void onRevGetReplyProgress(int[] arr, boolean isGoneInputEdit) {

		progressLogic.onUpdateProgressReply(arr, isGoneInputEdit);

	}


	protected void onRevGetReplyProgressRet(int[] arr, boolean isGoneInputEdit) {

		progressLogic.onRevGetReplyProgressRet(arr, isGoneInputEdit);
	}

	protected void cancelReplyDialog(){
		progressLogic.cancelReplyDialog();
	}

	/**
	 * Ignored unless the dynamic tab is showing.
	 */
	protected void onUpdateProgress(int proId){
		if (currItemIdx == currItemIdx_dynamic) {
			progressLogic.onUpdateProgress(proId);
		}
	}

	/**
	 * Reads currItemIdx, so callers must set it first. Leaving the dynamic tab stops audio
	 * playback, and quick-create follow is shown only on that tab.
	 */
	private void showPage() {

		progressLogic.onGoneReply();
		progressLogic.onGoneQuickCreateFollow();
		Resources res = getResources();
		int selectedColor = res.getColor(R.color.info_top_item_select_bg);
		int selectednoColor = res.getColor(R.color.info_top_item_select_no_bg);

		switch (currItemIdx) {
		case currItemIdx_infodata:

			progressLogic.stopPlayAduio();
			showProgressStauts(selectednoColor);
			showBusinessStauts(selectednoColor);
			showDataStauts(selectedColor);

			break;

		case currItemIdx_chance:

			progressLogic.stopPlayAduio();
			showProgressStauts(selectednoColor);
			showBusinessStauts(selectedColor);
			showDataStauts(selectednoColor);

			break;

		case currItemIdx_dynamic:
			progressLogic.onShowQuickCreateFollow();
			showProgressStauts(selectedColor);
			showBusinessStauts(selectednoColor);
			showDataStauts(selectednoColor);
			break;

		default:
			break;
		}
	}

	private void showProgressStauts(int color) {

		info_dynamic_layout.setBackgroundColor(color);
		info_dynamic_layout_2.setBackgroundColor(color);
	}

	private void showBusinessStauts(int color) {

		info_opportunity_layout.setBackgroundColor(color);
		info_opportunity_layout_2.setBackgroundColor(color);

	}

	private void showDataStauts(int color) {

		info_data_layout.setBackgroundColor(color);
		info_data_layout_2.setBackgroundColor(color);

	}

	protected void onDataNotifyChange(){

		// getPackageFalg with no index is the overall state. When it is false, the top spinner is
		// hidden and the pull refresh is closed.
		if (!mLogic.getPackageFalg()) {
			loading_probar.setVisibility(View.GONE);
			listView.onRefreshComplete();
		}
		
		switch (currItemIdx) {
		case currItemIdx_infodata:
			// The info data tab needs both contacts (2) and info (3) to be clear. If contacts is
			// still pending, the list is not refreshed even though info has arrived.
			if (!mLogic.getPackageFalg(2) && !mLogic.getPackageFalg(3)) {
				dataAdapter.notifyDataSetChanged();
			}
			break;
		case currItemIdx_chance:
			
			if (!mLogic.getPackageFalg(1)) {
				businessAdapter.notifyDataSetChanged();
			}
			break;
			
		case currItemIdx_dynamic:

			// The dynamic tab depends on flags 0 and 4 together.
			if (!mLogic.getPackageFalg(0) && !mLogic.getPackageFalg(4)) {
				progressAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the opportunity tab reacts to row taps; the other tabs ignore them.
	 */
	private void onItemClicks(int position){
		switch (currItemIdx) {
		case currItemIdx_chance:
			businessLogic.onItemClick(position);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pull-to-refresh reloads each source whose flag is false. Progress needs both 0 and 4 clear
	 * before it asks the server for ids again.
	 */
	private void onHeadLoadings(){
		if (!mLogic.getPackageFalg(0) && !mLogic.getPackageFalg(4)) {
			progressLogic.getProgressIdsFromServer();
		}
		if (!mLogic.getPackageFalg(1)) {
			mLogic.onHeadLoadingBusiness();
		}
		if (!mLogic.getPackageFalg(5)) {
			mLogic.onHeadLoadingContract();
		}
		if (!mLogic.getPackageFalg(2)) {
			mLogic.onHeadLoadingContacts();
		}
		if (!mLogic.getPackageFalg(3)) {
			mLogic.onHeadLoadingInfoData();
		}
	}
	
	protected void setPackageFalg(int idx,boolean flag){
		mLogic.setPackageFalg(idx, flag);
	}

	/**
	 * Only the dynamic tab pages with a footer. Every other tab keeps the footer locked whatever
	 * isFinish says.
	 */
	protected void limitFootLock(boolean isFinish) {
		if (currItemIdx == currItemIdx_dynamic)
			listView.setFooterLock(isFinish);
		else
			listView.setFooterLock(true);
	}

	/**
	 * Same rule as above, but the dynamic tab takes its lock state from progressLogic.
	 */
	protected void limitFootLock() {

		if (currItemIdx == currItemIdx_dynamic)
			listView.setFooterLock(progressLogic.isFootLock());
		else
			listView.setFooterLock(true);
	}

	/**
	 * Used for the delete confirmation: the right (OK) button goes to onPromptRightListener, which
	 * deletes.
	 */
	protected void onShowDialog(String promt){
		mPromptDialog.showDialog("", promt, R.string.cancel_text, R.string.ok_text);
	}

	
	void onShowContacter(){
		contactsLogic.onShowContacter();
	}

	protected void onRetCreateCustomerProgress(int ret){
		progressLogic.onRetCreateCustomerProgress(ret);
	}
	
	/**
	 * One instance serves every callback registered in init, so its handlers change the activity's
	 * state directly.
	 */
	private class MyListener implements View.OnClickListener, PullRefreshListView.OnScrollTitleListener,
			ProgressDialog.CancelListener, OnRefreshListner, AdapterView.OnItemClickListener ,MenuCreate.MenuItemClick,
			PromptDialog.OnPromptListener{

		@Override
		public void onClick(View v) {

			// The keyboard is hidden on every click before dispatch, including tab switches.
			onHideInputKeyboard();
			
			// Both copies of each tab button share the same id, so one case covers the header copy
			// and the fixed copy.
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.info_menu_image:
				menuCreate.showMenu();
				break;
			case R.id.info_data_layout:

				// Set before showPage, which colors the tabs by this value. restorePosition then
				// uses the current title visibility to keep the scroll in place.
				currItemIdx = currItemIdx_infodata;
				showPage();
				listView.setAdapter(dataAdapter);
				listView.restorePosition(isTitleViewShow);
				listView.setFooterLock(true);

				break;
			case R.id.info_dynamic_layout:

				currItemIdx = currItemIdx_dynamic;
				showPage();
				listView.setAdapter(progressAdapter);
				listView.restorePosition(isTitleViewShow);
				// Unlike the other tabs, the footer stays unlocked while more progress pages
				// remain.
				listView.setFooterLock(progressLogic.isFootLock());

				break;
			case R.id.info_opportunity_layout:

				currItemIdx = currItemIdx_chance;
				showPage();
				listView.setAdapter(businessAdapter);
				listView.restorePosition(isTitleViewShow);
				listView.setFooterLock(true);

				break;

			default:
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onTitleShow(boolean isShow) {
			isTitleViewShow = isShow;
			if (isShow) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}

		}

		@Override
		public void onHeadLoading(boolean flag) {
			// The spinner shows on every pull, but loading starts only when flag is true. The
			// spinner is hidden again in onDataNotifyChange.
			loading_probar.setVisibility(View.VISIBLE);
			if (flag) {
				onHeadLoadings();
			}
		}

		@Override
		public boolean onFootComplete() {
			return false;
		}

		@Override
		public void onFootLoading() {
			// The next page starts at the count of ids already shown, for example at 20 if 20 are
			// listed.
			progressLogic.loadProgressData(progressLogic.getDataManager().getShowRroIdListSize());
			
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts the two header rows placed before the adapter's items. For example,
			// position 5 becomes item 3.
			int pos = position-2;
			onItemClicks(pos);
		}

		/**
		 * idx follows the order of the menu arrays built in init.
		 */
		@Override
		public void onItemClick(int idx) {
			
			switch (idx) {
			case 0: {
				Intent intent = new Intent(CustomerInfoActivity.this, CustomerCreateFollow.class);
				intent.putExtra("customer_id", getCustomerId());
				startActivityForResult(intent, 10020);
				break;
			}
			case 1:
				mLogic.onCreateBus();
				break;
			case 2: {
				Intent intent = new Intent(CustomerInfoActivity.this, CreateContactsActivity.class);
				intent.putExtra("customer_id", getCustomerId());
				startActivityForResult(intent, 1);
				break;
			}
			case 3:
				mLogic.onAttention();
				break;
			case 4:
				mLogic.onDeletePromt();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPromptLeftListener(String tag) {
			mPromptDialog.cancelDialog();
		}

		@Override
		public void onPromptRightListener(String tag) {
			// The dialog is closed before the delete starts.
			mPromptDialog.cancelDialog();
			mLogic.onDelete();
		}
	}
}
