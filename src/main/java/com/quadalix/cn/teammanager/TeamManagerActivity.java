package com.quadalix.cn.teammanager;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quadalix.MyActivity;
import com.quadalix.cn.depart.StaffInfoActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

/**
 * Team management, opened from the contacts tab by a system admin or a team manager: the team,
 * its size and its managers (reply 245), who open their staff page.
 */
public class TeamManagerActivity extends MyActivity {

	private TeamApplication mApp;
	private TextView staff_size_text;
	private ArrayList<Integer> mManagerList = new ArrayList<Integer>();
	private ManagerAdapter mAdapter;
	private TeamManagerReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_manager);
		mApp = (TeamApplication) getApplication();

		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.team_name_text)).setText(mApp.getUserInfo().getTeam_name());
		((TextView) findViewById(R.id.team_id_text)).setText(String.valueOf(mApp.getUserInfo().getTeamId()));
		staff_size_text = (TextView) findViewById(R.id.staff_size_text);

		ListView manager_data_list = (ListView) findViewById(R.id.manager_data_list);
		mAdapter = new ManagerAdapter();
		manager_data_list.setAdapter(mAdapter);
		manager_data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TeamManagerActivity.this, StaffInfoActivity.class);
				intent.putExtra("StaffItem", mApp.getDepartData().getStaffMap(mManagerList.get(position)));
				startActivity(intent);
			}
		});

		mReceiver = new TeamManagerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

		onShowData();
		mApp.getTcpManager().onAddSendData(true, new TeamJsonManager(mApp).getTeamManagerList());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/** The team's staff in the order of the staff list, keeping the managers. */
	private void onShowData() {
		staff_size_text.setText(getString(R.string.staff_team_staff_size, mApp.getDepartData().getDepartStaffSize()));
		mManagerList.clear();
		for (int i = 0; i < mApp.getDepartData().getDepartStaffSize(); i++) {
			int id = mApp.getDepartData().getDepartStaffItem(i);
			if (TeamUserManager.getIntence().containsUserList(id)) {
				mManagerList.add(id);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	class ManagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mManagerList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(TeamManagerActivity.this, R.layout.list_depart_item, null);
			}
			ImageView item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			boolean isLast = position == getCount() - 1;
			convertView.findViewById(R.id.item_bottom_line).setVisibility(isLast ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.item_margin_line).setVisibility(isLast ? View.GONE : View.VISIBLE);

			StaffItem mItem = mApp.getDepartData().getStaffMap(mManagerList.get(position));
			((TextView) convertView.findViewById(R.id.item_name_text)).setText(mItem.getUserName());
			((TextView) convertView.findViewById(R.id.item_position_text)).setText(mItem.getUserPosition());
			Glide.with(TeamManagerActivity.this).load(mItem.getUserUrl()).placeholder(R.drawable.user_head_default)
					.fallback(R.drawable.user_head_default).error(R.drawable.user_head_default)
					.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
					.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(item_pic_image);
			return convertView;
		}
	}

	/** 245 (managers) and 260 (staff) refresh the page. */
	class TeamManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
				case 245:
				case 260:
					onShowData();
					break;
				default:
					break;
				}
			}
		}
	}
}
