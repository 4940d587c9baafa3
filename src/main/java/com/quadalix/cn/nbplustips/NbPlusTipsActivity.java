/*
 * Lists the pending tips held by the application's tips data manager and opens the screen that
 * matches each tip's type. The tapped tip goes as a parcelable extra under key_tips_data, and the
 * screen is started for a result. If the child returns result_code, the entry at the remembered
 * position is removed and the list is redrawn. The list is also redrawn on restart, and the
 * empty-text view is shown or hidden to match the count. NbPlusTipsLogic's receiver is registered
 * at the end of init and released in onDestroy.
 */
package com.quadalix.cn.nbplustips;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;

public class NbPlusTipsActivity extends MyActivity {

    /**
     * Every screen started from here reads the tip through this constant, so the key stays
     * consistent as long as no screen uses the literal directly.
     */
    public static final String key_tips_data = "key_team_id";

    /**
     * Removal in onActivityResult happens only when this request code comes back together with
     * result_code. Any other result leaves the list as it is.
     */
    public static final int request_code = 0xAA1;
    public static final int result_code = 0xAAA2;

    private TextView no_ret_text;

    private NbPlusTipsLogic logic;
    private TeamApplication ta;
    private NbPlusTipsAdapter adapter;

    /**
     * The row last tapped. onActivityResult removes by this index, so the list must keep its order
     * while the child screen is open.
     */
    private int clickPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nbplus_tips);
        init();
    }

    @Override
    protected void onRestart() {
        // Runs when the screen comes back after being stopped. The approval and invite screens
        // remove their tip from the manager directly and finish without setting result_code, so
        // this refresh is what drops their rows.
        this.onUpdateUi();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        logic.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == request_code && resultCode == result_code) {
            ta.getNbPulsTipsDataManager().removeData(clickPosition);
            onUpdateUi();
        }
    }

    private void init() {
        no_ret_text = (TextView) findViewById(R.id.no_ret_text);

        ListView tips_listview = (ListView) findViewById(R.id.tips_listview);
        // A transparent selector hides the default pressed highlight on rows.
        tips_listview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        MyListener listener = new MyListener();
        findViewById(R.id.back_image).setOnClickListener(listener);
        tips_listview.setOnItemClickListener(listener);

        ta = (TeamApplication) getApplication();
        logic = new NbPlusTipsLogic(this);

        adapter = new NbPlusTipsAdapter(this);
        tips_listview.setAdapter(adapter);

        if (adapter.getCount() > 0) {
            no_ret_text.setVisibility(View.GONE);
        } else {
            no_ret_text.setVisibility(View.VISIBLE);
        }

        // Registered last, after the logic and the adapter exist.
        logic.registerReceiver();
    }

    protected void onUpdateUi() {
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 0) {
            no_ret_text.setVisibility(View.GONE);
        } else {
            no_ret_text.setVisibility(View.VISIBLE);
        }
    }

    class MyListener implements View.OnClickListener, AdapterView.OnItemClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_image:
                    finish();
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickPosition = position;
            Class<?> cls = null;
            NbPulsTipsData mTipsData = adapter.getItem(position);
            // Types 1 to 5 each open one screen. Any other type leaves cls null, so the tap does
            // nothing beyond updating clickPosition.
            switch (mTipsData.getType()) {
                case 1:
                    cls = NbPlusFormApprovalActivity.class;
                    break;
                case 2:
                    cls = NbPlusReportInviteActivity.class;
                    break;
                case 3:
                    cls = NbPlusAdminUserSetActivity.class;
                    break;
                case 4:
                    cls = NbPlusApprovalCtmCheckActivity.class;
                    break;
                case 5:
                    cls = NbPlusApprovalInviteActivity.class;
                    break;
            }
            if (cls != null) {
                Intent intent = new Intent(NbPlusTipsActivity.this, cls);
                intent.putExtra(key_tips_data, mTipsData);
                // Started for a result, so that a child returning result_code gets its tip removed
                // in onActivityResult.
                startActivityForResult(intent, request_code);
            }
        }
    }
}
