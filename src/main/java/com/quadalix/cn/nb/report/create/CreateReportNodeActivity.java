/*
 * Hosts the two parts of the form's last step as fragments in one container, while
 * CreateReportNodeLogic owns the fragments, the receiver and the creation of the form. The tabs
 * only swap which fragment is shown; both stay added, so switching tabs keeps what each one holds.
 * The receiver is registered at the end of init and unregistered in onDestroy. The activity is
 * handed to getExitOrAnnul on create and taken out again in onDestroy.
 */
package com.quadalix.cn.nb.report.create;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.data.TeamApplication;

/**
 * Last step of creating a report form (extra "nb_report_item"): its nodes and its NB teams on two
 * tabs; "create" sends the form and returns 12001 with the saved item.
 */
public class CreateReportNodeActivity extends FragmentActivity {

	private CreateReportNodeLogic mLogic;
	private ProgressDialog mProgressDialog;

	private TextView node_tab_text, team_tab_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are always built fresh in init(), so the saved ones are not restored.
		super.onCreate(null);
		((TeamApplication) getApplication()).getExitOrAnnul().addActivity(this);
		setContentView(R.layout.activity_nb_create_report_node);
		init();
	}

	@Override
	protected void onDestroy() {
		// Pairs with onRregisterReceiver in init and runs before super.onDestroy.
		mLogic.onUnregisterReceiver();
		((TeamApplication) getApplication()).getExitOrAnnul().removeActivity(this);
		super.onDestroy();
	}

	private void init() {
		node_tab_text = (TextView) findViewById(R.id.node_tab_text);
		team_tab_text = (TextView) findViewById(R.id.team_tab_text);

		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.create_text).setOnClickListener(listener);
		node_tab_text.setOnClickListener(listener);
		team_tab_text.setOnClickListener(listener);

		// The listener is also the dialog's cancel callback, which only closes the dialog.
		mProgressDialog = new ProgressDialog(this, listener);

		mLogic = new CreateReportNodeLogic(this);

		// Both fragments are added at once, so both lists exist when the form is created.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_layout, mLogic.getNodeFragment());
		ft.add(R.id.fragment_layout, mLogic.getTeamFragment());
		// The team fragment starts hidden, to match tab 0 being marked just below.
		ft.hide(mLogic.getTeamFragment());
		ft.commit();
		onSelectTab(0);

		mLogic.onRregisterReceiver();
	}

	/**
	 * Only marks the tab labels; onShowFragment swaps the fragments and then calls this.
	 */
	private void onSelectTab(int tab) {
		node_tab_text.setSelected(tab == 0);
		team_tab_text.setSelected(tab == 1);
	}

	private void onShowFragment(int tab) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (tab == 0) {
			ft.show(mLogic.getNodeFragment());
			ft.hide(mLogic.getTeamFragment());
		} else {
			ft.show(mLogic.getTeamFragment());
			ft.hide(mLogic.getNodeFragment());
		}
		ft.commit();
		onSelectTab(tab);
	}

	protected void onShowProgressDialog() {
		// The tag is empty, and onCancel does not look at the tag it receives.
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	class MyListener implements View.OnClickListener, ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.node_tab_text:
				onShowFragment(0);
				break;
			case R.id.team_tab_text:
				onShowFragment(1);
				break;
			case R.id.create_text:
				// The form is built and sent by the logic, not here.
				mLogic.createForm();
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			mProgressDialog.cancelDialog();
		}
	}
}
