/*
 * One participant entry; ParticipantAdapter parses create_time as a long, so it must hold digits.
 */
package com.zalsatra.entity;

public class Participant {
	public String uid = "";
	public String username = "";
	public String num = "";
	public String create_time = "";
}
