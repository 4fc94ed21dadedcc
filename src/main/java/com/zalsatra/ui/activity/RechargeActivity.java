/*
 * Hosts RechargeFragment and sets RESULT_OK as soon as the screen is created, so the caller
 * receives OK however the screen is left.
 */
package com.zalsatra.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.zalsatra.ui.fragment.pay.RechargeFragment;
import com.zalsatra.ui.base.BaseActivity;

public class RechargeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);//返回后充值记录重新加载
	}

	@Override
	protected Fragment createFragment() {
		return new RechargeFragment();
	}
}
