/*
 * Shows report forms in a ListView backed by mFormList. onCreate registers FormReceiver on the
 * JsonClient action and then queues the request built by getMyManageReportForms; each 388
 * broadcast replaces mFormList with the parsed forms. Results from the two child screens keep the
 * list in step without fetching again: 12004 from the info screen drops the form whose id comes
 * back, and 12001 from the create flow appends the returned item. The receiver is unregistered in
 * onDestroy.
 */
package com.quadalix.cn.nb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.nb.report.create.CreateReportActivity;
import com.quadalix.cn.nb.report.info.MyNBManagerInfoActivity;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The report forms this user manages (reply 388), opened from the work tab's data report tile; a
 * row opens MyNBManagerInfoActivity with that form, and "create" opens CreateReportActivity, whose
 * 12001 adds the form made.
 */
public class NbReportListActivity extends MyActivity {

	/**
	 * Each request code pairs with one result code checked in onActivityResult: 12004 for info and
	 * 12001 for create.
	 */
	private static final int request_info = 12003;
	private static final int request_create = 12000;

	/**
	 * FormReceiver replaces this list wholesale, and onActivityResult edits it in place. The
	 * adapter reads the field on every call, so it always shows whichever list is current.
	 */
	private ArrayList<NBReportItem> mFormList = new ArrayList<NBReportItem>();
	private FormAdapter mAdapter;
	private NBJsonManager mJsonManager;
	private FormReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nb_report_list);

		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.create_text).setOnClickListener(listener);
		ListView report_list = (ListView) findViewById(R.id.report_list);
		mAdapter = new FormAdapter();
		report_list.setAdapter(mAdapter);
		report_list.setOnItemClickListener(listener);

		mReceiver = new FormReceiver();
		// From API 33 a receiver registered at run time must say whether other apps may send to
		// it. Older releases lack the three-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"));
		}

		TeamApplication app = (TeamApplication) getApplication();
		mJsonManager = new NBJsonManager(app);
		// This is sent only after the receiver is registered, so a quick 388 reply is not missed.
		app.getTcpManager().onAddSendData(true, mJsonManager.getMyManageReportForms());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 12004: the form was deleted on the info screen.
		if (requestCode == request_info && resultCode == 12004 && data != null) {
			// A missing extra gives 0. Only the first form with a matching id is removed, and if
			// none matches, the list is left as it is.
			int form_id = data.getIntExtra("form_id", 0);
			for (int i = 0; i < mFormList.size(); i++) {
				if (mFormList.get(i).getForm_id() == form_id) {
					mFormList.remove(i);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		} else if (requestCode == request_create && resultCode == 12001 && data != null) {
			// The item arrives through CreateReportActivity, which hands on
			// CreateReportNodeActivity's 12001 intent as it is.
			mFormList.add((NBReportItem) data.getParcelableExtra("nb_report_item"));
			mAdapter.notifyDataSetChanged();
		}
	}

	class FormReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other reply types on the shared action are ignored. The default 0 covers broadcasts
			// that carry no type.
			if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 388) {
				mFormList = mJsonManager.getReportFormList(intent.getStringExtra("org.crm.data.JsonClient.json"));
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	class FormAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFormList.size();
		}

		@Override
		public NBReportItem getItem(int position) {
			return mFormList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no id of their own, so the position is returned.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A reused convertView still shows an older row's values, so both texts are set on
				// every call.
				convertView = View.inflate(NbReportListActivity.this, R.layout.list_item_nb_report, null);
			}
			NBReportItem item = getItem(position);
			((TextView) convertView.findViewById(R.id.item_name_text)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.item_time_text)).setText(item.getReport_time() + "前");
			return convertView;
		}
	}

	class MyListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_image) {
				finish();
			} else if (v.getId() == R.id.create_text) {
				startActivityForResult(new Intent(NbReportListActivity.this, CreateReportActivity.class), request_create);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(NbReportListActivity.this, MyNBManagerInfoActivity.class);
			// The form goes over as a Parcelable extra. The info screen's 12004 result names a
			// form only by its id.
			intent.putExtra("nb_report_item", mAdapter.getItem(position));
			startActivityForResult(intent, request_info);
		}
	}
}
