/*
 * Collects the fields for a new business and hands them to CreateBusinessLogic, which fills
 * customer, contact and date fields back through the onShow methods. A single MyListener receives
 * clicks, label picks, grid scroll, text edits, dialog cancel and date picks, and routes each to
 * the logic or to a widget. In init, the logic must be built and initialised before LebelPopup and
 * the type label are set up, because both read its label manager. Activity results and destruction
 * are forwarded to the logic, which unregisters its receiver.
 */
package com.quadalix.cn.customer.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.lebelmanager.LebelPopup;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.menu.DatePickerMenu;
import com.quadalix.view.ChildGridView;
import com.quadalix.view.MyScrollView;

import org.talbenor.system.AndroidSystem;

public class CreateBusinessActivity extends MyActivity {

	private EditText name_edit;
	private EditText money_edit;

	private EditText ctm_name_edit;
	private EditText ctt_name_edit;
	private EditText ctt_phone_edit;
	private TextView date_text;
	private TextView type_text;
	
	private LinearLayout ctm_layout;
	private ProgressDialog mProgressDialog;
	private CreateBusinessLogic mLogic;
	
	private LebelPopup lebelPopup;
	private DatePickerMenu mDatePickerMenu;
	private MyScrollView myScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init, because every findViewById there depends on it.
		setContentView(R.layout.activity_business_create);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The logic's receiver is unregistered before super.onDestroy, while the activity is still
		// a valid context.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		name_edit = (EditText) findViewById(R.id.business_name_edit);
		money_edit = (EditText) findViewById(R.id.business_money_edit);
		date_text = (TextView) findViewById(R.id.business_date_text);
		type_text = (TextView) findViewById(R.id.business_type);
		
		ctm_name_edit = (EditText) findViewById(R.id.ctm_name_edit);
		ctt_name_edit = (EditText) findViewById(R.id.ctt_name_edit);
		ctt_phone_edit = (EditText) findViewById(R.id.ctt_phone_edit);
		ctm_layout = (LinearLayout) findViewById(R.id.ctm_layout);
		
		ImageView report_lebel_triangle = (ImageView) findViewById(R.id.business_lebel_triangle);
		LinearLayout report_lebel_layout = (LinearLayout) findViewById(R.id.business_lebel_layout);
		ChildGridView report_lebel_grid = (ChildGridView) findViewById(R.id.business_lebel_grid);
		ImageView report_lebel_arrowImg = (ImageView) findViewById(R.id.business_lebel_arrowImg);

		myScroll = (MyScrollView) findViewById(R.id.myScroll);
		
		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.submit_text).setOnClickListener(listener);
		date_text.setOnClickListener(listener);
		findViewById(R.id.business_type_layout).setOnClickListener(listener);
		ctm_layout.setOnClickListener(listener);
		report_lebel_grid.setOnChildScrollListener(listener);
		
		name_edit.addTextChangedListener(listener);
		money_edit.addTextChangedListener(listener);
		
		mProgressDialog = new ProgressDialog(this, listener);
		
		// The logic is created here, after the listeners are attached, and initData runs before
		// lebelPopup and type_text read getLebelManager(). Moving this later would leave them
		// reading from a null manager.
		mLogic = new CreateBusinessLogic(this);
		mLogic.initData();
		
		lebelPopup = new LebelPopup(this, listener, report_lebel_triangle, report_lebel_layout,
				report_lebel_grid, report_lebel_arrowImg, mLogic.getLebelManager());
		
		mDatePickerMenu = new DatePickerMenu(this, listener);
		
		// The type label starts on the entry at index 0, in step with the position that
		// onSetSell_step receives later.
		type_text.setText(mLogic.getLebelManager().getLebelStr(0));
	}
	
	/**
	 * When isCtm is true, the customer name field is locked: the arrow icon is removed and the
	 * field is made unfocusable, so it cannot be typed in. When false, the arrow is shown again
	 * and typing is allowed.
	 */
	protected void onShowCtm(boolean isCtm){
		if(isCtm){
			ctm_name_edit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			ctm_name_edit.setFocusable(false);
			ctm_name_edit.setFocusableInTouchMode(false);
		}else{
			ctm_name_edit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
			ctm_name_edit.setFocusable(true);
			ctm_name_edit.setFocusableInTouchMode(true);
		}
	}
	
	protected void onShowCtm(String name){
		ctm_name_edit.setText(name);
	}

	protected void onShowCttName(String name){
		ctt_name_edit.setText(name);
	}
	
	protected void onShowCttPhone(String phone){
		ctt_phone_edit.setText(phone);
	}
	
	protected void onShowDate(String date){
		date_text.setText(date);
	}

	protected void onShowProgressDialog() {
		// Shown with an empty title and the processing prompt. isShowing lets the logic check
		// whether the dialog is open.
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	protected boolean isShowing() {
		return mProgressDialog.isShowing();
	}

	private class MyListener implements View.OnClickListener, LebelPopup.LebelSelecteListener, ChildGridView.OnChildScrollListener, TextWatcher, ProgressDialog.CancelListener, DatePickerMenu.OnDateTimeListener{

		@Override
		public void onClick(View v) {
			// The keyboard is hidden on every click, before the view id is checked.
			AndroidSystem.getInstance().onHideInputKeyboard(CreateBusinessActivity.this, name_edit);
			switch (v.getId()) {
			case R.id.back_image:
				CreateBusinessActivity.this.finish();
				break;
			case R.id.submit_text:
				// Only the customer, contact name and phone are passed here, trimmed. The name and
				// money reach the logic through the text watcher as they are typed.
				mLogic.onCreate(ctm_name_edit.getText().toString().trim(),ctt_name_edit.getText().toString().trim(),
						ctt_phone_edit.getText().toString().trim());
				break;
			case R.id.business_type_layout:
				lebelPopup.onShow(false);
				break;
			case R.id.business_date_text:
				mDatePickerMenu.onShowMenu("time");
				break;
			case R.id.ctm_layout:
				mLogic.onGotCustomer();
				break;
			default:
				break;
			}
		}

		@Override
		public void onLebelSelected(int position, String lebel, boolean isLast) {
			type_text.setText(lebel);
			mLogic.onSetSell_step(position);
		}

		@Override
		public void onScroll(boolean isScroll) {
			// Sets isTouchEvent to true only while the grid scrolls and holds more than 9 labels.
			// For example, 12 labels while scrolling gives true, and 5 labels gives false.
			myScroll.isTouchEvent = isScroll && mLogic.getLebelManager().getLebelSize()>9;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			String str = s.toString();
			if(name_edit.hasFocus()){
				mLogic.onInputName(str,name_edit);
			}else if(money_edit.hasFocus()){
				mLogic.onInputMoney(str,money_edit);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void onCancel(String tag) {
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onDate(String tag, int Year, int Month, int Day) {
			// The date parts are passed on to the logic as the menu delivered them, and then the
			// menu is closed.
			mLogic.onDate(Year, Month, Day);
			mDatePickerMenu.dismissMenu();
		}

	}

}
