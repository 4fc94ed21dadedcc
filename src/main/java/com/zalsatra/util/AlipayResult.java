/*
 * Parses the semicolon-separated key={value} string into resultStatus and result. Each stays empty
 * when the input is null or no matching part is found.
 */
package com.zalsatra.util;

/**
 * 支付宝返回结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class AlipayResult {
	private String resultStatus = "";
	private String result = "";

	public AlipayResult(String raw) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split(";")) {
			int brace = part.indexOf("={");
			if (brace < 0 || !part.endsWith("}")) {
				continue;
			}
			// Takes the text between "={" and the final brace; for example, resultStatus={9000}
			// yields 9000.
			String value = part.substring(brace + 2, part.length() - 1);
			if (part.startsWith("resultStatus")) {
				resultStatus = value;
			} else if (part.startsWith("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
