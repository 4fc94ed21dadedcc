/*
 * Mutable cart line whose fields map one to one onto the cart columns written by CartDao.insert;
 * the setters only assign.
 */
package com.zalsatra.entity;

public class CartItem {
	public String nper_id;
	public String total;
	public String num;
	public String name;
	public String remain;
	public String price;
	public String image;
	public String cover;
	public String code;
	/**
	 * The only numeric field; it is written to the INTEGER count column, while every other field
	 * goes to a TEXT column.
	 */
	public int count;

	public void setNper_id(String nper_id) {
		this.nper_id = nper_id;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemain(String remain) {
		this.remain = remain;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
