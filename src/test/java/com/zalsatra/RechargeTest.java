/*
 * Robolectric tests for the recharge screen and the recharge record list, against the in-process
 * shop server with user 1001 signed in. Payments go through the stub SDKs. The WeChat handle only
 * records PayReq objects, and the Alipay PayTask always answers unpaid, so each recharge row the
 * server adds stays at status 1 unless a test changes it. The tests read the newest row through
 * lastRecharge and check amounts, pay types and order ids against what the screen sent.
 */
package com.zalsatra;

import static com.zalsatra.AppHarness.await;
import static com.zalsatra.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalsatra.ui.activity.RechargeActivity;
import com.zalsatra.ui.activity.RechargeRecordActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private ShopServer shop;

	@Before
	public void setUp() throws Exception {
		shop = AppHarness.server();
		AppHarness.signIn(shop, "1001");
		// sentRequests is static and shared across tests, so request counts start from zero here.
		WXAPIFactory.sentRequests.clear();
	}

	/**
	 * The server appends each new recharge to the end of its table, so the last row is the one
	 * made by the latest pay click.
	 */
	private JSONObject lastRecharge() throws Exception {
		return shop.table("recharges").getJSONObject(shop.table("recharges").length() - 1);
	}

	@Test
	public void amountButtonAndWechatSendThePayRequest() throws Exception {
		RechargeActivity activity = AppHarness.start(RechargeActivity.class);
		View root = activity.getWindow().getDecorView();
		// With no amount picked, the pay click only shows a toast.
		root.findViewById(R.id.btn_recharge_pay).performClick();
		assertEquals("请选择要充值的金额！", ShadowToast.getTextOfLatestToast());

		// The second amount button is the 50 one, as the stored money shows below; picking it
		// gives it the checked background and leaves the first button plain.
		root.findViewById(R.id.btn_recharge_two).performClick();
		assertEquals(R.drawable.btn_recharge_check, shadowOf(root.findViewById(R.id.btn_recharge_two).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_recharge, shadowOf(root.findViewById(R.id.btn_recharge_one).getBackground()).getCreatedFromResId());
		root.findViewById(R.id.btn_recharge_pay).performClick();
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

		AppHarness.installApp("com.tencent.mm");
		root.findViewById(R.id.btn_recharge_pay).performClick();
		await(() -> WXAPIFactory.sentRequests.size() == 1);
		assertEquals("1900000000", WXAPIFactory.sentRequests.get(0).partnerId);
		// The server stores the money and pay_type the app posted, with status 1, alongside
		// returning the WeChat parameters.
		assertEquals("50", lastRecharge().getString("money"));
		assertEquals("weixin", lastRecharge().getString("pay_type"));
	}

	@Test
	public void ownAmountWithAlipayEndsUnpaidAndStartAsksTheOrderState() throws Exception {
		AppHarness.installApp("com.eg.android.AlipayGphone");
		// The controller is kept so the test can later run the screen through pause, stop,
		// restart, start and resume.
		ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class).setup();
		View root = controller.get().getWindow().getDecorView();
		root.findViewById(R.id.rb_payment_alipay).performClick();
		// Focusing the own-amount field while it is empty still counts as no amount chosen.
		root.findViewById(R.id.et_recharge_six).performClick();
		root.findViewById(R.id.btn_recharge_pay).performClick();
		assertEquals("请选择要充值的金额！", ShadowToast.getTextOfLatestToast());

		((EditText) root.findViewById(R.id.et_recharge_six)).setText("88");
		root.findViewById(R.id.btn_recharge_pay).performClick();
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = lastRecharge();
		assertEquals("88", order.getString("money"));
		assertEquals("alipay", order.getString("pay_type"));
		// Order/alipay_recharge_sign sets out_trade_no to the recharge's own order id, and that id
		// is what reaches the stub PayTask.
		assertTrue(PayTask.lastPayInfo.contains("out_trade_no=\"" + order.getString("order_id") + "\""));

		// Returning to the screen makes it ask the server for the recharge's state; with status
		// still 1 it stays open. An absence cannot be awaited, so the test sleeps for the answer
		// and then idles.
		controller.pause().stop().restart().start().resume();
		Thread.sleep(300);
		AppHarness.idle();
		assertFalse(controller.get().isFinishing());
		// The row is the live object in the server's store, so status 2 is what the next state
		// query reports, and that answer closes the screen.
		order.put("status", "2");
		controller.pause().stop().restart().start().resume();
		await(controller.get()::isFinishing);
	}

	@Test
	public void alipayResultAfterTheScreenClosedIsStillShown() {
		AppHarness.installApp("com.eg.android.AlipayGphone");
		RechargeActivity activity = AppHarness.start(RechargeActivity.class);
		activity.findViewById(R.id.rb_payment_alipay).performClick();
		activity.findViewById(R.id.btn_recharge_one).performClick();
		activity.findViewById(R.id.btn_recharge_pay).performClick();
		await(() -> ShadowDialog.getShownDialogs().size() == 2);//order made, its signing asked for
		Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fl_content);
		// The fragment is removed while the Alipay call is under way; its result toast must still
		// appear.
		activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recordsListAndReloadAfterARecharge() throws Exception {
		RechargeRecordActivity records = AppHarness.start(RechargeRecordActivity.class);
		ListView list = records.findViewById(R.id.lv_recharge_list);
		// The seed holds one recharge of 30 for this user.
		await(() -> list.getAdapter() != null && list.getChildCount() == 1);
		assertEquals("充值30元", text(list.getChildAt(0), R.id.tv_record_money));

		records.findViewById(R.id.tv_record_recharge).performClick();
		ShadowActivity.IntentForResult started = shadowOf(records).getNextStartedActivityForResult();
		// Runs the recharge screen from the intent the record list started for result.
		RechargeActivity recharge = AppHarness.start(RechargeActivity.class, started.intent);
		AppHarness.installApp("com.tencent.mm");
		recharge.findViewById(R.id.btn_recharge_five).performClick();
		recharge.findViewById(R.id.btn_recharge_pay).performClick();
		await(() -> WXAPIFactory.sentRequests.size() == 1);
		// The recharge screen reports RESULT_OK once the WeChat request is sent, although the stub
		// never confirms the payment.
		assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
		// Passing RESULT_OK back makes the list reload; Order/rechargeRecord lists this user's
		// rows newest first, so the 500 recharge is at the top.
		shadowOf(records).receiveResult(started.intent, Activity.RESULT_OK, null);
		await(() -> list.getChildCount() == 2);
		assertEquals("充值500元", text(list.getChildAt(0), R.id.tv_record_money));
	}
}
