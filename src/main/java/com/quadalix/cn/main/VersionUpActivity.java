/*
 * Shows a static screen with a back control and a phone number. Tapping the number text or its
 * icon places a call through AndroidSystem, and the back image finishes the activity.
 */
package com.quadalix.cn.main;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

import org.talbenor.system.AndroidSystem;

public class VersionUpActivity extends MyActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_type);
		init();
	}
	
	private void init(){
		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.phone_num_text).setOnClickListener(listener);
		findViewById(R.id.phone_num_img).setOnClickListener(listener);
	}
	
	class MyListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_image:
				finish();
				break;
			// The text and the icon share one case, so either one starts the same call.
			case R.id.phone_num_text:
			case R.id.phone_num_img:
				AndroidSystem.getInstance().onCallPhone(VersionUpActivity.this, "4000000000");
				break;
			}
		}
		
	}
	
}
