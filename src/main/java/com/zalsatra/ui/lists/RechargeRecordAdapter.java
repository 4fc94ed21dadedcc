/*
 * Recharge history rows showing amount, payment method, status and time, each derived from the
 * record's strings.
 */
package com.zalsatra.ui.lists;

import android.content.Context;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.zalsatra.R;
import com.zalsatra.model.RechargeRecord;
import com.zalsatra.util.TimeFormatter;

import java.util.List;

public class RechargeRecordAdapter extends RowAdapter<RechargeRecord> {

	public RechargeRecordAdapter(List<RechargeRecord> items, Context context, ImageLoader imageLoader) {
		super(items, context, R.layout.recharge_record_item);
	}

	@Override
	protected void bind(View row, RechargeRecord item) {
		setText(row, R.id.tv_record_money, context.getString(R.string.record_money, item.money));
		// Only "alipay" gets the Alipay label; every other pay_type is shown as WeChat Pay.
		setText(row, R.id.tv_record_type, item.pay_type.equals("alipay") ? "支付宝支付" : "微信支付");
		// Status "2" reads as credited, and every other value reads as awaiting payment.
		setText(row, R.id.tv_record_status, item.status.equals("2") ? "已到账" : "待支付");
		// create_time is parsed as a long, so text that is not numeric throws while the row is
		// being bound.
		setText(row, R.id.tv_record_time, new TimeFormatter().format(Long.valueOf(item.create_time)));
	}
}
