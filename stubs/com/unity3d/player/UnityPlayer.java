/*
 * Stand-in for the Unity engine's player, which no registry serves: an empty view in place of
 * the game, and UnitySendMessage logs each message that the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public static final String TAG = "Unity";

	public UnityPlayer(Activity activity)
	{
		super(activity);
	}

	public static void UnitySendMessage(String gameObject, String method, String arg)
	{
		Log.i(TAG, gameObject + "." + method + "(" + arg + ")");
	}

	/**
	 * Empty here, while Unity's own player pauses the engine in pause().
	 */
	public void pause()
	{
	}

	public void resume()
	{
	}

	public void quit()
	{
	}
}
