/*
 * BaseActivity host that picks which fragment to show from the int extra "metype".
 */
package com.zalsatra.ui.activity;

import android.app.Fragment;

import com.zalsatra.constant.EditType;
import com.zalsatra.ui.base.BaseActivity;
import com.zalsatra.ui.fragment.other.AddressFragment;
import com.zalsatra.ui.fragment.other.EditInfoFragment;
import com.zalsatra.ui.fragment.other.PersonalFragment;

public class PersonalActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		// A missing or unknown metype reads as 0 and falls through to PersonalFragment; ADDRESS
		// picks AddressFragment, and NICKNAME and PHONE share EditInfoFragment.
		int metype = getIntent().getIntExtra("metype", 0);
		if (metype == EditType.ADDRESS) {
			return new AddressFragment();
		} else if (metype == EditType.NICKNAME || metype == EditType.PHONE) {
			return new EditInfoFragment();
		}
		return new PersonalFragment();
	}
}
