/*
 * Reads phone identifiers and build details from TelephonyManager and Build once, in the
 * constructor, into public string fields.
 */
package com.solnevio.backupmanager.config;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class DeviceInfo {
    private TelephonyManager telephonyManager;
    public String imei;
    public String model;
    public String softwareVersion;
    public String imsi;
    public String networkType;

    public DeviceInfo(Context context) {
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();
        if (imei == null) {
            imei = "unknown";
        }
        // Concatenating with "" turns a null return into the text "null", so these fields are
        // never null; only imei gets the "unknown" fallback.
        softwareVersion = "" + telephonyManager.getDeviceSoftwareVersion();
        new Build();
        model = "" + Build.MODEL;
        imsi = "" + telephonyManager.getSubscriberId();
        networkType = "" + telephonyManager.getNetworkType();
    }
}
