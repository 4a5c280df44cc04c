/*
 * Holds the promotion server address, the fallback configuration values, and readers for the
 * current server configuration kept by PromoWrapper's singleton.
 */
package com.garritix.wrapper;

import org.json.JSONObject;

public class Defines
{
	public static final boolean BPDebugMode = false;

	/** The promotion server; the system property promo.server points it elsewhere. */
	public static String ServerAddress = System.getProperty("promo.server", "http://127.0.0.1:8642/");

	// the fallback configuration, taken when the server's can't be had
	public static final boolean Default_ShowOfferWall = true;
	public static final int Default_DefaultSource = 0;
	public static final int Default_ShouldAutoRotateAds = 1;
	public static final int Default_ShouldDisplayAds = 1;

	public static String getConfigAddress(String deviceInfo)
	{
		// deviceInfo is appended unchanged after the question mark, so it must already be a
		// complete query string.
		return ServerAddress + "config.json?" + deviceInfo;
	}

	public static String getCurrentConfigValue(String key)
	{
		// Null both when no configuration is loaded yet and when the key is missing.
		JSONObject config = PromoWrapper.getInstance().currentConfig;
		return config == null ? null : config.optString(key, null);
	}

	/**
	 * 1 or 0 for true or false, a number as it is, and 3 ("use the default") where the key is not set.
	 */
	public static int getCurrentConfigBool(String key)
	{
		JSONObject config = PromoWrapper.getInstance().currentConfig;
		// A missing key and a missing configuration both give null here and so 3 below; a string
		// value such as "yes" also gives 3, and 2.7 gives 2.
		Object value = config == null ? null : config.opt(key);
		if (value instanceof Boolean)
			return (Boolean) value ? 1 : 0;
		if (value instanceof Number)
			return ((Number) value).intValue();
		return 3;
	}
}
