/*
 * Exercises the address book page and the add/edit address form against a freshly seeded shop
 * server per test. The list page opens the form for a result with type 1 to add or type 2 to edit,
 * and after RESULT_OK comes back the page shows the server's updated rows. In the seed, user 1001
 * owns two addresses and user 1002 none, so the addresses table starts with two rows.
 */
package com.zalsatra;

import static com.zalsatra.AppHarness.await;
import static com.zalsatra.AppHarness.start;
import static com.zalsatra.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalsatra.constant.EditType;
import com.zalsatra.entity.Address;
import com.zalsatra.ui.activity.AddAddressActivity;
import com.zalsatra.ui.activity.PersonalActivity;
import com.zalsatra.ui.fragment.other.AddressFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	private ShopServer shop;

	@Before
	public void setUp() throws Exception {
		shop = AppHarness.server();
	}

	private PersonalActivity openAddressBook(String uid) throws Exception {
		// Sign-in comes first so the session is in preferences before the activity loads
		// addresses.
		AppHarness.signIn(shop, uid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class);
		// The metype extra makes the personal page show the address list.
		intent.putExtra("metype", EditType.ADDRESS);
		return start(PersonalActivity.class, intent);
	}

	private void fillAndSave(AddAddressActivity form, String name, String phone, String detail) {
		((EditText) form.findViewById(R.id.et_address_name)).setText(name);
		((EditText) form.findViewById(R.id.et_address_phone)).setText(phone);
		((EditText) form.findViewById(R.id.et_address_detail)).setText(detail);
		form.findViewById(R.id.btn_address_save).performClick();
	}

	/** Follows the form started for a result, saves it, and hands its result back to the list. */
	private void saveThroughForm(PersonalActivity book, String detail) {
		// This consumes the pending start, whereas the tests' earlier peek calls only inspect it.
		ShadowActivity.IntentForResult started = shadowOf(book).getNextStartedActivityForResult();
		AddAddressActivity form = start(AddAddressActivity.class, started.intent);
		fillAndSave(form, "小明", "13800000001", detail);
		// Saving goes to the server in the background, so the form finishes only after the reply
		// arrives.
		await(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Delivering the result to the list page is what the following waits rely on to see the
		// reloaded rows.
		shadowOf(book).receiveResult(started.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void addressBookListsAddsAndEdits() throws Exception {
		PersonalActivity book = openAddressBook("1001");
		ListView list = book.findViewById(R.id.lv_address_list);
		await(() -> list.getAdapter() != null && list.getChildCount() == 2);
		// With rows present, the empty-state add button stays hidden.
		assertEquals(View.GONE, book.findViewById(R.id.bt_add_address).getVisibility());
		assertEquals("北京市海淀区中关村大街1号", text(list.getChildAt(0), R.id.tv_address_detail));

		book.findViewById(R.id.tv_general_save).performClick();
		// Adding from the title-bar action passes type 1.
		assertEquals("1", shadowOf(book).peekNextStartedActivityForResult().intent.getStringExtra("type"));
		saveThroughForm(book, "广州市天河区体育西路3号");
		await(() -> list.getChildCount() == 3);
		assertEquals("广州市天河区体育西路3号", text(list.getChildAt(2), R.id.tv_address_detail));

		// Position 1 is the seeded address with id 2, so the edit form receives type 2 and that
		// Address.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent edit = shadowOf(book).peekNextStartedActivityForResult().intent;
		assertEquals("2", edit.getStringExtra("type"));
		assertEquals("2", ((Address) edit.getSerializableExtra("address")).id);
		saveThroughForm(book, "上海市浦东新区世纪大道200号");
		await(() -> text(list.getChildAt(1), R.id.tv_address_detail).equals("上海市浦东新区世纪大道200号"));
		// Still three rows: the edit updated the existing record instead of inserting another.
		assertEquals(3, shop.table("addresses").length());
	}

	@Test
	public void editFormShowsTheAddressValues() throws Exception {
		Address address = new Address();
		address.id = "1";
		address.name = "小明";
		address.phone = "13800000001";
		address.address = "北京市海淀区中关村大街1号";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class);
		intent.putExtra("type", "2");
		intent.putExtra("address", address);
		// No sign-in or server is needed here; the form fills its fields from the serializable
		// address extra alone.
		AddAddressActivity form = start(AddAddressActivity.class, intent);
		assertEquals("13800000001", text(form.getWindow().getDecorView(), R.id.et_address_phone));
		assertEquals("北京市海淀区中关村大街1号", text(form.getWindow().getDecorView(), R.id.et_address_detail));
	}

	@Test
	public void userWithoutAddressesSeesTheAddButton() throws Exception {
		// User 1002 has no addresses, so the page shows the add button in place of the list.
		PersonalActivity book = openAddressBook("1002");
		await(() -> book.findViewById(R.id.bt_add_address).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, book.findViewById(R.id.lv_address_list).getVisibility());
		book.findViewById(R.id.bt_add_address).performClick();
		assertEquals("1", shadowOf(book).getNextStartedActivityForResult().intent.getStringExtra("type"));
	}

	@Test
	public void reloadThatFindsNoAddressesDropsTheOldRows() throws Exception {
		PersonalActivity book = openAddressBook("1001");
		ListView list = book.findViewById(R.id.lv_address_list);
		await(() -> list.getAdapter() != null && list.getChildCount() == 2);
		AddressFragment fragment = (AddressFragment) book.getFragmentManager().findFragmentById(R.id.fl_content);
		// Calls the fragment's reply handler directly on the test thread with an empty data array,
		// as a reload that returns nothing would.
		fragment.responseListener.onResponse("{\"code\":\"200\",\"msg\":\"成功\",\"data\":[]}");
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, book.findViewById(R.id.bt_add_address).getVisibility());
	}

	@Test
	public void formRefusesAnEmptyFieldAndSendsNothing() throws Exception {
		AppHarness.signIn(shop, "1001");
		// The varargs start turns the pairs into string extras.
		AddAddressActivity form = start(AddAddressActivity.class, "type", "1");
		// The phone is left empty to trip the form's completeness check.
		fillAndSave(form, "小明", "", "北京");
		assertEquals("请填写完整的地址信息", ShadowToast.getTextOfLatestToast());
		// Sleeping and idling give any stray request time to reach the server before the table is
		// checked.
		Thread.sleep(200);
		AppHarness.idle();
		assertFalse(form.isFinishing());
		assertEquals(2, shop.table("addresses").length());
		assertNull(shadowOf(form).getResultIntent());
	}
}
