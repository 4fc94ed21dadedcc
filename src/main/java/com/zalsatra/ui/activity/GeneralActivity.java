/*
 * BaseActivity host that shows a GeneralFragment and passes the Intent extras to it as arguments.
 */
package com.zalsatra.ui.activity;

import android.app.Fragment;

import com.zalsatra.ui.fragment.other.GeneralFragment;
import com.zalsatra.ui.base.BaseActivity;

public class GeneralActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new GeneralFragment();
	}
}
