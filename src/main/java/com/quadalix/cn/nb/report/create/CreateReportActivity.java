/*
 * Builds an NBReportItem in steps. The title is read from its field only in onNext, and the report
 * time comes back from the time picker. Each added column goes into the item at once. Admin user
 * ids are kept in mAdminList, shown by NbAdminUserAdapter, and copied into the item only in
 * onNext. onNext checks the title, then the time, then the admin count, and shows the hint for the
 * first one missing. Results are matched on both request code and result code, and a null data
 * intent, as from a plain back press, is ignored.
 */
package com.quadalix.cn.nb.report.create;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.nb.NBColumnItem;
import com.quadalix.cn.nb.NBReportItem;
import com.quadalix.crm.R;
import com.quadalix.view.MyGridView;

import java.util.ArrayList;

import org.talbenor.log.TeamToast;

/**
 * First step of creating a report form, opened from the data report list: the title, the report
 * time (CreateReportSelectTimeActivity), the columns and the admin users. "next" goes on to
 * CreateReportNodeActivity with the form as "nb_report_item"; its 12001 is handed back to the list.
 */
public class CreateReportActivity extends MyActivity {

	/**
	 * request_node is the same number as the 12001 result it waits for.
	 */
	private static final int request_time = 12002;
	private static final int request_admin = 41219;
	private static final int request_node = 12001;

	private NBReportItem mReportItem = new NBReportItem();
	/**
	 * The adapter was given this same list object, so the list is changed in place with clear and
	 * addAll rather than replaced.
	 */
	private ArrayList<Integer> mAdminList = new ArrayList<Integer>();
	private NbAdminUserAdapter mAdminAdapter;
	private TeamToast mToast;

	private EditText title_edit, column_name_edit, column_unit_edit;
	private TextView report_time_text;
	private LinearLayout column_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nb_create_report);
		init();
	}

	private void init() {
		mToast = TeamToast.getToast(this);
		title_edit = (EditText) findViewById(R.id.title_edit);
		column_name_edit = (EditText) findViewById(R.id.column_name_edit);
		column_unit_edit = (EditText) findViewById(R.id.column_unit_edit);
		report_time_text = (TextView) findViewById(R.id.report_time_text);
		column_layout = (LinearLayout) findViewById(R.id.column_layout);
		MyGridView admin_grid = (MyGridView) findViewById(R.id.admin_grid);
		// A transparent selector hides the grid's default press highlight.
		admin_grid.setSelector(new ColorDrawable(0));

		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.next_text).setOnClickListener(listener);
		findViewById(R.id.column_add_text).setOnClickListener(listener);
		report_time_text.setOnClickListener(listener);
		admin_grid.setOnItemClickListener(listener);

		mAdminAdapter = new NbAdminUserAdapter(this, mAdminList);
		admin_grid.setAdapter(mAdminAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// The chosen time is stored in the item and echoed on the label. It is sent back to the
		// picker next time so that the current choice is marked.
		if (requestCode == request_time && resultCode == 12002) {
			mReportItem.setReport_time(data.getStringExtra("report_time"));
			report_time_text.setText(mReportItem.getReport_time());
		} else if (requestCode == request_admin && resultCode == CreateReportSelectAdminUserActivity.result_code) {
			// The picker returns the whole selection, including ids already chosen, so the old
			// list is replaced rather than merged.
			mAdminList.clear();
			mAdminList.addAll(data.getIntegerArrayListExtra(CreateReportSelectAdminUserActivity.key_user_list));
			mAdminAdapter.notifyDataSetChanged();
		} else if (requestCode == request_node && resultCode == 12001) {
			// The same intent, carrying nb_report_item, is passed to the list screen, and this
			// step closes so the user lands back on the list.
			setResult(12001, data);
			finish();
		}
	}

	private void onAddColumn() {
		String name = column_name_edit.getText().toString().trim();
		// An empty name adds nothing and leaves both fields as typed, the unit included.
		if (name.length() == 0) {
			return;
		}
		NBColumnItem column = new NBColumnItem();
		// Ids follow the column count: with two columns already held, the next one gets 3. The id
		// is appended to the item's column order, and the column itself is put in the item's map.
		column.setColumn_id(mReportItem.getColumnListSize() + 1);
		column.setColumn_name(name);
		column.setColumn_unit(column_unit_edit.getText().toString().trim());
		mReportItem.addColumnList(column.getColumn_id());
		mReportItem.putColumnMap(column);

		View child = View.inflate(this, R.layout.include_nb_column_item, null);
		((TextView) child.findViewById(R.id.item_name_text)).setText(column.getColumn_name());
		((TextView) child.findViewById(R.id.item_unit_text)).setText(column.getColumn_unit());
		column_layout.addView(child);
		// The fields are cleared only after a column is kept, ready for the next one.
		column_name_edit.setText("");
		column_unit_edit.setText("");
	}

	private void onNext() {
		String title = title_edit.getText().toString().trim();
		if (title.length() == 0) {
			mToast.showToast(R.string.nb_form_title_hint);
		} else if (mReportItem.getReport_time().length() == 0) {
			mToast.showToast(R.string.nb_select_time_title);
		} else if (mAdminList.size() == 0) {
			mToast.showToast(R.string.nb_admin_user_limit);
		} else {
			mReportItem.setTitle(title);
			// The item's admin list is rebuilt from scratch, so pressing next again after coming
			// back from the node step does not add the ids twice.
			mReportItem.clearAdminList();
			for (int user_id : mAdminList) {
				mReportItem.addAdminList(user_id);
			}
			Intent intent = new Intent(this, CreateReportNodeActivity.class);
			intent.putExtra("nb_report_item", mReportItem);
			startActivityForResult(intent, request_node);
		}
	}

	class MyListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.report_time_text:
				Intent intent = new Intent(CreateReportActivity.this, CreateReportSelectTimeActivity.class);
				// The current time, possibly empty, is sent so that the picker can mark it.
				intent.putExtra("report_time", mReportItem.getReport_time());
				startActivityForResult(intent, request_time);
				break;
			case R.id.column_add_text:
				onAddColumn();
				break;
			case R.id.next_text:
				onNext();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the add cell, right after the admin users, opens the picker.
			if (position == mAdminList.size()) {
				Intent intent = new Intent(CreateReportActivity.this, CreateReportSelectAdminUserActivity.class);
				// true switches the picker to multi-select with an ok button.
				intent.putExtra(CreateReportSelectAdminUserActivity.key_is_admin_user, true);
				// A separate list is sent, so ticks made in the picker never touch mAdminList
				// before ok. A cancelled pick leaves mAdminList as it was.
				intent.putIntegerArrayListExtra(CreateReportSelectAdminUserActivity.key_user_list, new ArrayList<Integer>(mAdminList));
				startActivityForResult(intent, request_admin);
			}
		}
	}
}
