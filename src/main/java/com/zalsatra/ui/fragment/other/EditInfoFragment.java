/*
 * Editor for one user setting, either nickname or phone, chosen by the host activity's "metype"
 * extra. It prefills the field from UserPrefs and, on save, writes the trimmed value back to
 * UserPrefs before returning it to the caller.
 */
package com.zalsatra.ui.fragment.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalsatra.R;
import com.zalsatra.constant.EditType;
import com.zalsatra.ui.base.BaseTitleFragment;
import com.zalsatra.util.UserPrefs;

/**
 * 修改昵称或手机号，保存后以 "name" / "phone" 返回
 */
public class EditInfoFragment extends BaseTitleFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.edit_info_fragment, container, false);
		// Read from the activity's Intent rather than from the fragment arguments; any metype
		// other than NICKNAME, PHONE included, edits the phone.
		final boolean nickname = getActivity().getIntent().getIntExtra("metype", 0) == EditType.NICKNAME;
		final UserPrefs prefs = UserPrefs.getInstance(getActivity());
		final EditText edit = (EditText) rootView.findViewById(R.id.et_edit_info);
		edit.setText(nickname ? prefs.getUserName() : prefs.getPhone());
		rootView.findViewById(R.id.btn_edit_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = edit.getText().toString().trim();
				if (nickname) {
					// Saved to local preferences only; no server request is made here, and the
					// value is not validated.
					prefs.setUserName(value);
				} else {
					prefs.setPhone(value);
				}
				// The extra key matches the field that was edited, so the caller reads "name"
				// after a nickname edit and "phone" after a phone edit.
				getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(nickname ? "name" : "phone", value));
				getActivity().finish();
			}
		});
		return rootView;
	}
}
