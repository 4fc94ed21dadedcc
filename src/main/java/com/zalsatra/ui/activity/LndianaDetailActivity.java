/*
 * BaseActivity host that shows a LndianaDetailFragment and passes the Intent extras to it as
 * arguments.
 */
package com.zalsatra.ui.activity;

import android.app.Fragment;

import com.zalsatra.ui.fragment.other.LndianaDetailFragment;
import com.zalsatra.ui.base.BaseActivity;

public class LndianaDetailActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new LndianaDetailFragment();
	}
}
