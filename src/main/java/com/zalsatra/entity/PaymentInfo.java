/*
 * Order summary made Serializable so it fits in an Intent or Bundle; money is text defaulting to
 * "0".
 */
package com.zalsatra.entity;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
	public String order_id = "";
	public String order_num = "";
	public String money = "0";//账户余额
	public int total_pice;//订单总价
}
