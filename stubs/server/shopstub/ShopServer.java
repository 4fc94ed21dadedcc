// Stand-in for the shop server (not reachable here): a small in-process HTTP server on 127.0.0.1 that
// answers the app's endpoints from an in-memory store seeded from stubs/shop-seed.json.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ShopServer {
	private static final String PUBLIC_HOST = "http://www.shop.example";
	private final JSONObject store;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final HttpServer http;
	private int nextId = 1000;

	public ShopServer(String seedPath) throws IOException, JSONException {
		store = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A live table of the store (users, addresses, orders, recharges, carts ...). */
	public synchronized JSONArray table(String name) {
		return store.optJSONArray(name);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		try {
			if (uploads.containsKey(path)) {
				send(exchange, "image/jpeg", uploads.get(path));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			}
			String api = path.substring(path.lastIndexOf("/api/") + 5);
			JSONObject answer = answer(api, p, files);
			send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException | JSONException e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	private JSONObject answer(String api, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
		switch (api) {
			case "Goods/cateList":
				return ok(store.getJSONArray("categories"));
			case "Goods/cateGoods":
				if (empty(p.get("cate_id"))) {
					return fail("400", "缺少分类");
				}
				if (find("categories", "cate_id", p.get("cate_id")) == null) {
					return fail("404", "分类不存在");
				}
				return ok(filter("goods", "cate_id", p.get("cate_id")));
			case "Goods/tenGoods":
				return ok(filter("goods", "price", "10"));
			case "Goods/search":
				if (empty(p.get("keyword"))) {
					return fail("400", "请输入关键字");
				}
				JSONArray found = new JSONArray();
				JSONArray goods = store.getJSONArray("goods");
				for (int i = 0; i < goods.length(); i++) {
					if (goods.getJSONObject(i).getString("name").contains(p.get("keyword"))) {
						found.put(goods.getJSONObject(i));
					}
				}
				return ok(found);
			case "Buy/otherIndianaDetails":
				return indianaDetail(p.get("uid"), p.get("nper_id"));
			case "Buy/otherWinRecord":
				JSONArray wins = new JSONArray();
				JSONArray periods = store.getJSONArray("periods");
				for (int i = 0; i < periods.length(); i++) {
					JSONObject period = periods.getJSONObject(i);
					if (period.getString("status").equals("3") && period.getString("winner_uid").equals(p.get("uid"))) {
						wins.put(period);
					}
				}
				return ok(wins);
			default:
				break;
		}
		JSONObject user = find("users", "session_id", p.get("session_id"));
		if (user == null || (p.containsKey("uid") && !user.getString("uid").equals(p.get("uid")))) {
			return fail("401", "登录已失效，请重新登录");
		}
		String uid = user.getString("uid");
		switch (api) {
			case "user/addressList":
				JSONArray addresses = filter("addresses", "uid", uid);
				return addresses.length() == 0 ? fail("118", "暂无收货地址") : ok(addresses);
			case "user/addAddress":
			case "user/editAddress":
				JSONObject address;
				if (api.equals("user/addAddress")) {
					address = new JSONObject().put("id", String.valueOf(nextId++)).put("uid", uid);
				} else {
					address = find("addresses", "id", p.get("id"));
					if (address == null || !address.getString("uid").equals(uid)) {
						return fail("404", "地址不存在");
					}
				}
				for (String key : new String[] {"name", "phone", "address"}) {
					if (empty(p.get(key))) {
						return fail("400", "地址信息不完整");
					}
					address.put(key, p.get(key));
				}
				if (api.equals("user/addAddress")) {
					store.getJSONArray("addresses").put(address);
				}
				return ok(new JSONObject().put("id", address.getString("id")));
			case "user/modifyUserPic":
				if (!files.containsKey("file")) {
					return fail("400", "请选择图片");
				}
				String picPath = "/uploads/u" + uid + "_" + (nextId++) + "." + p.getOrDefault("ext", "jpg");
				uploads.put(picPath, files.get("file"));
				user.put("user_face", PUBLIC_HOST + picPath);
				return ok(new JSONObject().put("url", PUBLIC_HOST + picPath));
			case "Cart/allAddCart":
				JSONArray lines = new JSONArray(p.get("cart_info"));
				JSONArray carts = store.getJSONArray("carts");
				for (int i = 0; i < lines.length(); i++) {
					String nperId = lines.getJSONObject(i).getString("nper_id");
					int num = Integer.parseInt(lines.getJSONObject(i).getString("num"));
					if (find("goods", "nper_id", nperId) == null) {
						return fail("404", "商品不存在");
					}
					JSONObject line = null;
					for (int j = 0; j < carts.length(); j++) {
						JSONObject c = carts.getJSONObject(j);
						if (c.getString("uid").equals(uid) && c.getString("nper_id").equals(nperId)) {
							line = c;
						}
					}
					if (line == null) {
						carts.put(new JSONObject().put("uid", uid).put("nper_id", nperId).put("num", num));
					} else {
						line.put("num", line.getInt("num") + num);
					}
				}
				return ok(new JSONObject().put("count", filter("carts", "uid", uid).length()));
			case "Buy/personIndianaDetails":
				return indianaDetail(uid, p.get("nper_id"));
			case "Order/personalPay":
				JSONObject order = find("orders", "order_id", p.get("order_id"));
				if (order == null || !order.getString("uid").equals(uid)) {
					return fail("404", "订单不存在");
				}
				if (!order.getString("status").equals("1")) {
					return fail("302", "订单已支付");
				}
				BigDecimal balance = new BigDecimal(user.get("balance").toString());
				BigDecimal total = new BigDecimal(order.get("total").toString());
				if (balance.compareTo(total) < 0) {
					return fail("301", "余额不足");
				}
				user.put("balance", balance.subtract(total).toPlainString());
				order.put("status", "2");
				return ok(new JSONObject().put("balance", user.getString("balance")));
			case "Order/alipaySign":
			case "Order/wxpaySign":
				JSONObject payOrder = find("orders", "order_num", p.get("order_id"));
				if (payOrder == null || !payOrder.getString("uid").equals(uid)) {
					return fail("404", "订单不存在");
				}
				boolean mixed = "1".equals(p.get("ali_balance"));
				BigDecimal price = new BigDecimal(payOrder.get("total").toString());
				if (mixed) {
					price = price.subtract(new BigDecimal(user.get("balance").toString()));
				}
				String outTradeNo = payOrder.getString("order_num") + (mixed ? "M" : "");
				if (api.equals("Order/wxpaySign")) {
					return ok(wxParams(outTradeNo, price.stripTrailingZeros().toPlainString()));
				}
				return ok(new JSONObject().put("sign", sign(p.get("data"))).put("out_trade_no", outTradeNo)
						.put("price", price.stripTrailingZeros().toPlainString()));
			case "Order/query_state_by_id":
				JSONObject state = find(p.get("type").equals("0") ? "recharges" : "orders", "order_id", p.get("id"));
				if (state == null || !state.getString("uid").equals(uid)) {
					return fail("404", "订单不存在");
				}
				return ok(new JSONObject().put("status", state.getString("status")));
			case "Order/personalCharge":
			case "Order/wxpayCharge":
				if (empty(p.get("money")) || new BigDecimal(p.get("money")).signum() <= 0) {
					return fail("400", "充值金额不正确");
				}
				String orderId = String.valueOf(nextId++);
				store.getJSONArray("recharges").put(new JSONObject().put("order_id", orderId).put("uid", uid)
						.put("money", p.get("money")).put("pay_type", p.get("pay_type")).put("status", "1")
						.put("create_time", String.valueOf(System.currentTimeMillis() / 1000)));
				if (api.equals("Order/wxpayCharge")) {
					return ok(wxParams(orderId, p.get("money")).put("order_id", orderId));
				}
				return ok(new JSONObject().put("order_id", orderId));
			case "Order/alipay_recharge_sign":
				JSONObject recharge = find("recharges", "order_id", p.get("order_id"));
				if (recharge == null || !recharge.getString("uid").equals(uid)) {
					return fail("404", "订单不存在");
				}
				return ok(new JSONObject().put("sign", sign(p.get("data"))).put("out_trade_no", p.get("order_id"))
						.put("price", recharge.getString("money")));
			case "Order/rechargeRecord":
				JSONArray mine = filter("recharges", "uid", uid);
				JSONArray newestFirst = new JSONArray();
				for (int i = mine.length() - 1; i >= 0; i--) {
					newestFirst.put(mine.get(i));
				}
				return ok(newestFirst);
			default:
				return fail("404", "接口不存在");
		}
	}

	private JSONObject indianaDetail(String uid, String nperId) throws JSONException {
		JSONObject period = find("periods", "nper_id", nperId);
		if (period == null) {
			return fail("404", "该期不存在");
		}
		JSONArray list = new JSONArray();
		int count = 0;
		JSONArray all = filter("participations", "nper_id", nperId);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("uid").equals(uid)) {
				list.put(all.getJSONObject(i));
				count += Integer.parseInt(all.getJSONObject(i).getString("num"));
			}
		}
		return ok(new JSONObject().put("detail", period).put("list", list).put("count", String.valueOf(count)));
	}

	private JSONObject wxParams(String outTradeNo, String price) throws JSONException {
		JSONObject params = new JSONObject().put("partnerid", store.getString("partner_id"))
				.put("prepayid", "wx" + sign(outTradeNo + ":" + price).replaceAll("[^A-Za-z0-9]", "").substring(0, 24))
				.put("noncestr", UUID.randomUUID().toString().replace("-", ""))
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		return params.put("sign", sign("noncestr=" + params.getString("noncestr") + "&package=Sign=WXPay&partnerid="
				+ params.getString("partnerid") + "&prepayid=" + params.getString("prepayid") + "&timestamp="
				+ params.getString("timestamp")));
	}

	private String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(store.getString("sign_key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(String.valueOf(data).getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject find(String table, String key, String value) throws JSONException {
		JSONArray rows = filter(table, key, value);
		return rows.length() == 0 ? null : rows.getJSONObject(0);
	}

	private JSONArray filter(String table, String key, String value) throws JSONException {
		JSONArray rows = store.getJSONArray(table);
		JSONArray result = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				result.put(rows.getJSONObject(i));
			}
		}
		return result;
	}

	private static boolean empty(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("code", "200").put("msg", "成功").put("data", data);
	}

	private static JSONObject fail(String code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static void parseForm(String body, Map<String, String> params) throws IOException {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Splits a multipart body; bytes map 1:1 onto ISO-8859-1 characters, so file contents stay whole. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String content = part.substring(headerEnd + 4, part.length() - 2);
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, headerEnd).contains("filename=")) {
				files.put(name, bytes);
			} else {
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
