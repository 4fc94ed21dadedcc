/*
 * Centered, padded footer text chosen by a status index.
 */
package com.zalsatra.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 列表底部提示条：0 正在加载，1 点击加载更多，2 没有更多了
 */
public class FooterView extends TextView {
	private static final String[] TEXTS = {"正在加载...", "点击加载更多", "没有更多了"};

	public FooterView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(0, 24, 0, 24);
	}

	/**
	 * status must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public void setStatus(int status) {
		setText(TEXTS[status]);
	}
}
