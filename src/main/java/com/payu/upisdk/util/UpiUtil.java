/*
 * Helper routines for the UPI payment flow: app and package version lookups, checks for an
 * installed package or a UPI pay handler, a network-type label, analytics payloads, service URLs
 * stored on the shared UpiSdkHolder config, and parsing and rewriting of ampersand-separated
 * parameter strings. parseQueryString is the common parser: sendDeviceAnalytics uses it to take
 * txnid from the payment hash, and appendSdkPlatform rebuilds the hash through it. The only
 * mutable state is the static sdkClassName cache that buildAnalyticsJson fills.
 */
package com.payu.upisdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.payu.payuanalytics.analytics.factory.AnalyticsFactory;
import com.payu.payuanalytics.analytics.model.AnalyticsConfig;
import com.payu.payuanalytics.analytics.model.AnalyticsType;
import com.payu.payuanalytics.analytics.model.PayUDeviceAnalytics;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.R;
import com.payu.upisdk.Upi;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.bean.UpiConfig;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains utility functions that are useful for Upi SDK
 */
public final class UpiUtil {
	
	/**
	 * Class name of the outermost com.payu frame, computed by the first buildAnalyticsJson call
	 * that finds one and reused by every later call.
	 */
	public static String sdkClassName = null;

	/**
	 * Returns the version name of the host app
	 */
	public static String getAppVersionName(Context context) {
		// Stays empty when the package lookup fails or throws; the RuntimeException is logged only
		// if the PAYU tag allows DEBUG.
		String versionName = "";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			PayULogger.log("Version name " + pinfo.versionName);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			PayULogger.log("UpiUtil:getVersionCode: NameNotFoundException: " + e.getMessage());
		} catch (RuntimeException e) {
			String log = "UpiUtil- RuntimeException " + e.getMessage();
			synchronized (PayULogger.class) {
				if (Log.isLoggable("PAYU", Log.DEBUG)) {
					Log.d("PAYU", log);
				}
			}
		}
		return versionName;
	}

	/**
	 * A configured post URL is used as is. For the web service URL, the form suffix is appended once to
	 * both a configured value and the default base. A null config is treated as production and
	 * replaced by a new one. The system properties UpiConstant.PAYU_POST_URL and PAYU_WEB_SERVICE_URL,
	 * when set, replace the default hosts.
	 */
	public static void configureServiceUrls() {
		UpiSdkHolder holder = UpiSdkHolder.instance;
		UpiConfig config = holder.upiConfig;

		// Post URL
		String postUrl;
		if (config != null && config.getPostUrl() != null) {
			postUrl = config.getPostUrl();
		} else {
			// A set property replaces only the host default; /_payment is still appended to it.
			String baseUrl = System.getProperty(UpiConstant.PAYU_POST_URL, (config == null || config.isProduction()) ? "https://secure.gateway.example" : "https://test.gateway.example");
			postUrl = baseUrl + "/_payment";
		}

		// Web service URL
		String webServiceUrl;
		if (config != null && config.getWebServiceUrl() != null) {
			webServiceUrl = config.getWebServiceUrl();
		} else {
			webServiceUrl = System.getProperty(UpiConstant.PAYU_WEB_SERVICE_URL, (config == null || config.isProduction()) ? "https://info.gateway.example" : "https://test.gateway.example");
		}
		// Skipping an already suffixed URL keeps a second call, which reads back the value stored
		// below, from appending the suffix twice.
		if (!webServiceUrl.endsWith("/merchant/postservice.php?form=2")) {
			webServiceUrl += "/merchant/postservice.php?form=2";
		}
		
		// Update config
		if (config == null) {
			// Created only after the URLs are chosen; the missing config was already treated as
			// production above.
			config = new UpiConfig();
		}
		config.setWebServiceUrl(webServiceUrl);
		config.setPostUrl(postUrl);
		holder.upiConfig = config;
	}

	public static void sendDeviceAnalytics(Activity activity, String key, String hash) {
		JSONObject details = new JSONObject();
		try {
			HashMap parsedQueryParams = parseQueryString(hash);
			// The hash is parsed only for its txnid. If txnid is missing, put with a null value
			// removes the key, so it is left out. Only JSONException is swallowed below.
			details.put("txnid", parsedQueryParams.get("txnid"));
			details.put("merchant_key", key);
			details.put("os_version", Build.VERSION.SDK_INT + "");

			DisplayMetrics displayMetrics = new DisplayMetrics();
			Display mDisplay = activity.getWindowManager().getDefaultDisplay();
			mDisplay.getMetrics(displayMetrics);

			details.put("resolution", displayMetrics.densityDpi + "");
			details.put("device_manufacturer", Build.MANUFACTURER);
			details.put("device_model", Build.MODEL);
			details.put("network_info", getNetworkType(activity.getApplicationContext()));
			details.put("upi_sdk_version", "1.8.21");
			details.put("cb_version_name", Upi.cbVersion);

			details.put("package_name", activity.getPackageName());
			// Same lookup as network_info, so both keys carry the same label.
			details.put("network_strength", getNetworkType(activity));
			Context applicationContext = activity.getApplicationContext();
			String analyticsTypeName = AnalyticsType.PAYU_ANALYTICS.name();
			AnalyticsConfig analyticsConfig = new AnalyticsConfig();
			// No separator is added, so the identifier is com.payu.upisdkPAYU_ANALYTICS.
			analyticsConfig.setInitiatorIdentifier("com.payu.upisdk".concat(analyticsTypeName));
			AnalyticsFactory analyticsFactory = new AnalyticsFactory(applicationContext, analyticsConfig);
			PayUDeviceAnalytics payUDeviceAnalytics = (PayUDeviceAnalytics) analyticsFactory.getAnalyticsClass(AnalyticsType.PAYU_DEVICE_ANALYTICS);
			payUDeviceAnalytics.log(details.toString());
		} catch (JSONException e) {
			// Ignored
		}
	}

	/**
	 * Returns a coarse label: WIFI, a mobile technology name, or Not connected when there is no
	 * connected active network. It returns ? for a null context, other transports, unlisted
	 * subtypes and any exception, such as a SecurityException when network-state permission is
	 * missing.
	 */
	public static String getNetworkType(Context context) {
		if (null != context) {
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info == null)
					return "Not connected";
				if (!info.isConnected())
					return "Not connected";

				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					return "WIFI";
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					int type = info.getSubtype();
					// LTE maps to 4G; HSPAP, EHRPD and EVDO_B to 3G; UMTS, HSDPA, HSUPA, HSPA and
					// EVDO_0/A to HSPA; 1xRTT and IDEN to 2G. CDMA, EDGE and GPRS keep their own
					// names.
					switch (type) {
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							return "2G";
						case TelephonyManager.NETWORK_TYPE_CDMA:
							return "CDMA";
						case TelephonyManager.NETWORK_TYPE_EDGE:
							return "EDGE";
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
							return "HSPA";
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
							return "HSPA";
						case TelephonyManager.NETWORK_TYPE_GPRS:
							return "GPRS";
						case TelephonyManager.NETWORK_TYPE_HSDPA:
							return "HSPA";
						case TelephonyManager.NETWORK_TYPE_HSPA:
							return "HSPA";
						case TelephonyManager.NETWORK_TYPE_HSUPA:
							return "HSPA";
						case TelephonyManager.NETWORK_TYPE_UMTS:
							return "HSPA";
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							return "3G";
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
							return "3G";
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							return "3G";
						case TelephonyManager.NETWORK_TYPE_IDEN:
							return "2G";
						case TelephonyManager.NETWORK_TYPE_LTE:
							return "4G";
						// Unknown
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						default:
							return "?";
					}
				} else {
					return "?";
				}
			} catch (Exception e) {
				return "?";
			}
		} else
			return "?";
	}

	/**
	 * Generate a dialog box with the message, Ok button and cancel button
	 *
	 * @param button_listener
	 *            OnClickListener: OnClickListener for the Ok and Cancel button
	 * @param message
	 *            String:Message to be displayed
	 */
	public static AlertDialog.Builder buildOkCancelDialog(Activity activity, DialogInterface.OnClickListener button_listener, String message) {
		// The labels are fixed English text. One listener serves both buttons and tells them apart
		// by its which argument (BUTTON_POSITIVE or BUTTON_NEGATIVE). The builder is returned
		// unshown, so the caller must show it.
		String buttonOk = "Ok";
		String buttonCancel = "Cancel";
		AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.upi_sdk_dialog);
		if (null != message) {
			alert.setMessage(message);
		}
		alert.setPositiveButton(buttonOk, button_listener);
		alert.setNegativeButton(buttonCancel, button_listener);
		return alert;
	}
	
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean installed = false;
		PackageManager pm = context.getPackageManager();
		try {
		    // Only whether the lookup succeeds decides the result; the returned info is discarded,
		    // and any lookup failure gives false.
		    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			PayULogger.log("UpiUtil: isAppInstalled: NameNotFoundException: " + e.getMessage());
		} catch (RuntimeException e) {
			String log = "UpiUtil- RuntimeException " + e.getMessage();
			synchronized (PayULogger.class) {
				if (Log.isLoggable("PAYU", Log.DEBUG)) {
					Log.d("PAYU", log);
				}
			}
		}
		return installed;
	}
	
	public static boolean isUpiAppAvailable(Context context, String packageName) {
		final Intent dummyIntent = new Intent();
		dummyIntent.setAction(Intent.ACTION_VIEW);
		dummyIntent.setPackage(packageName);
		dummyIntent.setData(Uri.parse("upi://pay?pa="));
		PackageManager pm = context.getPackageManager();
		return pm.resolveActivity(dummyIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}

	public static String getPackageVersionName(Context context, String packageName) {
		// Like getAppVersionName but for any package; empty when the package is not found.
		String versionName = "";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
			PayULogger.log("PackageName: " + packageName + " App version: " + pinfo.versionName);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			PayULogger.log("UpiUtil: getVersionName: NameNotFoundException: " + e.getMessage());
		} catch (RuntimeException e) {
			String log = "UpiUtil- RuntimeException " + e.getMessage();
			synchronized (PayULogger.class) {
				if (Log.isLoggable("PAYU", Log.DEBUG)) {
					Log.d("PAYU", log);
				}
			}
		}
		return versionName;
	}

	/**
	 * Any exception inside, such as division by zero if total memory reads as zero, makes the
	 * result {} rather than a partial object.
	 */
	public static String buildAnalyticsJson(Context context, String eventKey, String eventValue, String key, String txnId) {
		String timestamp;
		JSONObject analyticsJson;
		try {

			analyticsJson = new JSONObject();

			// Default Fields
			analyticsJson.put("txnid", txnId);
			analyticsJson.put("merchant_key", key);
			analyticsJson.put("event_key", eventKey);
			// Form-encoded as UTF-8, so a b&c becomes a+b%26c.
			analyticsJson.put("event_value", URLEncoder.encode(eventValue, "UTF-8"));
			analyticsJson.put("package_name", context.getPackageName());

			// Extra Fields
			try {
                Date date = new Date(System.currentTimeMillis());

                // Uses the local time zone with no zone marker in the text; a formatting failure
                // stores an empty ts.
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                timestamp = f.format(date);
            } catch (Exception e) {
			    timestamp = "";
            }
			analyticsJson.put("ts", timestamp);
			if (!TextUtils.isEmpty(Upi.cbVersion)) {
				analyticsJson.put("cb_version_name", Upi.cbVersion);
			}
			analyticsJson.put("upi_sdk_version", "1.8.21");
			analyticsJson.put("application_version", getAppVersionName(context));
			
			// Cached once: the last com.payu frame on the stack
			if (sdkClassName == null) {
	            // The array lists the innermost frame first, so keeping the last match yields the
	            // outermost com.payu frame, the one nearest the thread's entry point.
	            final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
	            StackTraceElement payuStackTrace = null;
	            for (int i = 0; i < stackTraceElements.length; ++i) {
	                final StackTraceElement element = stackTraceElements[i];
	                if (element.getClassName().startsWith("com.payu")) {
	                    payuStackTrace = element;
	                }
	            }
	            sdkClassName = payuStackTrace != null ? payuStackTrace.getClassName() : null;
			}
			analyticsJson.put("sdkIntegration", sdkClassName);
			
			// The first com.payu frame on the stack
	        String originSDKClassName = null;
            // Stops at the first match, the innermost com.payu frame; unlike sdkClassName, this is
            // recomputed on every call.
            final StackTraceElement[] stackTraceElementsNew = Thread.currentThread().getStackTrace();
            StackTraceElement originSDKStackTrace = null;
            for (int i = 0; i < stackTraceElementsNew.length; ++i) {
                final StackTraceElement element = stackTraceElementsNew[i];
                if (element.getClassName().startsWith("com.payu")) {
                	originSDKStackTrace = element;
                    break;
                }
            }
            originSDKClassName = originSDKStackTrace != null ? originSDKStackTrace.getClassName() : null;
	        analyticsJson.put("originSDK", originSDKClassName);
	        
	        String deviceDetails = Build.MANUFACTURER.toUpperCase() + "(" + Build.MODEL + ")";
	        int apiLevel = Build.VERSION.SDK_INT;
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        activityManager.getMemoryInfo(mi);
	        // Converts bytes to MiB, then takes an integer percentage: 1024 MiB free of 4096 gives
	        // 25, so device_details ends in _Memory(25% Free).
	        Long totalMem = mi.totalMem / 1048576L;
	        Long freeMem = mi.availMem / 1048576L;
	        Long freeMemoryPercentage = (freeMem * 100) / totalMem;
	        deviceDetails += "_Android(" + apiLevel + ")_Memory(" + freeMemoryPercentage + "% Free)";
	        analyticsJson.put("device_details", deviceDetails);
	        PayULogger.log(analyticsJson.toString());
		} catch (Exception e) {
			return "{}";
		}
		return analyticsJson.toString();
	}

	/**
	 * Return a hashmap containing the parameters with key param_title and value the respective value
	 *
	 * @param queryString
	 *            String:Query parameters to be parsed
     * @return HashMap containing the parameters with key param_title and value the respective value
	 */
	public static HashMap<String, String> parseQueryString(String queryString) {
		// Splits on & and then on =, keeps at most the first two pieces and decodes nothing. For
		// example, a=1&b&c=x=y gives a→1, b→empty string, c→x. Empty segments are skipped, a
		// repeated key keeps its last value, and a null string gives an empty map.
		String strParam;
		String strValue;
		String[] arrQueryString;
		HashMap<String, String> paramsMap = new HashMap<>();
		if (queryString != null) {
			StringTokenizer st = new StringTokenizer(queryString, "&");
			while (st.hasMoreTokens()) {
				strParam = st.nextToken();
				if ((arrQueryString = strParam.split("=")) != null) {
					if (arrQueryString.length > 0) {
						if ((strParam = arrQueryString[0]) != null) {
							strValue = (arrQueryString.length > 1) ? arrQueryString[1] : "";
							paramsMap.put(strParam, strValue);
						}
					}
				}
			}
		}
		return paramsMap;
	}

	public static String getQueryParamValue(String customUrl, String paramKey) {
		// Keys match case-insensitively and the first match wins. For key=, split leaves no value
		// piece, so it is skipped like a missing key and can yield the empty string; text after a
		// second = is dropped. customUrl must not be null.
		String[] params = customUrl.split("&");
		for (String param : params) {
			String[] keyValue = param.split("=");
			if (keyValue.length >= 2 && keyValue[0].equalsIgnoreCase(paramKey)) {
				return keyValue[1];
			}
		}
		return "";
	}
	
	public static PaymentOption getPaymentOptionByBankCode(String params) {
		if (null != params) {
			// The bank code is compared case-insensitively against each option's payment name in
			// declaration order; the result is null when params is null or nothing matches.
			String bankCode = getQueryParamValue(params, "bankcode");
			for (PaymentOption option : PaymentOption.values()) {
				if (option.getPaymentName().equalsIgnoreCase(bankCode)) {
					return option;
				}
			}
		}
		return null;
	}
	
	public static boolean isPaymentOptionAvailable(PaymentOption option) {
		// Checks only that the option's implementation class can be loaded through this class's
		// loader. If it can't, an error naming the package to import is logged when the PAYU tag
		// allows ERROR.
		try {
			ClassLoader loader = UpiUtil.class.getClassLoader();
			loader.loadClass(option.getClassName());
			return true;
		} catch (ClassNotFoundException e) {
			String message = "Please import " + option.getPackageName() + " to make Payment by " + option.toString();
			synchronized (PayULogger.class) {
				if (Log.isLoggable("PAYU", Log.ERROR)) {
					Log.e("PAYU", message + "");
				}
			}
		}
		return false;
	}
	
	public static String appendSdkPlatform(String hash) {
		
		// Adds this SDK's entry to the sdk_platform JSON array and rebuilds the string with values
		// joined raw, while HashMap order may reorder parameters. Example: txnid=1 becomes
		// txnid=1&sdk_platform=[{"platform":"android","name":"upisdk","version":"1.8.21"}], in
		// either parameter order.
		HashMap<String, String> parsedQueryParams = parseQueryString(hash);

		String sdkPlatform = "";
		if (parsedQueryParams.containsKey("sdk_platform")) {
			sdkPlatform = parsedQueryParams.get("sdk_platform");
		}
		JSONArray jsonArray;
		try {
			if (!TextUtils.isEmpty(sdkPlatform)) {
				// Existing entries are kept and the new one is appended, so each call adds another
				// entry.
				jsonArray = new JSONArray(sdkPlatform);
			} else {
				jsonArray = new JSONArray();
			}
			
			JSONObject platform = new JSONObject();
			platform.put("platform", "android");
			platform.put("name", "upisdk");
			platform.put("version", "1.8.21");
			jsonArray.put(platform);
		} catch (JSONException e) {
			// A value that isn't a JSON array is kept as is: the string is rebuilt from the map
			// without the new entry.
			StringBuilder sb = new StringBuilder();
			Set keySet = parsedQueryParams.keySet();
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String nextKey = (String) iterator.next();
				sb.append(nextKey + "=" + parsedQueryParams.get(nextKey) + "&");
			}
			return sb.toString().substring(0, sb.lastIndexOf("&"));
		}
		
		parsedQueryParams.put("sdk_platform", jsonArray.toString());
		StringBuilder sb = new StringBuilder();
		Set keySet = parsedQueryParams.keySet();
		Iterator iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String nextKey = (String) iterator.next();
			sb.append(nextKey + "=" + parsedQueryParams.get(nextKey) + "&");
		}
		// Drops the trailing &; the map cannot be empty here, because sdk_platform was just put
		// into it.
		return sb.toString().substring(0, sb.lastIndexOf("&"));
	}
	
}
