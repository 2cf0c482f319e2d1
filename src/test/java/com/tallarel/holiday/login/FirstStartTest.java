/*
 * Starting the app with nothing saved in LOGIN must land on First_Login, and its register button
 * must read 注册. Each test gets a fresh backend from TestSupport in setUp, and tearDown stops it so
 * the next test does not share its users or requests.
 */
package com.tallarel.holiday.login;

import static org.junit.Assert.assertEquals;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void firstStartWithNoSavedLoginOpensFirstLogin() {
		First_Login first = LoginSteps.startApp();
		assertEquals("注册", LoginSteps.text(first, R.id.first_register));
	}
}
