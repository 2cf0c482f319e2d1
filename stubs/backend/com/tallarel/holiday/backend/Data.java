// Stands in for the app's backend server: its data, kept in memory (users, SMS codes, tables of the areas),
// its SMS gateway, and the operator's content read from operator-data.json.
package com.tallarel.holiday.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the stand-in stores. Rows are JSON objects in named tables ({@link #table}), with ids from
 * {@link #newId}; users are the rows of table "user":
 * {@code {"userid":int, "mobile":String, "pwd":String (the hash the app sent), "balance":"0.00", ...}}.
 * Handlers run one at a time while holding this object's lock; a test reads it through the same
 * synchronized methods.
 *
 * <p>A house is one row of table "house", whichever screen made it and whichever area serves it:
 * {houseid, userid (the owner), status (0 unfinished, 1 described), hosename, hosedesc, imgurl (the cover
 * path), img:[photo paths]; its estate's fields as the house was made in it: proid, proname, protype,
 * proaddr, prodec, city (region code), lat, lng, housetype (1..6, 5 a hotel); its rooms: bedroom, parlour,
 * toilet, kitchen, balcony, suitable, acreage, bed, sofa, wifi, tcc; its lease terms: rent (1 once published
 * for lease), prices:[day, week, month, quarter, year] (absent: price is the day's), deposit, deposittype,
 * checkindate, checkoutdate, orderdisposestime, orderdisposeetime, orderdisposeduration, reserve; its exchange
 * terms: exchange (1 once published for exchange), serviceprice (per night of a stay), exchaneday,
 * exchanetype, range:[...], appoint:[...]; rstime, retime (its reception dates)}. Estates are the rows of
 * table "estate": {proid, proname, protype, proaddr, prodec, imgurl, city, lat, lng, housetype, userid}.
 *
 * <p>The add-house jobs (HouseArea) also keep: on a house, tag (its rules, "男性,抽烟"), deposits:[day..year] (the
 * deposit of each lease price; deposit is the first priced one's), recprice:[{sdate, edate, price}] (special-period
 * prices), record:[{sdate, edate, type (0 once, 1 yearly, 2 monthly, 3 weekly, 365 all year)}] (the reception dates;
 * rstime, retime the first row's), exrange (the exchange's minimum unit), servicedesc; its range rows {moderid (a city
 * code), addr, own, other, housetype, exchangestime, exchangeetime} and appoint rows {moderid (an estate's proid),
 * hosename, imgurl, own, other}; on an estate, env (its surroundings, "海滨,湖畔") and img:[photo paths].
 */
public final class Data {

	/** The operator's content, as read from the data file. */
	public final JSONObject operator;
	private final Map<Integer, JSONObject> regions = new LinkedHashMap<>();
	private final Map<Integer, List<JSONObject>> children = new HashMap<>();
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, Integer> lastIds = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	Data(JSONObject operator) throws JSONException {
		this.operator = operator;
		addRegions(operator.getJSONArray("regions"), 0, 1);
	}

	private void addRegions(JSONArray list, int parent, int level) throws JSONException {
		List<JSONObject> kids = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject source = list.getJSONObject(i);
			JSONObject region = Backend.json("code", source.getInt("code"), "name", source.getString("name"),
					"parent", parent, "level", level);
			regions.put(source.getInt("code"), region);
			kids.add(region);
			if (source.has("children")) {
				addRegions(source.getJSONArray("children"), source.getInt("code"), level + 1);
			}
		}
		children.put(parent, kids);
	}

	// ---- tables ----

	/** The rows of a table (made empty on first use); change it only while holding this object's lock. */
	public synchronized List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, n -> new ArrayList<>());
	}

	/** A new id for a row of the table: 1, 2, 3... */
	public synchronized int newId(String table) {
		int id = lastIds.getOrDefault(table, 0) + 1;
		lastIds.put(table, id);
		return id;
	}

	/** The first row of the table whose field, as a string, equals the value; or null. */
	public synchronized JSONObject find(String table, String field, Object value) {
		for (JSONObject row : table(table)) {
			if (row.has(field) && row.optString(field).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** The house whose id is given (as the app sends it), or null. */
	public synchronized JSONObject house(Object houseid) {
		return find("house", "houseid", houseid);
	}

	// ---- users ----

	public synchronized JSONObject userByMobile(String mobile) {
		return find("user", "mobile", mobile);
	}

	/** The user whose id is {@code member} (as the app sends it), or null ("error", "0", unknown). */
	public synchronized JSONObject user(String member) {
		return find("user", "userid", member);
	}

	/** A new user with the password hash as the app sends it. */
	public synchronized JSONObject addUser(String mobile, String pwd) {
		JSONObject user = Backend.json("userid", newId("user"), "mobile", mobile, "pwd", pwd, "username", mobile,
				"head", "", "balance", "0.00");
		table("user").add(user);
		return user;
	}

	/**
	 * The ledger: changes the user's balance by the amount (negative: taken off) and records it as a row of table
	 * "bill": {billid, userid, type (1 money in, 2 money out), price (the amount, signed: "+50.00"), reason, date,
	 * serialnumbe}.
	 */
	public synchronized JSONObject book(JSONObject user, BigDecimal amount, String reason) throws JSONException {
		int billid = newId("bill");
		String price = amount.abs().setScale(2, RoundingMode.HALF_UP).toPlainString();
		JSONObject bill = Backend.json("billid", billid, "userid", user.optInt("userid"), "type", amount.signum() < 0 ? 2 : 1,
				"price", (amount.signum() < 0 ? "-" : "+") + price, "reason", reason, "date",
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "serialnumbe",
				String.format("%010d", billid));
		table("bill").add(bill);
		BigDecimal balance = new BigDecimal(user.optString("balance", "0")).add(amount);
		user.put("balance", balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
		return bill;
	}

	/**
	 * Records a notice to the user about what the user {@code from} did: a row of table "notice" {noticeid, userid,
	 * head (from's), noticetitle, noticecontent, noticedate, status (0 unread), open (0 to read, 1 to agree or
	 * refuse, 2 to look at the orders), opestatus (0 pending, 1 agreed, 2 refused), type (1 a circle application,
	 * 2 an activity application, 3 a booking), moderid (what it is about: circleuid, actid, orderNo)}.
	 */
	public synchronized JSONObject notice(Object userid, JSONObject from, String title, String content, int open,
			int type, Object moderid) {
		JSONObject notice = Backend.json("noticeid", newId("notice"), "userid", String.valueOf(userid), "head",
				from.optString("head"), "noticetitle", title, "noticecontent", content, "noticedate",
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "status", 0, "open", open,
				"opestatus", 0, "type", type, "moderid", String.valueOf(moderid));
		table("notice").add(notice);
		return notice;
	}

	// ---- SMS gateway ----

	/** Makes a random 6-digit code for (mobile, smstype), keeps it in place of an older one and prints it. */
	public synchronized String sendSms(String mobile, String smstype) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile + "/" + smstype, code);
		System.out.println("[SMS] " + mobile + ": " + code);
		return code;
	}

	/** The code last sent for (mobile, smstype) and not used yet, or null. */
	public synchronized String smsCode(String mobile, String smstype) {
		return smsCodes.get(mobile + "/" + smstype);
	}

	/** True when the code is the one sent for (mobile, smstype); a right code is used up. */
	public synchronized boolean useSms(String mobile, String smstype, String code) {
		if (code.isEmpty() || !code.equals(smsCodes.get(mobile + "/" + smstype))) {
			return false;
		}
		smsCodes.remove(mobile + "/" + smstype);
		return true;
	}

	// ---- operator's content ----

	/** The region {code, name, parent, level (1 province .. 4 street)}, or null. */
	public synchronized JSONObject region(int code) {
		return regions.get(code);
	}

	/** The regions directly under {@code code} (0: the provinces); null when the code is unknown. */
	public synchronized List<JSONObject> regionChildren(int code) {
		if (code != 0 && !regions.containsKey(code)) {
			return null;
		}
		return children.getOrDefault(code, new ArrayList<>());
	}

	/** The region named so, with or without its last 省/市/区/县/街道 (e.g. "杭州市" or "杭州"); or null. */
	public synchronized JSONObject regionByName(String name) {
		for (JSONObject region : regions.values()) {
			if (region.optString("name").equals(name)) {
				return region;
			}
		}
		String bare = bare(name);
		for (JSONObject region : regions.values()) {
			if (!bare.isEmpty() && bare(region.optString("name")).equals(bare)) {
				return region;
			}
		}
		return null;
	}

	private static String bare(String name) {
		return name.trim().replaceFirst("(省|市|区|县|街道)$", "");
	}

	/** The operator's list {@code name} (adv, tour, season, broadcast...), empty when the file has none. */
	public synchronized List<JSONObject> operatorList(String name) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = operator.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}
}
