/*
 * Callback that fragments and adapters use to ask their host activity to start an Intent.
 */
package com.zalsatra.callback;

import android.content.Intent;

public interface AdapterCallback {
	void startIntent(Intent intent);
}
