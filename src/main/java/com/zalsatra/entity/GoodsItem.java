/*
 * Goods listing entry; GoodsAdapter shows name, image and sold out of total, all kept as strings.
 */
package com.zalsatra.entity;

public class GoodsItem {
	public String nper_id = "";
	public String total = "";
	public String num = "";
	public String name = "";
	public String sold = "";
	public String price = "";
	public String image = "";
	public String cover = "";
	public String code = "";
}
