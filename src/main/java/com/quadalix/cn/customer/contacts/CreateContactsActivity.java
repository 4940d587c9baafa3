/*
 * Form screen for a new contact. The activity owns the views, and CreateContactsLogic owns the
 * values and the save. Each text field reports every change to its own logic method through an
 * InputWatcher. The sex dialog, date picker and belong-to row feed the logic through setSex,
 * setBirthday and onSetBelong. The logic calls back to show the birthday, the chosen customer, the
 * belong-to row's visibility and the progress dialog. Its receiver is registered at the end of
 * init and released in onDestroy, and activity results are forwarded to it unchanged.
 */
package com.quadalix.cn.customer.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.menu.DatePickerMenu;

import org.talbenor.system.AndroidSystem;

/**
 * Creates a contact. With extra customer_id the contact belongs to that customer; without it the
 * belong-to row picks one. Success returns result 10042.
 */
public class CreateContactsActivity extends MyActivity {

	private EditText name_edit, job_edit, tele_edit, mobile_edit, email_edit, address_edit, hobby_edit, note_edit;
	private TextView sex_text, birthday_text, belong_text;
	private View belong_layout;
	private ProgressDialog mProgressDialog;
	private DatePickerMenu mDateMenu;
	private CreateContactsLogic mLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_create);
		init();
	}

	@Override
	protected void onDestroy() {
		// Pairs with onRegisterReceiver at the end of init.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		name_edit = (EditText) findViewById(R.id.contacts_name_edit);
		job_edit = (EditText) findViewById(R.id.contacts_job_edit);
		tele_edit = (EditText) findViewById(R.id.contacts_tele_edit);
		mobile_edit = (EditText) findViewById(R.id.contacts_mobile_edit);
		email_edit = (EditText) findViewById(R.id.contacts_email_edit);
		address_edit = (EditText) findViewById(R.id.contacts_address_edit);
		hobby_edit = (EditText) findViewById(R.id.contacts_hobby_edit);
		note_edit = (EditText) findViewById(R.id.contacts_note_edit);
		sex_text = (TextView) findViewById(R.id.contacts_sex_text);
		birthday_text = (TextView) findViewById(R.id.contacts_birthday_text);
		belong_text = (TextView) findViewById(R.id.contacts_belong_text);
		belong_layout = findViewById(R.id.contacts_belong_layout);

		// One listener handles the clicks, the progress dialog's cancel and the date picker's
		// callback.
		Listener listener = new Listener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.save_text).setOnClickListener(listener);
		sex_text.setOnClickListener(listener);
		birthday_text.setOnClickListener(listener);
		belong_layout.setOnClickListener(listener);
		// Each field gets its own watcher, so onTextChanged can tell by reference which field
		// changed.
		EditText[] edits = {name_edit, job_edit, tele_edit, mobile_edit, email_edit, address_edit, hobby_edit, note_edit};
		for (EditText edit : edits) {
			edit.addTextChangedListener(new InputWatcher(edit));
		}
		mProgressDialog = new ProgressDialog(this, listener);
		mDateMenu = new DatePickerMenu(this, listener);

		// The logic shows or hides the belong-to row from its constructor.
		mLogic = new CreateContactsLogic(this);
		// Last step of init, after all views, dialogs and the logic exist.
		mLogic.onRegisterReceiver();
	}

	protected void onShowVisibility(int visibility) {
		findViewById(R.id.contacts_belong_layout).setVisibility(visibility);
	}

	protected void onShowBirthday(String birthday) {
		birthday_text.setText(birthday);
	}

	protected void onShowBelong(String name) {
		belong_text.setText(name);
	}

	protected void onShowProgressDialog() {
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	private void hideInput() {
		AndroidSystem.getInstance().onHideInputKeyboard(this, name_edit);
	}

	/**
	 * Binds one field to its logic method by comparing the field by reference with the activity's
	 * fields.
	 */
	class InputWatcher implements TextWatcher {

		private EditText edit;

		InputWatcher(EditText edit) {
			this.edit = edit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Fires on every change, so the logic holds each field's current text. The field
			// itself is passed along too.
			String str = s.toString();
			if (edit == name_edit) {
				mLogic.onInputName(str, edit);
			} else if (edit == job_edit) {
				mLogic.onInputJob(str, edit);
			} else if (edit == tele_edit) {
				mLogic.onInputTele(str, edit);
			} else if (edit == mobile_edit) {
				mLogic.onInputMobile(str, edit);
			} else if (edit == email_edit) {
				mLogic.onInputEmail(str, edit);
			} else if (edit == address_edit) {
				mLogic.onInputAddress(str, edit);
			} else if (edit == hobby_edit) {
				mLogic.onInputHobby(str, edit);
			} else if (edit == note_edit) {
				mLogic.onInputNote(str, edit);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	class Listener implements View.OnClickListener, ProgressDialog.CancelListener, DatePickerMenu.OnDateTimeListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				hideInput();
				finish();
				break;
			case R.id.save_text:
				hideInput();
				mLogic.onSave();
				break;
			case R.id.contacts_sex_text: {
				hideInput();
				final String[] sexs = getResources().getStringArray(R.array.contacts_sex_array);
				// The dialog lists the sex array. Its index is 0-based, so index 0 is stored as 1,
				// matching the 1-based getSex lookup in ContactsDetailInfoActivity.
				new AlertDialog.Builder(CreateContactsActivity.this).setItems(sexs, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 1 man, 2 woman
						mLogic.setSex(which + 1);
						sex_text.setText(sexs[which]);
					}
				}).show();
				break;
			}
			case R.id.contacts_birthday_text:
				hideInput();
				// The tag comes back in onDate, which does not read it.
				mDateMenu.onShowMenu("birthday");
				break;
			case R.id.contacts_belong_layout:
				hideInput();
				mLogic.onSetBelong();
				break;
			default:
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			// A cancel only hides the dialog; the logic is not told.
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onDate(String tag, int year, int month, int day) {
			// Forwards the picked date without checking the tag, because the birthday is the only
			// date this listener receives.
			mLogic.setBirthday(year, month, day);
		}
	}
}
