package com.quadalix.cn.nbplustips;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

/**
 * Base screen for an approve-or-refuse prompt. Subclasses supply the two actions and fill the
 * title, name and time through the final setters.
 */
public abstract class NbPlusApprovalActivity extends MyActivity{

	private TextView title_text,name_text,time_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nbplus_approval);
		init();
	}

	/**
	 * The setters below use these views, so they only work after onCreate has run setContentView
	 * and init.
	 */
	private void init() {

		title_text = (TextView) findViewById(R.id.title_text);
		name_text = (TextView) findViewById(R.id.name_text);
		time_text = (TextView) findViewById(R.id.time_text);
		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.refuse_text).setOnClickListener(listener);
		findViewById(R.id.agree_text).setOnClickListener(listener);

	}

	final void setTitleStr(int title){
		title_text.setText(title);
	}

	final void setNameStr(String name){
		name_text.setText(name);
	}

	final void setTimeStr(String time){
		time_text.setText(time);
	}

	public abstract void opreateAgree();

	public abstract void opreateRefuse();

	/**
	 * One listener serves the back, refuse and agree views. Any other id is ignored.
	 */
	class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.refuse_text:
				opreateRefuse();
				break;
			case R.id.agree_text:
				opreateAgree();
				break;
			default:
				break;
			}

		}

	}

}
