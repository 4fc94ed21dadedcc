/*
 * Uploads one file as a multipart/form-data POST over HttpURLConnection and returns the response
 * body as text. The URL passes through RequestManager.rewrite first. The body is written in order:
 * an optional type field, one text part per params entry, then the file part's header, its raw
 * bytes and the closing boundary.
 */
package com.zalsatra.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

public class DefaultImageUploader implements ImageUploader {

	@Override
	public String upload(String filePath, String fileName, String fieldName, String contentType, String charset,
			String type, String originPath, Map<String, String> params, String url) throws IOException {
		File file = new File(filePath != null ? filePath : originPath);
		String cs = charset != null ? charset : "UTF-8";
		// The same boundary string has to delimit every part and the closing marker, so it is
		// built once here and reused throughout.
		String boundary = "----upload" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(RequestManager.rewrite(url)).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		StringBuilder head = new StringBuilder();
		if (type != null) {
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n")
					.append(type).append("\r\n");
		}
		// params must not be null; each entry becomes its own text part, in the map's iteration
		// order.
		for (Map.Entry<String, String> e : params.entrySet()) {
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
					.append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
		}
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
				.append(fieldName != null ? fieldName : "file").append("\"; filename=\"")
				.append(fileName != null ? fileName : file.getName()).append("\"\r\nContent-Type: ")
				.append(contentType != null ? contentType : "image/jpeg").append("\r\n\r\n");
		// The header text is encoded with the chosen charset (UTF-8 by default) before the raw
		// file bytes follow; the whole file is read into memory at once.
		out.write(head.toString().getBytes(cs));
		out.write(Files.readAllBytes(file.toPath()));
		// The CRLF ends the file bytes, then --boundary-- marks the end of the body.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(cs));
		out.close();
		// For a status of 400 or above the error stream is read instead, so a failing server reply
		// comes back as text rather than as an exception from getInputStream.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies until read reports end of stream; the body is decoded with the same charset used
		// for the request.
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString(cs);
	}
}
