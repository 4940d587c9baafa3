/*
 * Backs the create-contact screen with one ContacterItem that the activity's input callbacks fill
 * in field by field, each handler capping its field length and putting the last accepted value
 * back on overflow. onSave validates and sends a create request through the application's TCP
 * manager. The reply arrives as a broadcast that CreateContactsReceiver routes to
 * onRevCreateCustomerContacter, so onRegisterReceiver must run before saving. On success the
 * contact is written to SQLite and the in-memory customer data, and the activity finishes with a
 * result.
 */
package com.quadalix.cn.customer.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.CustomerSelectActivity;
import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.crm.R;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.TextLogic;
import org.talbenor.logic.TransToSpellLogic;

public class CreateContactsLogic {
	
	/**
	 * Character limits per field; name, job, tele, mobile and email are measured after trim(),
	 * address, hobby and note on the raw text, so trailing spaces count there.
	 */
	private final int MaxLen_name = 20,MaxLen_mobile = 20,MaxLen_tele = 20,
			MaxLen_job = 20,MaxLen_email = 50,MaxLen_addr = 50,
			MaxLen_hobby = 50,MaxLen_note = 2000;
	
	private DateLogic mDateLogic;
	
	private CreateContactsReceiver mReceiver;
	
	private CustomerJsonManager mJsonManager;
	private CreateContactsActivity mCreateContacts;
	private TeamApplication mApplication;
	private TeamToast mToast;
	
	/**
	 * The single draft that every input handler edits and onSave sends; on success this same
	 * object is stored in the caches.
	 */
	private ContacterItem mContacterItem;
	
	private final int Customer_id;
	
	public CreateContactsLogic(CreateContactsActivity mCreateContacts){
		this.mCreateContacts = mCreateContacts;
		this.mApplication = (TeamApplication)mCreateContacts.getApplication();
		this.mToast = TeamToast.getToast(mCreateContacts);
		this.mContacterItem = new ContacterItem();
		mJsonManager = new CustomerJsonManager(mApplication);
		// Falls back to 0 when the extra is absent; 0 means no customer was preset, and onSave
		// refuses to send until one is chosen.
		Customer_id = mCreateContacts.getIntent().getIntExtra("customer_id", 0);
		this.mContacterItem.setCustomer_id(Customer_id);
		// The belong-customer row is shown only when no customer came with the intent.
		mCreateContacts.onShowVisibility(Customer_id == 0 ? View.VISIBLE : View.GONE);
		mDateLogic = new DateLogic(mApplication);
	}
	

	protected void onRegisterReceiver() {
		mReceiver = new CreateContactsReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// The flag overload exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from other
		// apps out of this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mCreateContacts.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mCreateContacts.registerReceiver(mReceiver, filter);
		}
	}
	
	/**
	 * Must follow onRegisterReceiver exactly once; it unregisters the receiver created there.
	 */
	protected void onUnRegisterReceiver() {
		mCreateContacts.unregisterReceiver(mReceiver);
	}

	protected void onInputName(String name, EditText name_edit) {
		// Example: with 20 characters accepted, typing a 21st puts the 20-character value back and
		// shows the limit toast, so the item never holds more than MaxLen_name characters.
		if (name.trim().length() > MaxLen_name) {
			name_edit.setText(mContacterItem.getContacter_name());
			name_edit.setSelection(name_edit.getText().length());
			mToast.showToast(R.string.input_limit_tips);
		} else {
			mContacterItem.setContacter_name(name.trim());
		}
	}

	protected void onInputJob(String job, EditText postion_edit) {
		if (job.trim().length() > MaxLen_job) {
			postion_edit.setText(mContacterItem.getJob());
			postion_edit.setSelection(postion_edit.getText().length());
			mToast.showToast(R.string.input_limit_tips);
		} else {
			mContacterItem.setJob(job.trim());
		}
	}

	protected void onInputTele(String tele, EditText phone_edit) {
		if (tele.trim().length() > MaxLen_tele) {
			phone_edit.setText(mContacterItem.getTele());
			phone_edit.setSelection(phone_edit.getText().length());
			mToast.showToast(R.string.input_limit_tips);
		} else {
			mContacterItem.setTele(tele.trim());
		}
	}

	protected void onInputMobile(String mobile, EditText phone_edit) {
		if (mobile.trim().length() > MaxLen_mobile) {
			phone_edit.setText(mContacterItem.getMobile());
			phone_edit.setSelection(phone_edit.getText().length());
			mToast.showToast(R.string.input_limit_tips);
		} else {
			mContacterItem.setMobile(mobile.trim());
		}
	}

	protected void onInputEmail(String email, EditText email_edit) {
		if (email.trim().length() > MaxLen_email) {
			email_edit.setText(mContacterItem.getEmail());
			email_edit.setSelection(email_edit.getText().length());
			mToast.showToast(R.string.input_limit_tips);
		} else {
			mContacterItem.setEmail(email.trim());
		}
	}

	protected void onInputAddress(String address, EditText address_edit) {
		// Unlike the fields above, the length is taken before trim(), so a 48-character address
		// plus three spaces (51) is rejected.
		if (address.length() > MaxLen_addr) {
			address_edit.setText(mContacterItem.getAddress());
			address_edit.setSelection(address_edit.getText().length());
			mToast.showToast(R.string.input_limit_tips);
		} else {
			mContacterItem.setAddress(address.trim());
		}
	}

	protected void onInputHobby(String hobby, EditText hobby_edit) {
		if (hobby.length() > MaxLen_hobby) {
			hobby_edit.setText(mContacterItem.getHobby());
			hobby_edit.setSelection(hobby_edit.getText().length());
			mToast.showToast(R.string.input_limit_tips);
		} else {
			mContacterItem.setHobby(hobby.trim());
		}
	}

	protected void onInputNote(String note, EditText note_edit) {
		if (note.length() > MaxLen_note) {
			note_edit.setText(mContacterItem.getNote());
			note_edit.setSelection(note_edit.getText().length());
			mToast.showToast(R.string.input_limit_tips);
		} else {
			mContacterItem.setNote(note.trim());
		}
	}

	protected void setSex(int sex){
		mContacterItem.setSex(sex);
	}

	protected void setBirthday(int year, int month, int day) {
		// clear() drops the current time of day so the date is exactly midnight; Calendar months
		// are zero-based, so setBirthday(1990, 0, 5) means 5 January 1990.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		mContacterItem.setBirthday(mDateLogic.getDate(calendar.getTime(), "yyyy/MM/dd"));
		mCreateContacts.onShowBirthday(mDateLogic.getDate(calendar.getTime(), "yyyy年MM月dd日"));
	}
	
	protected void onSetCustomer(int customer_id) {
		// Reads the name from the application's in-memory customer data, so the id must be present
		// there.
		CustomerItem item = mApplication.getCustomerData().getCustomerMap(customer_id);
		mContacterItem.setCustomer_id(customer_id);
		String customer_name = item.getCustomer_name();
		mCreateContacts.onShowBelong(customer_name);
	}
	
	protected void onSetBelong() {
		Intent intent = new Intent(mCreateContacts, CustomerSelectActivity.class);
		// Passes the current customer id to the selection screen; request code 1 is not checked
		// when the result returns.
		intent.putExtra("customer_id", mContacterItem.getCustomer_id());
		mCreateContacts.startActivityForResult(intent, 1);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 10085 is acted on; a null Intent is ignored and a missing id extra
		// becomes 0.
		if (resultCode == 10085) {
			if (data == null) {
				return;
			}
			int customer_id = data.getIntExtra("customer_id", 0);
			onSetCustomer(customer_id);
		}
	}

	protected void onSave() {
		// Checks run in order and only the first failure is toasted: empty name, then customer id
		// 0, then a non-empty email that TextLogic rejects; an empty email is allowed.
		String email = mContacterItem.getEmail().trim();
		if (TextUtils.isEmpty(mContacterItem.getContacter_name())) {
			mToast.showToast(R.string.crm_contacts_name_input_tips);
		}else if(mContacterItem.getCustomer_id() == 0){
			mToast.showToast(R.string.crm_business_customer_input_tips);
		}else if (!TextUtils.isEmpty(email)
				&& !TextLogic.getInstance().isEmail(email)) {
			mToast.showToast(R.string.register_email_failure_prompt);
		} else {
			mCreateContacts.onShowProgressDialog();
			byte[] data = mJsonManager.getCreateCustomerContacter(mContacterItem.getCustomer_id(), mContacterItem);
			mApplication.getTcpManager().onAddSendData(true, data);
		}
	}

	protected void onRevCreateCustomerContacter(String json) {
		// mContacterItem is handed to the parser and its contacter id is read below for every
		// store; results under 20000 count as success, and the progress dialog opened in onSave is
		// closed either way.
		int result = mJsonManager.onRevCreateCustomerContacter(json,mContacterItem.getCustomer_id(),mContacterItem);
		mCreateContacts.onCancelProgressDialog();
		if (result < 20000) {
			mToast.showToast(R.string.crm_create_contacts_success);
			String[] sprll = TransToSpellLogic.getInstance().getSpells(mContacterItem.getContacter_name());
			mContacterItem.setSprll1(sprll[0]);
			mContacterItem.setSprll2(sprll[1]);
			mContacterItem.setUpdate_time(mApplication.getCurrSystermTime());
			
			mApplication.getSQLiteHelper().insertContacterList(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(),
					mContacterItem.getCustomer_id(), mContacterItem.getContacter_id());
			mApplication.getSQLiteHelper().insertContacterInfo(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId()
					, mContacterItem);
			
			// Inserting at index 0 puts the new contact first in the customer's contact list.
			mApplication.getCustomerData().getCustomerMap(mContacterItem.getCustomer_id()).addContacterList(0, mContacterItem.getContacter_id());
			mApplication.getCustomerData().addContacterList(mContacterItem.getContacter_id());
			mApplication.getCustomerData().putContacterMap(mContacterItem.getContacter_id(), mContacterItem);
			// Result 10042 is what the calling screen receives; finish() does not stop this
			// method, so the progress request below still runs.
			mCreateContacts.setResult(10042);
			mCreateContacts.finish();
			
			new CustomerProgressJsonManager(mCreateContacts).getJsonGetProgressIDList(mContacterItem.getCustomer_id(), 0);
		} else {
			mToast.showToast(R.string.crm_create_contacts_failure);
		}
	}

}
