// Part of the stand-in for the app's backend: the answer to each request, worked out from the store.
package backend;

import static backend.Store.d;
import static backend.Store.num;
import static backend.Store.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend.Request;
import backend.Store.Obj;

/** The answers to index.php?a=…, yue_api.php?mod=… and the two web pages, computed from the store. */
class Api {

	/**
	 * Rows per page for the lists handed to Store.page; MAP_PAGE is used only for the map's shop
	 * list in nearShops.
	 */
	private static final int PAGE = 10;
	private static final int MAP_PAGE = 30;

	private final Store st;

	Api(Store store) {
		st = store;
	}

	/**
	 * Picks the answer for an index.php action, and an action it does not know gives null. Most
	 * answers are an Obj, but cityList, cateInfo2, index and productInfo answer with a bare list,
	 * and nearproductdistance does so only in its old form.
	 */
	Object main(String action, Request r) {
		switch (action) {
		case "version":
			return new Obj().set("versionCode", s(st.version, "versionCode")).set("versionName", s(st.version, "versionName"));
		case "login":
			return login(r);
		case "snslogin":
			return snsLogin(r);
		case "register":
			return register(r);
		case "sns_register":
			return snsRegister(r);
		case "logout":
			// Removes the session named by sessionid and reports success whether or not such a
			// session existed.
			st.sessions.remove(r.get("sessionid"));
			return new Obj().set("errcode", 0).set("msg", "退出成功");
		case "collect":
			return collect(r);
		case "collectList":
			return collectList(r);
		case "cityList":
			return cityList();
		case "cateInfo2":
			return cateInfo(r);
		case "getcate":
			return getCate();
		case "getarea":
			return getArea(r);
		case "index":
			// The deal lists share one pipeline. select filters and ranks the running deals,
			// Store.page takes the page given by pageid with a default of 1, and products turns
			// each deal into a row.
			return products(Store.page(select(r, r.point()), r.num("pageid", 1), PAGE), r);
		case "productInfo":
		case "productInfobaidu":
			return productInfo(r);
		case "nearproductdistance":
			List<Object> near = products(Store.page(select(r, r.point()), r.num("pageid", 1), PAGE), r);
			// the old variant (cityid, no u_lng) expects a bare array
			return r.has("cityid") && !r.has("u_lng") ? near : new Obj().set("data", near);
		case "choose":
		case "chooseyue":
		case "groupgoodslist":
			return new Obj().set("data", products(Store.page(select(r, r.point()), r.num("pageid", 1), PAGE), r));
		case "grouplist":
			return groupList(r);
		case "showimage":
			return showImage(r);
		case "hotkeywords":
			return hotKeywords();
		case "shaituanlist":
			return commentList(r);
		case "shaituan":
			return postComment(r);
		case "shopinfo":
			return shopInfo(r);
		case "shopidea":
			return shopIdea(r);
		case "shopcommentlist":
			return reviewList(r);
		case "shopcomment":
			return postReview(r);
		case "shoplist":
			return shopList(r);
		case "shopproductlist":
			return shopProducts(r);
		case "error":
			// The report keeps the request's shopids under the key shopid, stamped with
			// Store.now().
			st.reports.add(new Obj().set("shopid", r.get("shopids")).set("message", r.get("message"))
					.set("content", r.get("content")).set("map_error", r.get("map_error")).set("time", Store.now()));
			return new Obj().set("msg", "提交成功");
		case "event":
			// Unlike logout, whose errcode is the number 0, this answer carries errcode as the
			// string "0".
			return new Obj().set("errcode", "0");
		case "nearProductKeywords":
			return nearShops(r);
		default:
			return null;
		}
	}

	/**
	 * Picks the answer for a yue_api.php mod, and an unknown mod gives null.
	 */
	Object bbs(String mod, Request r) {
		switch (mod) {
		case "actlist":
			return actList(r);
		case "through":
			return through(r);
		case "actcreate":
			return actCreate(r);
		case "signup":
			return signUp(r);
		case "actdetail":
			return actDetail(r);
		case "actmanage":
			return actManage(r);
		case "userlist":
			return userList(r);
		case "message":
			return messageList(r);
		case "useredit":
			return userEdit(r);
		case "usermanage":
			return userManage(r);
		case "usercenter":
			return userCenter(r);
		default:
			return null;
		}
	}

	/**
	 * Builds the errcode/msg pair used by the comment, review and event answers, keeping the code
	 * as the string given, such as "0" or "1".
	 */
	private static Obj result(String errcode, String msg) {
		return new Obj().set("errcode", errcode).set("msg", msg);
	}

	// users and sessions

	private Object login(Request r) {
		// Three cases fail alike with errcode 1: no user of that name, a stored password that is
		// empty, and a wrong password. The empty check matters because snsRegister gives its
		// accounts an empty password, so an empty password field would otherwise equal it and sign
		// into them.
		Map<String, Object> user = st.userByName(r.get("name"));
		if (user == null || s(user, "password").isEmpty() || !s(user, "password").equals(r.get("password")))
			return new Obj().set("errcode", 1).set("msg", "用户名或密码错误");
		// A successful login also writes the request's position onto the user, so the user's lat
		// and lng follow the device.
		locate(user, r);
		return st.login(user, r.host);
	}

	/**
	 * Scans the users in order for the first whose sns entry matches both provider and openid, and
	 * gives null when none is bound.
	 */
	private Map<String, Object> bound(String from, String openid) {
		for (Map<String, Object> user : st.users) {
			@SuppressWarnings("unchecked")
			Map<String, Object> sns = (Map<String, Object>) user.get("sns");
			if (sns != null && s(sns, "from").equals(from) && s(sns, "openid").equals(openid))
				return user;
		}
		return null;
	}

	private Object snsLogin(Request r) {
		Map<String, Object> user = bound(r.get("from"), r.get("openid"));
		// errcode 2 tells the client that this openid has no account yet; a sns_register with a
		// username creates one.
		if (user == null)
			return new Obj().set("errcode", 2).set("msg", "该账号尚未绑定，请设置用户名");
		locate(user, r);
		return st.login(user, r.host);
	}

	/**
	 * Creates and stores a user with the next uid from Store.nextId. An empty icon becomes a
	 * per-user path, so uid 7 gets /img/user7.png, and gender and credits start at "0".
	 */
	private Obj newUser(String name, String password, String email, String icon, Request r) {
		String uid = Store.nextId(st.users, "uid");
		Obj user = new Obj().set("uid", uid).set("username", name).set("password", password).set("email", email)
				.set("gender", "0").set("age", "").set("sightml", "")
				.set("icon", icon.isEmpty() ? "/img/user" + uid + ".png" : icon).set("credits", "0");
		locate(user, r);
		st.users.add(user);
		return user;
	}

	/**
	 * Only the name is trimmed; the password is stored as sent. An empty name or password gives
	 * errcode 2 and a taken name gives errcode 1. Unlike login, success answers with just a
	 * sessionid from st.session rather than with st.login's answer.
	 */
	private Object register(Request r) {
		String name = r.get("name").trim();
		if (name.isEmpty() || r.get("password").isEmpty())
			return new Obj().set("errcode", 2).set("msg", "用户名和密码不能为空");
		if (st.userByName(name) != null)
			return new Obj().set("errcode", 1).set("msg", "用户名已存在");
		Obj user = newUser(name, r.get("password"), r.get("email"), "", r);
		return new Obj().set("errcode", 0).set("msg", "注册成功").set("sessionid", st.session(user));
	}

	private Object snsRegister(Request r) {
		// An openid that is already bound just logs in, so a second sns_register for the same
		// openid does not create a duplicate user.
		Map<String, Object> user = bound(r.get("from"), r.get("openid"));
		if (user == null) {
			String name = r.get("username").trim();
			if (name.isEmpty() || r.get("openid").isEmpty())
				return new Obj().set("errcode", 2).set("msg", "用户名不能为空");
			if (st.userByName(name) != null)
				return new Obj().set("errcode", 1).set("msg", "用户名已存在");
			user = newUser(name, "", "", r.get("avatar_url"), r);
			// The sns entry is added after newUser has already put the user into st.users. It is
			// the same map object, so bound finds it from now on.
			user.put("sns", new Obj().set("from", r.get("from")).set("openid", r.get("openid")));
		}
		return st.login(user, r.host);
	}

	/**
	 * Writes the request's point onto the user as lat = point[0] and lng = point[1]; with no point
	 * the old values stay.
	 */
	private static void locate(Map<String, Object> user, Request r) {
		double[] point = r.point();
		if (point != null) {
			user.put("lat", point[0]);
			user.put("lng", point[1]);
		}
	}

	/**
	 * Favourites are keyed by username, not uid, which is why userEdit rewrites them on a rename.
	 * A second collect of the same deal adds nothing but still answers errcode 0.
	 */
	private Object collect(Request r) {
		String name = r.get("username");
		String pid = r.get("pid");
		if (st.userByName(name) == null)
			return new Obj().set("errcode", 1).set("msg", "请先登录");
		if (st.deal(pid) == null)
			return new Obj().set("errcode", 2).set("msg", "团购不存在");
		for (Map<String, Object> f : st.favourites)
			if (s(f, "username").equals(name) && s(f, "pid").equals(pid))
				return new Obj().set("errcode", 0).set("msg", "已经收藏过了");
		st.favourites.add(new Obj().set("username", name).set("pid", pid).set("time", Store.now()));
		return new Obj().set("errcode", 0).set("msg", "收藏成功");
	}

	private Object collectList(Request r) {
		List<Map<String, Object>> deals = new ArrayList<Map<String, Object>>();
		// Inserting at index 0 reverses the stored order, so the most recently added favourite
		// comes first. Favourites whose deal no longer exists are skipped, and deals are not
		// checked for still running here.
		for (Map<String, Object> f : st.favourites)
			if (s(f, "username").equals(r.get("username")) && st.deal(s(f, "pid")) != null)
				deals.add(0, st.deal(s(f, "pid")));
		return new Obj().set("data", products(Store.page(deals, r.num("pageid", 1), PAGE), r));
	}

	// cities and categories

	private Object cityList() {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> c : st.cities)
			list.add(new Obj().set("id", s(c, "id")).set("name", s(c, "name")).set("py", s(c, "py"))
					.set("lng", s(c, "lng")).set("lat", s(c, "lat")));
		return list;
	}

	private Object cateInfo(Request r) {
		List<Object> list = new ArrayList<Object>();
		// Only the first six top-level categories are counted, each by the running deals of the
		// requested city whose cate_pid equals that category's id; num is sent as a string.
		for (Map<String, Object> cate : st.categories.subList(0, Math.min(6, st.categories.size()))) {
			int n = 0;
			for (Map<String, Object> deal : st.deals)
				if (st.running(deal) && s(deal, "cityid").equals(r.get("cityid")) && s(deal, "cate_pid").equals(s(cate, "id")))
					n++;
			list.add(new Obj().set("categoryname", s(cate, "name")).set("num", String.valueOf(n)));
		}
		return list;
	}

	/**
	 * Every category is expected to carry a "sub" list, and each entry of it is reduced to its id
	 * and name.
	 */
	@SuppressWarnings("unchecked")
	private Object getCate() {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> cate : st.categories) {
			List<Object> sub = new ArrayList<Object>();
			for (Map<String, Object> c : (List<Map<String, Object>>) cate.get("sub"))
				sub.add(new Obj().set("id", s(c, "id")).set("name", s(c, "name")));
			list.add(new Obj().set("id", s(cate, "id")).set("name", s(cate, "name")).set("sub", sub));
		}
		return new Obj().set("data", list);
	}

	/**
	 * data holds at most one entry: there is none for an unknown city, and a city with no entry in
	 * st.areas gets an empty area list.
	 */
	private Object getArea(Request r) {
		Map<String, Object> city = st.city(r.get("cityid"));
		List<Object> data = new ArrayList<Object>();
		if (city != null)
			data.add(new Obj().set("name", s(city, "name")).set("area", st.areas.containsKey(s(city, "id"))
					? st.areas.get(s(city, "id")) : new ArrayList<Object>()));
		return new Obj().set("data", data);
	}

	// deals

	private static boolean match(String want, Map<String, Object> m, String key) {
		// An empty want or "0" disables the filter; otherwise the deal's value must equal it, so
		// cityid "3" keeps only deals with cityid "3".
		return want.isEmpty() || want.equals("0") || want.equals(s(m, key));
	}

	/**
	 * The text that a keyword must occur in: the description and the sub-category name, joined by
	 * a space.
	 */
	private String text(Map<String, Object> deal) {
		return s(deal, "desc") + " " + s(st.subCategory(deal), "name");
	}

	private String keyword(Request r) {
		// keyword wins over keywords. A search is counted only on the first page (pageid 1 or
		// less), so paging through the same results does not raise its count in st.searches, which
		// hotKeywords weighs.
		String keyword = r.get("keyword", r.get("keywords")).trim();
		if (!keyword.isEmpty() && r.num("pageid", 1) <= 1)
			st.searches.put(keyword, st.searches.containsKey(keyword) ? st.searches.get(keyword) + 1 : 1);
		return keyword;
	}

	/** The radius in metres: distance, else len, 0 when neither is given. */
	private static double radius(Request r) {
		return r.num("distance", r.num("len", 0));
	}

	private boolean inArea(Map<String, Object> deal, String area, String quan) {
		// An empty, "all" or "0" area disables the filter. Otherwise one of the deal's shops must
		// lie in the area and, unless quan is empty or "0", in that quan too.
		if (area.isEmpty() || area.equals("all") || area.equals("0"))
			return true;
		for (Map<String, Object> shop : st.shopsOf(deal))
			if (s(shop, "area").equals(area) && (quan.isEmpty() || quan.equals("0") || s(shop, "quan").equals(quan)))
				return true;
		return false;
	}

	/** Running deals that pass the request's filters, in its ranking's order. */
	private List<Map<String, Object>> select(Request r, double[] point) {
		String pid = r.get("cate_pid", r.get("categoryid"));
		String keyword = keyword(r);
		double metres = radius(r);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> deal : st.deals) {
			if (!st.running(deal) || !match(r.get("cityid"), deal, "cityid") || !match(pid, deal, "cate_pid")
					|| !match(r.get("cate_cid"), deal, "cate_cid") || !match(r.get("site_id"), deal, "site_id")
					|| !inArea(deal, r.get("area"), r.get("quan")))
				continue;
			// The keyword match is a plain case-sensitive substring test.
			if (!keyword.isEmpty() && !text(deal).contains(keyword))
				continue;
			// The radius applies only when a positive radius and a point are both given.
			// st.distance is multiplied by 1000 to compare with metres, so a distance of 1.2
			// becomes 1200 and the deal is dropped when the radius is 1000.
			if (metres > 0 && point != null && st.distance(deal, point) * 1000 > metres)
				continue;
			result.add(deal);
		}
		sort(result, r.get("ranking"), point);
		return result;
	}

	private void sort(List<Map<String, Object>> list, String ranking, final double[] point) {
		// The default order is nearest first when there is a point, else ascending id. sales,
		// price and discount replace it outright (most sold, cheapest, smallest st.discount
		// first). single and free compare the negated flag, and since false sorts before true,
		// matching deals come first, with ties falling back to the default. Any other ranking
		// keeps the default.
		Comparator<Map<String, Object>> order = point != null
				? Comparator.comparingDouble((Map<String, Object> m) -> st.distance(m, point))
				: Comparator.comparingLong((Map<String, Object> m) -> num(m, "id"));
		if (ranking.equals("sales"))
			order = Comparator.comparingLong((Map<String, Object> m) -> -num(m, "sold"));
		else if (ranking.equals("price"))
			order = Comparator.comparingDouble((Map<String, Object> m) -> d(m, "price"));
		else if (ranking.equals("discount"))
			order = Comparator.comparingDouble((Map<String, Object> m) -> st.discount(m));
		else if (ranking.equals("single"))
			order = Comparator.comparing((Map<String, Object> m) -> !st.dailySingle(m)).thenComparing(order);
		else if (ranking.equals("free"))
			order = Comparator.comparing((Map<String, Object> m) -> !s(m, "free").equals("1")).thenComparing(order);
		// Collections.sort is stable, so deals that compare equal keep their order from st.deals.
		Collections.sort(list, order);
	}

	/**
	 * Each deal is shown with the shop st.nearestShop picks for the request's point, which may be
	 * null; r.host is passed through to st.product.
	 */
	private List<Object> products(List<Map<String, Object>> deals, Request r) {
		double[] point = r.point();
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> deal : deals)
			list.add(st.product(deal, st.nearestShop(deal, point), point, r.host));
		return list;
	}

	private Object productInfo(Request r) {
		List<Object> list = new ArrayList<Object>();
		Map<String, Object> deal = st.deal(r.get("pid"));
		if (deal != null) {
			double[] point = r.point();
			Map<String, Object> shop = st.shop(r.get("shopids"));
			// A shopids that is unknown, or that names a shop not among the deal's shops, is
			// ignored in favour of st.nearestShop. An unknown pid gives an empty list.
			if (shop == null || !st.shopsOf(deal).contains(shop))
				shop = st.nearestShop(deal, point);
			list.add(st.product(deal, shop, point, r.host));
		}
		return list;
	}

	private Object groupList(Request r) {
		List<Obj> list = new ArrayList<Obj>();
		for (Map<String, Object> site : st.sites) {
			int n = 0;
			// Counts each site's running deals in the requested city; the count is stored as a
			// string.
			for (Map<String, Object> deal : st.deals)
				if (st.running(deal) && s(deal, "cityid").equals(r.get("cityid")) && s(deal, "site_id").equals(s(site, "id")))
					n++;
			list.add(new Obj().set("id", s(site, "id")).set("name", s(site, "name"))
					.set("site_img", Store.url(r.host, "/img/site" + s(site, "id") + ".png"))
					.set("score", s(site, "score")).set("group_count", String.valueOf(n)).set("tag", s(site, "tag")));
		}
		// group_count is read back through num so the most deals come first; the sort is stable,
		// so ties keep st.sites order.
		Collections.sort(list, Comparator.comparingLong((Obj m) -> -num(m, "group_count")));
		return new Obj().set("data", Store.page(list, r.num("pageid", 1), PAGE));
	}

	private Object showImage(Request r) {
		List<Map<String, Object>> deals = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> deal : st.deals)
			if (st.running(deal) && s(deal, "cityid").equals(r.get("cityid")))
				deals.add(deal);
		// At most five are shown: the city's running deals, best sellers first, cut to one page of
		// five.
		sort(deals, "sales", null);
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> deal : Store.page(deals, 1, 5))
			data.add(new Obj().set("id", s(deal, "id")).set("small_img", Store.url(r.host, "/img/deal" + s(deal, "id") + ".png")));
		return new Obj().set("errcode", "0").set("data", data);
	}

	/** What people search for most, then the sub-categories with the most running deals. */
	private Object hotKeywords() {
		final Map<String, Integer> score = new HashMap<String, Integer>();
		for (Map<String, Object> deal : st.deals) {
			String name = s(st.subCategory(deal), "name");
			if (st.running(deal) && !name.isEmpty())
				score.put(name, score.containsKey(name) ? score.get(name) + 1 : 1);
		}
		// Each search weighs 100 against 1 per running deal, so a keyword searched once outranks a
		// sub-category with 99 deals. A name that is both adds up, for example 3 deals and 2
		// searches give 203.
		for (Map.Entry<String, Integer> e : st.searches.entrySet())
			score.put(e.getKey(), (score.containsKey(e.getKey()) ? score.get(e.getKey()) : 0) + 100 * e.getValue());
		List<String> keys = new ArrayList<String>(score.keySet());
		// Highest score first, with ties in natural String order; only the first PAGE keys are
		// returned.
		Collections.sort(keys, Comparator.comparingInt((String k) -> -score.get(k)).thenComparing(k -> k));
		return new Obj().set("data", Store.page(keys, 1, PAGE));
	}

	// deal comments

	private Object commentList(Request r) {
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : st.comments)
			if (s(c, "dealid").equals(r.get("dealid")))
				comments.add(c);
		List<Object> list = new ArrayList<Object>();
		// The deal's comments, newest first, one page at a time; image and voice paths are turned
		// into URLs for the request's host.
		for (Map<String, Object> c : Store.page(Store.newestFirst(comments), r.num("pageid", 1), PAGE)) {
			List<Object> images = new ArrayList<Object>();
			for (Object img : Store.list(c, "img"))
				images.add(Store.url(r.host, String.valueOf(img)));
			Obj row = new Obj().set("id", s(c, "id")).set("username", s(c, "username")).set("time", s(c, "time"))
					.set("message", s(c, "message")).set("voice_url", Store.url(r.host, s(c, "voice")))
					.set("icon", Store.url(r.host, st.icon(s(c, "username")))).set("img_url", images).set("from", s(c, "from"));
			// Only comments posted with a position carry lat, so only those get bai_lat, bai_lng
			// and address.
			if (c.containsKey("lat"))
				row.set("bai_lat", s(c, "lat")).set("bai_lng", s(c, "lng")).set("address", s(c, "address"));
			list.add(row);
		}
		return new Obj().set("data", list);
	}

	/** "城市 区 商圈附近" for the shop nearest to a point. */
	private String placeName(double[] point) {
		// Takes the shop closest to the point by Store.km. It then looks up that shop's quan id
		// among the sub entries of its area to get the quan's name, which stays empty when nothing
		// matches.
		Map<String, Object> best = null;
		for (Map<String, Object> shop : st.shops)
			if (best == null || Store.km(shop, point) < Store.km(best, point))
				best = shop;
		Map<String, Object> area = st.area(best);
		String quan = "";
		for (Object q : area == null ? new ArrayList<Object>() : Store.list(area, "sub")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) q;
			if (s(m, "id").equals(s(best, "quan")))
				quan = s(m, "quan");
		}
		return s(st.city(s(best, "cityid")), "name") + " " + s(area, "area") + " " + quan + "附近";
	}

	/** Stores the uploaded records: [voice url, image urls]. */
	private Object[] media(Request r) {
		String voice = "";
		List<Object> images = new ArrayList<Object>();
		for (Backend.Part p : r.parts) {
			// Part type 1 is the voice recording, saved as pcm, and a later one replaces an
			// earlier one. Type 2 parts are images saved as jpg, and other types are ignored.
			if (p.type == 1)
				voice = st.saveFile("pcm", p.data);
			else if (p.type == 2)
				images.add(st.saveFile("jpg", p.data));
		}
		// The order is fixed: postComment and postReview read the voice at index 0 and the image
		// list at index 1.
		return new Object[] { voice, images };
	}

	private Object postComment(Request r) {
		if (st.deal(r.get("dealid")) == null)
			return result("1", "团购不存在");
		Object[] media = media(r);
		Obj c = new Obj().set("id", Store.nextId(st.comments, "id")).set("dealid", r.get("dealid"))
				.set("username", r.get("username")).set("message", r.get("content")).set("time", Store.now())
				.set("img", media[1]).set("voice", media[0]).set("from", "1");
		// The position comes from the lat and lng fields through Request.point. When that gives
		// null, the comment is stored without lat, lng or address.
		double[] point = Request.point(r.get("lat"), r.get("lng"));
		if (point != null)
			c.set("lat", point[0]).set("lng", point[1]).set("address", placeName(point));
		st.comments.add(c);
		return result("0", "点评成功");
	}

	// shops

	private List<Map<String, Object>> reviewsOf(String shopId) {
		// The shop's reviews, matched on the stored shopid string and ordered by
		// Store.newestFirst.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : st.reviews)
			if (s(v, "shopid").equals(shopId))
				list.add(v);
		return Store.newestFirst(list);
	}

	private static String average(List<Map<String, Object>> list, String key) {
		// Values of zero or below are left out of the mean, so scores 4, 0 and 5 give (4+5)/2 =
		// "4.5", and with no positive value the result is "0.0". Locale.ROOT keeps the decimal
		// point a dot, which shopInfo relies on when it parses renjun back.
		double sum = 0;
		int n = 0;
		for (Map<String, Object> m : list)
			if (d(m, key) > 0) {
				sum += d(m, key);
				n++;
			}
		return String.format(Locale.ROOT, "%.1f", n == 0 ? 0 : sum / n);
	}

	private List<Map<String, Object>> dealsOf(Map<String, Object> shop) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// A deal belongs to a shop when the shop's id string is in the deal's shops list; only
		// running deals count.
		for (Map<String, Object> deal : st.deals)
			if (st.running(deal) && Store.list(deal, "shops").contains(s(shop, "id")))
				list.add(deal);
		return list;
	}

	private Object shopInfo(Request r) {
		Map<String, Object> shop = st.shop(r.get("shopids"));
		if (shop == null)
			return result("1", "商铺不存在");
		List<Map<String, Object>> reviews = reviewsOf(s(shop, "id"));
		List<Object> ideas = new ArrayList<Object>();
		for (Object idea : Store.list(shop, "impressions"))
			ideas.add(new Obj().set("content", String.valueOf(idea)));
		List<Object> running = new ArrayList<Object>();
		List<Map<String, Object>> deals = dealsOf(shop);
		// Each running deal uses the same image URL for both the large and the small picture.
		for (Map<String, Object> deal : deals) {
			String img = Store.url(r.host, "/img/deal" + s(deal, "id") + ".png");
			running.add(new Obj().set("ProductID", s(deal, "id")).set("ProductImage", img).set("ProductSmallImage", img));
		}
		// renjun is the mean price rounded to a whole number, so an average of "37.5" is sent as
		// 38; count is the number of reviews and num the number of running deals.
		return new Obj().set("shopId", s(shop, "id")).set("shopName", s(shop, "name"))
				.set("shopCity", s(st.city(s(shop, "cityid")), "name")).set("shopTel", s(shop, "tel"))
				.set("shopAddr", s(shop, "addr")).set("shopbaidu_lat", s(shop, "lat")).set("baidu_lng", s(shop, "lng"))
				.set("cateid", s(shop, "cateid")).set("count", String.valueOf(reviews.size()))
				.set("num", String.valueOf(deals.size()))
				.set("zonghe", average(reviews, "zonghe")).set("xiaoguo", average(reviews, "xiaoguo"))
				.set("huanjing", average(reviews, "huanjing")).set("fuwu", average(reviews, "fuwu"))
				.set("renjun", String.valueOf(Math.round(Double.parseDouble(average(reviews, "renjun")))))
				.set("shopidea", ideas).set("runing", running);
	}

	private Object shopIdea(Request r) {
		Map<String, Object> shop = st.shop(r.get("shopids"));
		if (shop == null)
			return new Obj().set("msg", "商铺不存在");
		// Blank impressions are refused; otherwise the trimmed text is added to the shop's
		// impressions, which shopInfo lists as shopidea.
		if (r.get("content").trim().isEmpty())
			return new Obj().set("msg", "印象不能为空");
		Store.list(shop, "impressions").add(r.get("content").trim());
		return new Obj().set("msg", "发表成功");
	}

	private Object reviewList(Request r) {
		Map<String, Object> shop = st.shop(r.get("shopids"));
		List<Object> list = new ArrayList<Object>();
		// Reviews are looked up by the request's shopids as given, and the whole list is built
		// before Store.page takes one page.
		for (Map<String, Object> v : reviewsOf(r.get("shopids"))) {
			List<Object> images = new ArrayList<Object>();
			for (Object img : Store.list(v, "img"))
				images.add(Store.url(r.host, String.valueOf(img)));
			list.add(new Obj().set("id", s(v, "id")).set("username", s(v, "username"))
					.set("touxiang", Store.url(r.host, st.icon(s(v, "username")))).set("time", num(v, "time"))
					.set("zonghe", s(v, "zonghe")).set("xiaoguo", s(v, "xiaoguo")).set("huanjing", s(v, "huanjing"))
					.set("fuwu", s(v, "fuwu")).set("renjun", s(v, "renjun")).set("comment", s(v, "comment"))
					.set("img_url", images).set("voice_url", Store.url(r.host, s(v, "voice")))
					.set("from", s(v, "from")).set("cateid", s(shop, "cateid")));
		}
		return new Obj().set("data", Store.page(list, r.num("pageid", 1), PAGE));
	}

	/**
	 * For category ids 1 to 5, this is the form field that holds the category's own score; any
	 * other cateid uses zhiliang. Whatever the field, its value is stored as xiaoguo.
	 */
	private static final String[] SCORE_KEYS = { "kouwei", "tiyan", "xiaoguo", "chanpin", "fangjian" };

	private Object postReview(Request r) {
		// This call takes the shop from shopid, where the other shop calls use shopids; the review
		// text comes from pingjia.
		Map<String, Object> shop = st.shop(r.get("shopid"));
		if (shop == null)
			return result("1", "商铺不存在");
		int cate = (int) num(shop, "cateid");
		// For example, cateid 2 reads the tiyan field, and r.get falls back to the xiaoguo field
		// when tiyan is absent.
		String key = cate >= 1 && cate <= 5 ? SCORE_KEYS[cate - 1] : "zhiliang";
		Object[] media = media(r);
		st.reviews.add(new Obj().set("id", Store.nextId(st.reviews, "id")).set("shopid", s(shop, "id"))
				.set("username", r.get("username")).set("time", Store.now()).set("zonghe", r.get("zonghe"))
				.set("xiaoguo", r.get(key, r.get("xiaoguo"))).set("huanjing", r.get("huanjing")).set("fuwu", r.get("fuwu"))
				.set("renjun", r.get("renjun")).set("comment", r.get("pingjia")).set("img", media[1])
				.set("voice", media[0]).set("from", ""));
		return result("0", "点评成功");
	}

	private Object shopList(Request r) {
		Map<String, Object> deal = st.deal(r.get("pid"));
		// An unknown pid gives an empty list. Shops are sorted nearest first only when the request
		// has a point; otherwise they keep the order from st.shopsOf.
		List<Map<String, Object>> shops = deal == null ? new ArrayList<Map<String, Object>>() : st.shopsOf(deal);
		final double[] point = r.point();
		if (point != null)
			Collections.sort(shops, Comparator.comparingDouble((Map<String, Object> m) -> Store.km(m, point)));
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> shop : Store.page(shops, r.num("pageid", 1), PAGE))
			data.add(new Obj().set("shopids", s(shop, "id")).set("name", s(shop, "name"))
					.set("addr", s(shop, "addr")).set("tel", s(shop, "tel")));
		return new Obj().set("data", data);
	}

	private Object shopProducts(Request r) {
		Map<String, Object> shop = st.shop(r.get("shopids"));
		List<Object> data = new ArrayList<Object>();
		// Every running deal of the shop is shown with this shop rather than with the nearest one.
		if (shop != null)
			for (Map<String, Object> deal : Store.page(dealsOf(shop), r.num("pageid", 1), PAGE))
				data.add(st.product(deal, shop, r.point(), r.host));
		return new Obj().set("data", data);
	}

	/** The map: shops near the point with their matching deals nested, 30 shops a page. */
	private Object nearShops(Request r) {
		final double[] point = r.point();
		double metres = radius(r);
		List<Map<String, Object>> matching = select(r, point);
		List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
		// Shops are cut to the radius only when there is a point and a positive radius, the same
		// rule that select applies to deals.
		for (Map<String, Object> shop : st.shops)
			if (point == null || metres <= 0 || Store.km(shop, point) * 1000 <= metres)
				shops.add(shop);
		if (point != null)
			Collections.sort(shops, Comparator.comparingDouble((Map<String, Object> m) -> Store.km(m, point)));
		List<Obj> rows = new ArrayList<Obj>();
		for (Map<String, Object> shop : shops) {
			List<Object> goods = new ArrayList<Object>();
			for (Map<String, Object> deal : matching)
				if (Store.list(deal, "shops").contains(s(shop, "id")))
					goods.add(st.product(deal, shop, point, r.host));
			// Shops left without a matching deal are dropped before paging, so a page holds up to
			// MAP_PAGE shops that all have goods. A deal offered by several shops appears under
			// each of them.
			if (goods.isEmpty())
				continue;
			rows.add(new Obj().set("shopids", s(shop, "id")).set("shop_name", s(shop, "name"))
					.set("map_addr", s(shop, "addr")).set("cate_pid", s(shop, "cateid"))
					.set("cate_name", s(st.category(s(shop, "cateid")), "name"))
					.set("baidu_lat", s(shop, "lat")).set("baidu_lng", s(shop, "lng")).set("tel", s(shop, "tel"))
					.set("realaddr", s(shop, "addr")).set("area_name", s(st.area(shop), "area")).set("goods", goods));
		}
		return new Obj().set("errcode", 0).set("data", Store.page(rows, r.num("pageid", 1), MAP_PAGE));
	}

	// events (BBS)

	private Obj withApplicants(Map<String, Object> event, String host) {
		// The row shape shared by both of actList's lists: the event's goods and its applicants,
		// both built by the store.
		return new Obj().set("goods_info", st.goods(event, host)).set("act_arr", st.applicants(event, host));
	}

	/**
	 * Gives the applicant record of uid on the event, or null when that user has not signed up.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> applicant(Map<String, Object> event, String uid) {
		for (Object o : Store.list(event, "applicants"))
			if (s((Map<String, Object>) o, "uid").equals(uid))
				return (Map<String, Object>) o;
		return null;
	}

	private Object actList(Request r) {
		List<Object> own = new ArrayList<Object>();
		List<Object> joined = new ArrayList<Object>();
		// Works on a copy of st.events. An event that the user created goes only to own, even if
		// the user is also among its applicants.
		for (Map<String, Object> event : Store.newestFirst(new ArrayList<Map<String, Object>>(st.events))) {
			if (s(event, "uid").equals(r.get("uid")))
				own.add(withApplicants(event, r.host));
			else if (applicant(event, r.get("uid")) != null)
				joined.add(withApplicants(event, r.host));
		}
		return new Obj().set("act_arr_list", own).set("apply_arr_list", joined);
	}

	private Object through(Request r) {
		final double[] point = r.point();
		String sex = r.get("sex");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> event : st.events) {
			Map<String, Object> user = st.user(s(event, "uid"));
			// Only events with status "0" whose creator still exists are listed. sex "1" or "2"
			// keeps events whose creator has that gender, and any other value keeps all.
			if (user == null || !s(event, "status").equals("0"))
				continue;
			if ((sex.equals("1") || sex.equals("2")) && !s(user, "gender").equals(sex))
				continue;
			list.add(event);
		}
		Store.newestFirst(list);
		// With a point, events are ordered by how far st.place puts them from it.
		if (point != null)
			Collections.sort(list, Comparator.comparingDouble((Map<String, Object> m) -> Store.km(st.place(m), point)));
		List<Object> data = new ArrayList<Object>();
		// This list pages by pid, not pageid.
		for (Map<String, Object> event : Store.page(list, r.num("pid", 1), PAGE)) {
			Map<String, Object> user = st.user(s(event, "uid"));
			data.add(new Obj().set("uid", s(user, "uid")).set("tid", s(event, "tid")).set("username", s(user, "username"))
					.set("icon", Store.url(r.host, s(user, "icon"))).set("shopname", s(event, "shop_name"))
					.set("message", s(event, "message"))
					.set("distance", point == null ? "" : Store.kmText(Store.km(st.place(event), point)))
					.set("age", s(user, "age")).set("gender", s(user, "gender")).set("scenes_type", s(event, "scenes_type"))
					.set("guest", s(event, "guest")).set("closed_status", s(event, "closed_status")));
		}
		return new Obj().set("data", data);
	}

	/**
	 * Keeps a value only if it is all digits: "3600" stays, while "" or "10:30" becomes "".
	 */
	private static String seconds(String value) {
		return value.matches("\\d+") ? value : "";
	}

	private Object actCreate(Request r) {
		Map<String, Object> user = st.user(r.get("uid"));
		if (user == null)
			return result("1", "请先登录");
		Map<String, Object> deal = st.deal(r.get("pid"));
		String tid = Store.nextId(st.events, "tid");
		// Without a known deal the event gets scenes_type "7"; otherwise st.scenesType derives it
		// from the deal.
		String scenes = deal == null ? "7" : st.scenesType(deal);
		List<Object> invited = new ArrayList<Object>();
		String message = Request.unescape(r.get("message"));
		// user_list is split on commas and each part trimmed. Unknown users, the creator and
		// repeats are skipped, so "5, 9,5,2" sent by uid 2 invites 5 and 9, each told by a
		// message. The invitations go out before the event is stored.
		for (String uid : r.get("user_list").split(",")) {
			uid = uid.trim();
			if (st.user(uid) != null && !uid.equals(r.get("uid")) && !invited.contains(uid)) {
				invited.add(uid);
				st.message(r.get("uid"), uid, "邀请你参加约会：" + message);
			}
		}
		// status defaults to "0", the value that through lists, and closed_status starts at "0",
		// so signUp accepts applicants.
		st.events.add(new Obj().set("tid", tid).set("uid", r.get("uid")).set("pid", r.get("pid"))
				.set("guest", r.get("guest", "1")).set("sex", r.get("sex", "3"))
				.set("starttimefrom", seconds(r.get("starttimefrom"))).set("expiration", seconds(r.get("expiration")))
				.set("place", Request.unescape(r.get("place"))).set("shop_name", Request.unescape(r.get("shop_name")))
				.set("message", message).set("note", Request.unescape(r.get("note")))
				.set("status", r.get("status", "0")).set("closed_status", "0").set("scenes_type", scenes)
				.set("invited", invited).set("applicants", new ArrayList<Object>()).set("time", Store.now()));
		return result("0", "发起成功").set("tid", tid).set("scenes_type", scenes);
	}

	private Object signUp(Request r) {
		Map<String, Object> event = st.event(r.get("tid"));
		Map<String, Object> user = st.user(r.get("uid"));
		// Checks run in a fixed order: event, user, closed, already signed up. Each failure is
		// errcode "1" with its own message.
		if (event == null)
			return result("1", "约会不存在");
		if (user == null)
			return result("1", "请先登录");
		if (s(event, "closed_status").equals("1"))
			return result("1", "约会已结束");
		if (applicant(event, r.get("uid")) != null)
			return result("1", "你已经报过名了");
		// New applicants start with verified "0" until userManage sets it to "1", and the event's
		// creator is sent a message.
		Store.list(event, "applicants").add(new Obj().set("uid", r.get("uid")).set("verified", "0").set("time", Store.now()));
		st.message(r.get("uid"), s(event, "uid"), "报名参加了你的约会：" + s(event, "message"));
		return result("0", "报名成功");
	}

	private Object actDetail(Request r) {
		Map<String, Object> event = st.event(r.get("tid"));
		if (event == null)
			return result("1", "约会不存在");
		Map<String, Object> user = st.user(s(event, "uid"));
		double[] point = r.point();
		Obj goods = st.goods(event, r.host);
		Obj info = new Obj().set("tid", s(event, "tid")).set("uid", s(user, "uid")).set("username", s(user, "username"))
				.set("gender", s(user, "gender")).set("age", s(user, "age")).set("icon", Store.url(r.host, s(user, "icon")))
				.set("message", s(event, "message")).set("sightml", s(user, "sightml")).set("status", s(event, "status"))
				.set("closed_status", s(event, "closed_status")).set("starttimefrom", s(event, "starttimefrom"))
				.set("expiration", s(event, "expiration")).set("guest", s(event, "guest")).set("note", s(event, "note"));
		List<Object> applicants = new ArrayList<Object>();
		// Applicants whose user record is gone are skipped; distance is measured from each
		// applicant to the request's point.
		for (Object o : Store.list(event, "applicants")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> a = (Map<String, Object>) o;
			Map<String, Object> u = st.user(s(a, "uid"));
			if (u != null)
				applicants.add(new Obj().set("uid", s(u, "uid")).set("username", s(u, "username"))
						.set("verified", s(a, "verified")).set("gender", s(u, "gender")).set("age", s(u, "age"))
						.set("icon", Store.url(r.host, s(u, "icon")))
						.set("distance", point == null ? "" : Store.kmText(Store.km(u, point)))
						.set("sightml", s(u, "sightml")));
		}
		return new Obj().set("user_info", info).set("goods_info", goods).set("apply_user", applicants);
	}

	private Object actManage(Request r) {
		Map<String, Object> event = st.event(r.get("tid"));
		if (event == null)
			return result("1", "约会不存在");
		// Only the fields that are sent are changed. closed_status "1" makes signUp refuse, and a
		// status other than "0" takes the event out of through.
		if (r.has("closed_status"))
			event.put("closed_status", r.get("closed_status"));
		if (r.has("status"))
			event.put("status", r.get("status"));
		return result("0", "修改成功");
	}

	private Object userManage(Request r) {
		Map<String, Object> event = st.event(r.get("tid"));
		if (event == null)
			return result("1", "约会不存在");
		for (String uid : r.get("user_list").split(",")) {
			Map<String, Object> a = applicant(event, uid.trim());
			// Only applicants still at verified "0" are approved and messaged, so sending the same
			// uid again sends no second message; uids that never signed up are ignored.
			if (a != null && s(a, "verified").equals("0")) {
				a.put("verified", "1");
				st.message(s(event, "uid"), uid.trim(), "通过了你的报名：" + s(event, "message"));
			}
		}
		return result("0", "操作成功");
	}

	// users (BBS)

	private Object userList(Request r) {
		final double[] point = r.point();
		// Sorts a copy of st.users, nearest first when there is a point.
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>(st.users);
		if (point != null)
			Collections.sort(users, Comparator.comparingDouble((Map<String, Object> m) -> Store.km(m, point)));
		List<Object> near = new ArrayList<Object>();
		List<Object> far = new ArrayList<Object>();
		// Users within 5 km go to the near group, and without a point everyone goes to the far
		// group; an empty group is left out of group_list.
		for (Map<String, Object> u : users) {
			Obj row = new Obj().set("uid", s(u, "uid")).set("username", s(u, "username"))
					.set("sightml", s(u, "sightml")).set("icon", Store.url(r.host, s(u, "icon")));
			(point != null && Store.km(u, point) <= 5 ? near : far).add(row);
		}
		List<Object> groups = new ArrayList<Object>();
		if (!near.isEmpty())
			groups.add(new Obj().set("group_name", "附近的人").set("user_list", near));
		if (!far.isEmpty())
			groups.add(new Obj().set("group_name", "更多的人").set("user_list", far));
		return new Obj().set("group_list", groups);
	}

	private Object messageList(Request r) {
		double[] point = r.point();
		List<Obj> list = new ArrayList<Obj>();
		for (Map<String, Object> m : st.messages) {
			Map<String, Object> from = st.user(s(m, "from"));
			// Keeps only messages sent to uid whose sender still exists; they are shown newest
			// first and paged by pid.
			if (!s(m, "to").equals(r.get("uid")) || from == null)
				continue;
			list.add(new Obj().set("uid", s(from, "uid")).set("username", s(from, "username"))
					.set("icon", Store.url(r.host, s(from, "icon"))).set("gender", s(from, "gender"))
					.set("message", s(m, "message")).set("age", s(from, "age"))
					.set("distance", point == null ? "" : Store.kmText(Store.km(from, point))).set("time", num(m, "time")));
		}
		return new Obj().set("news_list", Store.page(Store.newestFirst(list), r.num("pid", 1), PAGE));
	}

	private Object userEdit(Request r) {
		Map<String, Object> user = st.user(r.get("uid"));
		if (user == null)
			return result("1", "用户不存在");
		String name = Request.unescape(r.get("editusername")).trim();
		Map<String, Object> other = st.userByName(name);
		// The name holder is compared by reference, so finding the user's own record passes and
		// any other holder of the name is refused.
		if (other != null && other != user)
			return result("1", "用户名已存在");
		// A blank name keeps the current one. On a rename the favourites are rewritten too,
		// because collect stores them by username.
		if (!name.isEmpty() && !name.equals(s(user, "username"))) {
			for (Map<String, Object> f : st.favourites)
				if (s(f, "username").equals(s(user, "username")))
					f.put("username", name);
			user.put("username", name);
		}
		// sightml, gender and age change only when sent, and an uploaded image file replaces the
		// icon.
		if (r.has("sightml"))
			user.put("sightml", Request.unescape(r.get("sightml")));
		if (r.has("gender"))
			user.put("gender", r.get("gender"));
		if (r.has("age"))
			user.put("age", r.get("age"));
		if (r.files.containsKey("image"))
			user.put("icon", st.saveFile("jpg", r.files.get("image")));
		return result("0", "修改成功");
	}

	private Object userCenter(Request r) {
		Map<String, Object> user = st.user(r.get("uid"));
		if (user == null)
			return result("1", "用户不存在");
		double[] point = r.point();
		// The distance text, with 公里 appended, is sent only when the request has a point;
		// otherwise it is empty.
		return st.profile(user, point == null ? "" : Store.kmText(Store.km(user, point)) + "公里", r.host);
	}

	// web pages

	private static String html(String text) {
		// & is replaced first so the entities added by the later replacements are not escaped
		// again; "a<b" becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + html(title) + "</title></head><body>" + body + "</body></html>";
	}

	/** forum.php?mod=speak: the messages between uid and myuid, oldest first, and a form to send one. */
	String chat(Request r) {
		// Any mod other than speak gives null.
		if (!r.get("mod").equals("speak"))
			return null;
		Map<String, Object> other = st.user(r.get("uid"));
		Map<String, Object> me = st.user(r.get("myuid"));
		if (other == null || me == null)
			return page("聊天", "<p>用户不存在</p>");
		StringBuilder b = new StringBuilder("<h3>与" + html(s(other, "username")) + "的对话</h3>");
		for (Map<String, Object> m : st.messages) {
			// A message is shown when it goes either way between the two users, in st.messages
			// order; mine picks the CSS class and whose name is shown.
			boolean mine = s(m, "from").equals(s(me, "uid")) && s(m, "to").equals(s(other, "uid"));
			if (mine || s(m, "from").equals(s(other, "uid")) && s(m, "to").equals(s(me, "uid")))
				b.append("<p class=\"").append(mine ? "me" : "other").append("\"><b>")
						.append(html(s(mine ? me : other, "username"))).append("</b> <small>")
						.append(Store.date(num(m, "time"), "MM-dd HH:mm")).append("</small><br>")
						.append(html(s(m, "message"))).append("</p>");
		}
		// The form posts back to the same page with uid and myuid, which speak reads.
		b.append("<form method=\"post\" action=\"/forum.php?mod=speak&amp;uid=").append(html(s(other, "uid")))
				.append("&amp;myuid=").append(html(s(me, "uid"))).append("\">")
				.append("<input name=\"message\"><button type=\"submit\">发送</button></form>");
		return page("聊天", b.toString());
	}

	/** The form of the chat page posts here. */
	void speak(Request r) {
		String text = r.get("message").trim();
		// Unknown users or blank text are dropped without an answer.
		if (st.user(r.get("uid")) != null && st.user(r.get("myuid")) != null && !text.isEmpty())
			st.message(r.get("myuid"), r.get("uid"), text);
	}

	/** deal/<id>: the deal's web page (ProductUrl). */
	String deal(String id, String host) {
		Map<String, Object> deal = st.deal(id);
		// An unknown id gives null.
		if (deal == null)
			return null;
		Map<String, Object> site = Store.find(st.sites, "id", s(deal, "site_id"));
		// A running deal shows its end date from num(deal, "end"), while one that has ended shows
		// 已过期 instead.
		StringBuilder b = new StringBuilder("<h3>").append(html(s(site, "name"))).append("</h3>")
				.append("<img src=\"").append(Store.url(host, "/img/deal" + id + ".png")).append("\" width=\"160\">")
				.append("<p>").append(html(s(deal, "desc"))).append("</p><p>团购价 <b>")
				.append(Store.money(d(deal, "price"))).append("元</b> 原价 <s>").append(Store.money(d(deal, "market_price")))
				.append("元</s> 已售").append(s(deal, "sold")).append("</p><p>")
				.append(st.running(deal) ? "有效期至" + Store.date(num(deal, "end"), "yyyy-MM-dd") : "已过期")
				.append("</p><p>").append(s(deal, "notice")).append("</p><ul>");
		for (Map<String, Object> shop : st.shopsOf(deal))
			b.append("<li>").append(html(s(shop, "name"))).append(" ").append(html(s(shop, "addr")))
					.append(" ").append(html(s(shop, "tel"))).append("</li>");
		// The description becomes the page title, escaped by page().
		return page(s(deal, "desc"), b.append("</ul>").toString());
	}
}
