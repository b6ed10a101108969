/*
 * Stand-in for the Umeng push service's registrar: gives the registration id that PushAgent.enable()
 * stored, or "" before the device is registered.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context)
	{
		return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
				.getString(PushAgent.KEY_REGISTRATION_ID, "");
	}
}
