/*
 * Holds one image path string, empty by default.
 */
package com.zalsatra.model;

public class PictureInfo {
	public String img_path = "";
}
