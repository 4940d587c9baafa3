/*
 * Shows a list screen with a back button. It creates the logic and the adapter, attaches the
 * adapter, and only then asks the logic to load data. onUpdate redraws the list from the logic's
 * current data.
 */
package com.quadalix.cn.micro_collaboration;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

public class MicroCollaborationInfoDataActivity extends MyActivity {

	private MicroCollaborationInfoDataAdapter adapter;
	private MicroCollaborationInfoDataLogic mLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro_collaboration_infodata);
		init();
	}

	private void init() {
		ListView data_list = (ListView) findViewById(R.id.data_list);
		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		mLogic = new MicroCollaborationInfoDataLogic(this);
		adapter = new MicroCollaborationInfoDataAdapter(this,mLogic);
		data_list.setAdapter(adapter);
		// Runs after the adapter exists, since onUpdate dereferences adapter.
		mLogic.initData();
	}
	
	protected void onUpdate() {
		adapter.notifyDataSetChanged();
	}
	
	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	
	
}
