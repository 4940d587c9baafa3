/*
 * Dialog for renaming the node at a given list index. onShowDialog stores the index and shows one
 * reused dialog. On OK the text is read and the field cleared, and a non-blank name is passed with
 * the stored index to the OnModifyListener. Input longer than ten characters is cut to ten as it
 * is typed, and a toast is shown.
 */
package com.quadalix.cn.nb.report.create;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.crm.R;

import org.talbenor.log.TeamToast;
import org.talbenor.system.AndroidSystem;

class NodeNameModifyDailog {
	private OnModifyListener listener;
	
	private MyDialog dialog;
	private int index;
	
	private Context context;
	
	public NodeNameModifyDailog(Context context, OnModifyListener listener) {
		this.context = context;
		this.listener = listener;
		dialog = new MyDialog(context);
	}
	
	public void onShowDialog(int index){
		// The constructor already creates the dialog, so this only rebuilds it if the field is
		// null.
		if(dialog == null)
			dialog = new MyDialog(context);
		
		// The index is kept on the outer object, so OK reports the index of the most recent show.
		this.index = index;
		dialog.show();
	}
	
	class MyDialog extends Dialog implements TextWatcher, View.OnClickListener{
		
		private EditText lebel_input;
		private final int lebelTextMaxLen = 10;

		public MyDialog(Context context) {
			super(context, R.style.MYdialog);
			setContentView(R.layout.dialog_lebel_add);
			init();
		}
		
		private void init(){
			TextView lebel_title = (TextView) findViewById(R.id.lebel_title);
			lebel_title.setText("修改节点名称");
			
			lebel_input = (EditText) findViewById(R.id.lebel_input);
			lebel_input.setHint("输入节点名称");
			
			findViewById(R.id.lebel_cancel_btn).setOnClickListener(this);
			findViewById(R.id.lebel_ok_btn).setOnClickListener(this);
			lebel_input.addTextChangedListener(this);
		}
		
		private void hideSoft() {
			AndroidSystem.getInstance().onHideInputKeyboard(getContext(),
					lebel_input);
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.lebel_cancel_btn:
				// Cancel leaves the text in the field, so it shows again the next time the dialog
				// opens; only OK clears it.
				hideSoft();
				cancel();
				break;
			case R.id.lebel_ok_btn:
				cancel();
				if(listener != null){
					String name = lebel_input.getText().toString();
					lebel_input.setText("");
					
					// A name of only spaces is dropped without calling the listener, while a
					// non-blank name is passed untrimmed.
					if(name.trim().length() > 0)
						listener.onModify(index, name);
				}
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			// Pasting 12 characters keeps the first 10 and moves the cursor to the end. The
			// setText call fires onTextChanged again, but the text is then within the limit, so it
			// stops there.
			if(str.length() > lebelTextMaxLen) {
				str = str.substring(0, lebelTextMaxLen);
				lebel_input.setText(str);
				lebel_input.setSelection(str.length());
				TeamToast.getToast(getContext()).showToast(R.string.input_limit_tips);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	
	interface OnModifyListener{
		public void onModify(int index, String node_name);
	}
}
