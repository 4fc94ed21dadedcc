/*
 * Shared post with author, title, goods name, content and image fields; every field is a string
 * defaulting to empty, pic_list included.
 */
package com.zalsatra.model;

public class ShareInfo {
	public String complete = "";
	public String username = "";
	public String create_time = "";
	public String title = "";
	public String goods_name = "";
	public String content = "";
	public String nper_id = "";
	public String user_face = "";
	public String pic_list = "";
	public String img_src = "";
}
