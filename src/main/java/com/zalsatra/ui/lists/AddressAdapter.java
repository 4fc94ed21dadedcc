/*
 * Fills each address_item row with the address's name, phone and detail text; counting, row reuse
 * and item lookup come from RowAdapter.
 */
package com.zalsatra.ui.lists;

import android.content.Context;
import android.view.View;

import com.zalsatra.R;
import com.zalsatra.callback.AdapterCallback;
import com.zalsatra.entity.Address;

import java.util.List;

public class AddressAdapter extends RowAdapter<Address> {

	public AddressAdapter(List<Address> items, Context context, AdapterCallback callback) {
		super(items, context, R.layout.address_item);
	}

	@Override
	protected void bind(View row, Address item) {
		setText(row, R.id.tv_address_name, item.name);
		setText(row, R.id.tv_address_phone, item.phone);
		setText(row, R.id.tv_address_detail, item.address);
	}
}
