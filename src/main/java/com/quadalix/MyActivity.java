package com.quadalix;

import android.app.Activity;
import android.os.Bundle;

import org.talbenor.data.TeamApplication;

/**
 * Base of the app's screens: each one is known to ExitOrAnnul while it is open.
 */
public class MyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TeamApplication) getApplication()).getExitOrAnnul().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		((TeamApplication) getApplication()).getExitOrAnnul().removeActivity(this);
		super.onDestroy();
	}
}
