// Part of the stand-in for the app's backend: the in-memory store, seeded from data/*.json.
package backend;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The backend's data: seeded from backend/data/*.json, kept in memory with everything posted,
 * and the shapes the client parses (products, event goods, the login payload).
 */
class Store {

	static class Obj extends LinkedHashMap<String, Object> {
		Obj set(String key, Object value) {
			put(key, value);
			return this;
		}
	}

	final long base = now();
	final List<Map<String, Object>> cities = load("cities");
	final List<Map<String, Object>> categories = load("categories");
	final Map<String, List<Map<String, Object>>> areas = load("areas");
	final List<Map<String, Object>> sites = load("sites");
	final List<Map<String, Object>> shops = load("shops");
	final List<Map<String, Object>> deals = load("deals");
	final List<Map<String, Object>> comments = load("comments");
	final List<Map<String, Object>> reviews = load("reviews");
	final List<Map<String, Object>> users = load("users");
	final List<Map<String, Object>> events = load("events");
	final List<Map<String, Object>> messages = load("messages");
	final Map<String, Object> version = load("version");
	final List<Map<String, Object>> favourites = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, Integer> searches = new HashMap<String, Integer>();
	private final Random random = new Random();

	Store() {
		// the data gives times relative to the server's start: days ahead, hours ago
		for (Map<String, Object> d : deals) {
			d.put("end", base + num(d, "days_left") * 86400);
			d.put("online", base - num(d, "days_online") * 86400);
		}
		for (Map<String, Object> e : events) {
			e.put("starttimefrom", base + num(e, "start_in") * 86400);
			e.put("expiration", base + num(e, "end_in") * 86400);
			e.put("scenes_type", deal(s(e, "pid")) == null ? "7" : scenesType(deal(s(e, "pid"))));
		}
		for (List<Map<String, Object>> list : List.of(comments, reviews, events, messages))
			for (Map<String, Object> m : list)
				m.put("time", base - num(m, "ago") * 3600);
	}

	@SuppressWarnings("unchecked")
	private static <T> T load(String name) {
		try {
			InputStream in = Store.class.getResourceAsStream("data/" + name + ".json");
			try {
				return (T) new ObjectMapper().readValue(in, Object.class);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend/data/" + name + ".json", e);
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String s(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	static double d(Map<String, Object> m, String key) {
		try {
			return Double.parseDouble(s(m, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long num(Map<String, Object> m, String key) {
		return (long) d(m, key);
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		if (!(v instanceof List)) {
			v = new ArrayList<Object>();
			m.put(key, v);
		}
		return (List<Object>) v;
	}

	static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		for (Map<String, Object> m : list)
			if (s(m, key).equals(value))
				return m;
		return null;
	}

	static String nextId(List<Map<String, Object>> list, String key) {
		long max = 0;
		for (Map<String, Object> m : list)
			max = Math.max(max, num(m, key));
		return String.valueOf(max + 1);
	}

	static <T> List<T> page(List<T> list, int page, int size) {
		int from = (Math.max(page, 1) - 1) * size;
		if (from >= list.size())
			return new ArrayList<T>();
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	static <T extends Map<String, Object>> List<T> newestFirst(List<T> list) {
		Collections.sort(list, Comparator.comparingLong((T m) -> -num(m, "time")));
		return list;
	}

	static String money(double v) {
		if (v == Math.rint(v))
			return String.valueOf((long) v);
		return String.valueOf(Math.round(v * 100) / 100.0);
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double km(Map<String, Object> m, double[] point) {
		return km(point[0], point[1], d(m, "lat"), d(m, "lng"));
	}

	static String kmText(double km) {
		return String.format(Locale.ROOT, "%.2f", km);
	}

	static String date(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	static String ago(long seconds) {
		long d = Math.max(0, now() - seconds);
		if (d < 3600)
			return Math.max(1, d / 60) + "分钟前";
		if (d < 86400)
			return d / 3600 + "小时前";
		return d / 86400 + "天前";
	}

	Map<String, Object> user(String uid) {
		return find(users, "uid", uid);
	}

	Map<String, Object> userByName(String name) {
		return find(users, "username", name);
	}

	Map<String, Object> deal(String id) {
		return find(deals, "id", id);
	}

	Map<String, Object> shop(String id) {
		return find(shops, "id", id);
	}

	Map<String, Object> event(String tid) {
		return find(events, "tid", tid);
	}

	Map<String, Object> city(String id) {
		return find(cities, "id", id);
	}

	Map<String, Object> area(Map<String, Object> shop) {
		List<Map<String, Object>> list = areas.get(s(shop, "cityid"));
		return list == null ? null : find(list, "parea", s(shop, "area"));
	}

	Map<String, Object> category(String id) {
		return find(categories, "id", id);
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> subCategory(Map<String, Object> deal) {
		Map<String, Object> cate = category(s(deal, "cate_pid"));
		if (cate == null)
			return null;
		return find((List<Map<String, Object>>) cate.get("sub"), "id", s(deal, "cate_cid"));
	}

	/** 1 food, 2 KTV, 3 coffee, 4 travel, 5 bar, 6 film, 7 anything else */
	String scenesType(Map<String, Object> deal) {
		Map<String, Object> sub = subCategory(deal);
		if (sub != null && sub.containsKey("scene"))
			return s(sub, "scene");
		Map<String, Object> cate = category(s(deal, "cate_pid"));
		return cate == null ? "7" : s(cate, "scene");
	}

	List<Map<String, Object>> shopsOf(Map<String, Object> deal) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Object id : list(deal, "shops")) {
			Map<String, Object> shop = shop(String.valueOf(id));
			if (shop != null)
				result.add(shop);
		}
		return result;
	}

	Map<String, Object> nearestShop(Map<String, Object> deal, double[] point) {
		Map<String, Object> best = null;
		for (Map<String, Object> shop : shopsOf(deal))
			if (best == null || point != null && km(shop, point) < km(best, point))
				best = shop;
		return best;
	}

	double distance(Map<String, Object> deal, double[] point) {
		Map<String, Object> shop = nearestShop(deal, point);
		return shop == null ? Double.MAX_VALUE : km(shop, point);
	}

	long period(Map<String, Object> deal) {
		return Math.max(0, num(deal, "end") - now());
	}

	boolean running(Map<String, Object> deal) {
		return period(deal) > 0;
	}

	boolean dailySingle(Map<String, Object> deal) {
		return now() - num(deal, "online") < 86400;
	}

	double discount(Map<String, Object> deal) {
		return d(deal, "market_price") > 0 ? d(deal, "price") * 10 / d(deal, "market_price") : 10;
	}

	int commentCount(String dealId) {
		int n = 0;
		for (Map<String, Object> c : comments)
			if (s(c, "dealid").equals(dealId))
				n++;
		return n;
	}

	String icon(String username) {
		Map<String, Object> user = userByName(username);
		return user == null ? "/img/user0.png" : s(user, "icon");
	}

	static String url(String host, String path) {
		return path.startsWith("http") || path.isEmpty() ? path : "http://" + host + path;
	}

	/** A deal as the product parsers read it, shown with the given shop. */
	Obj product(Map<String, Object> deal, Map<String, Object> shop, double[] point, String host) {
		String id = s(deal, "id");
		Map<String, Object> site = find(sites, "id", s(deal, "site_id"));
		Map<String, Object> area = area(shop);
		List<Map<String, Object>> all = shopsOf(deal);
		StringBuilder names = new StringBuilder();
		List<String> districts = new ArrayList<String>();
		for (Map<String, Object> m : all) {
			names.append(names.length() == 0 ? "" : "、").append(s(m, "name"));
			if (!districts.contains(s(m, "area")))
				districts.add(s(m, "area"));
		}
		Obj info = new Obj().set("addr", s(shop, "addr")).set("lat", s(shop, "lat")).set("lng", s(shop, "lng"))
				.set("name", s(shop, "name")).set("tel", s(shop, "tel"));
		return new Obj().set("ProductID", id)
				.set("Shopname", s(shop, "name"))
				.set("ProductArea", s(area, "area"))
				.set("ProductCurrentPrice", money(d(deal, "price")))
				.set("ProductOriginalPrice", money(d(deal, "market_price")))
				.set("ProductSavedMoney", money(d(deal, "market_price") - d(deal, "price")))
				.set("ProductCompanyName", s(site, "name"))
				.set("ProductCompany", s(site, "name"))
				.set("ProductSiteID", s(deal, "site_id"))
				.set("ProductSiteScore", s(site, "score"))
				.set("ProductPrice", money(d(deal, "price")))
				.set("ProductDiscount", String.format(Locale.ROOT, "%.1f", discount(deal)))
				.set("ProductImage", url(host, "/img/deal" + id + ".png"))
				.set("ProductSmallImage", url(host, "/img/deal" + id + ".png"))
				.set("ProductEffectivePeriod", String.valueOf(period(deal)))
				.set("ProductSoldCount", s(deal, "sold"))
				.set("ProductCompanyIcon", url(host, "/img/site" + s(deal, "site_id") + ".png"))
				.set("ProductDescription", s(deal, "desc"))
				.set("ProductUrl", url(host, "/deal/" + id))
				.set("ProductDetail", s(deal, "desc") + "\n适用商户：" + names)
				.set("ProductNotes", "有效期至" + date(num(deal, "end"), "yyyy-MM-dd"))
				.set("cate_pid", s(deal, "cate_pid"))
				.set("distance", point == null || shop == null ? "" : kmText(km(shop, point)))
				.set("hot_flag", num(deal, "sold") >= 2000 ? "1" : "0")
				.set("shopids", s(shop, "id"))
				.set("MultiDistrict", districts.size() > 1 ? "多商区" : s(area, "area"))
				.set("CommentNum", String.valueOf(commentCount(id)))
				.set("DailySingle", dailySingle(deal) ? "1" : "0")
				.set("FreeAppointment", s(deal, "free"))
				.set("UserNotice", s(deal, "notice"))
				.set("OtherShopList", String.valueOf(all.size()))
				.set("ProductShopInfo", info);
	}

	/** An event's goods_info; price and market_price are always there. */
	Obj goods(Map<String, Object> event, String host) {
		Map<String, Object> deal = deal(s(event, "pid"));
		Map<String, Object> site = deal == null ? null : find(sites, "id", s(deal, "site_id"));
		return new Obj().set("tid", s(event, "tid"))
				.set("guest", s(event, "guest"))
				.set("closed_status", s(event, "closed_status"))
				.set("status", s(event, "status"))
				.set("scenes_type", s(event, "scenes_type"))
				.set("place", s(event, "place"))
				.set("message", s(event, "message"))
				.set("shop_name", s(event, "shop_name"))
				.set("name", s(deal, "desc"))
				.set("title", s(site, "name"))
				.set("site_name", s(site, "name"))
				.set("img_url", deal == null ? "" : url(host, "/img/deal" + s(deal, "id") + ".png"))
				.set("price", deal == null ? "0" : money(d(deal, "price")))
				.set("market_price", deal == null ? "0" : money(d(deal, "market_price")))
				.set("goods_id", s(event, "pid"))
				.set("starttimefrom", s(event, "starttimefrom"))
				.set("expiration", s(event, "expiration"));
	}

	/** Where an event takes place: its deal's first shop, else its creator. */
	Map<String, Object> place(Map<String, Object> event) {
		Map<String, Object> deal = deal(s(event, "pid"));
		Map<String, Object> shop = deal == null ? null : nearestShop(deal, null);
		return shop != null ? shop : user(s(event, "uid"));
	}

	List<Map<String, Object>> eventsBy(String uid) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : events)
			if (s(e, "uid").equals(uid))
				result.add(e);
		return newestFirst(result);
	}

	List<Object> applicants(Map<String, Object> event, String host) {
		List<Object> result = new ArrayList<Object>();
		for (Object o : list(event, "applicants")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> user = user(s((Map<String, Object>) o, "uid"));
			if (user != null)
				result.add(new Obj().set("uid", s(user, "uid")).set("icon", url(host, s(user, "icon"))));
		}
		return result;
	}

	/** user_info, goods_info (latest event) and apply_user, shared by the login payload and usercenter. */
	Obj profile(Map<String, Object> user, String distance, String host) {
		List<Map<String, Object>> own = eventsBy(s(user, "uid"));
		Map<String, Object> latest = own.isEmpty() ? null : own.get(0);
		Obj info = new Obj().set("uid", s(user, "uid"))
				.set("username", s(user, "username"))
				.set("gender", s(user, "gender"))
				.set("sightml", s(user, "sightml"))
				.set("distance", distance)
				.set("icon", url(host, s(user, "icon")))
				.set("age", s(user, "age"))
				.set("time", latest == null ? "" : ago(num(latest, "time")))
				.set("num", own.size());
		return new Obj().set("user_info", info)
				.set("goods_info", latest == null ? new Obj() : goods(latest, host))
				.set("apply_user", latest == null ? new ArrayList<Object>() : applicants(latest, host));
	}

	String session(Map<String, Object> user) {
		String sid = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		sessions.put(sid, s(user, "uid"));
		return sid;
	}

	/** The login payload, with a new session. */
	Obj login(Map<String, Object> user, String host) {
		String sid = session(user);
		Obj l = new Obj().set("errcode", 0).set("msg", "登录成功").set("sessionid", sid)
				.set("username", s(user, "username")).set("credits", s(user, "credits")).set("uid", s(user, "uid"));
		l.putAll(profile(user, "", host));
		return l;
	}

	void message(String from, String to, String text) {
		messages.add(new Obj().set("id", nextId(messages, "id")).set("from", from).set("to", to)
				.set("message", text).set("time", now()));
	}

	String saveFile(String ext, byte[] data) {
		String name = (files.size() + 1) + "." + ext;
		files.put(name, data);
		return "/files/" + name;
	}
}
