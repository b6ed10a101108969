package com.ixleria.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DonutGameActivityTest {

	@Test
	public void startShowsTheUnityPlayerAndLogsThePushToken()
	{
		DonutGameActivity activity = Robolectric.buildActivity(DonutGameActivity.class).setup().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		String token = ShadowLog.getLogsForTag("token========").get(0).msg;
		assertFalse(token.isEmpty());
	}
}
