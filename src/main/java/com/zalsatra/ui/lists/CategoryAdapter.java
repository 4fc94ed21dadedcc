/*
 * Fills each category_item row with the category name only; counting, row reuse and item lookup
 * come from RowAdapter.
 */
package com.zalsatra.ui.lists;

import android.content.Context;
import android.view.View;

import com.zalsatra.R;
import com.zalsatra.callback.AdapterCallback;
import com.zalsatra.entity.Category;

import java.util.List;

public class CategoryAdapter extends RowAdapter<Category> {

	public CategoryAdapter(List<Category> items, Context context, AdapterCallback callback) {
		super(items, context, R.layout.category_item);
	}

	@Override
	protected void bind(View row, Category item) {
		setText(row, R.id.tv_category_name, item.name);
	}
}
