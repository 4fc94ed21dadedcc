package com.zalsatra.net;

import java.io.IOException;
import java.util.Map;

public interface ImageUploader {
	/**
	 * 以 multipart 表单上传图片，返回服务器的应答
	 * 为 null 的参数取默认值：fileName 取文件名，fieldName 为 file，contentType 为 image/jpeg，charset 为 UTF-8；
	 * type 不为 null 时作为表单字段 type 一并提交；filePath 为 null 时上传 originPath
	 */
	String upload(String filePath, String fileName, String fieldName, String contentType, String charset,
			String type, String originPath, Map<String, String> params, String url) throws IOException;
}
