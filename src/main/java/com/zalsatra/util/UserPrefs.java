/*
 * Reads and writes user strings in one private SharedPreferences file. Every getter returns an
 * empty string for an unset key, and every setter commits before returning, so a read right after
 * a write sees the new value. Each getInstance call builds a new wrapper, but all of them read and
 * write the same file.
 */
package com.zalsatra.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息存储（登录时写入 session_id、uid 等）
 */
public class UserPrefs {
	/**
	 * Public so other code, such as the test harness, can open the same preferences file directly.
	 */
	public static final String NAME = "user_prefs";
	private final SharedPreferences prefs;

	private UserPrefs(Context context) {
		prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static UserPrefs getInstance(Context context) {
		return new UserPrefs(context);
	}

	private String get(String key) {
		return prefs.getString(key, "");
	}

	private void set(String key, String value) {
		// commit stores the value before returning, unlike apply.
		prefs.edit().putString(key, value).commit();
	}

	public String getSessionId() {
		return get("session_id");
	}

	public String getUid() {
		return get("uid");
	}

	public String getUserName() {
		return get("user_name");
	}

	public void setUserName(String name) {
		set("user_name", name);
	}

	public String getPhone() {
		return get("phone");
	}

	public void setPhone(String phone) {
		set("phone", phone);
	}

	public String getHeadPicUrl() {
		return get("head_pic_url");
	}

	public void setHeadPicUrl(String url) {
		set("head_pic_url", url);
	}

	public String getWechatPayEnabled() {
		return get("wechat_pay_enabled");
	}

	public String getAlipayEnabled() {
		return get("alipay_enabled");
	}

	public String getPayResultFlag() {
		return get("pay_result_flag");
	}

	public void setPayResultFlag(String flag) {
		set("pay_result_flag", flag);
	}

	public void setWxPayFlag(String flag) {
		set("wx_pay_flag", flag);
	}

	public String getMoney() {
		return get("money");
	}

	public void setMoney(String money) {
		set("money", money);
	}

	public void setUserType(String type) {
		set("user_type", type);
	}

	public String getOtherUid() {
		return get("other_uid");
	}

	public void setOtherUid(String uid) {
		set("other_uid", uid);
	}
}
