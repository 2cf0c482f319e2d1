// Stands in for the app's backend server: adding a house (to an estate found by name, as a room of a hotel, or in a
// new estate), describing it, its lease and exchange terms, deleting an unfinished one, and the hosting and steward
// applications.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;
import static com.tallarel.holiday.backend.PayArea.amount;
import static com.tallarel.holiday.backend.PayArea.money;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getNameHouse, getAppointChange, quickHouseNoHotel, getHtHouseList, quickHouseHotel, getProTypeEnv, setProInfo,
 * getHouseInfo, uploadHouseImg, setHouseInfo, getRentInfo, setRentInfo, getRecPrice, setRecPrice, setRecDate,
 * getExchange, setExchange, delDNFHouse, managApp. What they store is the house row and the estate rows (see Data):
 * the lease tab serves a house once setRentInfo has set rent 1, the exchange tab once setExchange has set exchange 1.
 * The estate types are the operator's list "protype" (each for a housetype), the surroundings its list "env".
 * Applications for hosting (a hotel's name) or a steward (the contact's name, a type) are the rows of table
 * "manage": {manageid, userid, name, addr, lxname, lxphone, lxemali, remark, type}.
 */
public class HouseArea implements Backend.Area {

	private static final String[] ESTATE_FIELDS = { "proid", "proname", "protype", "proaddr", "prodec", "imgurl", "img",
			"city", "lat", "lng", "housetype" };
	private static final String[] ROOMS = { "bedroom", "parlour", "toilet", "kitchen", "balcony", "suitable", "bed",
			"sofa" };
	private static final String[] ROOM_FIELDS = { "hosename", "hosedesc", "imgurl", "img", "acreage", "tag", "bedroom",
			"parlour", "toilet", "kitchen", "balcony", "suitable", "bed", "sofa" };
	private static final String[] TIMES = { "checkindate", "checkoutdate", "orderdisposestime", "orderdisposeetime",
			"orderdisposeduration" };

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// estates whose name holds nameKey, of the house type sent (0: any)
		backend.on("getNameHouse",
				call -> estates(data, call.get("nameKey"), call.getInt("type", 0), call.getInt("page", 1)));

		// the estates an exchange demand may name (proKey; nameKey from the older demand screen)
		backend.on("getAppointChange", call -> estates(data,
				call.params.containsKey("proKey") ? call.get("proKey") : call.get("nameKey"), 0, call.getInt("page", 1)));

		// a new unfinished house of the member in the estate
		backend.on("quickHouseNoHotel", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject estate = data.find("estate", "proid", call.get("proid"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (estate == null) {
				return fail(400, "物业不存在");
			}
			return ok("添加成功", newHouse(data, user, estate).optInt("houseid"));
		});

		// the hotel and its described rooms
		backend.on("getHtHouseList", call -> {
			JSONObject estate = data.find("estate", "proid", call.get("proid"));
			if (estate == null) {
				return fail(400, "物业不存在");
			}
			List<JSONObject> rooms = new ArrayList<>();
			for (JSONObject house : data.table("house")) {
				if (house.optString("proid").equals(estate.optString("proid")) && house.optInt("status") == 1) {
					rooms.add(json("houseid", house.optInt("houseid"), "hosename", house.optString("hosename"), "imgurl",
							house.optString("imgurl"), "bedroom", house.optString("bedroom"), "parlour",
							house.optString("parlour"), "toilet", house.optString("toilet"), "bed", house.optInt("bed"),
							"acreage", house.optString("acreage")));
				}
			}
			JSONObject reply = ok("获取成功", json("info", json("proname", estate.optString("proname"), "protype",
					estate.optString("protype"), "prodec", estate.optString("prodec"), "imgurl", estate.optString("imgurl")),
					"list", Backend.page(rooms, call.getInt("page", 1), 10)));
			return reply.put("total", String.valueOf(rooms.size()));
		});

		// the member's house made like the hotel's room, described already
		backend.on("quickHouseHotel", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject room = data.house(call.get("houseID"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (room == null || room.optInt("status") != 1) {
				return fail(400, "房间不存在");
			}
			JSONObject house = newHouse(data, user, room);
			for (String field : ROOM_FIELDS) {
				house.putOpt(field, room.opt(field));
			}
			return ok("添加成功", house.put("status", 1).optInt("houseid"));
		});

		backend.on("getProTypeEnv", call -> {
			JSONArray types = new JSONArray();
			for (JSONObject type : data.operatorList("protype")) {
				if (type.optInt("housetype") == call.getInt("type", 0)) {
					types.put(type.optString("name"));
				}
			}
			JSONArray env = new JSONArray();
			for (JSONObject place : data.operatorList("env")) {
				env.put(place.optString("name"));
			}
			return ok("获取成功", json("type", types, "env", env));
		});

		// a new estate with the photos sent (index 1: the cover) and an unfinished house of the member in it
		backend.on("setProInfo", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (call.get("proName").isEmpty()) {
				return fail(400, "请输入物业名称");
			}
			if (call.get("proAddr").isEmpty()) {
				return fail(400, "请选择物业地址");
			}
			JSONArray photos = new JSONArray();
			String cover = "";
			for (JSONObject photo : list(call.get("img"))) {
				if (!photo.optString("url").isEmpty()) {
					photos.put(photo.optString("url"));
					cover = cover.isEmpty() || photo.optInt("index") == 1 ? photo.optString("url") : cover;
				}
			}
			JSONObject estate = json("proid", data.newId("estate"), "proname", call.get("proName"), "protype",
					call.get("proType"), "proaddr", call.get("proAddr"), "prodec", call.get("proDec"), "env",
					call.get("proEnv"), "imgurl", cover, "img", photos, "city", call.get("proCity"), "lat", call.get("lat"),
					"lng", call.get("lng"), "housetype", call.getInt("houseType", 0), "userid", user.optInt("userid"));
			data.table("estate").add(estate);
			return ok("物业已添加", newHouse(data, user, estate).optInt("houseid"));
		});

		backend.on("getHouseInfo", call -> {
			JSONObject house = owned(data, call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			JSONObject info = json("houseid", house.optString("houseid"), "hosename", house.optString("hosename"),
					"hosedesc", house.optString("hosedesc"), "status", house.optString("status"), "Acreage",
					house.optString("acreage"));
			for (String room : ROOMS) {
				info.put(capital(room), house.optInt(room));
			}
			JSONArray tags = new JSONArray();
			for (String tag : house.optString("tag").split(",")) {
				if (!tag.isEmpty()) {
					tags.put(tag);
				}
			}
			return ok("获取成功", json("info", info, "tag", json("system", tags)));
		});

		// the room photos sent become the house's photos (the first one its cover when it has none)
		backend.on("uploadHouseImg", call -> {
			JSONObject house = owned(data, call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			JSONArray photos = new JSONArray();
			for (JSONObject photo : list(call.get("data"))) {
				if (!photo.optString("url").isEmpty()) {
					photos.put(photo.optString("url"));
				}
			}
			if (photos.length() > 0) {
				house.put("img", photos);
				house.put("imgurl", house.optString("imgurl").isEmpty() ? photos.getString(0) : house.optString("imgurl"));
			}
			return ok("照片已保存", house.optInt("houseid"));
		});

		// the rooms, the rules (Tag) and the description: the house is described (status 1)
		backend.on("setHouseInfo", call -> {
			JSONObject house = owned(data, call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			if (call.get("hoseName").isEmpty()) {
				return fail(400, "请输入房源名称");
			}
			for (String room : ROOMS) {
				house.put(room, call.getInt(capital(room), 0));
			}
			house.put("hosename", call.get("hoseName")).put("hosedesc", call.get("hoseDesc"))
					.put("acreage", call.get("Acreage")).put("tag", call.get("Tag"));
			return ok("房源信息已保存", house.put("status", 1).optInt("houseid"));
		});

		// the lease terms, with a price row for each rent type (1 day .. 5 year)
		backend.on("getRentInfo", call -> {
			JSONObject house = owned(data, call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			JSONArray deposits = house.optJSONArray("deposits");
			JSONArray prices = new JSONArray();
			for (int type = 1; type <= 5; type++) {
				prices.put(json("renttype", type, "price", PayArea.rentPrice(house, type), "deposit",
						deposits == null ? "0" : deposits.optString(type - 1, "0")));
			}
			return ok("获取成功", json("info", terms(house), "record", array(house, "record"), "price", prices));
		});

		// the priced rows (price [{price, deposit, payment, renttype}]) and the terms: the house is offered for rent
		backend.on("setRentInfo", call -> {
			JSONObject house = owned(data, call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			String[] prices = { "0.00", "0.00", "0.00", "0.00", "0.00" };
			String[] deposits = { "0", "0", "0", "0", "0" };
			String deposit = null;
			for (JSONObject row : list(call.get("price"))) {
				int type = row.optInt("renttype");
				BigDecimal price = amount(row.optString("price"));
				if (type >= 1 && type <= 5 && price != null && price.signum() > 0) {
					prices[type - 1] = money(price);
					BigDecimal paid = amount(row.optString("deposit"));
					deposits[type - 1] = paid == null ? "0" : paid.toPlainString();
				}
			}
			for (int i = 4; i >= 0; i--) {
				deposit = prices[i].equals("0.00") ? deposit : deposits[i];
			}
			if (deposit == null) {
				return fail(400, "请设置租金");
			}
			putTerms(house, call);
			house.put("prices", new JSONArray(prices)).put("deposits", new JSONArray(deposits)).put("deposit", deposit);
			return ok("发布成功", house.put("rent", 1).optInt("houseid"));
		});

		backend.on("getRecPrice", call -> {
			JSONObject house = owned(data, call);
			return house == null ? fail(400, "房源不存在") : ok("获取成功", array(house, "recprice"));
		});

		// the special-period prices (date [{sdate, edate, type, price}]) in place of the older ones
		backend.on("setRecPrice", call -> {
			JSONObject house = owned(data, call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			JSONArray periods = new JSONArray();
			for (JSONObject row : list(call.get("date"))) {
				if (row.optString("sdate").isEmpty() || row.optString("edate").isEmpty()
						|| amount(row.optString("price")) == null) {
					return fail(400, "请设置每个时段的日期和价格");
				}
				periods.put(json("sdate", row.optString("sdate"), "edate", row.optString("edate"), "price",
						row.optString("price").trim()));
			}
			house.put("recprice", periods);
			return ok("保存成功", house.optInt("houseid"));
		});

		// the reception dates: all year (typeTag 365), or the rows sent (date [{sdate, edate, type}])
		backend.on("setRecDate", call -> {
			JSONObject house = owned(data, call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			JSONArray record = new JSONArray();
			if (call.getInt("typeTag", 0) == 365) {
				int year = LocalDate.now().getYear();
				record.put(json("sdate", year + "-1-1", "edate", year + "-12-31", "type", 365));
			}
			for (JSONObject row : record.length() > 0 ? new ArrayList<JSONObject>() : list(call.get("date"))) {
				if (row.optString("sdate").isEmpty() || row.optString("edate").isEmpty()) {
					return fail(400, "请设置接待日期");
				}
				record.put(json("sdate", row.optString("sdate"), "edate", row.optString("edate"), "type",
						row.optInt("type")));
			}
			house.put("record", record);
			if (record.length() > 0) {
				house.put("rstime", record.getJSONObject(0).optString("sdate"));
				house.put("retime", record.getJSONObject(0).optString("edate"));
			}
			return ok("保存成功", house.optInt("houseid"));
		});

		// the exchange terms, the demands as the exchange screen sent them, and the reception dates
		backend.on("getExchange", call -> {
			JSONObject house = owned(data, call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			JSONObject info = terms(house).put("exchaneday", house.optString("exchaneday"))
					.put("exchanetype", house.optInt("exchanetype", 1))
					.put("serviceprice", house.optString("serviceprice", "0.00"));
			JSONArray appoint = new JSONArray();
			for (JSONObject row : list(house.optString("appoint"))) {
				appoint.put(json("moderid", row.optInt("moderid"), "my", row.optInt("own"), "other",
						row.optString("other"), "proname", row.optString("hosename"), "imgurl", row.optString("imgurl")));
			}
			JSONArray range = new JSONArray();
			for (JSONObject row : list(house.optString("range"))) {
				range.put(json("moderid", row.optString("moderid"), "addr", row.optString("addr"), "my", row.optInt("own"),
						"other", row.optString("other"), "stime", row.optString("exchangestime"), "etime",
						row.optString("exchangeetime"), "htype", row.optString("housetype")));
			}
			return ok("获取成功", json("info", info, "demand", json("appoint", appoint, "range", range), "record",
					array(house, "record")));
		});

		// the terms and the demands: appoint [{moderid (an estate), my, other}], range [{moderid (a city code), my,
		// other, hType, sdate, edate}]; the house is offered for exchange, a stay priced by the service charge a night
		backend.on("setExchange", call -> {
			JSONObject house = owned(data, call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			JSONArray appoint = new JSONArray();
			for (JSONObject row : list(call.get("appoint"))) {
				JSONObject estate = data.find("estate", "proid", row.optString("moderid"));
				if (estate == null) {
					return fail(400, "指定的物业不存在");
				}
				appoint.put(json("moderid", estate.optInt("proid"), "hosename", estate.optString("proname"), "imgurl",
						estate.optString("imgurl"), "own", row.optString("my"), "other", row.optString("other")));
			}
			JSONArray range = new JSONArray();
			for (JSONObject row : list(call.get("range"))) {
				JSONObject city = row.optString("moderid").matches("\\d+")
						? data.region(Integer.parseInt(row.optString("moderid"))) : null;
				if (city == null) {
					return fail(400, "请选择交换的城市");
				}
				range.put(json("moderid", row.optString("moderid"), "addr", city.optString("name"), "own",
						row.optString("my"), "other", row.optString("other"), "housetype", row.optString("hType"),
						"exchangestime", row.optString("sdate"), "exchangeetime", row.optString("edate")));
			}
			BigDecimal price = amount(call.get("price"));
			putTerms(house, call);
			house.put("exchaneday", call.get("excDate")).put("exchanetype", call.getInt("excType", 1))
					.put("exrange", call.getInt("exRange", 0)).put("servicedesc", call.get("desc"))
					.put("serviceprice", money(price == null ? BigDecimal.ZERO : price))
					.put("appoint", appoint).put("range", range);
			return ok("发布成功", house.put("exchange", 1).optInt("houseid"));
		});

		backend.on("delDNFHouse", call -> {
			JSONObject house = owned(data, call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			if (house.optInt("status") != 0) {
				return fail(400, "只能删除未完成的房源");
			}
			data.table("house").remove(house);
			return ok("删除成功", house.optInt("houseid"));
		});

		backend.on("managApp", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (call.get("name").isEmpty() || call.get("addr").isEmpty()) {
				return fail(400, "请填写名称和地址");
			}
			int id = data.newId("manage");
			data.table("manage").add(json("manageid", id, "userid", user.optInt("userid"), "name", call.get("name"),
					"addr", call.get("addr"), "lxname", call.get("lxname"), "lxphone", call.get("lxphone"), "lxemali",
					call.get("lxemali"), "remark", call.get("remark"), "type", call.get("type")));
			return ok("申请已提交，我们会尽快与您联系", id);
		});
	}

	/** The page of estates whose name holds the text, with their number of houses (co), and their number. */
	private static JSONObject estates(Data data, String name, int type, int page) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject estate : data.table("estate")) {
			if (estate.optString("proname").contains(name) && (type == 0 || estate.optInt("housetype") == type)) {
				int co = 0;
				for (JSONObject house : data.table("house")) {
					co += house.optString("proid").equals(estate.optString("proid")) ? 1 : 0;
				}
				rows.add(json("proid", estate.optInt("proid"), "proname", estate.optString("proname"), "proaddr",
						estate.optString("proaddr"), "imgurl", estate.optString("imgurl"), "protype",
						estate.optString("protype"), "housetype", estate.optInt("housetype"), "co", co));
			}
		}
		return ok("获取成功", Backend.page(rows, page, 10)).put("total", rows.size());
	}

	/** A new unfinished house of the user, in the estate of the row given (an estate or a house), named after it. */
	private static JSONObject newHouse(Data data, JSONObject user, JSONObject from) throws JSONException {
		JSONObject house = json("houseid", data.newId("house"), "userid", user.optInt("userid"), "status", 0,
				"hosename", from.optString("proname"));
		for (String field : ESTATE_FIELDS) {
			house.putOpt(field, from.opt(field));
		}
		data.table("house").add(house);
		return house;
	}

	/** The member's house whose id is sent (houseID), or null. */
	private static JSONObject owned(Data data, Backend.Call call) {
		JSONObject house = data.house(call.get("houseID"));
		return house != null && house.optString("userid").equals(call.get("member")) ? house : null;
	}

	/** The terms the lease and the exchange screens share, as they read them. */
	private static JSONObject terms(JSONObject house) throws JSONException {
		JSONObject info = json("houseid", house.optString("houseid"), "hosename", house.optString("hosename"), "proaddr",
				house.optString("proaddr"), "img", house.optString("imgurl"), "deposittype", house.optInt("deposittype"),
				"reserve", house.optInt("reserve"));
		for (String time : TIMES) {
			info.put(time, house.optString(time));
		}
		return info;
	}

	private static void putTerms(JSONObject house, Backend.Call call) throws JSONException {
		for (String time : TIMES) {
			house.put(time, call.get(time));
		}
		house.put("deposittype", call.getInt("deposittype", 0)).put("reserve", call.getInt("reserve", 0));
	}

	/** The objects of a JSON array given as text ("" or "null": none). */
	private static List<JSONObject> list(String text) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray array = new JSONArray(text.isEmpty() || text.equals("null") ? "[]" : text);
		for (int i = 0; i < array.length(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	private static JSONArray array(JSONObject house, String field) {
		return house.has(field) ? house.optJSONArray(field) : new JSONArray();
	}

	private static String capital(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
