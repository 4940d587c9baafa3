/*
 * Shows a list of times for the report and returns the one picked. The logic object supplies the
 * times and remembers the selected index, and the adapter draws the list from it. Tapping a
 * different row stores the new index, puts that time in the result as "report_time" with code
 * 12002, and closes the screen; the back image closes it with no result set.
 */
package com.quadalix.cn.nb.report.create;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

public class CreateReportSelectTimeActivity extends MyActivity{
	
	private CreateReportSelectTimeLogic logic;
	
	private CreateReportSelectTimeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nb_report_create_selecte_time);
		
		init();
	}
	
	private void init(){
		ListView time_list = (ListView) findViewById(R.id.time_list);
		time_list.setSelector(new ColorDrawable(0));
		
		MyListener listener = new MyListener();
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		time_list.setOnItemClickListener(listener);
		
		logic = new CreateReportSelectTimeLogic(this);
		
		adapter = new CreateReportSelectTimeAdapter(this, logic);
		
		time_list.setAdapter(adapter);
	}
	
	class MyListener implements View.OnClickListener, AdapterView.OnItemClickListener{
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_image:
				finish();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the row that is already selected does nothing, and the screen stays open.
			if(position != logic.getSelectIdx()){
				logic.setSelectIdx(position);
				adapter.notifyDataSetChanged();
				
				String time = logic.getTime(logic.getSelectIdx());
				
				Intent data = new Intent();
				data.putExtra("report_time", time);
				setResult(12002, data);
				finish();
			}
		}
	}
}
