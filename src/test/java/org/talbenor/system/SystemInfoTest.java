/*
 * Checks that, under Robolectric, SystemInfo.isAppOnForeground sees the test's application as
 * being in the foreground.
 */
package org.talbenor.system;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

	@Test
	public void appInFrontIsSeenAsForeground() {
		assertTrue(new SystemInfo().isAppOnForeground(RuntimeEnvironment.getApplication()));
	}
}
