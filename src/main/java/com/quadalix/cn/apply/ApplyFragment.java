package com.quadalix.cn.apply;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.info.InfoApplyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

import org.talbenor.data.TeamApplication;

/**
 * Shows the apply list. Row data lives in the shared application store, not in this fragment.
 */
public class ApplyFragment extends Fragment {

    private View view;
    private TeamApplication ta;
    private CustomListView listView;
    private ApplyAdapter adapter;
    private TextView apply_no_ret;

    private int clickPostion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ta = (TeamApplication) getActivity().getApplication();
        view = inflater.inflate(R.layout.apply_fragment, null);
        init();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request_code must match the one used in onItemClick. On result_code the opened row is
        // removed at clickPostion, which assumes the list has not shifted since it was opened.
        if (requestCode == InfoApplyActivity.request_code) {
            if (resultCode == InfoApplyActivity.result_code) {
                ta.getApplyData().removeDataListItem(1, adapter.getModelType(), clickPostion);
                adapter.notifyDataSetChanged();
                showNoRet();
                ((ApplyFragmentActivity) getActivity()).updateUIData();
            }
        }
    }

    private void init() {
        listView = (CustomListView) view.findViewById(R.id.listView);
        apply_no_ret = (TextView) view.findViewById(R.id.apply_no_ret);

        listView.setSelector(new ColorDrawable(0));
        MyListener listener = new MyListener();
        listView.setOnRefreshListner(listener);
        listView.setOnItemClickListener(listener);

        adapter = new ApplyAdapter(this);
        listView.setAdapter(adapter);

        showNoRet();
        // Runs after the adapter exists. Because the adapter starts at -1, any other saved type
        // refreshes the list here.
        onSift(((ApplyFragmentActivity) getActivity()).getSiftModelType());

    }

    protected void showNoRet() {
        if (adapter.getCount() > 0) {
            apply_no_ret.setVisibility(View.GONE);
        } else {
            apply_no_ret.setVisibility(View.VISIBLE);
        }
    }

    protected void onNotifyDataChange() {
        // view is null before onCreateView, so calls that arrive earlier are ignored.
        if (view != null) {
            listView.onRefreshComplete();
            adapter.notifyDataSetChanged();
            showNoRet();
        }
    }

    protected void onSift(int modelType) {
        if (view != null) {
            adapter.onSift(modelType);
        }
    }

    class MyListener implements AdapterView.OnItemClickListener, OnRefreshListner {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position 0 is the list header
            if (position > 0) {
                // List positions are one ahead of data positions because of the header. The index
                // is kept for onActivityResult.
                clickPostion = position - 1;
                long rowId = ta.getApplyData().getDataListItem(1, adapter.getModelType(), clickPostion);
                ApplyItem applyItem = ta.getApplyData().getItemMap(rowId);
                Intent intent = new Intent(getActivity(), InfoApplyActivity.class);
                intent.putExtra("row_id", rowId);
                intent.putExtra("template_type", applyItem.getModelType());
                startActivityForResult(intent, InfoApplyActivity.request_code);
            }
        }

        @Override
        public void onHeadLoading(boolean isLoading) {
            int userId = ta.getUserInfo().getUserId();
            int teamId = ta.getUserInfo().getTeamId();
            // The request is only queued over TCP. The pull-to-refresh is finished later by
            // onNotifyDataChange().
            int update_time = ta.getSQLiteHelper().queryFristTime(ta, teamId, userId, 3);
            byte[] data = new ApplyJsonManager(getActivity()).sendJsonGetApplyList(0,1, update_time, 20);
            ta.getTcpManager().onAddSendData(true, data);
        }

        @Override
        public void onFootLoading() {
        }

        /**
         * Footer loading is a no-op, and it always reports not complete.
         */
        @Override
        public boolean onFootComplete() {
            return false;
        }
    }
}
