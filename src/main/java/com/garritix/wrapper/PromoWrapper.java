/*
 * Wraps app start-up with promotion, analytics and ad set-up driven by a JSON config. appDidLaunch
 * stores the launch view and its context in a shared singleton, then either reuses the config
 * already held or downloads one on a background task, with a query string of app and device
 * details. Once a config is in place, finishSetup starts Mobclix and Flurry, logs install and
 * launch events, and may show a cross promotion, retrying every 100 ms through a Handler while it
 * fails. The static ad helpers build a BPAdView and add it to a given ViewGroup.
 */
package com.garritix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.Mobclix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class PromoWrapper {
private static final String TAG = "PromoWrapper";

//singleton
private static PromoWrapper sharedInstance = null;

private Context context = null;
private View launchView = null;
/**
 * Shared between finishSetup and CrossPromoRetryHandler and reset to 25 on each launch.
 */
private int ShowCrossPromoAttempts = 25;

/**
 * Held by the singleton, so a config loaded on one launch is still present on the next.
 */
public JSONObject currentConfig = null;

private PromoWrapper(){}

private String doEncode(String toEnc)
{
	// A null input gives an empty string; otherwise the text is form-encoded as UTF-8, and if that
	// encoding throws, the raw text is returned unchanged.
	if (toEnc == null)
    	toEnc = "";
    else
    	try { toEnc = URLEncoder.encode(toEnc, "utf8");} catch (UnsupportedEncodingException e) {e.printStackTrace(); }
	return toEnc;
}

/**
 * Needs context, so it only works after appDidLaunch has run.
 */
public String deviceInformation()
{
	String deviceInfo  = "";
	// If the package lookup throws, the first three parameters are skipped and the result starts
	// with "&platform=android".
	try 
	{
	PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	deviceInfo += "kDisplayName="+ doEncode(pInfo.applicationInfo.name);
	deviceInfo += "&KBundleID=" + doEncode(context.getPackageName());
	deviceInfo += "&bundleVersion="+ doEncode(pInfo.versionName);
	} catch (Exception e){	e.printStackTrace(); }
	deviceInfo += "&platform=android";
	deviceInfo += "&localeIdentifier="+doEncode(Locale.getDefault().toString().replace(" ", "_"));
	// The stored device ID is sent only after jumbleString has shifted it.
	deviceInfo += "&identifier="+doEncode(jumbleString(getDeviceID()));
	if (Defines.BPDebugMode) Log.e(TAG,"Device Info: "+deviceInfo);
	return deviceInfo;
}

private String getDeviceID()
{
	String PREFS_FILE = "device_id.xml";
	String PREFS_DEVICE_ID = "device_id";
    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
    // The ID is cached in prefs, so later calls return the first value found and skip the lookups
    // below.
    String uniqueID = prefs.getString(PREFS_DEVICE_ID, null);
    if (uniqueID == null)
    {
    	String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Falls back to the telephony device ID when ANDROID_ID is null or equals the listed
		// constant, and to a random UUID when that ID is null or all zeros.
		if ("9774d56d682e549c".equals(androidID) || androidID == null) {
			    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	            String devID = tm.getDeviceId();
	            if("000000000000000".equals(devID)) devID = null;
	            if(devID != null)
	            	uniqueID = devID;
			    else
	            	uniqueID = UUID.randomUUID().toString();
			} 
		else
			uniqueID = androidID;
    	if (uniqueID != null)
    		prefs.edit().putString(PREFS_DEVICE_ID, uniqueID).commit();
    }
return uniqueID;
}

// Upper-cases the string and shifts each character by its 1-based position
private String jumbleString(String toJumble)
{
	// A null input gives an empty string.
	String newStr;
	if (toJumble == null)
    	newStr = "";
    else
    {
    toJumble = toJumble.toUpperCase();
	newStr = "";                                   
	if (Defines.BPDebugMode) Log.e(TAG,"Before jumble: "+toJumble);
	for (int index=0; index < toJumble.length(); index++)
	{
		char curChar=toJumble.charAt(index);
		// Example: "ab1" becomes "AB1", then 'A'+1, 'B'+2 and '1'+3 give "BD4".
		newStr += (char) ( curChar + (index+1) );
	}
	if (Defines.BPDebugMode) Log.e(TAG,"Post Jumble: "+newStr);
    }
return newStr;
}

public void readRawConfigFile()
{
	    BPDownloader downloadFile = new BPDownloader();
		// Returns at once; the result reaches processRawConfig later, through onPostExecute on the
		// UI thread.
		downloadFile.execute(Defines.getConfigAddress(deviceInformation()));
}

private class BPDownloader extends AsyncTask<String, Integer, String>
{
	
	@Override
	protected String doInBackground(String... params) 
	{
		String configText;
		StringBuilder builder = new StringBuilder();
		String configAddress = params[0];
		
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(configAddress);
		try
		{
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Any status other than 200, or any protocol or IO error, yields null, which
			// processRawConfig turns into the default config.
			if (statusCode == 200)
			{
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while((line = reader.readLine()) != null)
				{
					// readLine drops line breaks, so the lines are joined with no separator, which
					// is harmless for JSON.
					builder.append(line);
				}
				configText = builder.toString();
			}
			else
			{
				if (Defines.BPDebugMode) Log.e(TAG,"Failed to download file");
				configText = null;
			}
		} 
		catch (ClientProtocolException e) { e.printStackTrace(); configText=null; } 
		catch (IOException e) { e.printStackTrace(); configText=null; }
		// Runs after either catch as well, so the client is shut down on both success and failure.
		client.getConnectionManager().shutdown();
	return configText;
	}

	@Override
	protected void onPostExecute(String result) 
	{ 
		processRawConfig(result); 
	}
}

public JSONObject doParseJSON(String resourceString)
{
	JSONObject returnJSON = null;
	if(resourceString != null)
	{
		// Wrapping in brackets lets a lone object parse as a one-element array. For example,
		// "{\"a\":1}" returns that object and "" gives "[]" and so null. A first element that is
		// not an object throws and is caught, which also gives null.
		String arrayText = "[" + resourceString + "]";
    	try {
			JSONArray jArray = new JSONArray(arrayText);
			if (Defines.BPDebugMode) Log.i(TAG, "Number of entries " + jArray.length());
                if (jArray.length() > 0) 
                {
                       returnJSON = jArray.getJSONObject(0);
               }
		} 
    	catch (Exception e) {e.printStackTrace(); }
    }
	return returnJSON;
}

private void refreshConfig() 
{ 
	// A download starts when no config is loaded yet, or when ConfigSourceIsInternet is anything
	// other than 1; else the loaded config sets up this launch.
	if (currentConfig == null || Defines.getCurrentConfigBool("ConfigSourceIsInternet") != 1) 
	{ 
		readRawConfigFile(); 
	} 
	else finishSetup();
}

private void processRawConfig(String rawJSON)
{
		 // A failed download or parse still reaches finishSetup, through the defaults filled in
		 // below.
		 currentConfig = doParseJSON(rawJSON);
		 
		 if (currentConfig == null)
		 {
			 currentConfig = new JSONObject();
			 try{
			 currentConfig.put("showOfferWall", Defines.Default_ShowOfferWall);
			 currentConfig.put("flurryAnalyticID_Android", "YOUR_FLURRY_API_KEY");
			 currentConfig.put("adwhirlID", "YOUR_ADWHIRL_ID");
			 currentConfig.put("mobclixID", "YOUR_MOBCLIX_APP_ID");
			 currentConfig.put("admobID_Android", "YOUR_ADMOB_PUBLISHER_ID");
			 currentConfig.put("ConfigSourceIsInternet", Defines.Default_DefaultSource);
			 currentConfig.put("shouldAutoRotateAds", Defines.Default_ShouldAutoRotateAds);
			 currentConfig.put("ShouldDisplayAds", Defines.Default_ShouldDisplayAds);
			 } catch (Exception e){e.printStackTrace(); }
		 }
		 finishSetup();
}
  
public static PromoWrapper getInstance() 
{
	// Lazily created; every static entry point uses this one instance, so context, launchView and
	// the counter are shared.
	if (sharedInstance == null){sharedInstance = new PromoWrapper();}
	return sharedInstance;
}

private void internalAppDidLaunch (View view)
{
	launchView = view;
	// The context must be an Activity, because finishSetup casts it to one for Mobclix.
	context = launchView.getContext();
	ShowCrossPromoAttempts = 25;
	refreshConfig();
}

private void finishSetup() 
{ 
	//Mobclix
	String mobID = Defines.getCurrentConfigValue("mobclixID");
	// An empty or missing Mobclix ID falls back to the placeholder ID.
	if (mobID != null && !mobID.equals("")){Mobclix.onCreateWithApplicationId((Activity) context, mobID);}
	else {Mobclix.onCreateWithApplicationId((Activity) context, "YOUR_MOBCLIX_APP_ID");}
	
	//Flurry
	String flurID = Defines.getCurrentConfigValue("flurryAnalyticID_Android");
	// Only a null Flurry ID falls back to the literal key name; an empty string is passed through
	// as is.
	if (flurID != null){FlurryAgent.onStartSession(context, flurID);}
	else{FlurryAgent.onStartSession(context, "flurryAnalyticID_Android");}
	
	String bundleID = context.getPackageName();
	if (Defines.BPDebugMode) Log.e(TAG,"bundleID: " + bundleID);
	SharedPreferences settings = context.getSharedPreferences("GarritixWrapperPref", 0);
	// The flag is set only once, so the FirstInstall event is logged once per install, while
	// ApplicationLaunch is logged on every launch.
	boolean firstInstallLogged = settings.getBoolean("GarritixWrapperPref_ApplicationFirstInstall",false);
	if (!firstInstallLogged) 
	{
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("GarritixWrapperPref_ApplicationFirstInstall", true);
		FlurryAgent.logEvent(bundleID + ":FirstInstall");
		editor.commit();
	}
	FlurryAgent.logEvent(bundleID + ":ApplicationLaunch");
	
	//Cross Promotion: 3 means use the default, 1 show, 0 don't show
	int showOffer = Defines.getCurrentConfigBool("showOfferWall");
	// Example: a value of 3 with Default_ShowOfferWall true becomes 1 and shows the promotion; any
	// value other than 1 or 3 shows nothing.
	if (showOffer == 3)
	{
		if (Defines.Default_ShowOfferWall) 
			showOffer = 1;
	    else
			showOffer = 0;
	}
	if(showOffer == 1) 
	{
		try 
		{
			// The counter starts at 25 on each launch and is shared with CrossPromoRetryHandler. It
			// drops even when this first try succeeds.
			ShowCrossPromoAttempts--;
			CrossPromotion promo = new CrossPromotion(launchView); 
			promo.showLikeQuickAction(); 
			if (Defines.BPDebugMode) Log.d(TAG,"#### Showing Cross Promo ####");
		} 
		catch (Exception e)
		{
			// A failed first try is retried every 100 ms through CrossPromoRetryHandler, up to 25
			// tries in all.
			Handler retryHandler = new CrossPromoRetryHandler();
			Message m = new Message();
			m.obj = launchView;
			retryHandler.sendMessageDelayed(m, 100);
			Log.e(TAG,"Cross promo not ready");
		}
	}
}
 
public static void appDidLaunch (View view)
{ if (Defines.BPDebugMode) Log.d(TAG,"####################");
  if (Defines.BPDebugMode) Log.d(TAG,"### appDidLaunch ###");
	getInstance().internalAppDidLaunch(view); 
}

private void internalAppDidStop(Activity activity) { FlurryAgent.onEndSession(activity); }
public static void appDidStop(Activity activity) { getInstance().internalAppDidStop(activity); }

/**
 * Index 0 places the banner before the existing children; a null view returns null and adds
 * nothing.
 */
public static BPAdView showAdAtTopOfView (ViewGroup view)
{
BPAdView adBanner;
if (view == null) 
{ 
	Log.e(TAG,"view is null!! :(");
	adBanner = null;
} 
else 
{ 
	adBanner = getBPAD(view.getContext());
	view.addView(adBanner, 0);
}
return adBanner;
}

public static BPAdView showAdAtBottomOfView (ViewGroup view)
{
BPAdView adBanner;
if (view == null) 
{ 
	Log.e(TAG,"view is null!! :(");
	adBanner = null;
} 
else 
{ 
	adBanner = getBPAD(view.getContext());
	// Appending puts the banner after all existing children.
	view.addView(adBanner);
}
return adBanner;
}

public static BPAdView getBPAD(Context adcontext)
{
	return new BPAdView(adcontext);
}

// Retries showing the cross promotion until it is ready or the attempts run out
class CrossPromoRetryHandler extends Handler
{
@Override
public void handleMessage(Message msg)
{
	// The view comes from the message rather than launchView, so each retry keeps the view it was
	// first given.
	View view = (View)msg.obj;
	try {
	// Counting from 24 after the first try, each retry decrements, and another is scheduled only
	// while the count stays above 0; the retry that reaches 0 is the last.
	ShowCrossPromoAttempts--;
	CrossPromotion promo = new CrossPromotion(view); 
	promo.showLikeQuickAction(); 
	 if (Defines.BPDebugMode) Log.d(TAG,"#### Showing Cross Promo ####");
	} catch (Exception e) 
	{ 
		if (ShowCrossPromoAttempts > 0) 
		{ 
			Handler retryHandler = new CrossPromoRetryHandler(); 
			Message m = new Message();
			m.obj = view;
			retryHandler.sendMessageDelayed(m, 100);
			 if (Defines.BPDebugMode) Log.e(TAG,"Cross promo not ready");
		}
		else
		{
			if (Defines.BPDebugMode) Log.e(TAG,"Cross Promo Failed Permanently");
		}
	}
  }
}

}
