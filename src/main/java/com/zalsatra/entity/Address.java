/*
 * Address record made Serializable so it can travel as an Intent extra; all fields default to
 * empty strings.
 */
package com.zalsatra.entity;

import java.io.Serializable;

public class Address implements Serializable {
	public String id = "";
	public String name = "";
	public String phone = "";
	public String address = "";
}
