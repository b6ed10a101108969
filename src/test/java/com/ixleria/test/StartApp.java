/*
 * setup() runs the activity once from create through resume, and because ShadowLog.stream is set
 * first, each log call prints as it happens.
 */
package com.ixleria.test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host here, Robolectric, and prints the app's log to stdout. Left out of
 * the plain test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(DonutGameActivity.class).setup();
	}
}
