/*
 * Shows the recent-news list: inflating the view builds the list, one shared listener, the
 * long-press dialog, a RecentNewsLogic and an adapter fed by that logic. Clicks, long presses,
 * pull-down refresh and dialog choices all reach that one listener, which turns list positions
 * into message indexes and hands them to the logic or opens a tips screen. The host activity
 * pushes received data through the onRev methods, which do nothing until the view has been
 * inflated.
 */
package com.quadalix.cn.news.recent;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.nbplustips.NbPlusTipsActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;
import com.quadalix.dialog.LongClickDialog;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

public class RecentNewsFragment extends Fragment{

    private View mView;

    private CustomListView recent_news_list;

    private RecentNewsLogic mLogic;
    private RecentNewsAdapter mAdapter;

    private LongClickDialog mLongClickDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recent_news,
                container, false);
        init();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mLogic is created in onCreateView, which the fragment lifecycle runs before onResume, so
        // it is set here.
        mLogic.onResume();
    }

    private void init(){

        RecentNewsListener listener = new RecentNewsListener();

        recent_news_list = (CustomListView) mView.findViewById(R.id.recent_news_list);
        // A ColorDrawable of 0 is transparent, so pressed rows show no highlight.
        recent_news_list.setSelector(new ColorDrawable(0));

        recent_news_list.setOnItemClickListener(listener);
        recent_news_list.setOnItemLongClickListener(listener);
        recent_news_list.setOnRefreshListner(listener);

        // Options chosen in this dialog come back to the same listener's onListItemDialog.
        mLongClickDialog = new LongClickDialog(getActivity(), listener);

        mLogic = new RecentNewsLogic(this);
        // The cast requires the host activity to be a MainFragmentActivity, or it throws
        // ClassCastException.
        mAdapter = new RecentNewsAdapter((MainFragmentActivity)getActivity(),mLogic);
        recent_news_list.setAdapter(mAdapter);
    }

    /**
     * mView is null until onCreateView runs, so calls that arrive before the view exists are
     * ignored. The onRev methods below use the same guard.
     */
    public void onNotifyDataSetChanged() {
        if(mView != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void onShowDialog(long RowId, ListDialogData data) {
        mLongClickDialog.onShowDialog(RowId, data);
    }

    public void onRevOfflineMessageList(String json) {
        if(mView != null){
            mLogic.onRevTeamEmployeeList(json);
            // Closes the pull-down refresh indicator started through onHeadLoading.
            recent_news_list.onRefreshComplete();
        }
    }

    public void onRevOfflineMessage(String json) {
        if(mView != null){
            mLogic.onRevOfflineMessage();
        }
    }

    public void onRevGroupChatInfo(String json) {
        if(mView != null){
            mLogic.onRevOfflineMessage();
        }
    }

    public void onRevGetHandleGroupChatLogList(String json) {
        if(mView != null){
            mLogic.onRevGetHandleGroupChatLogList();
        }
    }

    public void onRevGetUserJoinTeamRequestList() {
        if(mView != null){
            mLogic.onRevGetUserJoinTeamRequestList();
        }
    }

    class RecentNewsListener implements AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener, LongClickDialog.OnListItemDialogListener, OnRefreshListner{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position 0 is the list header; the tips rows come before the messages
            int index = position - 1
                    - mLogic.getNewlySize();
            if (index >= 0) {
                mLogic.onItemClick(index);
            } else {
                // Work tips always take position 1, NbPlus tips take position 2 when there are
                // any, and join tips take the next free position.
                if(position == 1){
                    startActivity(new Intent(getActivity(), ActivityWorkTips.class));
                }
                else{
                    int nbPlusSize = ((MainFragmentActivity)getActivity()).getNbNewlySize();
                    int joinNewlySize = ((MainFragmentActivity)getActivity()).getJoinNewlySize();
                    if (nbPlusSize > 0) {
                        if (position == 2) {
                            startActivity(new Intent(getActivity(), NbPlusTipsActivity.class));
                        } else if (joinNewlySize > 0 && position == 3) {
                            startActivity(new Intent(getActivity(), JoinTipsActivity.class));
                        }
                    } else if (joinNewlySize > 0 && position == 2) {
                        startActivity(new Intent(getActivity(), JoinTipsActivity.class));
                    }

                }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            int index = position - 1
                    - mLogic.getNewlySize();
            // Long presses on the header or tips rows do nothing, but returning true still
            // consumes the event, so no item click follows.
            if (index >= 0) {
                mLogic.onItemLongClick(index);
            }
            return true;
        }

        @Override
        public void onListItemDialog(long RowId, int type, String title) {
            // Only the row id and option type go to the logic, and the title is dropped.
            mLogic.onListItemDialog(RowId, type);
        }

        @Override
        public void onHeadLoading(boolean pullDown) {
            // The pullDown flag is ignored, so every head refresh triggers the same reload.
            mLogic.onHeadLoading();
        }

        @Override
        public void onFootLoading() {

        }

        @Override
        public boolean onFootComplete() {
            return false;
        }
    }
}
