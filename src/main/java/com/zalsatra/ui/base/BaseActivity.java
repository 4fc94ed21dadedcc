/*
 * Single-fragment host: onCreate sets the layout from getLayoutId and, on first creation only,
 * adds the result of createFragment to fl_content. A subclass may swap in another layout, but it
 * must still contain fl_content.
 */
package com.zalsatra.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.zalsatra.R;
import com.zalsatra.callback.AdapterCallback;

/**
 * 承载一个 Fragment 的页面，把 Intent 的 extras 作为参数交给它
 */
public abstract class BaseActivity extends Activity implements AdapterCallback {

	protected abstract Fragment createFragment();

	protected int getLayoutId() {
		return R.layout.base_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		if (savedInstanceState == null) {
			showFragment(createFragment(), R.id.fl_content);
		}
	}

	protected void showFragment(Fragment fragment, int containerId) {
		// Arguments have to be set before the fragment is added; getExtras returns null when the
		// Intent carries no extras.
		fragment.setArguments(getIntent().getExtras());
		getFragmentManager().beginTransaction().add(containerId, fragment).commit();
	}

	@Override
	public void startIntent(Intent intent) {
		startActivity(intent);
	}
}
