/*
 * Robolectric tests of VipVedioActivity, which plays the video named by the intent's data and
 * leaves when playback ends, fails or the user backs out. Each test first calls play(). It builds
 * and resumes the activity, fires the surface callbacks by hand because the shadow holder never
 * calls them, and advances the main looper past the preparation delay. registerVideo runs before
 * each test: it gives the shadow player the file's length and preparation delay, and it stores
 * each MediaPlayer the activity creates in player. Every way of leaving is checked the same way,
 * by the first Unity message and a finishing activity.
 */
package com.ixleria.shoppingmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixleria.test.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VipVedioActivityTest {

	private static final Uri VIDEO = Uri.parse("file:///sdcard/intro.mp4");
	/**
	 * Milliseconds: the shadow player reports DURATION as the length and completes once the looper
	 * has advanced that far, and it finishes preparing after PREPARATION.
	 */
	private static final int DURATION = 10000;
	private static final int PREPARATION = 500;

	private ActivityController<VipVedioActivity> controller;
	private VipVedioActivity activity;
	private MediaPlayer player;

	@Before
	public void registerVideo()
	{
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), VIDEO),
				new ShadowMediaPlayer.MediaInfo(DURATION, PREPARATION));
		// The listener fires for every MediaPlayer created, so player ends up holding the one the
		// activity made during play().
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
	}

	private static ActivityController<VipVedioActivity> build(Uri uri)
	{
		// The URI travels as the intent's data, and null leaves the data unset.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipVedioActivity.class).setData(uri);
		return Robolectric.buildActivity(VipVedioActivity.class, intent);
	}

	/** Opens the video, creates its surface as the device would and lets the preparation end. */
	private void play()
	{
		// setup() runs create, start, postCreate, resume and visible, so the activity is already
		// resumed before its surface exists.
		controller = build(VIDEO).setup();
		activity = controller.get();
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) activity.findViewById(R.id.video_surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Lets the 500 ms preparation pass so the prepared callback runs on the main looper.
		idleFor(PREPARATION);
	}

	private static void idleFor(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void tap()
	{
		// An ACTION_UP at 0,0 with all times and meta state 0.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private void assertLeft()
	{
		// Index 0 works because ShadowLog is cleared between tests, so this must be the first
		// Unity message the test logged.
		assertEquals("cinema.ResetDefault(1)",
				ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playPreparesOnTheSurfaceAndStartsAndAnEmptyOrMissingUriCloses()
	{
		play();
		assertEquals(View.GONE, activity.findViewById(R.id.secondBar).getVisibility());
		assertTrue(activity.isPlaying());
		assertEquals(DURATION, activity.getDuration());

		// Created only: a device ignores start() on a player that has no source, Robolectric's
		// player does not.
		for (Uri uri : new Uri[] {Uri.parse(""), null}) {
			// create() alone stops before resume; idling then runs what the activity posted, after
			// which an empty or null URI must have finished it.
			activity = build(uri).create().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void controlsToggleTheBackButtonAndPlayback()
	{
		play();
		View back = activity.findViewById(R.id.vip_video_back);
		// The first tap shows the back button and the second hides it again.
		tap();
		assertEquals(View.VISIBLE, back.getVisibility());
		tap();
		assertEquals(View.GONE, back.getVisibility());

		KeyEvent headset = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
		// The same key twice: the first press pauses and the second restarts playback.
		activity.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, headset);
		assertFalse(activity.isPlaying());
		activity.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, headset);
		assertTrue(activity.isPlaying());

		controller.pause();
		assertFalse(activity.isPlaying());
		controller.resume();
		assertTrue(activity.isPlaying());
	}

	@Test
	public void backButtonStopsAndLeaves()
	{
		play();
		tap();
		activity.findViewById(R.id.vip_video_back).performClick();
		// STOPPED, not paused or released: the button stops the player before leaving.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		assertLeft();
	}

	@Test
	public void endOfTheVideoLeaves()
	{
		play();
		// Advancing the full 10000 ms lets the shadow player reach the end and call the completion
		// listener.
		idleFor(DURATION);
		assertLeft();
	}

	@Test
	public void playbackErrorLeaves()
	{
		play();
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertLeft();
	}

	@Test
	public void backKeyLeaves()
	{
		play();
		// Goes through dispatchKeyEvent, the activity's full key dispatch, rather than calling
		// onKeyDown.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertLeft();
	}
}
