/*
 * Keeps the Context passed at construction; the class has no other members.
 */
package com.zalsatra.ui.fragment.general;

import android.content.Context;

public class GeneralHelper {
	private final Context context;

	public GeneralHelper(Context context) {
		this.context = context;
	}
}
