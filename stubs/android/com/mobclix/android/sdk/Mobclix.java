package com.mobclix.android.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Mobclix ad SDK, which can't be had here: it only notes the application id.
 */
public class Mobclix
{
	public static void onCreateWithApplicationId(Activity activity, String applicationId)
	{
		Log.i("Mobclix", "created with application id: " + applicationId);
	}
}
