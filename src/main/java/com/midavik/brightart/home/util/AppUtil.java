/*
 * Reads the installed package's versionCode from the PackageManager; flags 0 asks for no extra
 * package data, and NameNotFoundException reaches the caller.
 */
package com.midavik.brightart.home.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    // 已安装版本的 versionCode
    public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
