package com.quadalix.cn.relation;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.set.SetFragment;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RelationActivityTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void aLinkedAccountIsAddedThenDeleted() throws Exception {
		MainFragmentActivity main = signIn();
		View set = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SetFragment) {
				set = fragment.getView();
			}
		}
		Intent next = tap(main, set.findViewById(R.id.relation_layout));
		ActivityController<RelationActivity> controller = Robolectric.buildActivity(RelationActivity.class, next).setup();
		final RelationActivity relation = controller.get();
		shadowOf(Looper.getMainLooper()).idle();

		final AddRelationActivity add = Robolectric.buildActivity(AddRelationActivity.class, tap(relation, relation.findViewById(R.id.acc_add))).setup().get();
		((EditText) add.findViewById(R.id.login_team_edit)).setText("10002");
		((EditText) add.findViewById(R.id.login_account_edit)).setText("li");
		((EditText) add.findViewById(R.id.login_password_edit)).setText("654321");
		add.findViewById(R.id.login_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		final JSONArray stored = mServer.getSeed().getJSONObject("stores").getJSONArray("relations");
		assertEquals(1, stored.length());
		controller.pause().stop().restart().start().resume();
		assertEquals(2, ((android.widget.ListView) relation.findViewById(R.id.acc_listview)).getAdapter().getCount());

		relation.findViewById(R.id.edit_text).performClick();
		View row = ((android.widget.ListView) relation.findViewById(R.id.acc_listview)).getAdapter().getView(1, null, null);
		row.findViewById(R.id.acc_flagimg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_text).performClick();
		assertEquals(0, RelationData.getIntence().getCount());
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return stored.length() == 0;
			}
		});
	}
}
