/*
 * Reads the device id and manifest meta-data, turning each failure into "" so callers never handle
 * an exception.
 */
package com.ixtetix.flashloanzhdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class PhoneUtil {

    /** The device id, or "" when the phone permission is not granted or there is none. */
    public static String getImei(Context context) {
        // Checked up front because getDeviceId throws without this permission; the catch below
        // still covers a revocation that comes later.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** A meta-data value of the manifest's application, "" when absent. */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An application with no meta-data has a null bundle. Values may be numbers or
            // booleans, so they are turned into text.
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
