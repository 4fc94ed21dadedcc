/*
 * Reports whether specific apps are installed: each public check passes one fixed package name to
 * a PackageManager lookup.
 */
package com.zalsatra.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class NetworkUtils {

	public static boolean isAlipayAvailable(Context context) {
		return isInstalled(context, "com.eg.android.AlipayGphone");
	}

	public static boolean isWechatAvailable(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package surfaces as NameNotFoundException, which is the not-installed
			// answer.
			return false;
		}
	}
}
