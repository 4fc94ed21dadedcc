/*
 * Covers the category list, the search screen, goods lists by category (type 0) and for the 十元专区
 * zone (type 1), a server error reply, and adding every listed item to the cart. A guest's items
 * go to the local SQLite cart, while a signed-in user's items go to the server's carts table. Each
 * test starts from a freshly seeded server.
 */
package com.zalsatra;

import static com.zalsatra.AppHarness.await;
import static com.zalsatra.AppHarness.start;
import static com.zalsatra.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.zalsatra.db.CartDao;
import com.zalsatra.ui.activity.ClassificationActivity;
import com.zalsatra.ui.activity.GeneralActivity;
import com.zalsatra.ui.activity.SearchActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	private ShopServer shop;

	@Before
	public void setUp() {
		shop = AppHarness.server();
	}

	private ListView awaitRows(GeneralActivity activity, int rows) {
		ListView list = activity.findViewById(R.id.mlv_general_list);
		// Counts adapter items rather than laid-out children, so rows beyond the screen would
		// still count.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void categoriesListAndRowOpensGoodsOfThatCategory() {
		ClassificationActivity activity = start(ClassificationActivity.class);
		ListView list = activity.findViewById(R.id.mlv_class_list);
		// The seed has two categories; the second row opens the goods of category id 2, with the
		// row's name as the title.
		await(() -> list.getAdapter() != null && list.getChildCount() == 2);
		assertEquals("手机数码", text(list.getChildAt(0), R.id.tv_category_name));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GeneralActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("type"));
		assertEquals("2", next.getStringExtra("cate_id"));
		assertEquals("家用电器", next.getStringExtra("title"));
	}

	@Test
	public void searchBoxOpensSearchAndKeywordListsMatchingGoods() {
		ClassificationActivity categories = start(ClassificationActivity.class);
		// Tapping the search box starts the search screen and finishes the category screen.
		categories.findViewById(R.id.et_classification_search).performClick();
		Intent next = shadowOf(categories).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(categories.isFinishing());

		SearchActivity search = start(SearchActivity.class, next);
		((EditText) search.findViewById(R.id.et_search_keyword)).setText("耳机");
		search.findViewById(R.id.btn_search).performClick();
		ListView list = search.findViewById(R.id.lv_search_list);
		// Only the adapter's arrival is awaited; the seed has exactly one goods name matching the
		// keyword.
		await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("蓝牙耳机", text(list.getChildAt(0), R.id.tv_goods_name));
	}

	@Test
	public void goodsOfOneCategoryAndTenYuanZoneWithCount() {
		// Category 2 holds two goods in the seed, and the count label reports the same number.
		GeneralActivity category = start(GeneralActivity.class, "type", "0", "cate_id", "2", "title", "家用电器");
		ListView list = awaitRows(category, 2);
		assertEquals("家用电器", text(category.getWindow().getDecorView(), R.id.tv_general_name));
		assertEquals("共2件商品", text(category.getWindow().getDecorView(), R.id.tv_general_commodity));
		assertEquals("电饭煲", text(list.getChildAt(0), R.id.tv_goods_name));

		// Type 1 needs no category id; its rows arrive in the order the assertions check.
		GeneralActivity ten = start(GeneralActivity.class, "type", "1", "title", "十元专区");
		ListView tenList = awaitRows(ten, 2);
		assertEquals("蓝牙耳机", text(tenList.getChildAt(0), R.id.tv_goods_name));
		assertEquals("电饭煲", text(tenList.getChildAt(1), R.id.tv_goods_name));
	}

	@Test
	public void serverErrorShowsItsMessageAndCountZero() {
		// Category 9 is absent from the seed, so the server replies with an error message that the
		// screen toasts, and the count label shows zero.
		GeneralActivity activity = start(GeneralActivity.class, "type", "0", "cate_id", "9", "title", "?");
		await(() -> "分类不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("共0件商品", text(activity.getWindow().getDecorView(), R.id.tv_general_commodity));
	}

	@Test
	public void guestAddsAllToTheLocalCart() {
		// There is no sign-in here, so the app treats the user as a guest.
		GeneralActivity activity = start(GeneralActivity.class, "type", "1", "title", "十元专区");
		awaitRows(activity, 2);
		activity.findViewById(R.id.tv_general_all).performClick();
		// Rows are ordered by nper_id, so the first row is period 22 with remain 40 and count 2.
		try (Cursor c = new CartDao(activity).getReadableDatabase().rawQuery(
				"SELECT nper_id, remain, count, name FROM cart ORDER BY nper_id", null)) {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("22", c.getString(0));
			assertEquals("40", c.getString(1));
			assertEquals(2, c.getInt(2));
			assertEquals("蓝牙耳机", c.getString(3));
		}
		assertEquals("加入购物车成功！", ShadowToast.getTextOfLatestToast());
		// The server cart stays empty, showing nothing was sent.
		assertEquals(0, shop.table("carts").length());
	}

	@Test
	public void signedInUserAddsAllToTheServerCart() throws Exception {
		AppHarness.signIn(shop, "1001");
		GeneralActivity activity = start(GeneralActivity.class, "type", "0", "cate_id", "1", "title", "手机数码");
		awaitRows(activity, 2);
		activity.findViewById(R.id.tv_general_all).performClick();
		// The server add is asynchronous, so the test waits for the success toast before reading
		// the carts table.
		await(() -> "加入购物车成功！".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray carts = shop.table("carts");
		assertEquals(2, carts.length());
		assertEquals("1001", carts.getJSONObject(0).getString("uid"));
		assertEquals("21", carts.getJSONObject(0).getString("nper_id"));
		// The second cart row carries num 2.
		assertEquals(2, carts.getJSONObject(1).getInt("num"));
	}
}
