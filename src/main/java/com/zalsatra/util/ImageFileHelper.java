package com.zalsatra.util;

import android.graphics.Bitmap;

import com.zalsatra.APP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileHelper {

	/**
	 * 把图片存为 jpg，返回路径，失败返回 null
	 */
	public String saveBitmap(Bitmap bitmap) {
		File file = new File(APP.context.getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Returns null if compress reports failure or writing throws; the stream is closed
			// either way.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file.getPath() : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 去掉 file:// 前缀
	 */
	public String normalizePath(String path) {
		return path.startsWith("file://") ? path.substring("file://".length()) : path;
	}
}
