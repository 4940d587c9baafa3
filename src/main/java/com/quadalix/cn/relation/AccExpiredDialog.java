/*
 * Tells the user a linked account has expired and offers to re-verify it. The button opens
 * AddRelationActivity in verify mode with the stored account's team id and account, then closes
 * the dialog.
 */
package com.quadalix.cn.relation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quadalix.crm.R;

import org.talbenor.data.UserInfo;

class AccExpiredDialog {

	private Context context;

	private MyDialog dialog;

	private UserInfo userInfo;

	protected AccExpiredDialog(Context context) {
		super();
		this.context = context;
	}

	protected void showDialog(UserInfo userInfo){
		// The user info is kept in a field and read only on click. Because of that, the single
		// lazily built dialog always acts on the last account passed in, even if it was already
		// showing.
		this.userInfo=userInfo;
		if(dialog==null) dialog=new MyDialog(context);
		if(!dialog.isShowing()) dialog.show();
	}

	private class MyDialog extends Dialog{
		public MyDialog(Context context) {
			super(context, R.style.MYdialog);
			setContentView(R.layout.dialog_exist_prompt);
			init();
		}
		private void init(){
			TextView tips=(TextView) findViewById(R.id.dialog_prompt_text);
			tips.setText(R.string.account_outofdate);
			findViewById(R.id.dialog_text).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// re-verify the expired account with team id and account fixed
					Intent intent=new Intent(context,AddRelationActivity.class);
					intent.putExtra(AddRelationActivity.Data_Key_Verify, true);
					intent.putExtra(AddRelationActivity.Data_Key_TeamId, userInfo.getTeamId());
					intent.putExtra(AddRelationActivity.Data_Key_Email, userInfo.getAccount());
					context.startActivity(intent);
					cancel();
				}
			});
		}

	}

}
