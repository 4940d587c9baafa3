/*
 * Robolectric tests of linked accounts: opening the list from the settings tab, verifying an
 * expired link again, switching to it, and adding and deleting a link. Every test runs on a fresh
 * stub CRM server whose seed gains a second account (team 10002, login li, password 654321, user
 * 201) that the links point at. openRelations signs in, taps the relation row of the SetFragment,
 * builds RelationActivity from the intent it starts, and idles the main looper so work posted
 * during setup has run. Server-side effects are checked by reading the seed's relations store back
 * directly.
 */
package com.quadalix.cn.relation;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.set.SetFragment;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class RelationActivityTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// This account is the target of every link in the tests; its password is 654321, and the
		// tests expect old and 123456 to be refused.
		mServer.getSeed().getJSONArray("accounts").put(new JSONObject("{\"team_id\":10002,\"account\":\"li\",\"password\":\"654321\","
			+ "\"user\":{\"user_id\":201,\"department_id\":1,\"nick_name\":\"李强\",\"team_name\":\"远航贸易\"}}"));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/** The linked accounts, opened from the settings tab. */
	private static ActivityController<RelationActivity> openRelations() throws Exception {
		MainFragmentActivity main = signIn();
		View set = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SetFragment) {
				set = fragment.getView();
			}
		}
		// set stays null if the settings fragment is not attached, and the tap then fails.
		Intent next = tap(main, set.findViewById(R.id.relation_layout));
		ActivityController<RelationActivity> controller = Robolectric.buildActivity(RelationActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** A link whose password changed is verified again (165); then the switch (164) signs in as it. */
	@Test
	public void anExpiredLinkIsVerifiedAgainThenSwitchedTo() throws Exception {
		// The stored link keeps the outdated password old, so selecting it prompts for
		// verification; this same object is read later to see the stub store the new password.
		final JSONObject link = new JSONObject("{\"related_user_id\":201,\"related_team_id\":10002,\"related_login_name\":\"li\",\"related_password\":\"old\"}");
		mServer.getSeed().getJSONObject("stores").getJSONArray("relations").put(link);
		final RelationActivity relation = openRelations().get();
		final ListView list = (ListView) relation.findViewById(R.id.acc_listview);
		// The adapter is expected to hold two entries, and position 1 is the one clicked as the
		// link.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});

		list.performItemClick(null, 1, 0);
		// Waits for a showing dialog that has a dialog_text view; clicking that text starts
		// AddRelationActivity with the link's login already filled in.
		Dialog expired = await(new Callable<Dialog>() {
			@Override
			public Dialog call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_text) != null ? dialog : null;
			}
		});
		expired.findViewById(R.id.dialog_text).performClick();
		final AddRelationActivity verify = Robolectric.buildActivity(AddRelationActivity.class, shadowOf(relation).getNextStartedActivity()).setup().get();
		assertEquals("li", ((EditText) verify.findViewById(R.id.login_account_edit)).getText().toString());
		((EditText) verify.findViewById(R.id.login_password_edit)).setText("654321");
		verify.findViewById(R.id.login_text).performClick();
		// The verify screen finishes on success, and by then the stub must have written 654321
		// into the same link object.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return verify.isFinishing();
			}
		});
		assertEquals("654321", link.getString("related_password"));

		// Clicking the same row again now switches accounts: MainFragmentActivity is started and
		// the application's user becomes 201.
		list.performItemClick(null, 1, 0);
		Intent main = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(relation).getNextStartedActivity();
			}
		});
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(201, ((TeamApplication) relation.getApplication()).getUserInfo().getUserId());
	}

	/** A wrong password is refused (149 answers 20023); the right one adds the account with its name and team. */
	@Test
	public void aLinkedAccountIsAddedThenDeleted() throws Exception {
		// The controller is kept so the activity can be cycled later to refresh its list.
		ActivityController<RelationActivity> controller = openRelations();
		final RelationActivity relation = controller.get();

		final AddRelationActivity add = Robolectric.buildActivity(AddRelationActivity.class, tap(relation, relation.findViewById(R.id.acc_add))).setup().get();
		((EditText) add.findViewById(R.id.login_team_edit)).setText("10002");
		((EditText) add.findViewById(R.id.login_account_edit)).setText("li");
		((EditText) add.findViewById(R.id.login_password_edit)).setText("123456");
		// The first attempt uses a wrong password; the failure toast must appear and the add
		// screen must stay open.
		add.findViewById(R.id.login_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.getString(R.string.set_user_passwd_failure_prompt).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.login_password_edit)).setText("654321");
		add.findViewById(R.id.login_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// Exactly one link must be stored after the successful add.
		final JSONArray stored = mServer.getSeed().getJSONObject("stores").getJSONArray("relations");
		assertEquals(1, stored.length());
		// The test relies on the pause, stop, restart, start and resume cycle to reload the list,
		// after which the adapter holds two entries and row 1 shows the new account's name and
		// team.
		controller.pause().stop().restart().start().resume();
		assertEquals(2, ((android.widget.ListView) relation.findViewById(R.id.acc_listview)).getAdapter().getCount());
		List<String> shown = texts(((ListView) relation.findViewById(R.id.acc_listview)).getAdapter().getView(1, null, null));
		assertTrue(shown.toString(), shown.contains("李强") && shown.contains("远航贸易"));
		// RelationData's entry 0 is the new link while the adapter shows it at position 1, so the
		// two indexes differ by one.
		assertEquals(201, RelationData.getIntence().getData(0).getUserId());

		// edit_text is clicked before the row view is fetched, so the fetched row's flag image
		// deletes the link once the dialog's right text confirms it.
		relation.findViewById(R.id.edit_text).performClick();
		View row = ((android.widget.ListView) relation.findViewById(R.id.acc_listview)).getAdapter().getView(1, null, null);
		row.findViewById(R.id.acc_flagimg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_text).performClick();
		// The local list empties at once, while the server store empties later, hence the await.
		assertEquals(0, RelationData.getIntence().getCount());
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return stored.length() == 0;
			}
		});
	}
}
