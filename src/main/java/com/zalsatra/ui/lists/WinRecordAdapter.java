package com.zalsatra.ui.lists;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lib.android.volley.toolbox.ImageLoader;
import com.zalsatra.R;
import com.zalsatra.common.IndianaConstants;
import com.zalsatra.entity.WinRecord;

import java.util.List;

public class WinRecordAdapter extends RowAdapter<WinRecord> {
	private final ImageLoader imageLoader;

	public WinRecordAdapter(List<WinRecord> items, Context context, ImageLoader imageLoader) {
		super(items, context, R.layout.win_record_item);
		this.imageLoader = imageLoader;
	}

	@Override
	protected void bind(View row, WinRecord item) {
		setText(row, R.id.tv_win_name, item.name);
		setText(row, R.id.tv_win_nper,
				context.getString(R.string.newest_no, IndianaConstants.nperOffset + Integer.valueOf(item.nper_id)));
		setText(row, R.id.tv_win_luck, context.getString(R.string.sunsharing_lucky_number,
				IndianaConstants.luckNumOffset + Integer.valueOf(item.luck_num)));
		ImageView image = (ImageView) row.findViewById(R.id.iv_win_image);
		if (image.getTag() != null) {//复用的行先取消上一项还未返回的图片请求
			((ImageLoader.ImageContainer) image.getTag()).cancelRequest();
		}
		if (item.image.equals("")) {
			image.setImageResource(R.drawable.shiwan);
		} else {
			image.setTag(imageLoader.get(item.image, ImageLoader.getImageListener(image, R.drawable.shiwan, R.drawable.shiwan)));
		}
	}
}
