/*
 * onCreate builds the views and adapters around a single FormDataInfo, registers a receiver, then
 * sends request 383 for the tip's form id. The reply is parsed into that same instance, and
 * onUpdateForm redraws all four adapters, which read it directly. Adding admin users opens a
 * chooser with the current ids; its result replaces the admin list by looking each id up in the
 * team staff. Subclasses reach the form data and JSON manager through protected getters.
 */
package com.quadalix.cn.nbplustips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.nb.report.create.CreateReportSelectAdminUserActivity;
import com.quadalix.crm.R;
import com.quadalix.view.MyGridView;
import com.quadalix.view.MyListView;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.json.NbPlusTipsJsonManager;

/**
 * Base of the NB+ screens about one report form (extra key_team_id, an NbPulsTipsData): loads the
 * form (383) and shows it, and lets the admin users of the form be chosen from the team's staff.
 * Subclasses set the title and the two bottom buttons and handle their clicks.
 */
public abstract class NbPlusAdminUserActivity extends MyActivity {

	/**
	 * Request code for the admin user chooser; onActivityResult compares against it to pick out
	 * that result.
	 */
	private static final int request_admin_user = 41219;

	private TeamApplication ta;
	private NbPlusTipsJsonManager jsonManager;
	private FormDataInfo formDataInfo;
	private NbPulsTipsData mTipsData;
	private MyReceiver receiver;

	private TextView title_text, form_name_text, form_creator_name_text, form_report_time_text;
	private TextView bottom_left_text, bottom_right_text;
	private LinearLayout form_node_layout, form_team_layout;

	private NbPlusFormListAdapter formListAdapter;
	private NbPlusFormAdminUserAdapter adminUserAdapter;
	private NbPlusFormNodeAdapter nodeAdapter;
	private TeamAdapter teamAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before init, which looks up every view in this layout.
		setContentView(R.layout.activity_nbplus_admin_user);
		init();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void init() {
		ta = (TeamApplication) getApplication();
		jsonManager = new NbPlusTipsJsonManager(this);
		formDataInfo = new FormDataInfo();
		// The tip extra is required: init reads its form name and form id below, and a missing
		// extra leaves this null.
		mTipsData = getIntent().getParcelableExtra(NbPlusTipsActivity.key_tips_data);

		title_text = (TextView) findViewById(R.id.title_text);
		form_name_text = (TextView) findViewById(R.id.form_name_text);
		form_creator_name_text = (TextView) findViewById(R.id.form_creator_name_text);
		form_report_time_text = (TextView) findViewById(R.id.form_report_time_text);
		bottom_left_text = (TextView) findViewById(R.id.bottom_left_text);
		bottom_right_text = (TextView) findViewById(R.id.bottom_right_text);
		form_node_layout = (LinearLayout) findViewById(R.id.form_node_layout);
		form_team_layout = (LinearLayout) findViewById(R.id.form_team_layout);
		MyListView form_list = (MyListView) findViewById(R.id.form_list);
		MyGridView form_adminUser_grid = (MyGridView) findViewById(R.id.form_adminUser_grid);
		MyListView form_node_list = (MyListView) findViewById(R.id.form_node_list);
		MyListView form_team_list = (MyListView) findViewById(R.id.form_team_list);

		// Fully transparent selector, so pressing a row shows no highlight. One drawable is shared
		// by all four lists.
		ColorDrawable cd = new ColorDrawable(0x00000000);
		form_list.setSelector(cd);
		form_adminUser_grid.setSelector(cd);
		form_node_list.setSelector(cd);
		form_team_list.setSelector(cd);

		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.form_admin_add_text).setOnClickListener(listener);
		bottom_left_text.setOnClickListener(listener);
		bottom_right_text.setOnClickListener(listener);

		// All three form adapters share formDataInfo, so parsing into it and calling onUpdateForm
		// refreshes them without handing over new data.
		formListAdapter = new NbPlusFormListAdapter(this, formDataInfo);
		form_list.setAdapter(formListAdapter);
		adminUserAdapter = new NbPlusFormAdminUserAdapter(this, formDataInfo);
		form_adminUser_grid.setAdapter(adminUserAdapter);
		nodeAdapter = new NbPlusFormNodeAdapter(this, formDataInfo);
		form_node_list.setAdapter(nodeAdapter);
		teamAdapter = new TeamAdapter();
		form_team_list.setAdapter(teamAdapter);

		// The tip's form name is shown until the 383 reply supplies the title.
		form_name_text.setText(mTipsData.getForm_name());
		// Runs before any reply, so the node and team sections start hidden while their lists are
		// empty.
		onUpdateForm();

		// Registered before the request below is sent, so the reply can be caught; onDestroy
		// unregisters it.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 the flagged overload is used; RECEIVER_NOT_EXPORTED accepts only broadcasts
		// sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		byte[] data = jsonManager.getJsonGetReportFormsInfo(mTipsData.getForm_id());
		jsonManager.onSendData(true, data);
	}

	private void onUpdateForm() {
		formListAdapter.notifyDataSetChanged();
		adminUserAdapter.notifyDataSetChanged();
		nodeAdapter.notifyDataSetChanged();
		teamAdapter.notifyDataSetChanged();
		// Each section is shown only when its list has at least one item.
		form_node_layout.setVisibility(formDataInfo.getNodeInfoListSize() > 0 ? View.VISIBLE : View.GONE);
		form_team_layout.setVisibility(formDataInfo.getTeamInfoListSize() > 0 ? View.VISIBLE : View.GONE);
	}

	protected void onSetTitleText(String title) {
		title_text.setText(title);
	}

	/**
	 * strRes is a string resource id, not text. visibility takes View.VISIBLE, View.INVISIBLE or
	 * View.GONE.
	 */
	protected void onSetBottomLeftBtn(int visibility, int strRes) {
		bottom_left_text.setVisibility(visibility);
		bottom_left_text.setText(strRes);
	}

	protected void onSetBottomRightBtn(int visibility, int strRes) {
		bottom_right_text.setVisibility(visibility);
		bottom_right_text.setText(strRes);
	}

	/**
	 * Both click hooks do nothing here; a subclass overrides the ones whose buttons it shows.
	 */
	protected void onClickBottmLeftBtn() {
	}

	protected void onClickBottmRightBtn() {
	}

	protected NbPlusTipsJsonManager getJsonManager() {
		return jsonManager;
	}

	protected FormDataInfo getFormDataInfo() {
		return formDataInfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the chooser's result with its success code and an intent is handled; a cancelled
		// pick keeps the current admin users.
		if (requestCode == request_admin_user && resultCode == CreateReportSelectAdminUserActivity.result_code
				&& data != null) {
			ArrayList<Integer> list = data.getIntegerArrayListExtra(CreateReportSelectAdminUserActivity.key_user_list);
			// Cleared first, so the returned ids replace the list in their returned order. A reply
			// without the list extra leaves it empty.
			formDataInfo.clearAdminUserList();
			if (list != null) {
				for (int user_id : list) {
					StaffItem staff = ta.getDepartData().getStaffMap(user_id);
					FormDataInfo.AdminUserInfo info = new FormDataInfo.AdminUserInfo();
					info.setUser_id(user_id);
					info.setUser_name(staff.getUserName());
					info.setUser_pic(staff.getUserUrl());
					formDataInfo.addAdminUserInfo(info);
				}
			}
			// Only the admin grid is refreshed, since this result changes nothing else in the
			// form.
			adminUserAdapter.notifyDataSetChanged();
		}
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				if (type == 383) {
					String json = intent.getStringExtra("org.crm.data.JsonClient.json");
					// Parses into the shared formDataInfo; a result below 20000 counts as success.
					// On any other result the labels are not updated.
					if (jsonManager.paserJsonGetReportFormsInfo(json, formDataInfo) < 20000) {
						form_name_text.setText(formDataInfo.getTitle());
						form_creator_name_text.setText(formDataInfo.getCreator_str());
						// The report time is inserted into a formatted string resource rather than
						// shown bare.
						form_report_time_text.setText(getString(R.string.form_report_time_limit, formDataInfo.getReport_time()));
						onUpdateForm();
					}
				}
			}
		}
	}

	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.form_admin_add_text:
				// Collects the current admin ids in list order and passes them to the chooser
				// under key_user_list, with key_is_admin_user set to true.
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < formDataInfo.getAdminUserListSize(); i++) {
					list.add(formDataInfo.getAdminUserInfo(i).getUser_id());
				}
				Intent intent = new Intent(NbPlusAdminUserActivity.this, CreateReportSelectAdminUserActivity.class);
				intent.putExtra(CreateReportSelectAdminUserActivity.key_is_admin_user, true);
				intent.putIntegerArrayListExtra(CreateReportSelectAdminUserActivity.key_user_list, list);
				startActivityForResult(intent, request_admin_user);
				break;
			case R.id.bottom_left_text:
				onClickBottmLeftBtn();
				break;
			case R.id.bottom_right_text:
				onClickBottmRightBtn();
				break;
			}
		}
	}

	class TeamAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return formDataInfo.getTeamInfoListSize();
		}

		@Override
		public FormDataInfo.TeamInfo getItem(int position) {
			return formDataInfo.getTeamInfo(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; a new one is inflated only when none is given.
			if (convertView == null) {
				convertView = View.inflate(NbPlusAdminUserActivity.this, R.layout.list_item_forminfo_team, null);
			}
			ImageView item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			ImageView item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			// The last row hides the inset divider and shows the full bottom line; every other row
			// does the reverse. With 3 teams, rows 0 and 1 get the inset line and row 2 gets the
			// bottom line.
			item_margin_line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
			item_bottom_line.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

			FormDataInfo.TeamInfo info = getItem(position);
			((TextView) convertView.findViewById(R.id.team_name_text)).setText(info.getTeam_name());
			((TextView) convertView.findViewById(R.id.team_id_text)).setText("团队ID：" + info.getTeam_id());
			return convertView;
		}
	}
}
