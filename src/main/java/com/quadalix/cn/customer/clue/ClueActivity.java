/*
 * Lists the user's clues with pull-to-refresh. Each refresh sends the clue id list request.
 * Broadcast 332 carries clue names and leaders, which are written into the application's clue
 * cache while mList collects their ids in arrival order, and the adapter draws each row from that
 * cache by id. Opening a clue starts ClueInfoActivity for a result; result 10331 removes that clue
 * and asks for the list again. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.quadalix.cn.customer.clue;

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
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.crm.R;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.PullRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;

/**
 * My clues (leads): asked for with 331, whose new or changed ones come back as 332; a row opens the
 * clue.
 */
public class ClueActivity extends MyActivity {

	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	/**
	 * Clue ids in display order, with no duplicates; the clue data itself lives in the
	 * application's customer data.
	 */
	private ArrayList<Integer> mList = new ArrayList<Integer>();
	private PullRefreshListView list_view;
	private TextView empty_text;
	private ClueAdapter mAdapter;
	private BroadcastReceiver mReceiver;
	/**
	 * Id of the clue opened last, because onActivityResult gets no clue id back.
	 */
	private int mOpenClueId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm_pull_list);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApp);
		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_clue);
		findViewById(R.id.right_text).setVisibility(View.GONE);
		empty_text = (TextView) findViewById(R.id.empty_text);
		list_view = (PullRefreshListView) findViewById(R.id.list_view);
		mAdapter = new ClueAdapter();
		list_view.setAdapter(mAdapter);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header rows, so they are shifted back before indexing
				// mList.
				int idx = position - list_view.getHeaderViewsCount();
				if (idx >= 0 && idx < mList.size()) {
					mOpenClueId = mList.get(idx);
					Intent intent = new Intent(ClueActivity.this, ClueInfoActivity.class);
					intent.putExtra("clue_id", mList.get(idx));
					startActivityForResult(intent, 1);
				}
			}
		});
		list_view.setOnRefreshListner(new OnRefreshListner() {
			@Override
			public void onHeadLoading(boolean flag) {
				mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerClueIDList());
			}

			@Override
			public void onFootLoading() {
			}

			@Override
			public boolean onFootComplete() {
				return false;
			}
		});
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				// Both 331 and 332 end the pull animation, but only 332 carries clue data to
				// merge.
				if (type == 331 || type == 332) {
					list_view.onRefreshComplete();
					if (type == 332) {
						onRevClueInfoList(intent.getStringExtra("org.crm.data.JsonClient.json"));
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// The empty text stays visible until a 332 answer brings at least one clue.
		empty_text.setVisibility(View.VISIBLE);
		list_view.onRefreshHeadView(true);
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerClueIDList());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a plain back press, leaves the list unchanged. Integer.valueOf
		// below makes the removal go by value; remove(int) would remove by position instead.
		if (resultCode == 10331) {
			// The clue became a customer.
			mList.remove(Integer.valueOf(mOpenClueId));
			empty_text.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
			// Clues already in mList are not added twice when this answer arrives.
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerClueIDList());
		}
	}

	/** Name and leader of each clue in the reply go to the clue cache, its id to the list. */
	private void onRevClueInfoList(String json) {
		// Existing entries are updated in place and new ids are appended, so ids missing from the
		// answer stay in the list. Names are URL-decoded through TextLogic before they are stored.
		try {
			JSONArray list = new JSONObject(json).optJSONArray("clue_info_list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				int clue_id = obj.optInt("clue_id");
				ClueItem item = mApp.getCustomerData().getClueMap(clue_id);
				item.setClue_name(TextLogic.getInstance().deCodeUrl(obj.optString("clue_name")));
				item.setLeader_id(obj.optInt("leader"));
				item.setLeader_name(TextLogic.getInstance().deCodeUrl(obj.optString("leader_name")));
				if (!mList.contains(clue_id)) {
					mList.add(clue_id);
				}
			}
		} catch (Exception e) {
		}
		// Runs even after a parse failure, so ids added before the failing entry are still shown.
		empty_text.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	class ClueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the selection image is hidden only once, when a row is first
			// inflated.
			if (convertView == null) {
				convertView = View.inflate(ClueActivity.this, R.layout.list_crm_select_item, null);
				convertView.findViewById(R.id.item_select_image).setVisibility(View.GONE);
			}
			// Each row reads the cached clue by id, so changes from onRevClueInfoList appear after
			// notifyDataSetChanged.
			ClueItem item = mApp.getCustomerData().getClueMap(mList.get(position));
			((TextView) convertView.findViewById(R.id.item_name_text)).setText(item.getClue_name());
			((TextView) convertView.findViewById(R.id.item_info_text)).setText(item.getLeader_name());
			return convertView;
		}
	}
}
