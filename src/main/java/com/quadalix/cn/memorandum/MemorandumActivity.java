/*
 * Drives the memo list screen by wiring a refreshable list, its adapter and a MemorandumLogic
 * instance that holds the memo data, and by reacting to two in-app broadcasts. Row clicks, the
 * create button and the adapter's menu all open CreateMemorandumActivity, with a row id for
 * editing. A returned result code of 2561 reloads the data. A target row id from a push intent or
 * a notice broadcast is kept in pushRowId. The list is scrolled to that memo once it is found, and
 * the id is then cleared.
 */
package com.quadalix.cn.memorandum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

public class MemorandumActivity extends MyActivity{

    private MemorandumAdapter mAdapter;
    private CustomListView mListView;
    private TextView noDataTips;
    private MemorandumLogic mLogic;
    private MyReceiver receiver;
    /**
     * Row id of a memo to scroll to; 0 means there is none.
     */
    private long pushRowId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new MyReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("org.crm.data.JsonClient.Action");
        mFilter.addAction("com.team.memorandum.notice");
        // The three-argument overload exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, mFilter);
        }
        // The id read here is not used until onRefreshComplete, after the data has been reloaded.
        pushRowId = getIntent().getLongExtra("push_rowId", 0);
        setContentView(R.layout.activity_memorandum);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        pushRowId = intent.getLongExtra("push_rowId", 0);
        if (pushRowId != 0){
            selectedNotice();
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Selection 1 is the first memo, because list position 0 is never treated as a memo (see
        // onItemClick).
        if (resultCode == 2561){
            mLogic.initData();
            mListView.setSelection(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void init(){
        mListView = (CustomListView) findViewById(R.id.memorandum_data_list);
        noDataTips =(TextView) findViewById(R.id.memorandum_null_text);
        MemorandumListener listener = new MemorandumListener();
        findViewById(R.id.back_image).setOnClickListener(listener);
        findViewById(R.id.create_memorandum_text).setOnClickListener(listener);
        mListView.setOnItemClickListener(listener);
        mListView.setOnRefreshListner(listener);
        // A fully transparent selector, so pressing a row shows no highlight.
        mListView.setSelector(new ColorDrawable(0));
        mLogic = new MemorandumLogic(this);
        mAdapter = new MemorandumAdapter(this,mLogic,mListView);
        mListView.setAdapter(mAdapter);
        mLogic.initData();
        mListView.onRefreshHeadView(true);
    }

    protected void onRefreshComplete(){
        mListView.onRefreshComplete();
        mLogic.initData();
        if (pushRowId != 0){
            selectedNotice();
        }
    }

    private void selectedNotice(){
        // Data index i is at list position i + 1, so index 2 scrolls to position 3. An id that is
        // not in the data leaves the scroll unchanged.
        int idx = mLogic.getMemorandumData().indexOf(pushRowId);
        if (idx != -1){
            mListView.setSelection(idx + 1);
        }
        // Cleared in every case, so one push scrolls at most once, even after later refreshes.
        pushRowId = 0;
    }

    protected void onCreateOrEditMemorandum(long rowId){
        Intent intent =new Intent(this,CreateMemorandumActivity.class);
        // Values of 0 or below, such as the -1 from the create button, open the screen with no
        // rowId extra, which means a new memo.
        if (rowId > 0){
            intent.putExtra("rowId", rowId);
        }
        // Only the result code is checked in onActivityResult; request code 1 is not.
        startActivityForResult(intent, 1);
    }

    protected void onDeleteMemorandum(long rowId){
        mLogic.onDeleteMemorandum(rowId);
    }

    protected void onNotifyDataSetChanged(){
        mAdapter.notifyDataSetChanged();
    }

    protected void onSetMemorandumNull(){
        noDataTips.setVisibility(View.VISIBLE);
    }

    protected void onSetMemorandum(){
        noDataTips.setVisibility(View.GONE);
    }

    private class MemorandumListener implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListner {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back_image:
                    finish();
                    break;
                case R.id.create_memorandum_text:
                    onCreateOrEditMemorandum(-1);
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is skipped, and position p maps to data index p - 1.
            if (position > 0){
                long rowId = mLogic.getMemorandumData().getMemorandumListItem(position - 1);
                onCreateOrEditMemorandum(rowId);
            }
        }

        @Override
        public void onHeadLoading(boolean isTouch) {
            // A header pull triggers a server load. The footer callbacks below do nothing, and
            // onFootComplete returns false.
            mLogic.loadServerData();
        }

        @Override
        public void onFootLoading() {

        }

        @Override
        public boolean onFootComplete() {
            return false;
        }
    }

    private class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is refreshed first, then the list scrolls to the memo named by the RowID
            // extra.
            if ("com.team.memorandum.notice".equals(intent.getAction())){
                onNotifyDataSetChanged();
                pushRowId = intent.getLongExtra("RowID", 0);
                selectedNotice();
            }else if("org.crm.data.JsonClient.Action".equals(intent.getAction())){
                // An absent type defaults to 0, which matches no case, so the broadcast is
                // ignored.
                int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
                // 171: delete result, 172: reload, 173: memorandum list from server
                switch (type){
                    case 171:
                        mLogic.onDeleteMemorandumRet(intent.getStringExtra("org.crm.data.JsonClient.json"));
                        break;
                    case 172:
                        mLogic.initData();
                        break;
                    case 173:
                        mLogic.onGetMemorandumInfoList(intent.getStringExtra("org.crm.data.JsonClient.json"));
                        break;
                }
            }
        }
    }
}
