/*
 * Recharge entry; RechargeRecordAdapter maps pay_type and status to labels and parses create_time
 * as a long.
 */
package com.zalsatra.model;

public class RechargeRecord {
	public String order_id = "";
	public String money = "";
	public String pay_type = "";
	public String status = "";
	public String create_time = "";
}
