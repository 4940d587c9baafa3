/*
 * Shows one group chat's details: its title and name, a grid of members, and a drop-out button.
 * The activity only finds its views and forwards clicks to GroupInfoLogic. GroupInfoLogic holds
 * the state and calls back the protected on* methods here to update the text, visibility and grid.
 * The logic is built before the adapter because the adapter reads counts and member ids from it.
 * The broadcast receiver is registered in init and unregistered in onDestroy.
 */
package com.quadalix.cn.group;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.MyGridView;

public class GroupInfoActivity extends MyActivity{
	
	/**
	 * Intent extra key for the group id, which GroupInfoLogic reads when it is built. A missing
	 * extra gives 0.
	 */
	public static final String GROUPID_STRING = "GroupId";
	
	private GroupInfoAdapter mAdapter;
	private GroupInfoLogic mLogic;
	
	private TextView group_title_text,group_name_text,drop_out_text;
	private MyGridView data_grid;
	private LinearLayout data_layout,group_explain_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info);
		init();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the name and the member list when the activity comes back to the foreground,
		// since screens started from here may have changed them.
		mLogic.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in init, so it stops calling into a finished screen.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init(){
		GroupInfoListener listener = new GroupInfoListener();
		group_title_text = (TextView) findViewById(R.id.group_title_text);
		group_name_text = (TextView) findViewById(R.id.group_name_text);
		data_grid = (MyGridView) findViewById(R.id.data_grid);
		drop_out_text = (TextView) findViewById(R.id.drop_out_text);
		data_layout = (LinearLayout) findViewById(R.id.data_layout);
		group_explain_layout = (LinearLayout) findViewById(R.id.group_explain_layout);
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.group_name_layout).setOnClickListener(listener);
		
		drop_out_text.setOnClickListener(listener);
		data_grid.setOnItemClickListener(listener);
		data_grid.setOnTouchBlankPositionListener(listener);
		data_layout.setOnClickListener(listener);
		
		// Must come after the findViewById calls, because the logic constructor already calls
		// onShowDrop, onVisibleGone and onShowVisibility.
		mLogic = new GroupInfoLogic(this);
		mAdapter = new GroupInfoAdapter(this, mLogic);
		// A transparent selector removes the grid's press highlight.
		data_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		data_grid.setAdapter(mAdapter);
		mLogic.onRegisterReceiver();
		mLogic.initData();
	}
	
	protected void onShowName(String name){
		group_title_text.setText(name);
		group_name_text.setText(name);
	}
	
	protected void onShowDrop(String drop) {
		drop_out_text.setText(drop);
	}
	
	protected void onNotifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onVisibleGone() {
		drop_out_text.setVisibility(View.GONE);
	}

	protected void onShowVisibility(int visibility) {
		group_explain_layout.setVisibility(visibility);
	}

	/**
	 * One object handles every input, and both a tap on data_layout and a touch on a blank grid
	 * area leave delete mode through onSizeStatus.
	 */
	class GroupInfoListener implements View.OnClickListener,AdapterView.OnItemClickListener,MyGridView.OnTouchBlankPositionListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.data_layout:
				mLogic.onSizeStatus();
				break;
			case R.id.group_name_layout:
				mLogic.onGotName();
				break;
			case R.id.drop_out_text:
				mLogic.onDropOut();
				break;
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mLogic.onItemClick(position);
		}
		@Override
		public boolean onTouchBlankPosition() {
			mLogic.onSizeStatus();
			return false;
		}
		
	}
}
