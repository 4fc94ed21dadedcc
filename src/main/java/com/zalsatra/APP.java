/*
 * Application subclass that keeps the application context and the payment settings in static
 * fields, so any class can read them without being passed a Context.
 */
package com.zalsatra;

import android.app.Application;
import android.content.Context;

public class APP extends Application {
	/**
	 * Set once in onCreate; RequestManager.getInstance compares its cached context with this one
	 * to decide whether to rebuild.
	 */
	public static Context context;
	// 支付宝异步通知地址与商品名称
	public static String notifyUrl = "http://www.shop.example/index.php/api/Order/notify";
	public static String paySubject = "账户充值";
	// 微信支付参数，由 ResponseParser.parseWxPayInfo 保存
	public static String partnerId;
	public static String prepayId;
	public static String nonceStr;
	public static String timeStamp;
	public static String sign;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
