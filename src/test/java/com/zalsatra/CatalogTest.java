package com.zalsatra;

import static com.zalsatra.AppHarness.await;
import static com.zalsatra.AppHarness.start;
import static com.zalsatra.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalsatra.ui.activity.ClassificationActivity;
import com.zalsatra.ui.activity.GeneralActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	private ShopServer shop;

	@Before
	public void setUp() {
		shop = AppHarness.server();
	}

	@Test
	public void categoriesListAndRowOpensGoodsOfThatCategory() {
		ClassificationActivity activity = start(ClassificationActivity.class);
		ListView list = activity.findViewById(R.id.mlv_class_list);
		await(() -> list.getAdapter() != null && list.getChildCount() == 2);
		assertEquals("手机数码", text(list.getChildAt(0), R.id.tv_category_name));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GeneralActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("type"));
		assertEquals("2", next.getStringExtra("cate_id"));
		assertEquals("家用电器", next.getStringExtra("title"));
	}
}
