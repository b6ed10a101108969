/*
 * Robolectric tests of DonutGameActivity, the activity that answers the game's sendMSG_ calls.
 * Most of these calls are static and post their work to the main looper, so a test calls idle()
 * before it checks a started intent, a dialog, a download or a log line.
 * sendMSG_findTheApplication and sendMSG_downLoadTheApplication act at once. startApp runs before
 * each test and builds and resumes a fresh activity, and the static calls act on it. Unity
 * messages are read back from the log under UnityPlayer.TAG.
 */
package com.ixleria.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixleria.test.utils.ComtonDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.security.Permission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DonutGameActivityTest {

	private DonutGameActivity activity;

	@Before
	public void startApp()
	{
		activity = Robolectric.buildActivity(DonutGameActivity.class).setup().get();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String nextViewed()
	{
		// getNextStartedActivity removes the intent it returns, so each call sees the next one, or
		// null when none is left.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static String lastLog(String tag)
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Takes the last entry under the tag; it throws IndexOutOfBoundsException if nothing was
		// logged under that tag.
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void startShowsTheUnityPlayerAndLogsThePushToken()
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		// Only checks that something non-empty was logged under the literal tag token========
		// during start-up.
		assertFalse(lastLog("token========").isEmpty());
	}

	private ComtonDialog requestCloseDialog()
	{
		// Only shows the dialog when the previous request came within 2000 ms, so callers first
		// make a request that stores the time.
		activity.sendMSG_ColoseAPPDialog();
		idle();
		ComtonDialog dialog = (ComtonDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void closeAppDialogShowsOnTheSecondRequestWithin2000msAndItsButtonsWork()
	{
		// 5000 ms in the past lies outside the 2000 ms window, so this first request shows no
		// dialog and only stores the current time.
		DonutGameActivity.exitdialogtime = System.currentTimeMillis() - 5000;
		activity.sendMSG_ColoseAPPDialog();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		// The equality holds only while the clock stands still between the two reads.
		assertEquals(System.currentTimeMillis(), DonutGameActivity.exitdialogtime);

		ComtonDialog dialog = requestCloseDialog();
		// The title comes from R.string.DialogTitle, while the message sits in the view with id
		// dialog_title.
		assertEquals(activity.getString(R.string.DialogTitle), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.closeAppMsg),
				((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		dialog.findViewById(R.id.dialog_ok_btn).performClick();
		assertFalse(dialog.isShowing());
		// OK tells the game object gameOP to run messageTheCloseApp with the argument 1, then
		// closes the dialog.
		assertEquals("gameOP.messageTheCloseApp(1)", lastLog(UnityPlayer.TAG));

		dialog = requestCloseDialog();
		dialog.findViewById(R.id.dialog_min_btn).performClick();
		assertEquals("market://details?id=com.ixleria.test", nextViewed());
		assertFalse(dialog.isShowing());

		dialog = requestCloseDialog();
		dialog.findViewById(R.id.dialog_cancle_btn).performClick();
		assertFalse(dialog.isShowing());

		dialog = requestCloseDialog();
		// Back is consumed on both down and up and the dialog stays open, so only its buttons
		// close it.
		assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void exitFinishesTheActivityAndEndsTheProcess()
	{
		SecurityManager previous = System.getSecurityManager();
		// checkExit throws so that System.exit becomes an exception the test can catch;
		// checkPermission is empty so that restoring the previous manager is allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm)
			{
			}
		});
		try {
			DonutGameActivity.sendMSG_Exitapp();
			idle();
			fail("System.exit was not called");
		} catch (SecurityException e) {
			// The app exits with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// The activity was finished before System.exit was reached.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateOpensTheStorePage()
	{
		DonutGameActivity.sendMSG_showGrade();
		idle();
		assertEquals("market://details?id=com.ixleria.test", nextViewed());
	}

	@Test
	public void homeOpensTheDonutPage()
	{
		DonutGameActivity.sendMSG_toDonutHome();
		idle();
		assertEquals("http://donut.example", nextViewed());
	}

	@Test
	public void openUrlOpensItAndAnEmptyUrlNothing()
	{
		DonutGameActivity.sendMSG_OpenURL("");
		idle();
		// An empty URL starts nothing, so the queue holds null.
		assertNull(shadowOf(activity).getNextStartedActivity());

		DonutGameActivity.sendMSG_OpenURL("http://example.com/news");
		idle();
		assertEquals("http://example.com/news", nextViewed());
	}

	@Test
	public void downAppEnqueuesAHiddenDownloadOverMobileOrWifi()
	{
		DonutGameActivity.sendMSG_downApp("http://example.com/game.apk");
		idle();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals("http://example.com/game.apk", request.getUri().toString());
		// Both flags are OR'd, NETWORK_MOBILE (1) and NETWORK_WIFI (2), so either network may
		// carry the download.
		assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI,
				request.getAllowedNetworkTypes());
		// Hidden from the Downloads UI.
		assertFalse(request.getVisibleInDownloadsUi());
	}

	private void installGame()
	{
		// Adds the package together with an activity that answers MAIN with LAUNCHER, the one the
		// launch test expects to be started.
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.game";
		packages.installPackage(info);
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
	}

	@Test
	public void findTheApplicationMatchesOnlyTheWholePackageName()
	{
		assertFalse(DonutGameActivity.sendMSG_findTheApplication("com.example.game"));
		installGame();
		assertTrue(DonutGameActivity.sendMSG_findTheApplication("com.example.game"));
		// A prefix of an installed name does not count.
		assertFalse(DonutGameActivity.sendMSG_findTheApplication("com.example"));
	}

	@Test
	public void downLoadTheApplicationLaunchesItWhenInstalledElseOpensTheUrl()
	{
		// Not installed: the call falls back to viewing the URL, and it does so synchronously,
		// since no idle() runs before the check.
		DonutGameActivity.sendMSG_downLoadTheApplication("com.example.game", "http://example.com/game");
		assertEquals("http://example.com/game", nextViewed());

		installGame();
		DonutGameActivity.sendMSG_downLoadTheApplication("com.example.game", "http://example.com/game");
		Intent launch = shadowOf(activity).getNextStartedActivity();
		// Installed: the started intent names the launcher activity that installGame registered.
		assertEquals(new ComponentName("com.example.game", "com.example.game.Main"), launch.getComponent());
	}

	@Test
	public void pay360LogsTheTag()
	{
		DonutGameActivity.sendMSG_360Pay(7);
		idle();
		assertEquals("Pay360:7", lastLog("Pay360"));
	}

	@Test
	public void resultFromMoreAppIsLogged()
	{
		// Request code 4 with RESULT_OK and no data is logged under the tag "more app".
		activity.onActivityResult(4, Activity.RESULT_OK, null);
		assertEquals("back from moreapp view", lastLog("more app"));
	}
}
