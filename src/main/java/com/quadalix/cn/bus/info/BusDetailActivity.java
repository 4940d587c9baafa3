/*
 * Shows one business record: customer, first contacter's name and mobile, business name, leader,
 * sale stage, deal date and presell amount. init binds the views, builds a BusDetailLogic,
 * registers its receiver and sends the load requests. The logic calls back into onShowInfo on each
 * reply and into onShowDialog when the phone row is tapped. BusInfoDataListener routes taps and
 * dialog picks back to the logic.
 */
package com.quadalix.cn.bus.info;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;
import com.quadalix.dialog.LongClickDialog;

import java.text.DecimalFormat;
import java.text.Format;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

public class BusDetailActivity extends MyActivity{
	
	private TextView ctm_name_text,ctt_name_text,ctt_phone_text,bus_name_text,leader_text,sale_text,money_text,date_text;
	private LongClickDialog mLongClickDialog;
	
	private TeamApplication mApp;
	/**
	 * Groups thousands and keeps two decimals, e.g. 1234.5 becomes 1,234.50.
	 */
	private Format mFormat = new DecimalFormat("#,##0.00");
	private DateLogic mDateLogic;
	private BusDetailLogic mLogic;
	private String[] sale_level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_info_data);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in init; skipping it would leave the receiver registered
		// after the activity is gone.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init(){
		ctm_name_text = (TextView) findViewById(R.id.ctm_name_text);
		ctt_name_text = (TextView) findViewById(R.id.ctt_name_text);
		ctt_phone_text = (TextView) findViewById(R.id.ctt_phone_text);
		bus_name_text = (TextView) findViewById(R.id.bus_name_text);
		leader_text = (TextView) findViewById(R.id.leader_text);
		sale_text = (TextView) findViewById(R.id.sale_text);
		money_text = (TextView) findViewById(R.id.money_text);
		date_text = (TextView) findViewById(R.id.date_text);
		
		BusInfoDataListener listener = new BusInfoDataListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.ctm_name_layout).setOnClickListener(listener);
		findViewById(R.id.ctt_name_layout).setOnClickListener(listener);
		findViewById(R.id.ctt_phone_layout).setOnClickListener(listener);
		
		mLongClickDialog = new LongClickDialog(this, listener);
		
		mApp = (TeamApplication) getApplication();
		mDateLogic = new DateLogic(mApp);
		mLogic = new BusDetailLogic(this);
		sale_level = getResources().getStringArray(R.array.sale_chance_level);
		
		// The receiver is registered before the requests go out so that the reply broadcasts have
		// somewhere to land.
		mLogic.onRegisterReceiver();
		mLogic.onHeadLoading();
	}
	
	/**
	 * Redraws every field from the logic's business item and runs once per reply. Contacter fields
	 * stay blank until the item has a contacter, and only the first one is shown.
	 */
	protected void onShowInfo(){
		CustomerItem mCtmItem = mApp.getCustomerData().getCustomerMap(mLogic.getBusItem().getCustomer_id());
		ctm_name_text.setText(mCtmItem.getCustomer_name());
		if(mLogic.getBusItem().getContacterListSize() > 0){
			int ctt_id = mLogic.getBusItem().getContacterListItem(0);
			ContacterItem mCttItem = mApp.getCustomerData().getContacterMap(ctt_id);
			ctt_name_text.setText(mCttItem.getContacter_name());
			ctt_phone_text.setText(mCttItem.getMobile());
		}
		bus_name_text.setText(mLogic.getBusItem().getBusiness_name());
		StaffItem staffItem = mApp.getDepartData().getStaffMap(mLogic.getBusItem().getLeader());
		String name = staffItem.getUserName();
		// A blank or missing staff name falls back to the leader name stored on the business item.
		if(name == null || name.trim().length() == 0){
			name = mLogic.getBusItem().getLeader_name();
		}
		leader_text.setText(name);
		// Clamps the index into the label array: sell step 0 gives -1 and becomes 0, and with four
		// labels a sell step of 9 gives 8 and becomes 3.
		int level = mLogic.getBusItem().getSell_step() - 1;
		if(level > 0){
			if(level >= sale_level.length){
				level = sale_level.length - 1;
			}
		}else{
			level = 0;
		}
		sale_text.setText(sale_level[level]);
		// The 1000l literal forces long arithmetic, so the scaled value cannot overflow an int.
		date_text.setText(mDateLogic.getDate(mLogic.getBusItem().getDeal_date()*1000l, "yyyy-MM-dd"));
		double money = 0;
		try{
			money = Double.valueOf(mLogic.getBusItem().getPresell());
		}catch(NumberFormatException e){
			// an unparsable amount is shown as zero
		}
		money_text.setText(mFormat.format(money));
	}
	
	protected void onShowDialog(long RowId, ListDialogData data){
		mLongClickDialog.onShowDialog(RowId, data);
	}
	
	/**
	 * Acts both as the click listener for the back and info rows and as the item listener of the
	 * long-click dialog.
	 */
	class BusInfoDataListener implements View.OnClickListener,LongClickDialog.OnListItemDialogListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.ctm_name_layout:
				mLogic.onCheckCustomerInfo();
				break;
			case R.id.ctt_name_layout:
				mLogic.onGotCtt();
				break;
			case R.id.ctt_phone_layout:
				mLogic.onClickPhone();
				break;
			default:
				break;
			}
		}

		@Override
		public void onListItemDialog(long RowId, int type, String title) {
			// menu types as added in BusDetailLogic.onClickPhone
			switch (type) {
			case 5:
				mLogic.onGotPhone(title);
				break;
			case 6:
				mLogic.onGotSMS(title);
				break;
			case 7:
				mLogic.onCopyPhone(title);
				break;
			default:
				break;
			}
		}
	}
}
