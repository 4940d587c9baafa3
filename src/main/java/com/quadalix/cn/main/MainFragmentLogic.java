package com.quadalix.cn.main;

import com.quadalix.cn.nbplustips.NbPulsTipsDataManager;
import com.quadalix.cn.teammanager.TeamUserManager;

import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;

/**
 * Counts the tips of the messages tab: NB-plus tips (kinds 1 to 5), requests to join the team,
 * and the unread work items (customers, repayments, cooperation, public notices).
 */
public class MainFragmentLogic {

	private MainFragmentActivity mActivity;
	private TeamApplication mApp;

	private int nbNewlySize = 0;
	private int joinNewlySize = 0;
	private int workNewlySize = 0;

	public MainFragmentLogic(MainFragmentActivity activity) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
	}

	/** Recounts the tips and refreshes the badges. */
	public void setNewlyMsgSize() {
		NbPulsTipsDataManager tips = mApp.getNbPulsTipsDataManager();
		int nb = 0;
		for (int kind = 1; kind <= 5; kind++) {
			nb += tips.getListSize(kind);
		}
		nbNewlySize = nb;
		joinNewlySize = TeamUserManager.getIntence().getJoinListSize();
		UserInfo info = mApp.getUserInfo();
		workNewlySize = info.getUnread_ctm_count() + info.getUnread_repay_count() + info.getUnread_cooperation_count()
				+ info.getUnread_pubnotice_count();
		mActivity.onUpdate();
	}

	public int getNbNewlySize() {
		return nbNewlySize;
	}

	public int getJoinNewlySize() {
		return joinNewlySize;
	}

	public int getWorkNewlySize() {
		return workNewlySize;
	}
}
