/*
 * Announcement of a finished period: winner name, address, uid, period, lucky number and avatar,
 * all as strings defaulting to empty.
 */
package com.zalsatra.model;

public class AnnounceInfo {
	public String nper_id = "";
	public String open_time = "";
	public String winnerName = "";
	public String winnerAddress = "";
	public String winnerUid = "";
	public String luck_num = "";
	public String winnerPeriod = "";
	public String user_face = "";
}
