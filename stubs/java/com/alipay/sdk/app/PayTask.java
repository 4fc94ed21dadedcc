// Stand-in for the Alipay SDK's PayTask (billing is not rebuilt): every payment answers unpaid
// ("6001", cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The last order string handed to pay(), for a test to look at. */
	public static volatile String lastPayInfo;

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo, boolean isShowPayLoading) {
		lastPayInfo = payInfo;
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
