/*
 * Goods rows showing the name, a progress line, and the item's image loaded through the shared
 * ImageLoader.
 */
package com.zalsatra.ui.lists;

import android.content.Context;
import android.view.View;

import com.zalsatra.R;
import com.zalsatra.callback.AdapterCallback;
import com.zalsatra.entity.GoodsItem;
import com.zalsatra.net.RequestManager;

import java.util.List;

public class GoodsAdapter extends RowAdapter<GoodsItem> {

	public GoodsAdapter(List<GoodsItem> items, Context context, AdapterCallback callback, String type) {
		super(items, context, R.layout.goods_item);
	}

	@Override
	protected void bind(View row, GoodsItem item) {
		setText(row, R.id.tv_goods_name, item.name);
		// The goods_progress format receives sold first and total second, both as raw strings; for
		// example, "30" and "100" are passed in that order.
		setText(row, R.id.tv_goods_progress, context.getString(R.string.goods_progress, item.sold, item.total));
		setImage(row, R.id.iv_goods_image, item.image, RequestManager.getInstance().getImageLoader());
	}
}
