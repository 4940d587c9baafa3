/*
 * Shows the user's collaborations in a pull-to-refresh list, with a bar counting unread ones. A
 * pull (onHeadLoading) sends a 429 request, and MyReceiver hands the reply to
 * onRevGetCooperationList. On success, that replaces the list in the shared
 * CollaborationDataManager that ListAdapter reads. Replies 428, 437 and 438 refresh the unread
 * bar, and 437 also fetches the list again. Tapping a row opens MicroCollaborationInfo with that
 * row's id.
 */
package com.quadalix.cn.micro_collaboration;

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
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.json.MicroCollaborationJsonManager;
import org.talbenor.logic.DateLogic;

/**
 * The work tile's screen: the collaborations of the user (429), newest news on top. A row opens
 * MicroCollaborationInfo; the "new messages" bar, shown while there are unread ones, opens
 * MicroCollaborationInfoNewly.
 */
public class MicroCollaborationActivity extends MyActivity {

	private TeamApplication mApp;
	private MicroCollaborationJsonManager mJsonManager;
	private DateLogic mDateLogic;
	private MyReceiver mReceiver;

	private CustomListView data_list;
	private TextView newly_text, no_ret_text;
	private ListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro_collaboration);
		init();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen rereads the unread count, which may have changed while
		// another screen was open.
		onShowNewly();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void init() {
		mApp = (TeamApplication) getApplication();
		mJsonManager = new MicroCollaborationJsonManager(this);
		mDateLogic = new DateLogic(this);

		newly_text = (TextView) findViewById(R.id.newly_text);
		no_ret_text = (TextView) findViewById(R.id.no_ret_text);
		data_list = (CustomListView) findViewById(R.id.data_list);

		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		newly_text.setOnClickListener(listener);
		data_list.setOnItemClickListener(listener);
		data_list.setOnRefreshListner(listener);

		mAdapter = new ListAdapter();
		data_list.setAdapter(mAdapter);
		onShowNewly();

		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 the receiver is not exported, so broadcasts from other apps cannot reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

		data_list.onRefreshHeadView(true);
	}

	private void onShowNewly() {
		int count = mApp.getUserInfo().getUnread_cooperation_count();
		// For example, a count of 3 fills micro_newly_count with 3 and shows the bar, while 0
		// hides it.
		if (count > 0) {
			newly_text.setText(getString(R.string.micro_newly_count, count));
			newly_text.setVisibility(View.VISIBLE);
		} else {
			newly_text.setVisibility(View.GONE);
		}
	}

	private void getCooperationList() {
		byte[] data = mJsonManager.getJsonGetCooperationList();
		mApp.getTcpManager().onAddSendData(true, data);
	}

	private void onRevGetCooperationList(String json) {
		ArrayList<CollaborationData> list = new ArrayList<CollaborationData>();
		// On a failed reply the previous list is kept, but the adapter is still notified and the
		// refresh is still marked complete.
		if (mJsonManager.paserJsonGetCooperationList(json, list) < 20000) {
			CollaborationDataManager.getIntence().setDataList(list);
		}
		mAdapter.notifyDataSetChanged();
		// The empty-state text appears whenever no collaborations are listed, including when none
		// were ever loaded.
		no_ret_text.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		data_list.onRefreshComplete();
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				switch (type) {
				case 429:
					onRevGetCooperationList(intent.getStringExtra("org.crm.data.JsonClient.json"));
					break;
				case 437:
					onShowNewly();
					getCooperationList();
					break;
				case 428:
				case 438:
					onShowNewly();
					break;
				}
			}
		}
	}

	class MyListener implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListner {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.newly_text:
				startActivity(new Intent(MicroCollaborationActivity.this, MicroCollaborationInfoNewly.class));
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list's header rows take the first positions; for example, with one header,
			// position 1 is item 0. The bounds check drops taps on header and footer rows.
			int index = position - data_list.getHeaderViewsCount();
			if (index < 0 || index >= mAdapter.getCount()) {
				return;
			}
			Intent intent = new Intent(MicroCollaborationActivity.this, MicroCollaborationInfo.class);
			intent.putExtra(MicroCollaborationInfo.key_cooperation_id, mAdapter.getItem(index).getId());
			startActivity(intent);
		}

		@Override
		public void onHeadLoading(boolean isTouch) {
			// A pull-down refresh asks for the whole list again.
			getCooperationList();
		}

		@Override
		public void onFootLoading() {
		}

		@Override
		public boolean onFootComplete() {
			return true;
		}
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CollaborationDataManager.getIntence().getListSize();
		}

		@Override
		public CollaborationData getItem(int position) {
			CollaborationDataManager manager = CollaborationDataManager.getIntence();
			// Maps the position to an id through the ordered id list, then to its data; getData
			// makes an empty entry if the id has none.
			return manager.getData(manager.getListItem(position));
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and clicks look items up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when none is recycled, and its text views are cached in a
			// ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MicroCollaborationActivity.this, R.layout.list_item_micro_collaboration, null);
				holder.item_title_text = (TextView) convertView.findViewById(R.id.item_title_text);
				holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
				holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CollaborationData data = getItem(position);
			holder.item_title_text.setText(data.getTitle());
			holder.item_name_text.setText(data.getUserName());
			// The creation time, in seconds, is formatted by DateLogic against the app's system
			// time.
			holder.item_time_text.setText(mDateLogic.onDateTime(data.getCreateTime(), mApp.getSystermTime()));
			return convertView;
		}
	}

	class ViewHolder {
		TextView item_title_text, item_name_text, item_time_text;
	}
}
