/*
 * Robolectric tests for the profile screen, with user 1001 signed in on the in-process shop server
 * before PersonalActivity starts. The helpers replay the app's activity-for-result hand-offs by
 * hand. editRow starts the edit screen from the intent the profile asked for and feeds its result
 * back. chooseHeadSource picks an entry in the head-picture source list, where item 0 leads to the
 * album and item 1 to the camera. Upload tests pass through confirmUpload and then wait for the
 * server's answer to appear as a toast.
 */
package com.zalsatra;

import static com.zalsatra.AppHarness.await;
import static com.zalsatra.AppHarness.start;
import static com.zalsatra.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalsatra.constant.EditType;
import com.zalsatra.ui.activity.PersonalActivity;
import com.zalsatra.ui.fragment.other.PersonalFragment;
import com.zalsatra.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private ShopServer shop;
	/**
	 * The profile screen, started once per test in setUp; editRow opens a second PersonalActivity
	 * for each edit step.
	 */
	private PersonalActivity profile;

	@Before
	public void setUp() throws Exception {
		shop = AppHarness.server();
		AppHarness.signIn(shop, "1001");
		profile = start(PersonalActivity.class);
	}

	/**
	 * Clicks a profile row, checks the metype carried by the edit intent, runs a second
	 * PersonalActivity with that intent, then types the value and saves. The value must come back
	 * under key with RESULT_OK, and handing that result to the profile must show it in shownIn.
	 * Robolectric neither starts the requested activity nor delivers its result, hence the manual
	 * start and receiveResult.
	 */
	private void editRow(int row, int metype, String key, String value, int shownIn) {
		profile.findViewById(row).performClick();
		ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(metype, started.intent.getIntExtra("metype", 0));
		PersonalActivity edit = start(PersonalActivity.class, started.intent);
		((EditText) edit.findViewById(R.id.et_edit_info)).setText(value);
		edit.findViewById(R.id.btn_edit_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals(value, shadowOf(edit).getResultIntent().getStringExtra(key));
		shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals(value, text(profile.getWindow().getDecorView(), shownIn));
	}

	private void chooseHeadSource(int item) {
		profile.findViewById(R.id.rl_personal_head_pic).performClick();
		// The clicked view is passed as null, so this works only while the list's click handling
		// uses the position or id and not the view.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
	}

	private void confirmUpload() {
		// The confirmation is the newest dialog; its positive button starts the upload.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("你要上传选择的图片吗?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void profileShowsUserAndEditsNicknameAndPhone() {
		assertEquals("小明", text(profile.getWindow().getDecorView(), R.id.tv_personal_nickname));
		assertEquals("13800000001", text(profile.getWindow().getDecorView(), R.id.tv_personal_number));
		assertEquals("1001", text(profile.getWindow().getDecorView(), R.id.tv_personal_id));
		editRow(R.id.rl_personal_nickname, EditType.NICKNAME, "name", "大明", R.id.tv_personal_nickname);
		editRow(R.id.rl_personal_phone, EditType.PHONE, "phone", "13900000009", R.id.tv_personal_phone);
		// Both edits must also reach UserPrefs, not just the rows on screen.
		assertEquals("大明", UserPrefs.getInstance(profile).getUserName());
		assertEquals("13900000009", UserPrefs.getInstance(profile).getPhone());

		// The address row only has its metype checked; its edit screen is not run.
		profile.findViewById(R.id.rl_personal_address).performClick();
		assertEquals(EditType.ADDRESS, shadowOf(profile).getNextStartedActivity().getIntExtra("metype", 0));
	}

	@Test
	public void albumPictureIsCroppedUploadedAndShown() throws Exception {
		chooseHeadSource(0);
		// Album path: a pick intent comes first, then, given the picked content Uri, a crop
		// intent; the crop result carries the 30 x 30 bitmap as its data extra, and only then is
		// the upload confirmation shown.
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		confirmUpload();

		// The server's modifyUserPic stores the file under /uploads/u<uid>_<id>.<ext> on the
		// public host, taking id from a counter that starts at 1000 and ext defaulting to jpg;
		// 1000 holds only while no earlier request to this server took an id.
		await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String url = UserPrefs.getInstance(profile).getHeadPicUrl();
		assertEquals("http://www.shop.example/uploads/u1001_1000.jpg", url);
		assertEquals(url, shop.table("users").getJSONObject(0).getString("user_face"));
		// The head view must end with a bitmap as wide as the 30-pixel cropped picture.
		ImageView head = profile.findViewById(R.id.mi_personal_head);
		await(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 30);
	}

	@Test
	public void uploadRefusedByTheServerShowsItsMessage() throws Exception {
		// The server has no user with this session id, so every signed-in endpoint answers 401
		// with 登录已失效，请重新登录.
		RuntimeEnvironment.getApplication().getSharedPreferences(UserPrefs.NAME, 0).edit()
				.putString("session_id", "expired").commit();
		PersonalFragment fragment = (PersonalFragment) profile.getFragmentManager().findFragmentById(R.id.fl_content);
		// Calls the fragment directly, skipping the pick and crop steps, to reach the upload
		// confirmation.
		fragment.showUploadConfirm(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
		confirmUpload();
		await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// A refused upload leaves the stored head picture URL empty.
		assertEquals("", UserPrefs.getInstance(profile).getHeadPicUrl());
	}

	@Test
	public void cameraWaitsForStoragePermissionThenPassesTheOutputUri() {
		// Without WRITE_EXTERNAL_STORAGE, the camera choice only requests the permission; after it
		// is granted, choosing again sends a capture intent with an output Uri for the photo.
		chooseHeadSource(1);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(profile).getNextStartedActivityForResult().intent.getAction());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		chooseHeadSource(1);
		Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}
}
