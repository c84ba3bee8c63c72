/*
 * Two lookups that catch every exception and return an empty string instead, so neither method
 * returns null.
 */
package com.example.mytt;

import android.content.Context;
import android.provider.Settings;

/**
 * 版本号与手机标识
 */
public class NetworkUtils {

    /**
     * 应用版本名，取不到时为 ""
     */
    public static String getVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 手机标识（ANDROID_ID），取不到或不足8位时为 ""（调用方取其后8位）
     */
    public static String getNewIMEI(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // IDs of 0 to 7 characters become "", so a caller taking the last 8 characters of a
            // non-empty result never indexes out of range.
            if (id == null || id.length() < 8) {
                return "";
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
