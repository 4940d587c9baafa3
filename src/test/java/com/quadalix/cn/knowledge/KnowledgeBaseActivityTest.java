/*
 * Signs in against a local stub CRM server, resolves the knowledge-base work tile to the intent it
 * would start, and launches that activity from the intent to check its empty-state text. A server
 * is started before each test and stopped after it, so every test starts with fresh server data.
 */
package com.quadalix.cn.knowledge;

import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseActivityTest {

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
	public void tileOpensTheKnowledgeBase() throws Exception {
		Intent intent = WorkTiles.open(signIn(), R.string.knowledge_base);
		// The tile must target the knowledge-base activity itself, so the next line can build that
		// activity from this exact intent.
		assertEquals(KnowledgeBaseActivity.class.getName(), intent.getComponent().getClassName());
		KnowledgeBaseActivity knowledge = Robolectric.buildActivity(KnowledgeBaseActivity.class, intent).setup().get();
		// Looks for the message string anywhere among the texts under the window's decor view.
		assertTrue(texts(knowledge.getWindow().getDecorView()).contains(knowledge.getString(R.string.work_knowledge_null)));
	}
}
