/*
 * Base adapter for lists that use a single row layout: getView inflates the layout only when no
 * recycled row is given, then hands the row and its item to the subclass's bind. Item ids are
 * simply positions, and the list is kept by reference, not copied.
 */
package com.zalsatra.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zalsatra.R;

import java.util.List;

/**
 * 单一行布局的列表适配器
 */
public abstract class RowAdapter<T> extends BaseAdapter {
	protected final List<T> items;
	protected final Context context;
	private final int layoutId;

	protected RowAdapter(List<T> items, Context context, int layoutId) {
		this.items = items;
		this.context = context;
		this.layoutId = layoutId;
	}

	protected abstract void bind(View row, T item);

	protected void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	/** 加载行内图片，地址为空时显示占位图；复用的行先取消上一项还未返回的图片请求 */
	protected void setImage(View row, int id, String url, ImageLoader loader) {
		ImageView image = (ImageView) row.findViewById(id);
		// The tag holds the ImageContainer of the last request made for this view; without
		// cancelling it, a recycled row could show an older item's image when it arrives late.
		if (image.getTag() != null) {
			((ImageLoader.ImageContainer) image.getTag()).cancelRequest();
		}
		// url must not be null, since equals is called on it.
		if (url.equals("")) {
			image.setImageResource(R.drawable.shiwan);
		} else {
			image.setTag(loader.get(url, ImageLoader.getImageListener(image, R.drawable.shiwan, R.drawable.shiwan)));
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are rebound in full, so bind must set every view it uses, or values from
		// the previous item remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		bind(convertView, items.get(position));
		return convertView;
	}
}
