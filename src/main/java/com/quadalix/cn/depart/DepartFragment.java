/*
 * Hosts the directory list. Once the view is inflated it creates DepartLogic, the adapter and a
 * listener, then passes network replies and refresh events on to DepartLogic. Every entry point
 * checks mView first, so calls that arrive before onCreateView are ignored. isHeadLoading is set
 * when a pull-down refresh starts and cleared when the misc-info reply arrives.
 */
package com.quadalix.cn.depart;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

/**
 * 
 * 通讯录列表
 *
 */
public class DepartFragment extends Fragment {

	private View mView = null;
	/**
	 * True from the start of a pull-down refresh until onRevGetMiscInfo; DepartAdapter reads it to
	 * suppress the search animation in the meantime.
	 */
	protected boolean isHeadLoading = false;
	// 通讯录列表
	private CustomListView depart_data_list = null;
	// 通讯录数据适配器
	private DepartAdapter mAdapter = null;
	// 通讯录事件监听类
	private DepartListener listener = null;
	// 通讯录逻辑类
	private DepartLogic mLogic = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_depart, container, false);
		init();
		return mView;
	}


	@Override
	public void onResume() {
		// Rebinds the visible rows on every resume; TreeData itself is not rebuilt here.
		onNotifyDataSetChanged();
		super.onResume();
	}


	private void init() {
		mLogic = new DepartLogic(this);
		listener = new DepartListener();

		depart_data_list = (CustomListView) mView.findViewById(R.id.depart_data_list);
		depart_data_list.setOnItemClickListener(listener);
		depart_data_list.setOnRefreshListner(listener);

		// The adapter must exist before initData runs, because initData calls back into
		// onNotifyDataSetChanged and onChangedGroupView, and both use mAdapter.
		mAdapter = new DepartAdapter(this, mLogic);
		depart_data_list.setAdapter(mAdapter);
		depart_data_list.setSelector(new ColorDrawable(0));

		mLogic.initData(true);
	}

	/**
	 * View更新数据
	 */
	protected void onNotifyDataSetChanged(){
		if (mView != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 列表跳跃第一条
	 */
	protected void onSetFirstSelection() {
		depart_data_list.setSelection(0);
	}


	/**
	 * 通知组织机构布局，跟随Item一起动
	 */
	protected void onChangedGroupView(){
		if (mView != null) {
			mAdapter.onChangedGroupView();
		}
	}

	/**
	 * 接收团队结构返回
	 * @param json 接收Json
	 */
	public void onRevTeamOrganization(String json){
		if (mView != null) {
			mLogic.onRevTeamOrganization(json);
		}
	}

	/**
	 * 接收团队成员列表返回
	 */
	public void onRevTeamEmployeeList(){
		if (mView != null) {
			mLogic.onRevTeamEmployeeList();
		}
	}

	/**
	 * 登录验证返回
	 */
	public void onRevLoginVerify(){
		if (mView != null) {
			mLogic.initData(false);
		}
	}

	/**
	 * 接收额外信息返回
	 */
	public void onRevGetMiscInfo(){
		if (mView != null) {
			depart_data_list.onRefreshComplete();
			isHeadLoading = false;
		}
	}
	/**
	 * 更新团队数据
	 */
	public void onUpdataTeam() {
		if (mView != null) {
			mLogic.onUpdataTeam();
		}
	}

	public void onRevGetTeamManagerList(){
		if (mView != null) {
			mAdapter.notifyDataSetChanged();
		}
	}


	class DepartListener implements AdapterView.OnItemClickListener, OnRefreshListner{

		@Override
		public void onHeadLoading(boolean isPull) {
			isHeadLoading = true;
			mLogic.onHeadLoading();
		}

		@Override
		public void onFootLoading() {
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The click position is shifted by 2 to get a tree index, one of those for the
			// adapter's header row; negative results are dropped in DepartLogic.onItemClick.
			mLogic.onItemClick(arg2 - 2);
		}

		@Override
		public boolean onFootComplete() {
			return false;
		}
	
	}
}
