/*
 * Keeps events in memory and Logcat; real Flurry uploads them.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flurry analytics SDK, which can't be had here: it keeps the session's key and
 * the events logged in it, and writes both to Logcat.
 */
public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	static String sessionKey;
	static final List<String> events = new ArrayList<String>();

	public static void onStartSession(Context context, String key)
	{
		sessionKey = key;
		Log.i(TAG, "session started: " + key);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session ended: " + sessionKey + ", events: " + events);
		sessionKey = null;
	}

	public static void logEvent(String event)
	{
		events.add(event);
		Log.i(TAG, "event: " + event);
	}
}
