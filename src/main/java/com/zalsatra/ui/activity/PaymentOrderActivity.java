/*
 * BaseActivity host that shows a PaymentOrderFragment and passes the Intent extras to it as
 * arguments.
 */
package com.zalsatra.ui.activity;

import android.app.Fragment;

import com.zalsatra.ui.fragment.pay.PaymentOrderFragment;
import com.zalsatra.ui.base.BaseActivity;

public class PaymentOrderActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new PaymentOrderFragment();
	}
}
