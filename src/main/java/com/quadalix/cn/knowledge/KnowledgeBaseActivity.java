package com.quadalix.cn.knowledge;

import android.os.Bundle;
import android.view.View;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

/**
 * The knowledge base. No request of the client carries its content, so the screen says it is
 * empty.
 */
public class KnowledgeBaseActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_base);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
