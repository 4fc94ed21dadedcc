/*
 * Formats second-based timestamps as yyyy-MM-dd HH:mm:ss in the default time zone; seconds times
 * 1000 gives the milliseconds Date expects.
 */
package com.zalsatra.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
	/**
	 * @param seconds 服务器返回的秒级时间戳
	 */
	public String format(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
	}
}
