/*
 * The replacement for the shop's server. One small HTTP server (the JDK's com.sun.net.httpserver)
 * that answers the app's "/api/<Name>" calls from state kept in memory, seeded afresh from
 * stubs/shop/seed.json on every start, and serves the pictures, pages, update file and order QR
 * codes that its replies name. Every JSON reply is {"State":"1"|"0","Descriptor":"..","Data":[..]}.
 * There is no SMS gateway: a code sent is printed on stdout.
 */
package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class ShopServer {
	public static final int DEFAULT_PORT = 18080;
	private static final String ROOT = "stubs/shop/";

	private final HttpServer mServer;
	private final JsonObject mVersion, mPriceCheck;
	private final List<JsonObject> mUsers, mClasses, mAds, mGoods, mStores, mCarts, mCollects,
			mBrowses, mOrders;
	private final Map<String, JsonObject> mDevices = new HashMap<String, JsonObject>();
	private final Map<String, String> mCodes = new HashMap<String, String>(); // phone -> last code
	private final Random mRandom = new Random();
	private int mNextId = 5000;

	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port);
	}

	public static void main(String[] a) throws IOException {
		ShopServer server = start(DEFAULT_PORT);
		System.out.println("Shop server listening on http://127.0.0.1:" + server.getPort());
	}

	private ShopServer(int port) throws IOException {
		JsonObject seed;
		try (Reader in = Files.newBufferedReader(new File(ROOT + "seed.json").toPath())) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		}
		mVersion = seed.getAsJsonObject("Version");
		mPriceCheck = seed.getAsJsonObject("PriceCheck");
		mUsers = list(seed, "Users");
		mClasses = list(seed, "Classes");
		mAds = list(seed, "Ads");
		mGoods = list(seed, "Goods");
		mStores = list(seed, "Stores");
		mCarts = list(seed, "Carts");
		mCollects = list(seed, "Collects");
		mBrowses = list(seed, "Browses");
		mOrders = list(seed, "Orders");
		// One dispatcher thread handles the requests one at a time, so the state needs no locks.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The account a device (push client id) is registered for, null if none: for the tests. */
	public String deviceAccount(String clientId) {
		return mDevices.containsKey(clientId) ? s(mDevices.get(clientId), "Account") : null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + getPort();
			}
			Map<String, String> p = params(ex);
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.equals("/api/CommodityDetails")) {
				JsonObject g = find(mGoods, "Id", p(p, "id"));
				send(ex, g == null ? 404 : 200, "text/html; charset=utf-8", g == null ? html("商品不存在", "")
						: html(s(g, "Title"), "<img src=\"/" + s(g, "Images").split(";")[0] + "\" width=\"100%\">"
								+ "<p>现价 ￥" + s(g, "NewPrice") + "　原价 ￥" + s(g, "OldPrice") + "　返酒钱 "
								+ s(g, "JiuQian") + "</p><p>品牌：" + esc(s(g, "Commercial")) + "　颜色："
								+ esc(s(g, "Colour")) + "　规格：" + esc(s(g, "Standard")) + "</p><p>"
								+ esc(s(g, "Explains")) + "</p>"));
			} else if (path.startsWith("/api/")) {
				JsonObject reply;
				try {
					reply = api(path.substring(5), p, host);
				} catch (Exception e) {
					e.printStackTrace();
					reply = fail("参数错误");
				}
				if (reply == null) {
					notFound(ex, "no such api");
				} else {
					send(ex, 200, "application/json; charset=utf-8",
							reply.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/ad/") && name.endsWith(".html")) {
				JsonObject ad = find(mAds, "ActivityId", name.substring(0, name.length() - 5));
				send(ex, ad == null ? 404 : 200, "text/html; charset=utf-8", ad == null ? html("广告不存在", "")
						: html(s(ad, "Title"), "<img src=\"/" + s(ad, "Image") + "\" width=\"100%\"><p>"
								+ esc(s(ad, "Content")) + "</p>"));
			} else if (path.startsWith("/qr/") && name.endsWith(".png")) {
				JsonObject order = find(mOrders, "OrderId", name.substring(0, name.length() - 4));
				if (order == null) {
					notFound(ex, "no such order");
				} else {
					send(ex, 200, "image/png", qrCode(s(order, "OrderId")));
				}
			} else if (path.startsWith("/img/") || path.startsWith("/UpFiles/")) {
				file(ex, "img/", name);
			} else if (path.startsWith("/files/")) {
				file(ex, "files/", name);
			} else {
				notFound(ex, "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** Answers one "/api/<name>" call; null for a name the server does not know. */
	private JsonObject api(String name, Map<String, String> p, String host) throws Exception {
		JsonObject user, order;
		JsonArray data = new JsonArray();
		switch (name) {
		case "AppUpgrade":
			data.add(mVersion);
			return ok(data);
		case "AddDevice":
			if (p(p, "ClientId").isEmpty()) {
				return fail("缺少设备号");
			}
			JsonObject device = new JsonObject();
			device.addProperty("Account", p(p, "Account"));
			device.addProperty("DeviceType", p(p, "DeviceType"));
			mDevices.put(p(p, "ClientId"), device);
			return ok(data);
		case "Login":
			user = find(mUsers, "Account", p(p, "account"));
			if (user == null) {
				return fail("账号不存在");
			}
			if (!s(user, "Password").equals(p(p, "password"))) {
				return fail("密码错误");
			}
			data.add(userRow(user));
			return ok(data);
		case "VerifyAccount":
			user = find(mUsers, "Account", p(p, "account"));
			JsonObject verify = new JsonObject();
			verify.addProperty("VerifyState", user == null ? "0" : "1");
			if (user != null) {
				verify.addProperty("id", s(user, "Id"));
			}
			data.add(verify);
			return ok(data);
		case "SendCode":
			if (p(p, "phone").isEmpty()) {
				return fail("请输入手机号");
			}
			String code = String.format("%06d", mRandom.nextInt(1000000));
			mCodes.put(p(p, "phone"), code);
			System.out.println("SMS to " + p(p, "phone") + ": " + code);
			return ok(data);
		case "CheckCode":
			return codeOk(p) ? ok(data) : fail("验证码错误");
		case "Register":
			if (!codeOk(p)) {
				return fail("验证码错误");
			}
			if (find(mUsers, "Phone", p(p, "phone")) != null) {
				return fail("该手机号已被注册");
			}
			if (p(p, "userName").isEmpty() || p(p, "pwd").isEmpty()) {
				return fail("请输入用户名和密码");
			}
			mCodes.remove(p(p, "phone"));
			user = new JsonObject();
			user.addProperty("Id", String.valueOf(mNextId++));
			for (String key : new String[] { "Account", "Phone" }) {
				user.addProperty(key, p(p, "phone"));
			}
			user.addProperty("Password", p(p, "pwd"));
			user.addProperty("UserName", p(p, "userName"));
			for (String key : new String[] { "Alias", "Age", "Sex", "IdNumber", "Image" }) {
				user.addProperty(key, "");
			}
			user.addProperty("CreatTime", now("yyyy-MM-dd HH:mm:ss"));
			for (String key : new String[] { "Balance", "BgImage", "JiuQian" }) {
				user.addProperty(key, "0");
			}
			mUsers.add(user);
			return ok(data);
		case "ResetPwd":
			if (!codeOk(p)) {
				return fail("验证码错误");
			}
			user = find(mUsers, "Phone", p(p, "phone"));
			if (user == null) {
				return fail("该手机号尚未注册过");
			}
			if (p(p, "pwd").isEmpty()) {
				return fail("请输入密码");
			}
			mCodes.remove(p(p, "phone"));
			user.addProperty("Password", p(p, "pwd"));
			return ok(data);
		case "Editmemberuser":
			user = find(mUsers, "Id", p(p, "id"));
			if (user == null) {
				return fail("用户不存在");
			}
			// The app's parameter names, and the user fields they set.
			String[][] fields = { { "Alias", "Alias" }, { "username", "UserName" }, { "sex", "Sex" },
					{ "age", "Age" }, { "password", "Password" }, { "bgImage", "BgImage" }, { "image", "Image" } };
			for (String[] f : fields) {
				if (p.containsKey(f[0])) {
					user.addProperty(f[1], p.get(f[0]));
				}
			}
			data.add(userRow(user));
			return ok(data);
		case "editUserJiuQian":
			user = find(mUsers, "Account", p(p, "account"));
			if (user == null) {
				return fail("用户不存在");
			}
			BigDecimal change = money(p(p, "jiuQian"));
			BigDecimal balance = money(s(user, "JiuQian"))
					.add(p(p, "oper").equals("minus") ? change.negate() : change);
			if (balance.signum() < 0) {
				return fail("酒钱不足");
			}
			user.addProperty("JiuQian", text(balance));
			JsonObject row = new JsonObject();
			row.addProperty("JiuQian", s(user, "JiuQian"));
			data.add(row);
			return ok(data);
		case "CommodityClassList":
			return ok(page(mClasses, p));
		case "ActivityList":
			for (JsonElement e : page(mAds, p)) {
				JsonObject ad = e.getAsJsonObject(), r = new JsonObject();
				for (String key : new String[] { "ActivityId", "Commercial", "CreatTime", "Image" }) {
					r.addProperty(key, s(ad, key));
				}
				r.addProperty("Url", "http://" + host + "/ad/" + s(ad, "ActivityId") + ".html");
				data.add(r);
			}
			return ok(data);
		case "GetCommodity":
			String cls = p(p, "CommodityClass"), cond = p(p, "condition");
			// A category button sends its class name as the condition, so a class's name matches too.
			return ok(page(filter(mGoods, g -> !cls.isEmpty() ? s(g, "CommodityClass").equals(cls)
					: s(g, "Title").contains(cond)
							|| s(find(mClasses, "Id", s(g, "CommodityClass")), "ClassName").equals(cond)), p));
		case "GetCommoditybysh":
			JsonObject store = find(mStores, "Id", p(p, "commercialid"));
			Set<String> held = store == null ? new HashSet<String>() : ids(store.getAsJsonArray("Goods"));
			return ok(page(filter(mGoods, g -> held.contains(s(g, "Id"))), p));
		case "Addbrowsing":
		case "Addcollect": {
			JsonObject u = find(mUsers, "Id", p(p, "userid")), g = find(mGoods, "Id", p(p, "commodityid"));
			if (u == null || g == null) {
				return fail("用户或商品不存在");
			}
			List<JsonObject> records = name.equals("Addbrowsing") ? mBrowses : mCollects;
			JsonObject old = first(records, r -> s(r, "UserId").equals(s(u, "Id"))
					&& s(r, "CommodityId").equals(s(g, "Id")));
			// Browsing again brings the goods to the top; collecting again keeps the one record.
			if (old != null && name.equals("Addbrowsing")) {
				records.remove(old);
				old = null;
			}
			if (old == null) {
				records.add(0, record(u, g));
			}
			return ok(data);
		}
		case "BrowsingList":
		case "CollectList":
			for (JsonElement e : page(filter(name.equals("BrowsingList") ? mBrowses : mCollects,
					r -> s(r, "UserId").equals(p(p, "userId"))), p)) {
				JsonObject r = new JsonObject();
				r.addProperty("id", s(e.getAsJsonObject(), "id"));
				r.add("Commodity", find(mGoods, "Id", s(e.getAsJsonObject(), "CommodityId")));
				data.add(r);
			}
			return ok(data);
		case "Deltcollect":
			return mCollects.remove(find(mCollects, "id", p(p, "id"))) ? ok(data) : fail("收藏不存在");
		case "Addshoppingcart": {
			JsonObject u = find(mUsers, "Id", p(p, "userid")), g = find(mGoods, "Id", p(p, "commodityid"));
			int number = Integer.parseInt(p(p, "commoditynumber"));
			if (u == null || g == null || number < 1) {
				return fail("用户或商品不存在");
			}
			JsonObject line = first(mCarts, r -> s(r, "UserId").equals(s(u, "Id"))
					&& s(r, "CommodityId").equals(s(g, "Id")));
			if (line == null) {
				line = record(u, g);
				line.addProperty("CommodityNumber", 0);
				mCarts.add(0, line);
			}
			line.addProperty("CommodityNumber", line.get("CommodityNumber").getAsInt() + number);
			return ok(data);
		}
		case "ShoppingCartList":
			for (JsonElement e : page(filter(mCarts, r -> s(r, "UserId").equals(p(p, "userId"))), p)) {
				JsonObject r = e.getAsJsonObject().deepCopy();
				r.remove("UserId");
				r.add("Commodity", find(mGoods, "Id", s(r, "CommodityId")));
				data.add(r);
			}
			return ok(data);
		case "DelShoppingCart":
			return mCarts.remove(find(mCarts, "id", p(p, "id"))) ? ok(data) : fail("购物车中没有此商品");
		case "AddOrder":
			user = find(mUsers, "Account", p(p, "account"));
			if (user == null) {
				return fail("用户不存在");
			}
			JsonArray lines = new JsonArray();
			Set<String> bought = new HashSet<String>();
			for (JsonElement e : JsonParser.parseString(p(p, "orderList")).getAsJsonArray()) {
				String id = s(e.getAsJsonObject(), "CommodityId");
				int quantity = Integer.parseInt(s(e.getAsJsonObject(), "Quantity"));
				if (find(mGoods, "Id", id) == null || quantity < 1) {
					return fail("商品不存在");
				}
				JsonObject l = new JsonObject();
				l.addProperty("CommodityId", id);
				l.addProperty("Quantity", quantity);
				lines.add(l);
				bought.add(id);
			}
			BigDecimal used = money(p(p, "jiuQian"));
			if (lines.size() == 0 || used.signum() < 0) {
				return fail("订单为空");
			}
			// The wine money is taken off later by editUserJiuQian; here it must only be there.
			if (used.compareTo(money(s(user, "JiuQian"))) > 0) {
				return fail("酒钱不足");
			}
			order = new JsonObject();
			order.addProperty("OrderId", now("yyyyMMddHHmmss") + String.format("%03d", mNextId++ % 1000));
			order.addProperty("Account", s(user, "Account"));
			order.addProperty("State", "1");
			order.addProperty("CreatTime", now("yyyy-MM-dd HH:mm:ss"));
			order.addProperty("TakeAddress", "");
			order.addProperty("TakeTime", "");
			order.addProperty("JiuQian", text(used));
			order.add("Lines", lines);
			mOrders.add(0, order);
			String buyer = s(user, "Id");
			mCarts.removeIf(r -> s(r, "UserId").equals(buyer) && bought.contains(s(r, "CommodityId")));
			JsonObject placed = new JsonObject();
			placed.addProperty("OrderId", s(order, "OrderId"));
			data.add(placed);
			return ok(data);
		case "orderList":
			for (JsonElement e : page(filter(mOrders, o -> s(o, "Account").equals(p(p, "userId"))), p)) {
				JsonObject o = e.getAsJsonObject(), r = new JsonObject();
				for (String key : new String[] { "OrderId", "State", "CreatTime", "TakeAddress", "TakeTime" }) {
					r.addProperty(key, s(o, key));
				}
				JsonArray list = new JsonArray();
				for (JsonElement l : o.getAsJsonArray("Lines")) {
					JsonObject item = new JsonObject();
					item.add("Quantity", l.getAsJsonObject().get("Quantity"));
					item.add("Commodity", find(mGoods, "Id", s(l.getAsJsonObject(), "CommodityId")));
					list.add(item);
				}
				r.add("CommodityList", list);
				data.add(r);
			}
			return ok(data);
		case "deleteorder":
			return mOrders.remove(find(mOrders, "OrderId", p(p, "orderId"))) ? ok(data) : fail("订单不存在");
		case "GetQRCode":
			order = find(mOrders, "OrderId", p(p, "OrderId"));
			if (order == null) {
				return fail("订单不存在");
			}
			JsonObject qr = new JsonObject();
			qr.addProperty("QRUrl", "qr/" + s(order, "OrderId") + ".png");
			data.add(qr);
			return ok(data);
		case "TBList":
			// The stores that hold every goods of the order, nearest the given position first.
			order = find(mOrders, "OrderId", p(p, "orderId"));
			Set<String> wanted = order == null ? null : ids(order.getAsJsonArray("Lines"));
			List<JsonObject> stores = filter(mStores,
					st -> wanted != null && ids(st.getAsJsonArray("Goods")).containsAll(wanted));
			try {
				double lat = Double.parseDouble(p(p, "lat")), lng = Double.parseDouble(p(p, "lng"));
				double k = Math.cos(Math.toRadians(lat));
				stores.sort(Comparator.comparingDouble(st -> Math.pow(st.get("Lat").getAsDouble() - lat, 2)
						+ Math.pow((st.get("Lng").getAsDouble() - lng) * k, 2)));
			} catch (NumberFormatException e) {
				// no position yet: the stores keep their own order
			}
			for (JsonElement e : page(stores, p)) {
				JsonObject r = new JsonObject(), st = e.getAsJsonObject().deepCopy();
				st.remove("Goods");
				r.add("CommercialUser", st);
				data.add(r);
			}
			return ok(data);
		case "product.ashx":
			// Price check by a scanned code: our catalogue first, then other shops' prices.
			JsonObject ours = find(list(mPriceCheck, "Ours"), "Code", p(p, "id"));
			if (ours != null) {
				JsonObject r = ours.deepCopy();
				r.remove("Code");
				data.add(r);
				return ok(data);
			}
			JsonObject others = find(list(mPriceCheck, "Others"), "Code", p(p, "id"));
			if (others == null) {
				return fail("没有查询到酒品信息");
			}
			JsonObject result = others.deepCopy(), reply = ok(data);
			result.remove("Code");
			JsonObject summary = result.getAsJsonObject("summary");
			summary.addProperty("imgurl", "http://" + host + "/" + s(summary, "imgurl"));
			reply.addProperty("error_code", 0);
			reply.addProperty("reason", "查询成功");
			reply.add("result", result);
			return reply;
		default:
			return null;
		}
	}

	private boolean codeOk(Map<String, String> p) {
		return !p(p, "code").isEmpty() && p(p, "code").equals(mCodes.get(p(p, "phone")));
	}

	/** A browse, collect or cart record of a user's goods. */
	private JsonObject record(JsonObject user, JsonObject goods) {
		JsonObject r = new JsonObject();
		r.addProperty("id", String.valueOf(mNextId++));
		r.addProperty("UserId", s(user, "Id"));
		r.addProperty("CommodityId", s(goods, "Id"));
		return r;
	}

	private static JsonObject userRow(JsonObject user) {
		JsonObject r = user.deepCopy();
		r.remove("Password");
		return r;
	}

	private static JsonObject ok(JsonArray data) {
		return reply("1", "成功", data);
	}

	private static JsonObject fail(String descriptor) {
		return reply("0", descriptor, new JsonArray());
	}

	private static JsonObject reply(String state, String descriptor, JsonArray data) {
		JsonObject r = new JsonObject();
		r.addProperty("State", state);
		r.addProperty("Descriptor", descriptor);
		r.add("Data", data);
		return r;
	}

	/** Page `count` (from 1) of `pagesize` rows; all rows when no page size is given. */
	private static JsonArray page(List<JsonObject> rows, Map<String, String> p) {
		int size = p(p, "pagesize").isEmpty() ? rows.size() : Integer.parseInt(p(p, "pagesize"));
		int count = p(p, "count").isEmpty() ? 1 : Integer.parseInt(p(p, "count"));
		JsonArray out = new JsonArray();
		int from = size > 0 ? (Math.max(count, 1) - 1) * size : 0;
		for (int i = from; i < rows.size() && (size <= 0 || i < from + size); i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	private static List<JsonObject> list(JsonObject parent, String key) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : parent.getAsJsonArray(key)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> keep) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : rows) {
			if (keep.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	private static JsonObject first(List<JsonObject> rows, Predicate<JsonObject> match) {
		List<JsonObject> found = filter(rows, match);
		return found.isEmpty() ? null : found.get(0);
	}

	private static JsonObject find(List<JsonObject> rows, String key, String value) {
		return first(rows, r -> s(r, key).equals(value));
	}

	/** The goods ids of a store's list of ids or of an order's lines. */
	private static Set<String> ids(JsonArray array) {
		Set<String> out = new HashSet<String>();
		for (JsonElement e : array) {
			out.add(e.isJsonObject() ? s(e.getAsJsonObject(), "CommodityId") : e.getAsString());
		}
		return out;
	}

	private static String s(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static String p(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static BigDecimal money(String v) {
		return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
	}

	private static String text(BigDecimal v) {
		return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** Query string and form body (UTF-8) alike. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The order's pickup QR code, encoding its order id, as a PNG. */
	private static byte[] qrCode(String orderId) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(orderId, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				img.setRGB(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A file of stubs/shop/<dir>; names only, no paths. */
	private static void file(HttpExchange ex, String dir, String name) throws IOException {
		File f = new File(ROOT + dir + name);
		if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*") || !f.isFile()) {
			notFound(ex, "not found");
			return;
		}
		send(ex, 200, name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive",
				Files.readAllBytes(f.toPath()));
	}

	private static void notFound(HttpExchange ex, String what) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", what.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
