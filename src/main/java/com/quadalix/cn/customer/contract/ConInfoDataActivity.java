/*
 * Shows one contract's details and the files attached to it. The screen builds its views and then
 * creates a logic object that reads the contract id from the launching intent. It also creates a
 * file list adapter that reads the contract item held by that same logic object. The logic pushes
 * field values back through the show methods, and showCon_file switches the empty-files label and
 * refreshes the list. The broadcast receiver registered in init is unregistered in onDestroy.
 */
package com.quadalix.cn.customer.contract;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.MyListView;

public class ConInfoDataActivity extends MyActivity {

	/**
	 * Intent extra key for the contract id as an int; ConInfoDataLogic reads it with a default of
	 * 0 when it is missing.
	 */
	public static final String KEY_CON_ID = "KEY_CON_ID";
	
	private ConInfoDataLogic logic;
	private ConInfoDataAdapter adapter;

	private TextView con_name_text;
	private TextView con_money_text;
	private TextView con_number_text;
	private TextView con_start_time_text;
	private TextView con_end_time_text;
	private TextView con_file_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_con_info_data);
		init();
	}

	@Override
	protected void onDestroy() {
		logic.unregisterReceiver();
		super.onDestroy();
	}

	private void init() {

		con_name_text = (TextView) findViewById(R.id.con_name_text);
		con_money_text = (TextView) findViewById(R.id.con_money_text);
		con_number_text = (TextView) findViewById(R.id.con_number_text);
		con_start_time_text = (TextView) findViewById(R.id.con_start_time_text);
		con_end_time_text = (TextView) findViewById(R.id.con_end_time_text);
		con_file_text = (TextView) findViewById(R.id.con_file_text);

		MyListView file_list = (MyListView) findViewById(R.id.file_list);

		MyListener listener = new MyListener();

		findViewById(R.id.back_image).setOnClickListener(listener);

		// The logic must exist before the adapter, because the adapter's getCount and getView read
		// the logic's contract item.
		logic = new ConInfoDataLogic(this);
		adapter = new ConInfoDataAdapter(this, logic);

		file_list.setAdapter(adapter);

		// The receiver is registered before initData sends its request, so the reply broadcast has
		// a listener when it arrives.
		logic.registerReceiver();
		logic.initData();

	}

	protected void showCon_name(String name) {
		con_name_text.setText(name);
	}

	protected void showCon_money(String money) {
		con_money_text.setText(money);
	}

	protected void showCon_num(String num) {
		con_number_text.setText(num);
	}

	protected void showCon_start_time(String time) {
		con_start_time_text.setText(time);
	}

	protected void showCon_end_time(String time) {
		con_end_time_text.setText(time);
	}

	protected void showCon_file() {
		// The "no files" label is shown only when the adapter counts zero files.
		if (adapter.getCount() > 0) {
			con_file_text.setVisibility(View.GONE);
		} else {
			con_file_text.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();// 返回
				break;

			default:
				break;
			}
		}
	}

}
