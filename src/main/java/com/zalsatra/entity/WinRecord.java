/*
 * Win entry; WinRecordAdapter parses nper_id and luck_num as integers before adding the display
 * offsets.
 */
package com.zalsatra.entity;

public class WinRecord {
	public String nper_id = "";
	public String name = "";
	public String luck_num = "";
	public String image = "";
}
