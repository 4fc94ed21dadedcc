/*
 * BaseActivity host that shows a ClassificationFragment in the default layout and passes the
 * Intent extras to it as arguments.
 */
package com.zalsatra.ui.activity;

import android.app.Fragment;

import com.zalsatra.ui.fragment.other.ClassificationFragment;
import com.zalsatra.ui.base.BaseActivity;

public class ClassificationActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new ClassificationFragment();
	}
}
