/*
 * Win rows showing the goods name, display period, display lucky number and image, loaded through
 * the ImageLoader given at construction.
 */
package com.zalsatra.ui.lists;

import android.content.Context;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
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
		// Example: nper_id "25" shows as 100025; an nper_id that is not numeric throws
		// NumberFormatException during binding.
		setText(row, R.id.tv_win_nper,
				context.getString(R.string.newest_no, IndianaConstants.nperOffset + Integer.valueOf(item.nper_id)));
		// luck_num works the same way: "3" becomes 10000000 + 3 = 10000003.
		setText(row, R.id.tv_win_luck, context.getString(R.string.sunsharing_lucky_number,
				IndianaConstants.luckNumOffset + Integer.valueOf(item.luck_num)));
		setImage(row, R.id.iv_win_image, item.image, imageLoader);
	}
}
