package com.zalsatra.ui.lists;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lib.android.volley.toolbox.ImageLoader;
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
		setText(row, R.id.tv_goods_progress, context.getString(R.string.goods_progress, item.sold, item.total));
		ImageView image = (ImageView) row.findViewById(R.id.iv_goods_image);
		if (image.getTag() != null) {//复用的行先取消上一项还未返回的图片请求
			((ImageLoader.ImageContainer) image.getTag()).cancelRequest();
		}
		if (item.image.equals("")) {
			image.setImageResource(R.drawable.shiwan);
		} else {
			image.setTag(RequestManager.getInstance().getImageLoader().get(item.image,
					ImageLoader.getImageListener(image, R.drawable.shiwan, R.drawable.shiwan)));
		}
	}
}
