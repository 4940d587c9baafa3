/*
 * Shows a pull-to-refresh list of ids and a separate search list, both owned by
 * BusinessSelectLogic. Each id is drawn as a business or a customer depending on the logic's
 * change type. init creates the logic, attaches adapters over its lists, registers the logic's
 * receiver and loads data; onDestroy unregisters it. The logic calls back the notify, tips,
 * visibility and refresh methods here to update the views. Every text change runs a search, and
 * taps go to the logic with list positions.
 */
package com.quadalix.cn.customer.create;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.crm.R;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.PullRefreshListView;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.system.AndroidSystem;

/**
 * Picks a business (modify_type 0) or a customer (any other modify_type); the pick goes back as
 * result 10084.
 */
public class BusinessSelectActivity extends MyActivity {

	private BusinessSelectLogic mLogic;
	private PullRefreshListView data_list;
	private ListView search_data_list;
	private TextView search_null_text;
	private TextView empty_text;
	private EditText search_edit;
	private SelectAdapter mAdapter;
	private SelectAdapter mSearchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_select);
		init();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in init.
		mLogic.unregisterReceiver();
		super.onDestroy();
	}

	private void init() {
		data_list = (PullRefreshListView) findViewById(R.id.data_list);
		search_data_list = (ListView) findViewById(R.id.search_data_list);
		search_null_text = (TextView) findViewById(R.id.search_null_text);
		empty_text = (TextView) findViewById(R.id.empty_text);
		search_edit = (EditText) findViewById(R.id.search_edit);

		// The logic is created first, since the title reads its change type and the adapters wrap
		// its lists.
		mLogic = new BusinessSelectLogic(this);
		((TextView) findViewById(R.id.title_text)).setText(mLogic.getChangeType() == 0
				? R.string.crm_select_business_title : R.string.crm_select_customer_title);

		Listener listener = new Listener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.create_text).setOnClickListener(listener);
		search_edit.addTextChangedListener(listener);
		data_list.setOnRefreshListner(listener);
		data_list.setOnItemClickListener(listener);
		search_data_list.setOnItemClickListener(listener);

		// Adapters wrap the logic's lists directly, so changes made there show after a notify.
		mAdapter = new SelectAdapter(mLogic.getBusinessList());
		mSearchAdapter = new SelectAdapter(mLogic.getSearchList());
		data_list.setAdapter(mAdapter);
		search_data_list.setAdapter(mSearchAdapter);

		mLogic.registerReceiver();
		// Data loads only after both adapters are attached, so the first notify has a list to
		// refresh.
		mLogic.initData();
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	protected void onNotifySearchDataSetChanged() {
		// The search list shows only while the field holds text; clearing the field hides it.
		search_data_list.setVisibility(search_edit.getText().length() > 0 ? View.VISIBLE : View.GONE);
		mSearchAdapter.notifyDataSetChanged();
	}

	protected void onShowVisibility(int visibility) {
		search_null_text.setVisibility(visibility);
	}

	protected void hideSoftInput() {
		AndroidSystem.getInstance().onHideInputKeyboard(this, search_edit);
	}

	protected void onRefreshComplete() {
		data_list.onRefreshComplete();
	}

	protected void onShowTips(boolean empty) {
		empty_text.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	class Listener implements View.OnClickListener, TextWatcher, OnRefreshListner, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				hideSoftInput();
				finish();
				break;
			case R.id.create_text:
				mLogic.onCreateBusiness();
				break;
			default:
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change, deletions included, searches with the whole current text.
			mLogic.onSearchList(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onHeadLoading(boolean flag) {
			// The flag is not used; a pull always reloads through the logic.
			mLogic.onHeadLoading();
		}

		@Override
		public void onFootLoading() {
		}

		@Override
		public boolean onFootComplete() {
			// The foot does not load more pages.
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The search list has no headers, so its position is used as is.
			if (parent == search_data_list) {
				mLogic.onSearchItemClick(position);
			} else {
				// Header rows count in the pull list's positions; with one header, a tap at
				// position 1 becomes index 0.
				mLogic.onItemClick(position - data_list.getHeaderViewsCount());
			}
		}
	}

	/** Rows of business or customer names; the selected one is ticked. */
	class SelectAdapter extends BaseAdapter {

		private ArrayList<Integer> mList;
		private TeamApplication mApp;

		SelectAdapter(ArrayList<Integer> list) {
			this.mList = list;
			this.mApp = (TeamApplication) getApplication();
		}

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
			// Reused rows keep no holder, so the views are looked up on every call.
			if (convertView == null) {
				convertView = View.inflate(BusinessSelectActivity.this, R.layout.list_crm_select_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.item_name_text);
			TextView info = (TextView) convertView.findViewById(R.id.item_info_text);
			ImageView select = (ImageView) convertView.findViewById(R.id.item_select_image);
			int id = mList.get(position);
			// Type 0 shows the business name with its customer's name; any other type shows the
			// customer name with the leader name.
			if (mLogic.getChangeType() == 0) {
				BusinessItem item = mApp.getCustomerData().getBusinessMap(id);
				name.setText(item.getBusiness_name());
				info.setText(mApp.getCustomerData().getCustomerMap(item.getCustomer_id()).getCustomer_name());
			} else {
				CustomerItem item = mApp.getCustomerData().getCustomerMap(id);
				name.setText(item.getCustomer_name());
				info.setText(item.getLeader_name());
			}
			// The tick marks the id equal to the logic's business id in both modes; INVISIBLE
			// keeps the row layout unchanged.
			select.setVisibility(id == mLogic.getBusiness_id() ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
