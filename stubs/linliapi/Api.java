// Replacement for the app's PHP back end (linliapi), which can't be had: its endpoints, with the data in memory.
package linliapi;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The back end's endpoints: each takes the request's fields and answers text, JSON or a short
 * code. A wrong or missing field throws, and call() answers that endpoint's failure code.
 */
class Api {

	static class User {
		String uid, username, sex, sign, img_url, mobphone, zhen, shan, mei;
		int rmb, money;
	}

	static class Order {
		String dd_id, order_id, uid, order_title, order_address, order_destination, order_voice, mobphone, img_url;
		long order_timestamp;
		int order_state, order_substate, order_type;
		String[] order_image;
		transient String helper, trade_no, pay_platform;
		transient int reminds;
		transient Map<String, Reply> replies = new LinkedHashMap<String, Reply>();
		transient List<Review> reviews = new ArrayList<Review>();
	}

	static class Reply {
		String dd_id, uid, username, img_url, go_type, go_address;
		long go_time;
		float go_money;
		int go_status;
	}

	static class Review {
		String uid, nickname, img_url, content;
		int rank, person;
	}

	static class Auth {
		String uid, truename, idcard, cardno_img1, cardno_img2;
	}

	static class Address {
		String address;
	}

	static class Supply {
		int id, state;
		String name;
	}

	static final String[] SUPPLY_NAMES = { "转让", "顺道", "顺便", "其他" };

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final String uploadUrl;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, List<Address>> addresses = new HashMap<String, List<Address>>();
	private final Map<String, Set<Integer>> supplies = new HashMap<String, Set<Integer>>();
	private final Map<String, Auth> auths = new HashMap<String, Auth>();
	private final List<String[]> ideas = new ArrayList<String[]>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	Api(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	/** Answers endpoint name (without ".php"), or null when there is no such endpoint. */
	synchronized String call(String name, Map<String, String> p, Map<String, byte[]> files) {
		try {
			switch (name) {
			case "GetAuthCode": return authCode(p);
			case "login": return login(p);
			case "getUserInfo": return userInfo(p);
			case "editUserInfo": return editUserInfo(p);
			case "uploadPhotos": return upload(p, files);
			case "getUserAddressList": return gson.toJson(addressList(user(p.get("uid"))));
			case "insertUserAddress": return addAddress(p);
			case "getSupplyList": return supplyList(p);
			case "insertSupply": return addSupply(p);
			case "commitIdea": return idea(p);
			case "getAuthInfo": return authInfo(p);
			case "editAuthInfo": return editAuth(p);
			case "postNeeds": return postNeeds(p);
			case "getDemandList": return demandList(p);
			case "myOrderList": return orderList(p);
			case "getDemandDetail": return gson.toJson(order(p.get("dd_id")));
			case "rushOrders": return rush(p);
			case "acceptOrderslist": return replyList(p);
			case "getAcceptInfo": return replyOf(p);
			case "accept": return accept(p);
			case "complete": return complete(p);
			case "payment": return payment(p);
			case "remind": return remind(p);
			case "sendComments": return comment(p);
			case "getAppraiseList": return reviewList(p);
			case "cancel": return cancel(p);
			default: return null;
			}
		} catch (RuntimeException e) {
			return name.equals("editUserInfo") ? "1111" : "1";
		}
	}

	synchronized byte[] file(String name) {
		return uploads.get(name);
	}

	private String authCode(Map<String, String> p) {
		String phone = req(p, "telephone");
		req(p, "UID");
		need(phone.matches("^1[3-9][0-9]{9}$"));
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return "{\"msgCode\":\"" + code + "\"}";
	}

	private String login(Map<String, String> p) {
		String phone = p.get("telephone"), code = p.get("code");
		if (empty(phone)) return "3";
		if (empty(code)) return "4";
		if (!code.equals(codes.get(phone))) return "5";
		codes.remove(phone);
		for (User u : users.values()) {
			if (phone.equals(u.mobphone)) return gson.toJson(u);
		}
		User u = new User();
		u.uid = String.valueOf(10001 + users.size());
		u.username = u.mobphone = phone;
		u.sex = u.zhen = u.shan = u.mei = "0";
		users.put(u.uid, u);
		return gson.toJson(u);
	}

	private String userInfo(Map<String, String> p) {
		if (empty(p.get("uid"))) return "0";
		User u = users.get(p.get("uid"));
		return u == null ? "1" : gson.toJson(u);
	}

	private String editUserInfo(Map<String, String> p) {
		User in = gson.fromJson(req(p, "PostEntity"), User.class);
		User u = user(in.uid);
		if (in.username != null) u.username = in.username;
		if (in.sex != null) u.sex = in.sex;
		if (in.sign != null) u.sign = in.sign;
		if (in.img_url != null) u.img_url = in.img_url;
		return "0";
	}

	private String upload(Map<String, String> p, Map<String, byte[]> files) {
		byte[] data = files.get("uploadFile");
		need(data != null && data.length > 0);
		String given = String.valueOf(p.get("uploadFile")), ext = "";
		int dot = given.lastIndexOf('.');
		if (dot >= 0 && given.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) ext = given.substring(dot).toLowerCase();
		String name = (uploads.size() + 1) + ext;
		uploads.put(name, data);
		return uploadUrl + name;
	}

	private List<Address> addressList(User u) {
		List<Address> list = addresses.get(u.uid);
		if (list == null) addresses.put(u.uid, list = new ArrayList<Address>());
		return list;
	}

	private String addAddress(Map<String, String> p) {
		Address a = new Address();
		a.address = req(p, "address");
		addressList(user(p.get("uid"))).add(a);
		return "0";
	}

	private Set<Integer> chosen(String uid) {
		Set<Integer> set = supplies.get(uid);
		return set == null ? Collections.<Integer>emptySet() : set;
	}

	private String supplyList(Map<String, String> p) {
		Set<Integer> chosen = chosen(user(p.get("uid")).uid);
		List<Supply> list1 = new ArrayList<Supply>(), list2 = new ArrayList<Supply>();
		for (int id : chosen) list1.add(supply(id, 1));
		for (int id = 1; id <= SUPPLY_NAMES.length; id++) {
			if (!chosen.contains(id)) list2.add(supply(id, 0));
		}
		Map<String, List<Supply>> answer = new LinkedHashMap<String, List<Supply>>();
		answer.put("list1", list1);
		answer.put("list2", list2);
		return gson.toJson(answer);
	}

	private static Supply supply(int id, int state) {
		Supply s = new Supply();
		s.id = id;
		s.name = SUPPLY_NAMES[id - 1];
		s.state = state;
		return s;
	}

	private String addSupply(Map<String, String> p) {
		User u = user(p.get("uid"));
		String config = p.get("config");
		need(config != null);
		Set<Integer> set = new LinkedHashSet<Integer>();
		for (String id : config.split(",")) {
			if (id.trim().isEmpty()) continue;
			int type = Integer.parseInt(id.trim());
			need(type >= 1 && type <= SUPPLY_NAMES.length);
			set.add(type);
		}
		supplies.put(u.uid, set);
		return "0";
	}

	private String idea(Map<String, String> p) {
		ideas.add(new String[] { user(p.get("UID")).uid, req(p, "content") });
		return "0";
	}

	private String authInfo(Map<String, String> p) {
		Auth a = auths.get(req(p, "uid"));
		return a == null ? "1" : gson.toJson(a);
	}

	private String editAuth(Map<String, String> p) {
		Auth a = gson.fromJson(decode(req(p, "PostEntity")), Auth.class);
		auths.put(user(a.uid).uid, a);
		return "0";
	}

	private String postNeeds(Map<String, String> p) {
		Order o = gson.fromJson(decode(req(p, "PostEntity")), Order.class);
		User owner = user(o.uid);
		need(o.order_type >= 1 && o.order_type <= SUPPLY_NAMES.length);
		o.dd_id = String.valueOf(orders.size() + 1);
		o.order_id = String.valueOf(100000000 + orders.size() + 1);
		o.order_state = 1;
		o.order_substate = 0;
		o.mobphone = owner.mobphone;
		o.img_url = owner.img_url;
		o.order_voice = p.get("voice") == null ? null : decode(p.get("voice"));
		if (o.order_image == null) o.order_image = new String[0];
		orders.put(o.dd_id, o);
		return "0";
	}

	private String demandList(Map<String, String> p) {
		String uid = user(p.get("uid")).uid;
		int state = Integer.parseInt(req(p, "state"));
		need(state >= 1 && state <= 6);
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.uid.equals(uid) && o.order_state == state) list.add(o);
		}
		return page(list, p);
	}

	private String orderList(Map<String, String> p) {
		String uid = user(p.get("uid")).uid;
		int state = Integer.parseInt(req(p, "state"));
		need(state >= 1 && state <= 5);
		Set<Integer> types = chosen(uid);
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.order_state != state) continue;
			if (state == 1 ? !o.uid.equals(uid) && (types.isEmpty() || types.contains(o.order_type)) : uid.equals(o.helper)) list.add(o);
		}
		return page(list, p);
	}

	/** The orders newest first, from offset, at most length of them. */
	private String page(List<Order> list, Map<String, String> p) {
		int offset = Integer.parseInt(req(p, "offset")), length = Integer.parseInt(req(p, "length"));
		need(offset >= 0 && length > 0);
		Collections.reverse(list);
		int from = Math.min(offset, list.size());
		return list(list.subList(from, Math.min(list.size(), from + length)));
	}

	private String rush(Map<String, String> p) {
		Reply r = gson.fromJson(decode(req(p, "PostEntity")), Reply.class);
		Order o = order(r.dd_id);
		User helper = user(r.uid);
		need(o.order_state == 1 && !o.uid.equals(helper.uid) && !empty(r.go_type));
		r.username = helper.username;
		r.img_url = helper.img_url;
		o.replies.put(helper.uid, r);
		return "0";
	}

	private String replyList(Map<String, String> p) {
		Order o = order(p.get("dd_id"));
		return list(o.helper == null ? o.replies.values() : Collections.singletonList(o.replies.get(o.helper)));
	}

	private String replyOf(Map<String, String> p) {
		Reply r = order(p.get("dd_id")).replies.get(req(p, "uid"));
		need(r != null);
		return gson.toJson(r);
	}

	private String accept(Map<String, String> p) {
		Order o = order(p.get("dd_id"));
		String helper = req(p, "uid");
		need(o.order_state == 1 && o.replies.containsKey(helper));
		o.helper = helper;
		o.order_state = 2;
		return "0";
	}

	private String complete(Map<String, String> p) {
		Order o = order(p.get("dd_id"));
		need(o.order_state == 2 && req(p, "uid").equals(o.helper));
		o.order_state = 3;
		return "0";
	}

	private String payment(Map<String, String> p) {
		Order o = order(p.get("dd_id"));
		need(o.order_state == 3 && req(p, "uid").equals(o.uid) && "success".equals(p.get("result")));
		o.trade_no = req(p, "trade_no");
		o.pay_platform = req(p, "pay_platform");
		o.order_state = 4;
		return "0";
	}

	private String remind(Map<String, String> p) {
		Order o = order(p.get("dd_id"));
		need(o.order_state == 3 && req(p, "uid").equals(o.helper));
		o.reminds++;
		return "0";
	}

	/**
	 * person 0, the owner, rates the helper with one mark (rank 1, 2, 3: zhen, shan, mei); person
	 * 1, the helper, rates the owner with a digit per mark (hundreds zhen, tens shan, units mei).
	 */
	private String comment(Map<String, String> p) {
		Order o = order(p.get("dd_id"));
		Review r = new Review();
		r.uid = req(p, "uid");
		r.rank = Integer.parseInt(req(p, "rank"));
		r.person = Integer.parseInt(req(p, "person"));
		r.content = p.get("content");
		need(o.order_state == 4 && r.content != null);
		int rank = r.rank;
		if (r.person == 0) {
			need(r.uid.equals(o.uid) && rank >= 1 && rank <= 3 && o.order_substate % 10 == 0);
			o.order_substate += 1;
			score(users.get(o.helper), rank == 1, rank == 2, rank == 3);
		} else {
			need(r.person == 1 && r.uid.equals(o.helper) && o.order_substate / 10 % 10 == 0);
			need(rank >= 1 && rank <= 111 && rank / 100 <= 1 && rank / 10 % 10 <= 1 && rank % 10 <= 1);
			o.order_substate += 10;
			score(users.get(o.uid), rank / 100 == 1, rank / 10 % 10 == 1, rank % 10 == 1);
		}
		if (o.order_substate == 11) o.order_state = 5;
		o.reviews.add(r);
		return "0";
	}

	private static void score(User u, boolean zhen, boolean shan, boolean mei) {
		u.zhen = plusOne(u.zhen, zhen);
		u.shan = plusOne(u.shan, shan);
		u.mei = plusOne(u.mei, mei);
	}

	private static String plusOne(String score, boolean raise) {
		if (!raise) return score;
		try {
			return String.valueOf(Integer.parseInt(score) + 1);
		} catch (NumberFormatException e) {
			return "1";
		}
	}

	private String reviewList(Map<String, String> p) {
		user(p.get("uid"));
		List<Review> reviews = order(p.get("dd_id")).reviews;
		for (Review r : reviews) {
			r.nickname = users.get(r.uid).username;
			r.img_url = users.get(r.uid).img_url;
		}
		return list(reviews);
	}

	private String cancel(Map<String, String> p) {
		Order o = order(p.get("dd_id"));
		need((o.order_state == 1 || o.order_state == 2) && req(p, "uid").equals(o.uid));
		o.order_state = 6;
		return "0";
	}

	private String list(Collection<?> items) {
		return gson.toJson(Collections.singletonMap("list", items));
	}

	private User user(String uid) {
		User u = users.get(uid);
		need(u != null);
		return u;
	}

	private Order order(String ddId) {
		Order o = orders.get(ddId);
		need(o != null);
		return o;
	}

	private static String req(Map<String, String> p, String key) {
		String value = p.get(key);
		need(!empty(value));
		return value;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static void need(boolean ok) {
		if (!ok) throw new IllegalArgumentException("wrong or missing parameter");
	}

	/** The app URL-encodes some values once more before the form encodes them. */
	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
