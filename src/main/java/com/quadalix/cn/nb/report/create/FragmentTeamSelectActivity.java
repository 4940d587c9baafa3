/*
 * Shows the NB team ids held in the application's NbData in ascending order and lets the user
 * toggle any of them in mSelectList. init first draws whatever NbData already holds, then
 * registers the receiver, then asks for the team list. Each 372 broadcast makes the screen reread
 * NbData; the receiver does not parse the reply itself. The empty text is shown whenever NbData
 * has no teams.
 */
package com.quadalix.cn.nb.report.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.nb.NBJsonManager;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * Ticks the NB teams a report form goes to. The teams already chosen come in as
 * "optional_team_list"; the NB team list is fetched (372) and "ok" returns the selection under the
 * same key with result_code.
 */
public class FragmentTeamSelectActivity extends MyActivity {

	/**
	 * Returned only from ok; back finishes with no data.
	 */
	public static final int result_code = 178;

	private TeamApplication mApp;
	private ArrayList<Integer> mSelectList;
	/**
	 * A snapshot of NbData's ids that onUpdateUi refills in place; the adapter reads from it.
	 */
	private ArrayList<Integer> mTeamList = new ArrayList<Integer>();
	private TeamAdapter mAdapter;
	private TextView no_ret_text;
	private MyReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nb_team_select);
		init();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void init() {
		mApp = (TeamApplication) getApplication();
		// The teams passed in are ticked at once, even before the team list arrives.
		mSelectList = getIntent().getIntegerArrayListExtra("optional_team_list");
		if (mSelectList == null) {
			mSelectList = new ArrayList<Integer>();
		}

		no_ret_text = (TextView) findViewById(R.id.no_ret_text);
		ListView team_list = (ListView) findViewById(R.id.team_list);
		team_list.setSelector(new ColorDrawable(0));

		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.ok_text).setOnClickListener(listener);
		team_list.setOnItemClickListener(listener);

		mAdapter = new TeamAdapter();
		team_list.setAdapter(mAdapter);
		// Draws whatever NbData holds right now, so teams from an earlier fetch show without
		// waiting.
		onUpdateUi();

		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

		// Sent after the receiver is registered, so the 372 reply is not missed.
		byte[] data = new NBJsonManager(mApp).getNBusinessTeamList();
		mApp.getTcpManager().onAddSendData(true, data);
	}

	private void onUpdateUi() {
		mTeamList.clear();
		mTeamList.addAll(mApp.getNbData().getNbIdList());
		mAdapter.notifyDataSetChanged();
		no_ret_text.setVisibility(mTeamList.size() > 0 ? View.GONE : View.VISIBLE);
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				// The type tells this reply apart from others sent on the same action.
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				if (type == 372) {
					onUpdateUi();
				}
			}
		}
	}

	class MyListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.ok_text:
				Intent data = new Intent();
				// The edited list goes back under the key it came in with, so the caller can pass
				// it in again next time.
				data.putIntegerArrayListExtra("optional_team_list", mSelectList);
				setResult(result_code, data);
				finish();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Integer team_id = mAdapter.getItem(position);
			if (mSelectList.contains(team_id)) {
				// team_id is an Integer, so this is remove(Object) and drops the id, not an index.
				mSelectList.remove(team_id);
			} else {
				mSelectList.add(team_id);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	class TeamAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTeamList.size();
		}

		@Override
		public Integer getItem(int position) {
			return mTeamList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(FragmentTeamSelectActivity.this, R.layout.list_nb_select_item, null);
				holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
				holder.item_id_text = (TextView) convertView.findViewById(R.id.item_id_text);
				holder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
				// This screen shows no status, so the row's status text is hidden once, when the
				// row is built.
				convertView.findViewById(R.id.item_status_text).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Integer team_id = getItem(position);
			// The name is looked up in NbData each time a row is drawn, so it follows the latest
			// 372 data.
			holder.item_name_text.setText(mApp.getNbData().getNbMap(team_id).getTeam_name());
			holder.item_id_text.setText(team_id + "");
			// INVISIBLE keeps the tick's space, so the row's text does not shift when a team is
			// ticked.
			holder.item_select_image.setVisibility(mSelectList.contains(team_id) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	class ViewHolder {
		TextView item_name_text, item_id_text;
		ImageView item_select_image;
	}
}
