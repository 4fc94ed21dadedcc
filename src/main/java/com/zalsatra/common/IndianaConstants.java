/*
 * Merchant identifiers, plus the offsets added to raw server numbers before display; for example,
 * WinRecordAdapter shows nper_id "25" as 100000 + 25 = 100025.
 */
package com.zalsatra.common;

public class IndianaConstants {
	// 商户信息（占位，正式值由发布配置提供）
	public static final String APPID = "wx_shop_example";
	public static final String PARTNER = "2088000000000000";
	public static final String SELLER = "pay@shop.example";
	// 显示的期号 = nperOffset + nper_id，幸运号码 = luckNumOffset + luck_num
	public static final int nperOffset = 100000;
	public static final int luckNumOffset = 10000000;
}
