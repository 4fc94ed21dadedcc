/*
 * Profile screen for another user, built from the Intent extras "name", "uid" and "user_img".
 * BaseActivity.onCreate inflates this class's layout and adds the participation fragment to
 * fl_content; this class then fills the header and adds the win list to its own container.
 */
package com.zalsatra.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zalsatra.R;
import com.zalsatra.net.RequestManager;
import com.zalsatra.ui.base.BaseActivity;
import com.zalsatra.ui.fragment.other.OtherWinFragment;
import com.zalsatra.ui.fragment.other.ParticipationFragment;

/**
 * 其他用户的个人中心：头像、昵称、ID，参与记录与中奖记录
 */
public class PersonalCenterActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.personal_center_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to run first, because it sets the content view that the findViewById calls below
		// depend on.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_center_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.tv_center_uid)).setText(getString(R.string.commodity_win_id,
				getIntent().getStringExtra("uid")));
		ImageView portrait = (ImageView) findViewById(R.id.iv_center_portrait);
		String userImg = getIntent().getStringExtra("user_img");
		// A null or empty user_img shows the placeholder without making any image request.
		if (userImg == null || userImg.equals("")) {
			portrait.setImageResource(R.drawable.shiwan);
		} else {
			RequestManager.getInstance().getImageLoader().get(userImg,
					ImageLoader.getImageListener(portrait, R.drawable.shiwan, R.drawable.shiwan));
		}
		// Runs only on first creation; after recreation the fragment manager restores both
		// fragments, and adding them again would duplicate them.
		if (savedInstanceState == null) {
			showFragment(new OtherWinFragment(), R.id.fl_center_win);
		}
	}

	@Override
	protected Fragment createFragment() {
		return new ParticipationFragment();
	}
}
