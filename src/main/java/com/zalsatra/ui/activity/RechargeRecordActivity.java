/*
 * BaseActivity host for RechargeRecordFragment, which receives this activity's Intent extras as
 * arguments.
 */
package com.zalsatra.ui.activity;

import android.app.Fragment;

import com.zalsatra.ui.fragment.pay.RechargeRecordFragment;
import com.zalsatra.ui.base.BaseActivity;

public class RechargeRecordActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new RechargeRecordFragment();
	}
}
