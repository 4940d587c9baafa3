/*
 * Supplies the four pages of the main screen's pager and routes incoming data to them. The
 * receiver built in onRegisterReceiver is handed this adapter. The onRev… methods pass each
 * payload to the recent-news, department or work page, and the message-related ones first have
 * MainFragmentLogic update its newly-message size. The adapter also filters the application's
 * department staff by a search string into mSearchList. The activity reads that list through
 * getSearchList, and onItemClick uses its indexes. onRegisterReceiver must run before
 * onUnRegisterReceiver, because the latter unregisters the receiver the former creates.
 */
package com.quadalix.cn.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quadalix.cn.depart.DepartFragment;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.news.StaffNewsActivity;
import com.quadalix.cn.news.recent.RecentNewsFragment;
import com.quadalix.cn.set.SetFragment;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

class MainPagerAdapter extends FragmentPagerAdapter{
	
	private MainFragmentActivity mActivity;
	/**
	 * Stays null until onRegisterReceiver runs, so onUnRegisterReceiver relies on that call having
	 * happened first.
	 */
	private MainFragmentReceiver mReceiver;
	private MainFragmentLogic mLogic;
	
	/*fragment*/
	private RecentNewsFragment mRecentNewsFragment;
	private DepartFragment mDepartFragment;
	private WorkFragment mWorkFragment;
	private SetFragment mSetFragment;

	private TeamApplication mApplication;
	/**
	 * User ids of staff who matched the last non-empty search, in department order; every call to
	 * onSearchList clears it first.
	 */
	private ArrayList<Integer> mSearchList;
	
	public MainPagerAdapter(FragmentManager fm, MainFragmentActivity activity, MainFragmentLogic logic) {
		super(fm);
		mActivity = activity;
		mLogic = logic;
		
		mApplication = (TeamApplication) mActivity.getApplication();
		// The four fragments are created once here, and getItem returns these same instances
		// rather than new ones; instantiateItem swaps in any instance the fragment manager restored.
		mRecentNewsFragment = new RecentNewsFragment();
		mDepartFragment = new DepartFragment();
		mWorkFragment = new WorkFragment();
		mSetFragment = new SetFragment();
		
		mSearchList = new ArrayList<Integer>();
	}

	@Override  
	public Fragment getItem(int position) {// 该方法用来配置视图需要加载的Fragment  
         
		// Positions 0 to 2 pick recent news, department and work; any other position, including 3,
		// falls through to the settings fragment this starts with.
		Fragment mFragment = mSetFragment;
        switch (position) {  
        case 0:  
        	mFragment = mRecentNewsFragment;  
            break;  
        case 1:  
        	mFragment = mDepartFragment;  
            break;
        case 2:  
        	mFragment = mWorkFragment;  
            break;
        }  
          
        return mFragment;  
    }

	@Override  
	public int getCount() {  
		return 4;// 该方法返回有几个页面  
	}  
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// FragmentPagerAdapter reuses a fragment the fragment manager already holds for this
		// position, for example after the activity is recreated, and calls getItem only when none
		// exists. Repointing the fields here keeps the forwarding methods below talking to the
		// attached instance.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		switch (position) {
		case 0:
			mRecentNewsFragment = (RecentNewsFragment) fragment;
			break;
		case 1:
			mDepartFragment = (DepartFragment) fragment;
			break;
		case 2:
			mWorkFragment = (WorkFragment) fragment;
			break;
		default:
			mSetFragment = (SetFragment) fragment;
			break;
		}
		return fragment;
	}
	
	protected void onRegisterReceiver(){
		mReceiver = new MainFragmentReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		filter.addAction("org.crm.data.Create_Updata");
		filter.addAction("org.crm.data.Experience.Action");
		filter.addAction("org.crm.data.version.paser.Action");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}
	
	protected void onUnRegisterReceiver(){
		mActivity.unregisterReceiver(mReceiver);
	}
	
	protected void onRevLoginVerify(){
		// Order matters: the team name is shown first, then the message tips are refreshed, then
		// the department and settings pages are notified, and the activity updates last.
		mActivity.onShowTeamName(mApplication.getUserInfo().getTeam_name());
		onRevNewMsgTips();
		mDepartFragment.onRevLoginVerify();
		mSetFragment.onRevLoginVerify();
		mActivity.onUpdate();
	}
	
	protected void onRevTeamOrganization(String json){
		mDepartFragment.onRevTeamOrganization(json);
	}
	
	protected void onUpdataTeam() {
		mDepartFragment.onUpdataTeam();
	}

	/**
	 * 体验帐号：注销并返回登录页
	 */
	protected void onExperience(){
		Intent intent = new Intent(mApplication, LoginActivity.class);
		// NEW_TASK is required because the activity is started from the application context, not
		// an activity; CLEAR_TOP removes activities stacked above an existing login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Login_Json_Type", -100);
		// The account is annulled before the login screen is launched.
		mApplication.getExitOrAnnul().onAnnulToLogin();
		mApplication.startActivity(intent);
	}

	protected void onRevTeamEmployeeList(){
		mDepartFragment.onRevTeamEmployeeList();
	}

	protected void onRevGetMiscInfo() {
		mActivity.onUpdate();
		mDepartFragment.onRevGetMiscInfo();
	}

	protected void onRevOfflineMessageList(String json){
		// The count is updated before the news page receives the payload, so the page redraws with
		// the new size.
		setNewlyMsgSize();
		mRecentNewsFragment.onRevOfflineMessageList(json);
	}
	
	protected void onRevOfflineMessage(String json){
		setNewlyMsgSize();
		mRecentNewsFragment.onRevOfflineMessage(json);
	}
	
	protected void onRevNewMsgTips(){
		setNewlyMsgSize();
		// Reuses the offline-message path with an empty string instead of a message, after the
		// count is updated.
		mRecentNewsFragment.onRevOfflineMessage("");
	}
	
	public void onNotifyRecentNews(){
		mRecentNewsFragment.onNotifyDataSetChanged();
	}
	
	private void setNewlyMsgSize(){
		mLogic.setNewlyMsgSize();
	}
	
	public void onRevGroupChatInfo(String json){
		mRecentNewsFragment.onRevGroupChatInfo(json);
	}
	
	public void onRevGetHandleGroupChatLogList(String json){
		mRecentNewsFragment.onRevGetHandleGroupChatLogList(json);
	}
	
	
	/***************************************** 员工查询 *****************************************/
	protected void onSearchList(String search){
		// TextUtils.isEmpty treats null like "", so both only clear the list and refresh the
		// search view.
		if(!TextUtils.isEmpty(search)){
			mSearchList.clear();
			// Walks the staff in department order, turning each index into a user id and then into
			// its StaffItem.
			for(int i = 0; i < mApplication.getDepartData().getDepartStaffSize(); i++){
				StaffItem item = null;

				int UserId = mApplication.getDepartData().getDepartStaffItem(i);
				item = mApplication.getDepartData().getStaffMap(UserId);
				// Case-sensitive substring match on the name, the decimal user id and the two
				// Sprll fields; for example, search "12" matches user ids 12 and 3120.
				if(item.getUserName().indexOf(search) != -1 ||
						(new StringBuilder().append(item.getUserId()).toString()).indexOf(search) != -1
						|| item.getSprll1().indexOf(search) != -1
						|| item.getSprll2().indexOf(search) != -1){
					mSearchList.add(item.getUserId());
				}
			}
			// The view passed here is hidden as soon as one staff member matches and shown when
			// none do.
			mActivity.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
			mActivity.onNotifySearchDataSetChanged();
		}else{
			mSearchList.clear();
			mActivity.onNotifySearchDataSetChanged();
		}
	}
	
	/**
	 * Returns the live list, not a copy, so the activity's search adapter sees each new result in
	 * place.
	 */
	protected ArrayList<Integer> getSearchList(){
		return mSearchList;
	}
	
	protected void onItemClick(int position){
		Intent intent = new Intent(mActivity, StaffNewsActivity.class);
		// position indexes mSearchList, so it must come from a view built from the current search
		// results.
		intent.putExtra("StaffId", mSearchList.get(position));
		mActivity.startActivity(intent);
	}

	protected void onRevGetTeamManagerList() {
		mDepartFragment.onRevGetTeamManagerList();
	}

	protected void onRevGetUserJoinTeamRequestList() {
		mLogic.setNewlyMsgSize();
		mRecentNewsFragment.onRevGetUserJoinTeamRequestList();
	}

	protected void onRevGetDashboardStatisticalData(String json) {
		// WorkFragment drops this until its view has been created.
		mWorkFragment.onRevGetDashboardStatisticalData(json);
	}
}
