package com.payu.upisdk.util;

import static com.payu.upisdk.util.UpiConstant.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUUpiUtil {
  public static String upiPackageName;

  public static void setUpiPackageName(String packageName) {
    upiPackageName = packageName;
  }

  /**
   * A package found in the map gives its short name, while an unknown package such as x.y comes
   * back as x.y, and null comes back as null.
   */
  public static String getNameFromPackageName() {
    if (getUpiAppNames().containsKey(upiPackageName)) {
      return (String) getUpiAppNames().get(upiPackageName);
    } else {
      return upiPackageName;
    }
  }

  /**
   * A new fourteen-entry map is built on every call and returned as a raw HashMap, so callers cast
   * its values.
   */
  public static HashMap getUpiAppNames() {
    final HashMap<String, String> upiApps = new HashMap<>();
    upiApps.put(PACKAGE_ID_PHONEPE, UPI_APPNAME_PHONEPE);
    upiApps.put(PACKAGE_ID_PAYTM, UPI_APPNAME_PAYTM);
    upiApps.put(PACKAGE_ID_BHIM, UPI_APPNAME_BHIM);
    upiApps.put(PACKAGE_ID_AMAZONPAY, UPI_APPNAME_AMAZONPAY);
    upiApps.put(PACKAGE_ID_GOOGLEPAY, UPI_APPNAME_GOOGLEPAY);
    upiApps.put(PACKAGE_ID_WHATSAPP, UPI_APPNAME_WHATSAPP);
    upiApps.put(PACKAGE_ID_FIMONEY, UPI_APPNAME_FIMONEY);
    upiApps.put(PACKAGE_ID_JUPITER, UPI_APPNAME_JUPITER);
    upiApps.put(PACKAGE_ID_SLICE, UPI_APPNAME_SLICE);
    upiApps.put(PACKAGE_ID_MOBIKWIK, UPI_APPNAME_MOBIKWIK);
    upiApps.put(PACKAGE_ID_GOKIWI, UPI_APPNAME_GOKIWI);
    upiApps.put(PACKAGE_ID_CRED, UPI_APPNAME_CRED);
    upiApps.put(PACKAGE_ID_BAJAJPAY, UPI_APPNAME_BAJAJPAY);
    upiApps.put(PACKAGE_ID_FLIPKART, UPI_APPNAME_FLIPKART);

    return upiApps;
  }

  public static ArrayList<JSONObject> getInstalledUpiAppsList(final Context context) {
    // A null context yields null, while a lookup failure below yields an empty list, so callers
    // can get two different empty results.
    if (context == null) return null;
    final ArrayList<JSONObject> packageNameList = new ArrayList<>();
    JSONObject jsonObject;
    final Intent upiIntent = new Intent();
    upiIntent.setData(Uri.parse(CP_UPI_INTENT_PREFIX));

    final List<ResolveInfo> list =
        context.getPackageManager().queryIntentActivities(upiIntent, PackageManager.MATCH_DEFAULT_ONLY);

    // Each matching activity adds one object holding the package name, the app label and the icon
    // Drawable under the value, title and image keys.
    for (ResolveInfo info : list) {
      try {
        PackageInfo packageInfo =
            context.getPackageManager().getPackageInfo(info.activityInfo.packageName, 0);
        // Fetch App Icon
        Drawable d = context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
        // Fetch App Name
        String name =
            (String) context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
        jsonObject = new JSONObject();
        jsonObject.put(VALUE, packageInfo.packageName);
        jsonObject.put(TITLE, name);
        jsonObject.put(IMAGE, d);
        packageNameList.add(jsonObject);

      } catch (PackageManager.NameNotFoundException e) {
        // One failed lookup discards every entry gathered so far.
        return new ArrayList<>();
      } catch (JSONException e) {
        return new ArrayList<>();
      }
    }
    return packageNameList;
  }

  public static void updateLayoutSecurity(Activity activity, Boolean isActivityOnHold) {
    // True sets FLAG_SECURE, which blocks screenshots and display on non-secure screens; false
    // clears it, and a null Boolean throws on unboxing.
    if (isActivityOnHold) {
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
          WindowManager.LayoutParams.FLAG_SECURE);
    } else {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
  }
}
