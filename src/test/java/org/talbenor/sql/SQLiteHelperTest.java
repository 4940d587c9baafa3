/*
 * Runs the app's SQLiteHelper on the database of the TeamApplication that Robolectric creates. A
 * saved login is found until it is deleted. A customer that is listed and then stored comes back
 * by id and through the full query. A chat message is read back, has its send and read states
 * changed, and one account's recent-chat entry is kept apart from another account's. A different
 * second scope value, 3 instead of 2, must see none of the stored customer.
 */
package org.talbenor.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadalix.cn.customer.CustomerData;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.login.LoginItem;
import com.quadalix.cn.news.NewsData;
import com.quadalix.cn.news.NewsItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

	/**
	 * Both fields are set per test instance, so each test uses the application created for it.
	 */
	private final TeamApplication mApp = (TeamApplication) RuntimeEnvironment.getApplication();
	private final SQLiteHelper mHelper = mApp.getSQLiteHelper();

	@Test
	public void savedLoginIsFoundUntilDeleted() {
		LoginItem login = new LoginItem();
		login.setTeamId(10001);
		login.setAccount("demo");
		login.setPassword("123456");
		// The login is not saved yet, so the query must be false before the insert.
		assertFalse(mHelper.queryIsLogin(mApp, login));

		mHelper.insertLoginInfo(mApp, login);
		assertTrue(mHelper.queryIsLogin(mApp, login));

		mHelper.deleteLoginInfo(mApp, login);
		assertFalse(mHelper.queryIsLogin(mApp, login));
	}

	@Test
	public void customerComesBackFromTheStore() {
		// Nothing is stored for customer 7 yet, so the lookup gives null.
		assertNull(mHelper.queryCustomerInfo(mApp, 1, 2, 7));
		CustomerItem listed = new CustomerItem();
		listed.setCustomer_id(7);
		ArrayList<CustomerItem> list = new ArrayList<CustomerItem>();
		list.add(listed);
		ArrayList<Integer> need = new ArrayList<Integer>();
		// Customer 7 is listed but not stored, so updateCustomerList puts 7 into need.
		mHelper.updateCustomerList(mApp, 1, 2, list, need, "7", 1);
		assertEquals(7, (int) need.get(0));

		CustomerItem item = new CustomerItem();
		item.setCustomer_id(7);
		item.setCustomer_name("星辰贸易");
		mHelper.insertCustomerInfo(mApp, 1, 2, item);
		assertEquals("星辰贸易", mHelper.queryCustomerInfo(mApp, 1, 2, 7).getCustomer_name());
		assertNull("another user's store is apart", mHelper.queryCustomerInfo(mApp, 1, 3, 7));

		CustomerData data = new CustomerData();
		// The query is called with null and false as its last two arguments; it fills data with
		// the one stored customer, reachable both through the list and by id 7.
		mHelper.queryCustomer(mApp, 1, 2, data, null, false);
		assertEquals(1, data.getCustomerList().size());
		assertEquals("星辰贸易", data.getCustomerMap(7).getCustomer_name());
	}

	@Test
	public void chatMessageIsReadSentAndMarkedRead() {
		NewsItem item = new NewsItem();
		item.setStaffId(105);
		item.setSendId(101);
		item.setContent("明天开会");
		// insertNews returns the row id, which is used below to find the message in data and to
		// update it.
		long rowId = mHelper.insertNews(mApp, 1, 101, "张伟", item);

		NewsData data = new NewsData();
		// The query uses the same scope 1, account 101 and staff 105 as the insert.
		mHelper.queryNews(mApp, 1, 101, 105, 0, data, 0);
		assertEquals(1, data.getNewsListSize());
		assertEquals("明天开会", data.getNewsMap(rowId).getContent());

		// Send state 2 is read back through getIsSend; updateNewsRead then sets read to 1 for
		// account 101's chat with staff 105.
		mHelper.updateNewsSend(mApp, rowId, 2);
		mHelper.updateNewsRead(mApp, 1, 101, 105, 0);
		NewsItem stored = new NewsItem();
		mHelper.queryNewsItem(mApp, rowId, stored);
		assertEquals(2, stored.getIsSend());
		assertEquals(1, stored.getIsRead());

		// another account's chat with the same staff keeps pointing at its own message
		NewsItem other = new NewsItem();
		other.setStaffId(105);
		long otherRow = mHelper.insertNews(mApp, 1, 102, "张伟", other);
		// Only account 101's recent entry is updated; account 102's entry for the same staff must
		// still point at its own row.
		mHelper.updateRecentNews(mApp, 1, 101, mHelper.queryRecentNewsItem(mApp, 1, 101, 105, 0), false);
		assertEquals(otherRow, mHelper.queryRecentNewsItem(mApp, 1, 102, 105, 0).getItem().getRowId());
	}
}
