// Stands in for the app's backend server: the lease tab's list of houses for rent, an estate's houses, the comments
// on a house, the estate types, and publishing, reading and closing an urgent rental request.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getRent, getHouseEva, getRangeChange, cancelSeek. Houses offered for rent are the houses (see Data) published
 * for lease (rent 1). Comments are the rows of table "comment": {evaluateid, houseid, userid, orderNo, content,
 * star, anonymous (1: shown without the name), evatime}. Urgent rental requests are the rows of table "seek":
 * {seekrentid, userid, citycode, cityname, checkin, checkout, roomnumber, sprice, eprice, protype, roomtype,
 * ctime, status (1 open, 0 closed), bids:[{userid, houseid, price}]}. The estate types are the operator's list
 * "protype".
 *
 * <p>Also getProHouse (an estate's houses for lease) and getSeek (the member's open request, or publishing one).
 * A member has one open request at most: publishing another closes the open one.
 */
public class LeaseArea implements Backend.Area {

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// the houses for lease in the city that match the filters sent (empty: no filter): rental mode (houseType:
		// the house's housetype), bedrooms, beds, estate type (estate: protype), name, and free for the dates; one
		// row per estate with the number of its matching houses, nearest first when located
		backend.on("getRent", call -> {
			Map<String, JSONObject> estates = new LinkedHashMap<>();
			for (JSONObject row : data.table("house")) {
				if (row.optInt("rent") == 1 && matches(row, call, "city", "bedroom", "bed")
						&& (call.get("houseType").isEmpty() || row.optString("housetype").equals(call.get("houseType")))
						&& (call.get("estate").isEmpty() || row.optString("protype").equals(call.get("estate")))
						&& (row.optString("hosename") + row.optString("proname")).contains(call.get("name"))
						&& free(data, row, call.get("stime"), call.get("etime"))) {
					JSONObject estate = estates.get(row.optString("proid", "h" + row.optInt("houseid")));
					if (estate != null) {
						estate.put("count", estate.optInt("count") + 1);
						continue;
					}
					estates.put(row.optString("proid", "h" + row.optInt("houseid")), json("proid", row.optInt("proid"),
							"houseid", row.optInt("houseid"), "hosename", row.optString("hosename"), "protype",
							row.optString("protype"), "price", PayArea.rentPrice(row, 1), "count", 1, "distance",
							distance(row, call), "imgurl", row.optString("imgurl")));
				}
			}
			List<JSONObject> rows = new ArrayList<>(estates.values());
			if (!call.get("lat").isEmpty()) {
				rows.sort(Comparator.comparingDouble(r -> Double.parseDouble(r.optString("distance"))));
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});

		// the estate's houses for lease (free for the dates sent), by price, by area or by credit (their mean star)
		backend.on("getProHouse", call -> {
			List<JSONObject> houses = new ArrayList<>();
			for (JSONObject row : data.table("house")) {
				if (row.optInt("rent") == 1 && row.optString("proid").equals(call.get("proid"))
						&& free(data, row, call.get("stime"), call.get("etime"))) {
					houses.add(row);
				}
			}
			if ("Price".equals(call.get("orderBay"))) {
				houses.sort(Comparator.comparingDouble(h -> Double.parseDouble(PayArea.rentPrice(h, 1))));
			} else if ("Acreage".equals(call.get("orderBay"))) {
				houses.sort(Comparator.comparingDouble(h -> h.optDouble("acreage", 0)));
			} else if ("Credit".equals(call.get("orderBay"))) {
				houses.sort(Comparator.comparingDouble(h -> -stars(data, h.optString("houseid"))));
			}
			JSONArray list = new JSONArray();
			for (JSONObject house : houses) {
				list.put(json("houseid", house.optInt("houseid"), "hosename", house.optString("hosename"), "vm",
						house.optString("acreage"), "price", PayArea.rentPrice(house, 1), "userid", house.optInt("userid"),
						"proid", house.optInt("proid"), "imgurl", house.optString("imgurl")));
			}
			JSONObject estate = data.find("estate", "proid", call.get("proid"));
			if (estate == null && houses.isEmpty()) {
				return fail(400, "物业不存在");
			}
			JSONObject info = estate != null ? estate : houses.get(0);
			return ok("获取成功", json("list", list, "count", String.valueOf(list.length()), "info", json("proname",
					info.optString("proname"), "protype", info.optString("protype"), "prodec", info.optString("prodec"),
					"imgurl", info.optString("imgurl"))));
		});

		// the member's open request when nothing is sent to publish; otherwise it is published in place of that one
		backend.on("getSeek", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			JSONObject open = null;
			for (JSONObject seek : data.table("seek")) {
				if (seek.optString("userid").equals(call.get("member")) && seek.optInt("status") == 1) {
					open = seek;
				}
			}
			if (!call.params.containsKey("code") && !call.params.containsKey("checkin")) {
				return ok("获取成功", open);
			}
			JSONObject city = data.region(call.getInt("code", 0));
			LocalDate in = date(call.get("checkin"));
			LocalDate out = date(call.get("checkout"));
			if (city == null) {
				return fail(400, "请选择目的地");
			}
			if (in == null || out == null || !in.isBefore(out)) {
				return fail(400, "入住时间不正确");
			}
			if (open != null) {
				open.put("status", 0);
			}
			data.table("seek").add(json("seekrentid", data.newId("seek"), "userid", user.optInt("userid"), "citycode",
					call.get("code"), "cityname", city.optString("name"), "checkin", call.get("checkin"), "checkout",
					call.get("checkout"), "roomnumber", call.get("roomnumber"), "sprice", call.get("sprice"), "eprice",
					call.get("eprice"), "protype", call.getInt("protype", 0), "roomtype", call.getInt("roomtype", 0),
					"ctime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss")), "status", 1,
					"bids", new JSONArray()));
			return ok("发布成功", "");
		});

		// the comments on the house, newest first
		backend.on("getHouseEva", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject comment : data.table("comment")) {
				if (comment.optString("houseid").equals(call.get("houseID"))) {
					JSONObject user = data.user(comment.optString("userid"));
					boolean named = comment.optInt("anonymous") != 1 && user != null;
					rows.add(0, json("evaluateid", comment.optString("evaluateid"), "userid", comment.optString("userid"),
							"uname", named ? user.optString("username") : "匿名用户", "head",
							named ? user.optString("head") : "", "content", comment.optString("content"), "evatime",
							comment.optString("evatime")));
				}
			}
			JSONObject reply = ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
			reply.put("total", String.valueOf(rows.size())).put("page", call.get("page")).put("size", "10");
			return reply;
		});

		backend.on("getRangeChange", call -> {
			JSONArray types = new JSONArray();
			for (JSONObject type : data.operatorList("protype")) {
				types.put(type.optString("name"));
			}
			return ok("获取成功", types);
		});

		// the member's open request is closed
		backend.on("cancelSeek", call -> {
			JSONObject seek = data.find("seek", "seekrentid", call.get("seekrentid"));
			if (seek == null || !seek.optString("userid").equals(call.get("member")) || seek.optInt("status") != 1) {
				return fail(400, "求租信息不存在");
			}
			seek.put("status", 0);
			return ok("已关闭", "");
		});
	}

	/** True when the row has each field sent non-empty with the same value. */
	static boolean matches(JSONObject row, Backend.Call call, String... fields) {
		for (String field : fields) {
			if (!call.get(field).isEmpty() && !row.optString(field).equals(call.get(field))) {
				return false;
			}
		}
		return true;
	}

	/** Metres from the place sent (lat, log) to the row (lat, lng), as text; "0" when either is unknown. */
	static String distance(JSONObject row, Backend.Call call) {
		try {
			return String.format("%.1f", Backend.metres(Double.parseDouble(call.get("lat")),
					Double.parseDouble(call.get("log")), Double.parseDouble(row.optString("lat")),
					Double.parseDouble(row.optString("lng"))));
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	/**
	 * True unless both dates (y-M-d) are sent and the stay falls outside the house's reception dates (rstime,
	 * retime, when set) or meets a paid lease order of the house.
	 */
	static boolean free(Data data, JSONObject house, String stime, String etime) {
		LocalDate in = date(stime);
		LocalDate out = date(etime);
		if (in == null || out == null) {
			return true;
		}
		LocalDate from = date(house.optString("rstime"));
		LocalDate to = date(house.optString("retime"));
		if ((from != null && in.isBefore(from)) || (to != null && out.isAfter(to))) {
			return false;
		}
		for (JSONObject order : data.table("rentorder")) {
			if (order.optString("houseid").equals(house.optString("houseid")) && order.optInt("paystatus") == 1
					&& date(order.optString("stime")).isBefore(out) && in.isBefore(date(order.optString("etime")))) {
				return false;
			}
		}
		return true;
	}

	/** The date y-M-d (with or without leading zeros), or null. */
	static LocalDate date(String text) {
		try {
			return LocalDate.parse(text, DateTimeFormatter.ofPattern("uuuu-M-d"));
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** The mean star of the comments on the house; 0 without any. */
	static double stars(Data data, String houseid) {
		double sum = 0;
		int count = 0;
		for (JSONObject comment : data.table("comment")) {
			if (comment.optString("houseid").equals(houseid)) {
				sum += comment.optDouble("star", 0);
				count++;
			}
		}
		return count == 0 ? 0 : sum / count;
	}
}
