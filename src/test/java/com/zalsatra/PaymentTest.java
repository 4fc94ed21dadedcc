/*
 * Robolectric tests for the order payment screen, run against the in-process shop server with user
 * 1001 signed in. Each test opens PaymentOrderActivity through pay() for one seeded order and the
 * balance the screen is told about. It then clicks through the screen and checks toasts, views,
 * what the stub payment SDKs recorded and the server's tables. The server decides balance payments
 * from its own stored balance, which the amounts below show to be 50, so the money passed to pay()
 * only drives what the screen shows and offers.
 */
package com.zalsatra;

import static com.zalsatra.AppHarness.await;
import static com.zalsatra.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalsatra.common.PaySuccessEvent;
import com.zalsatra.entity.PaymentInfo;
import com.zalsatra.ui.activity.PaymentOrderActivity;
import com.zalsatra.util.UserPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private ShopServer shop;
	/**
	 * Decor view of the screen opened by the latest pay() call; a second pay() in one test
	 * repoints it, so later look-ups go to the newer screen.
	 */
	private View root;

	/**
	 * EventBus subscriber that keeps the state of the last PaySuccessEvent; greenrobot EventBus 2
	 * finds the handler by its onEvent name, so renaming the method stops delivery.
	 */
	public static class PaidEvents {
		public String state;

		public void onEvent(PaySuccessEvent event) {
			state = event.state;
		}
	}

	@Before
	public void setUp() throws Exception {
		shop = AppHarness.server();
		AppHarness.signIn(shop, "1001");
		// sentRequests is a static list shared by every test in the JVM, so it is emptied before
		// each test that counts requests.
		WXAPIFactory.sentRequests.clear();
	}

	@After
	public void tearDown() {
		// lastPayInfo is static too; clearing it keeps one test's Alipay order string from
		// satisfying another test's checks.
		PayTask.lastPayInfo = null;
	}

	/**
	 * Builds the PaymentInfo extra from row `order` of the server's orders table and starts the
	 * screen with it. `balance` becomes info.money, the balance the screen displays and plans
	 * with; the server's Order/personalPay compares against the user's stored balance instead.
	 */
	private PaymentOrderActivity pay(int order, String balance) throws Exception {
		JSONObject row = shop.table("orders").getJSONObject(order);
		PaymentInfo info = new PaymentInfo();
		info.order_id = row.getString("order_id");
		info.order_num = row.getString("order_num");
		info.money = balance;
		info.total_pice = row.getInt("total");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentOrderActivity.class).putExtra("payment", info);
		PaymentOrderActivity activity = AppHarness.start(PaymentOrderActivity.class, intent);
		root = activity.getWindow().getDecorView();
		return activity;
	}

	@Test
	public void balanceCoveringTheOrderPaysFromTheBalance() throws Exception {
		PaidEvents events = new PaidEvents();
		EventBus.getDefault().register(events);
		// A balance of 50 covers order 0, so the balance box starts checked and the other payment
		// methods are hidden.
		PaymentOrderActivity activity = pay(0, "50");
		assertEquals("订单号：O202612010501", text(root, R.id.tv_payment_order_no));
		assertEquals("29:59", text(root, R.id.cv_pay_countdown));
		assertTrue(((CheckBox) root.findViewById(R.id.cb_payment_balance)).isChecked());
		assertEquals(View.GONE, root.findViewById(R.id.rg_payment_other).getVisibility());
		// On the server, Order/personalPay subtracts the order total from the stored balance and
		// moves the order from status 1 to 2; with the stored 50 and order 0's total of 20, 30 is
		// left.
		root.findViewById(R.id.btn_payment_pay).performClick();
		await(activity::isFinishing);
		EventBus.getDefault().unregister(events);
		// The screen must have posted a PaySuccessEvent with state "1" before finishing; the
		// subscriber is unregistered only after the await.
		assertEquals("1", events.state);
		assertEquals("30", shop.table("users").getJSONObject(0).getString("balance"));
		assertEquals("2", shop.table("orders").getJSONObject(0).getString("status"));
	}

	@Test
	public void balancePayRefusedByTheServerShowsItsMessage() throws Exception {
		// The screen is told 100, which is enough for order 1's total of 80, but the server checks
		// the stored 50, answers 301 with 余额不足, and the screen shows that message, stays open and
		// the order keeps status 1.
		PaymentOrderActivity activity = pay(1, "100");
		root.findViewById(R.id.btn_payment_pay).performClick();
		await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertEquals("1", shop.table("orders").getJSONObject(1).getString("status"));
	}

	@Test
	public void mixedPayWithAlipayEndsUnpaid() throws Exception {
		// A balance of 50 against order 1's 80 leaves 30 to pay by another method, so the balance
		// box stays checked while the other methods are offered.
		pay(1, "50");
		assertTrue(((CheckBox) root.findViewById(R.id.cb_payment_balance)).isChecked());
		assertEquals("30夺宝币", text(root, R.id.tv_payment_final_money));
		root.findViewById(R.id.rb_payment_alipay).performClick();
		root.findViewById(R.id.btn_payment_pay).performClick();
		// Without the Alipay package installed, the click stops at a toast.
		assertEquals("请先安装支付宝客户端", ShadowToast.getTextOfLatestToast());

		AppHarness.installApp("com.eg.android.AlipayGphone");
		// The stub PayTask records the order string and always answers 6001, so the payment ends
		// in 支付失败 and the order keeps status 1.
		root.findViewById(R.id.btn_payment_pay).performClick();
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// With ali_balance set to 1, Order/alipaySign appends M to the order number for
		// out_trade_no and charges the total minus the stored balance: 80 - 50 = 30.
		assertTrue(PayTask.lastPayInfo.contains("out_trade_no=\"O202612010502M\""));
		assertTrue(PayTask.lastPayInfo.contains("total_fee=\"30\""));
		assertTrue(PayTask.lastPayInfo.contains("&sign=\""));
		assertEquals("1", shop.table("orders").getJSONObject(1).getString("status"));
	}

	@Test
	public void wechatPayNeedsTheAppThenSendsThePayRequest() throws Exception {
		// No method is clicked, so the pay click goes to WeChat, as the toast about its client
		// shows.
		pay(1, "50");
		root.findViewById(R.id.btn_payment_pay).performClick();
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

		AppHarness.installApp("com.tencent.mm");
		root.findViewById(R.id.btn_payment_pay).performClick();
		// Order/wxpaySign returns the seeded partner id, a prepay id of wx plus 24 letters and
		// digits from an HMAC, and a signature over the noncestr, package, partnerid, prepayid and
		// timestamp fields; the stub handle only stores the PayReq.
		await(() -> WXAPIFactory.sentRequests.size() == 1);
		PayReq req = WXAPIFactory.sentRequests.get(0);
		assertEquals("1900000000", req.partnerId);
		assertTrue(req.prepayId.startsWith("wx"));
		assertEquals("Sign=WXPay", req.packageValue);
		assertFalse(req.sign.isEmpty());
	}

	@Test
	public void balanceBoxFollowsTheBalance() throws Exception {
		// With a zero balance, the box is unchecked and disabled, and the whole total of 80 is
		// still to pay.
		pay(1, "0");
		CheckBox box = root.findViewById(R.id.cb_payment_balance);
		assertFalse(box.isChecked());
		assertFalse(box.isEnabled());
		assertEquals("80夺宝币", text(root, R.id.tv_payment_final_money));

		pay(1, "50");
		box = root.findViewById(R.id.cb_payment_balance);
		// The box starts checked for a balance of 50; unchecking it removes the 50 from the sum,
		// so 80 is to pay and the other methods show again.
		box.performClick();
		assertEquals("80夺宝币", text(root, R.id.tv_payment_final_money));
		assertEquals(View.VISIBLE, root.findViewById(R.id.rg_payment_other).getVisibility());
	}

	@Test
	public void giveUpDialogAndOrderNumberFold() throws Exception {
		PaymentOrderActivity activity = pay(0, "50");
		// Each click on the paid-order row toggles the order-number row: the first click shows it,
		// the second hides it.
		root.findViewById(R.id.rl_payment_order_paid).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.rl_payment_order_no).getVisibility());
		root.findViewById(R.id.rl_payment_order_paid).performClick();
		assertEquals(View.GONE, root.findViewById(R.id.rl_payment_order_no).getVisibility());

		// The return arrow asks whether to give up; the positive button keeps the screen open, and
		// the negative one, labelled 确定, closes it.
		root.findViewById(R.id.iv_payment_return).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertFalse(activity.isFinishing());
		root.findViewById(R.id.iv_payment_return).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startClosesOnAPaidFlagOrASettledOrder() throws Exception {
		// A stored pay result flag of "1" makes the screen close as it starts, and the flag is set
		// back to "0".
		UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setPayResultFlag("1");
		assertTrue(pay(1, "50").isFinishing());
		assertEquals("0", UserPrefs.getInstance(RuntimeEnvironment.getApplication()).getPayResultFlag());

		// Order 1 still has status 1, so its screen stays open; order 0 is then marked paid on the
		// server, and a screen opened for it closes once Order/query_state_by_id answers 2.
		PaymentOrderActivity waiting = pay(1, "50");
		shop.table("orders").getJSONObject(0).put("status", "2");
		PaymentOrderActivity settled = pay(0, "50");
		await(settled::isFinishing);
		assertFalse(waiting.isFinishing());
	}
}
