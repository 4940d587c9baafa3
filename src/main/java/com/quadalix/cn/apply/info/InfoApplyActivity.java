/*
 * Screen showing one apply's details, its files and its reply history in a pull-to-refresh list,
 * with ApplyOptionBtn's action bar below it. InfoApplyLogic loads and holds the data; the activity
 * creates it, registers its receiver in init and unregisters it in onDestroy, and the adapter
 * reads the same logic object to build its rows. showOptionBtn, shwoTitle, notifyDataSetChanged
 * and onGetApplyDetail only push current state into the views. Approve and send back open
 * ApplyReplyActivity for a result, and on return the info, replies and buttons are queried again.
 */
package com.quadalix.cn.apply.info;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.apply.ApplyLogic;
import com.quadalix.cn.apply.reply.ApplyReplyActivity;
import com.quadalix.cn.apply.selectuser.CopySelectUserActivity;
import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

public class InfoApplyActivity extends MyActivity {

	public static final String TEMPLATE_TYPE_STRING = "template_type";
	public static final int request_code = 43777;
	public static final int result_code = 43778;

	private TextView apply_title;
	private CustomListView listView;

	private InfoApplyAdapter adapter;
	private InfoApplyLogic logic;
	
	private ApplyOptionBtn optionBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_info_detail);

		init();
	}

	@Override
	protected void onDestroy() {

        // Releases the receiver registered in init; logic is always set by then because init runs
        // from onCreate.
        logic.unregisterReceiver();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 2817 is the request code used by gotoOption. When that screen returns its result_code the apply
		// status may have changed, so info, replies and buttons are all refreshed.
		if(requestCode == 2817 && resultCode == ApplyReplyActivity.result_code){
            logic.queryApplyInfoData();
			logic.queryApplyReplyData();
			showOptionBtn();
		}else if(requestCode == CopySelectUserActivity.Select_RequestCode && resultCode == CopySelectUserActivity.Select_ResultCode){
			logic.queryApplyReplyData();
		}

	}

	private void init() {
        apply_title = (TextView) findViewById(R.id.apply_title);
        listView = (CustomListView) findViewById(R.id.apply_data_list);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// One listener serves the back image, the list's refresh callbacks and, through
		// ApplyOptionBtn, all four action buttons.
		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
        listView.setOnRefreshListner(listener);

        // logic is created before the adapter and the option bar because both read from it.
        logic = new InfoApplyLogic(this);
        logic.registerReceiver();

        adapter = new InfoApplyAdapter(this, logic);
		listView.setAdapter(adapter);
		
		// The option bar sits in apply_reply_layout of the activity layout, outside the list.
		optionBtn = new ApplyOptionBtn(this,findViewById(R.id.apply_reply_layout),listener);

        // Info is queried before showOptionBtn because the buttons are decided from getApplyData;
        // replies follow.
        logic.queryApplyInfoData();
		showOptionBtn();
        logic.queryApplyReplyData();
		
		// Puts the list header into its refreshing state; onGetApplyDetail later ends it with
		// onRefreshComplete.
		listView.onRefreshHeadView(true);
	}
	
	/**
	 * Can run any number of times, since onShowData resets all buttons before showing the right
	 * ones.
	 */
	protected void showOptionBtn(){
		optionBtn.onShowData(logic.getApplyData(), logic.isOnlyCopy());
	}

	protected void shwoTitle(String title) {
        apply_title.setText(title);
	}

	protected void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	protected void onGetApplyDetail() {
		listView.onRefreshComplete();
	}

	/**
	 * optionStatus is 1 from the approve button and 2 from send back; it goes to
	 * ApplyReplyActivity as the "status" extra with the apply's rowId, and the result comes back
	 * in onActivityResult under 2817.
	 */
	private void gotoOption(int optionStatus){
		Intent intent = new Intent(this, ApplyReplyActivity.class);
    	intent.putExtra("status", optionStatus);
    	intent.putExtra("rowId", logic.getRowId());
    	startActivityForResult(intent, 2817);
    }

	class MyListener implements View.OnClickListener, OnRefreshListner {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
				
			case R.id.ok_layout:
				gotoOption(1);
				break;
				
			case R.id.back_layout:
				gotoOption(2);
				break;
				
			case R.id.cc_layout:
				// Copy goes through ApplyLogic; a result from CopySelectUserActivity refreshes
				// only the replies.
				ApplyLogic.gotoCC(InfoApplyActivity.this , logic.getRowId());
				break;
				
			case R.id.delete_layout:
				logic.onDeleteApply();
				break;

			default:
				break;
			}
		}

		@Override
		public void onHeadLoading(boolean isPull) {

            logic.getApplyDetailInfo();
		}

		@Override
		public void onFootLoading() {

		}

		@Override
		public boolean onFootComplete() {

			return false;
		}

	}
}
