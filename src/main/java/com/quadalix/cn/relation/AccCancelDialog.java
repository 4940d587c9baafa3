/*
 * Asks the user to confirm removing a linked account. showDialog records the list index; the
 * confirm button closes the dialog and hands that index to the AccDeleteInterface callback, while
 * the other button only closes it.
 */
package com.quadalix.cn.relation;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quadalix.crm.R;

class AccCancelDialog {
	
	private Context context;
	
	private MyDialog dialog;
	
	private int deleteIdx;
	private AccDeleteInterface deleteInterface;
	
	protected AccCancelDialog(Context context,AccDeleteInterface deleteInterface) {
		super();
		this.context = context;
		this.deleteInterface=deleteInterface;
	}

	protected int getDeleteIdx(){
		return deleteIdx;
	}
	
	protected void showDialog(int deleteIdx){
		this.deleteIdx=deleteIdx;
		// One dialog is built lazily and reused. A second call while it is showing only replaces
		// the stored index, so the confirm button acts on the latest one.
		if(dialog==null){
			dialog=new MyDialog(context);
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	protected interface AccDeleteInterface{
		public void onDeleteAcc(int deleteIdx);
	}
	
	private class MyDialog extends Dialog implements View.OnClickListener{

		public MyDialog(Context context) {
			super(context, R.style.MYdialog);
			setContentView(R.layout.dialog_prompt);
			init();
		}
		
		private void init(){
			TextView textView=(TextView) findViewById(R.id.dialog_prompt_text);
			textView.setText(R.string.account_cancel_tips);
			findViewById(R.id.dialog_left_text).setOnClickListener(this);
			findViewById(R.id.dialog_right_text).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_left_text:
				cancel();
				break;
			case R.id.dialog_right_text:
				cancel();
				// deleteIdx is read when the button is pressed, not when the dialog opened, and a
				// null callback means confirming just closes the dialog.
				if(deleteInterface!=null){
					deleteInterface.onDeleteAcc(deleteIdx);
				}
				break;
			}
		}
		
	}

}
