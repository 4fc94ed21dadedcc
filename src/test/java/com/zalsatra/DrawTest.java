/*
 * Checks the period detail screen for one's own and others' periods, the announce and sharing list
 * adapters with their footer rows, and that recycled rows never keep images loaded for an earlier
 * item. Adapters are attached to a bare ListView set as the content of a plain Robolectric
 * activity, and row data comes from small builders with fixed values. Real pictures come from
 * uploading a generated PNG through the app's uploader.
 */
package com.zalsatra;

import static com.zalsatra.AppHarness.await;
import static com.zalsatra.AppHarness.start;
import static com.zalsatra.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalsatra.model.AnnounceInfo;
import com.zalsatra.model.ShareInfo;
import com.zalsatra.net.DefaultImageUploader;
import com.zalsatra.ui.activity.LndianaDetailActivity;
import com.zalsatra.ui.activity.PersonalCenterActivity;
import com.zalsatra.ui.lists.AnnounceAdapter;
import com.zalsatra.ui.lists.SunSharingAdapter;
import com.zalsatra.util.FooterView;
import com.zalsatra.util.TimeFormatter;
import com.zalsatra.util.UserPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DrawTest {
	private ShopServer shop;

	@Before
	public void setUp() {
		shop = AppHarness.server();
	}

	/** A caller's ListView in an Activity, as the README example puts the adapters. */
	private static ListView listIn(Activity activity) {
		// Setting the list as content gives adapter rows a real parent and window, so layout
		// creates child views.
		ListView list = new ListView(activity);
		activity.setContentView(list);
		return list;
	}

	/**
	 * Fixed values make row texts predictable: nper_id 11 and luck_num 27 are expected to show as
	 * 期号：100011 and 幸运号码：10000027.
	 */
	private static AnnounceInfo winner(String nperId, String uid, String name) {
		AnnounceInfo info = new AnnounceInfo();
		info.nper_id = nperId;
		info.open_time = "1765000000";
		info.winnerName = name;
		info.winnerAddress = "北京";
		info.winnerUid = uid;
		info.luck_num = "27";
		info.winnerPeriod = "5";
		return info;
	}

	private static ShareInfo share(String complete, String nperId) {
		ShareInfo info = new ShareInfo();
		info.complete = complete;
		info.username = "阿花";
		info.create_time = "1765000000";
		info.title = "中了";
		info.goods_name = "平板电脑";
		info.content = "很好用";
		info.nper_id = nperId;
		info.pic_list = "[{\"img_path\":\"\"},{\"img_path\":\"\"}]";
		return info;
	}

	/** Puts a picture on the stand-in server through the app's uploader and returns its address. */
	private static String picture() throws Exception {
		// A blank 30-by-30 ARGB bitmap written as PNG gives the uploader a real image file.
		File file = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Map<String, String> params = new HashMap<String, String>();
		// The session id and uid of seeded user 1001 are passed to the upload in its parameter
		// map.
		params.put("session_id", "sess-1001");
		params.put("uid", "1001");
		String answer = new DefaultImageUploader().upload(file.getPath(), null, null, null, null, null, null, params,
				"https://www.shop.example/index.php/api/user/modifyUserPic");
		return new JSONObject(answer).getJSONObject("data").getString("url");
	}

	/** The drawable resource an image shows, or -1 for a loaded picture. */
	private static int shown(View row, int id) {
		// getCreatedFromResId gives the resource a drawable came from, or -1 when it was built
		// from a loaded bitmap.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void ownDrawnPeriodShowsLuckyNumberTimeAndParticipants() throws Exception {
		AppHarness.signIn(shop, "1001");
		// Type 0 with an empty uid, after signing in as 1001, opens that user's own period 11.
		LndianaDetailActivity activity = start(LndianaDetailActivity.class, "nper_id", "11", "type", "0", "uid", "");
		View root = activity.getWindow().getDecorView();
		ListView list = activity.findViewById(R.id.lv_lndiana_detail);
		await(() -> list.getAdapter() != null);
		assertEquals("平板电脑", text(root, R.id.tv_lndiana_detail_name));
		assertEquals("期号：100011", text(root, R.id.tv_lndiana_detail_nper));
		assertEquals("幸运号码：10000027", text(root, R.id.tv_lndiana_detail_number));
		// The expected time goes through the same TimeFormatter, so the check holds in any default
		// time zone.
		assertEquals("揭晓时间：" + new TimeFormatter().format(1765000000L), text(root, R.id.tv_lndiana_detail_time));
		assertEquals("本期参与：5人次", text(root, R.id.tv_lndiana_involved));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void otherUsersOpenPeriodHidesTimeAndLuckyNumber() {
		// Without sign-in, type 1 with uid 1001 opens period 12 of another user, where the time
		// and lucky number stay hidden.
		LndianaDetailActivity activity = start(LndianaDetailActivity.class, "nper_id", "12", "type", "1", "uid", "1001");
		View root = activity.getWindow().getDecorView();
		await(() -> text(root, R.id.tv_lndiana_detail_name).equals("智能手表"));
		assertEquals(View.GONE, root.findViewById(R.id.tv_lndiana_detail_time).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.tv_lndiana_detail_number).getVisibility());
		assertEquals("本期参与：2人次", text(root, R.id.tv_lndiana_involved));
	}

	@Test
	public void announceRowOpensTheWinnersCentreWithHisWins() {
		AtomicBoolean footerClicked = new AtomicBoolean();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = listIn(caller);
		// Three winners; the first belongs to user 1002.
		AnnounceAdapter adapter = new AnnounceAdapter(Arrays.asList(winner("11", "1002", "阿花"), winner("13", "1001", "小明"),
				winner("12", "1001", "小明")), caller, null);
		// With the footer shown, the test expects position 2 to be a FooterView in the load-more
		// state whose click reaches the listener set here.
		adapter.setFooterShown(true);
		adapter.setClickListener(v -> footerClicked.set(true));
		list.setAdapter(adapter);
		AppHarness.idle();
		View row = list.getChildAt(0);
		assertEquals("期号：100011", text(row, R.id.tv_announce_nper));
		assertEquals("幸运号码：10000027", text(row, R.id.tv_announce_number));
		assertEquals("获奖者：阿花", text(row, R.id.tv_announce_username));
		View footer = adapter.getView(2, null, list);
		assertTrue(footer instanceof FooterView);
		assertEquals("点击加载更多", ((FooterView) footer).getText().toString());
		footer.performClick();
		assertTrue(footerClicked.get());

		// Tapping a row stores the winner's uid as other_uid and starts the personal centre with
		// that uid as an extra.
		row.findViewById(R.id.ll_announce_all).performClick();
		assertEquals("1002", UserPrefs.getInstance(caller).getOtherUid());
		Intent centre = shadowOf(caller).getNextStartedActivity();
		assertEquals("1002", centre.getStringExtra("uid"));

		// The centre started from that intent shows user 1002's name and, once its reply arrives,
		// that user's two win records.
		PersonalCenterActivity activity = start(PersonalCenterActivity.class, centre);
		assertEquals("阿花", text(activity.getWindow().getDecorView(), R.id.tv_center_name));
		assertTrue(AppHarness.texts(activity.getWindow().getDecorView()).contains("夺宝记录"));
		ListView wins = activity.findViewById(R.id.lv_otherwin_list);
		await(() -> wins.getAdapter() != null && wins.getChildCount() == 2);
		assertEquals("平板电脑", text(wins.getChildAt(0), R.id.tv_win_name));
		assertEquals("幸运号码：10000008", text(wins.getChildAt(1), R.id.tv_win_luck));
	}

	@Test
	public void sharingRowsOfBothKindsAndFooter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Items one and three are complete shares (complete 1); item two is waiting (complete 0).
		SunSharingAdapter adapter = new SunSharingAdapter(Arrays.asList(share("1", "11"), share("0", "13"), share("1", "12")),
				activity, null);
		adapter.setFooterShown(true);
		ListView list = listIn(activity);
		list.setAdapter(adapter);
		AppHarness.idle();
		View complete = list.getChildAt(0);
		// A complete share shows the ll_share_one block with content and period; a waiting one
		// hides it and shows its period in tv_share_nper_id.
		assertEquals(View.VISIBLE, complete.findViewById(R.id.ll_share_one).getVisibility());
		assertEquals(View.GONE, complete.findViewById(R.id.ll_share_two).getVisibility());
		assertEquals("很好用", text(complete, R.id.tv_share_content));
		assertEquals("期号：100011", text(complete, R.id.tv_share_no));
		View waiting = list.getChildAt(1);
		assertEquals(View.GONE, waiting.findViewById(R.id.ll_share_one).getVisibility());
		assertEquals("期号：100013", text(waiting, R.id.tv_share_nper_id));
		assertTrue(list.getChildAt(2) instanceof FooterView);
	}

	@Test
	public void reusedAnnounceRowDoesNotTakeThePreviousWinnersLatePortrait() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = listIn(caller);
		AnnounceInfo first = winner("11", "1002", "阿花");
		// Only the first winner gets a real portrait; the second has none, so its row should show
		// the default drawable.
		first.user_face = picture();
		AnnounceAdapter adapter = new AnnounceAdapter(Arrays.asList(first, winner("13", "1001", "小明")), caller, null);
		// row is later reused for position 1, while sameWinner stays bound to position 0 as a
		// control that shows when the portrait load has completed.
		View row = adapter.getView(0, null, list);
		View sameWinner = adapter.getView(0, null, list);
		adapter.getView(1, row, list);
		// Once the control shows the loaded portrait, the late load for row has also had its
		// chance to land.
		await(() -> shown(sameWinner, R.id.iv_announce_portrait) == -1);
		// The reused row must still show the default resource, not the first winner's portrait.
		assertEquals(R.drawable.shiwan, shown(row, R.id.iv_announce_portrait));
	}

	@Test
	public void reusedSharingRowShowsOnlyItsOwnPictures() throws Exception {
		String url = picture();
		ShareInfo full = share("1", "11");
		full.user_face = url;
		full.pic_list = "[{\"img_path\":\"" + url + "\"},{\"img_path\":\"" + url + "\"},{\"img_path\":\"" + url + "\"}]";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = listIn(activity);
		SunSharingAdapter adapter = new SunSharingAdapter(Arrays.asList(full, share("1", "12")), activity, null);
		View row = adapter.getView(0, null, list);
		// Wait until the first item's portrait and third thumbnail have both loaded before
		// recycling the row.
		await(() -> shown(row, R.id.iv_share_portrait) == -1 && shown(row, R.id.iv_share_three) == -1);
		// Rebinding to the second share must reset the portrait and thumbnails to their default
		// drawables.
		adapter.getView(1, row, list);
		assertEquals(R.drawable.shiwan, shown(row, R.id.iv_share_portrait));
		assertEquals(R.drawable.watch, shown(row, R.id.iv_share_one));
		assertEquals(R.drawable.watch, shown(row, R.id.iv_share_three));
	}
}
