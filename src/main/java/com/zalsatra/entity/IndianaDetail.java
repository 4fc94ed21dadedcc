/*
 * Name, status, lucky number and open time for one period, each defaulting to empty.
 */
package com.zalsatra.entity;

public class IndianaDetail {
	public String name = "";
	public String status = "";
	public String luck_num = "";
	public String open_time = "";
	public String nper_id = "";
}
