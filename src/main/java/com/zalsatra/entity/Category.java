/*
 * Category id and display name; CategoryAdapter shows only the name.
 */
package com.zalsatra.entity;

public class Category {
	public String cateId = "";
	public String name = "";
}
