/*
 * Stand-in for the Umeng push service's agent, whose SDK no registry here serves: enable()
 * registers the device by keeping a random registration id in the app's SharedPreferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushAgent {

	static final String PREFS = "umeng_push";
	static final String KEY_REGISTRATION_ID = "registration_id";

	private static PushAgent instance;

	private final Context context;

	private PushAgent(Context context)
	{
		this.context = context;
	}

	/** One agent for the app. */
	public static synchronized PushAgent getInstance(Context context)
	{
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	public void enable()
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains(KEY_REGISTRATION_ID)) {
			prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString()).apply();
		}
	}

	public void onAppStart()
	{
		Log.i("PushAgent", "app started: " + context.getPackageName());
	}
}
