/*
 * Settings tab: onCreateView inflates the layout and wires the related-accounts, track and
 * sign-out rows to one listener. It also shows the user's nick name and team name, which
 * onRevLoginVerify refreshes after a new sign-in, once the view exists. Signing out turns off
 * automatic sign-in, stops the notification login and the TCP thread, then returns to the login
 * screen.
 */
package com.quadalix.cn.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.relation.RelationActivity;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

/**
 * The settings tab: the signed-in user and team, the related accounts, the track setting and
 * signing out.
 */
public class SetFragment extends Fragment {

	/**
	 * Null until onCreateView runs, which is how onRevLoginVerify tells whether the views exist
	 * yet.
	 */
	private View mView;
	private TeamApplication mApp;

	private TextView set_name_text;
	private TextView set_team_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_set, container, false);
		init();
		return mView;
	}

	private void init() {
		mApp = (TeamApplication) getActivity().getApplication();
		set_name_text = (TextView) mView.findViewById(R.id.set_name_text);
		set_team_text = (TextView) mView.findViewById(R.id.set_team_text);

		SetListener listener = new SetListener();
		mView.findViewById(R.id.relation_layout).setOnClickListener(listener);
		mView.findViewById(R.id.track_layout).setOnClickListener(listener);
		mView.findViewById(R.id.exit_text).setOnClickListener(listener);
		onShowUserInfo();
	}

	private void onShowUserInfo() {
		set_name_text.setText(mApp.getUserInfo().getNick_name());
		set_team_text.setText(mApp.getUserInfo().getTeam_name());
	}

	/** Signed in again: shows the user and team anew (before onCreateView it does nothing). */
	public void onRevLoginVerify() {
		if (mView != null) {
			onShowUserInfo();
		}
	}

	/** Ends the session: no automatic sign-in any more, every screen closes, back to the login. */
	private void onExit() {
		SystemConfig.getIntence(mApp).saveLogin(false);
		// A failure to stop the notification login is ignored, so the exit still goes on to stop
		// the TCP thread and open the login screen.
		try {
			mApp.getConnection().getNotificationService().stopLogin();
		} catch (Exception e) {
		}
		mApp.getTcpManager().onStopTcpThread();
		Intent intent = new Intent(mApp, LoginActivity.class);
		// NEW_TASK is needed because the start goes through the application context, not an
		// activity; CLEAR_TOP drops any screens above an existing login.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mApp.getExitOrAnnul().onAnnulToLogin();
		mApp.startActivity(intent);
	}

	class SetListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.relation_layout:
				startActivity(new Intent(getActivity(), RelationActivity.class));
				break;
			case R.id.track_layout:
				startActivity(new Intent(getActivity(), SetTrackActivity.class));
				break;
			case R.id.exit_text:
				onExit();
				break;
			}
		}
	}
}
