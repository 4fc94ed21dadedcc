/*
 * Shows a countdown as mm:ss, updated by a CountDownTimer each second and ending at 00:00; calling
 * start again cancels the running timer first.
 */
package com.zalsatra.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时文本，显示 mm:ss
 */
public class CountdownView extends TextView {
	private CountDownTimer timer;

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(long millis) {
		if (timer != null) {
			timer.cancel();
		}
		show(millis);
		timer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long left) {
				show(left);
			}

			@Override
			public void onFinish() {
				show(0);
			}
		}.start();
	}

	private void show(long millis) {
		// Integer division rounds down, so 125999 ms shows 02:05; minutes are not capped, so an
		// hour shows 60:00.
		long seconds = millis / 1000;
		setText(String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
	}
}
