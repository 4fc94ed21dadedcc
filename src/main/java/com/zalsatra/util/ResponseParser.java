/*
 * Turns server reply text into strings, entity lists and static payment fields. Each public method
 * parses the text afresh through root, then reads either top-level keys or keys inside the data
 * object or array. Missing keys come back as empty strings, missing arrays as empty lists, and
 * text that fails to parse gives the same empty results. Entity lists are built by reflection in
 * fill, which copies each same-named JSON value into a public field.
 */
package com.zalsatra.util;

import com.zalsatra.APP;
import com.zalsatra.entity.Address;
import com.zalsatra.entity.Category;
import com.zalsatra.entity.GoodsItem;
import com.zalsatra.entity.IndianaDetail;
import com.zalsatra.entity.Participant;
import com.zalsatra.entity.WinRecord;
import com.zalsatra.model.PictureInfo;
import com.zalsatra.model.RechargeRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务器应答 {"code":"200","msg":"...","data":...}
 */
public class ResponseParser {

	/**
	 * Unparsable text becomes an empty object, so callers see empty strings instead of an
	 * exception.
	 */
	private static JSONObject root(String response) {
		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static JSONObject dataObject(String response) {
		// A data value that is absent or is not an object also yields an empty object.
		JSONObject data = root(response).optJSONObject("data");
		return data == null ? new JSONObject() : data;
	}

	/** 把 JSON 中与字段同名的值填入对象的公有字符串字段 */
	private static <T> T fill(JSONObject object, Class<T> type) {
		try {
			// The type needs a public no-argument constructor, and every public field must accept
			// a String; keys absent from the JSON set the field to the empty string.
			T item = type.newInstance();
			for (Field field : type.getFields()) {
				field.set(item, object.optString(field.getName()));
			}
			return item;
		} catch (ReflectiveOperationException e) {
			// Reflection failures are rethrown unchecked instead of returning a partly filled
			// object.
			throw new IllegalStateException(e);
		}
	}

	private static <T> List<T> fillList(JSONArray array, Class<T> type) {
		List<T> list = new ArrayList<T>();
		// A null array, which is what optJSONArray gives when data is missing or is not an array,
		// produces an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(fill(array.optJSONObject(i), type));
		}
		return list;
	}

	private static <T> List<T> dataList(String response, Class<T> type) {
		return fillList(root(response).optJSONArray("data"), type);
	}

	public static String getResultCode(String response) {
		return root(response).optString("code");
	}

	public static String getErrorMessage(String response) {
		return root(response).optString("msg");
	}

	public static String getData(String response) {
		// optString returns a nested object or array as its JSON text, so callers can parse the
		// data part again.
		return root(response).optString("data");
	}

	public static String extractUrl(String data) {
		return root(data).optString("url");
	}

	public static String getSign(String body) {
		return root(body).optString("sign");
	}

	public static String getPrice(String body) {
		return root(body).optString("price");
	}

	public static String getOutTradeNo(String body) {
		return root(body).optString("out_trade_no");
	}

	public static String getPayStatus(String response) {
		return dataObject(response).optString("status");
	}

	public static String parseOrderId(String response) {
		return dataObject(response).optString("order_id");
	}

	/** 保存微信支付参数到 APP */
	public static void parseWxPayInfo(String response) {
		// All five APP fields are overwritten on every call; keys the reply lacks leave them
		// empty.
		JSONObject data = dataObject(response);
		APP.partnerId = data.optString("partnerid");
		APP.prepayId = data.optString("prepayid");
		APP.nonceStr = data.optString("noncestr");
		APP.timeStamp = data.optString("timestamp");
		APP.sign = data.optString("sign");
	}

	public static List<Address> parseAddresses(String response) {
		return dataList(response, Address.class);
	}

	public static List<Category> parseCategories(String response) {
		JSONArray array = root(response).optJSONArray("data");
		List<Category> categories = dataList(response, Category.class);
		// The JSON key cate_id does not match the field name, so it is copied by index; fillList
		// added one item per array position, so index i lines up, e.g. data [{"cate_id":"2"}]
		// gives cateId 2. When data is not an array the list is empty and the loop never reads
		// array.
		for (int i = 0; i < categories.size(); i++) {
			categories.get(i).cateId = array.optJSONObject(i).optString("cate_id");
		}
		return categories;
	}

	public static List<GoodsItem> parseGoods(String response) {
		return dataList(response, GoodsItem.class);
	}

	public static IndianaDetail parseIndianaDetail(String response) {
		JSONObject detail = dataObject(response).optJSONObject("detail");
		return fill(detail == null ? new JSONObject() : detail, IndianaDetail.class);
	}

	public static List<Participant> parseParticipants(String response) {
		return fillList(dataObject(response).optJSONArray("list"), Participant.class);
	}

	public static String parseInvolvedCount(String response) {
		return dataObject(response).optString("count");
	}

	public static List<WinRecord> parseWinRecords(String response) {
		return dataList(response, WinRecord.class);
	}

	public static List<RechargeRecord> parseRechargeRecords(String response) {
		return dataList(response, RechargeRecord.class);
	}

	public static List<PictureInfo> parsePicList(String picList) {
		try {
			return fillList(new JSONArray(picList), PictureInfo.class);
		} catch (JSONException e) {
			return new ArrayList<PictureInfo>();
		}
	}
}
