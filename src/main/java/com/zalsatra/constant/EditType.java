/*
 * Int codes passed in the "metype" extra; PersonalActivity and EditInfoFragment choose their
 * screen from them.
 */
package com.zalsatra.constant;

public class EditType {
	public static final int NICKNAME = 1;
	public static final int PHONE = 2;
	public static final int ADDRESS = 3;
}
