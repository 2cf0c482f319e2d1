// Stands in for the app's backend server: regions and cities (map/SelectLocation and others), the
// home page's content and its banners and topics, queried from the operator's data file.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getCityList, getCityName, getHomeInFo, getAdvInFo, getTourInFo, getSeasoninFo. A destination topic (tour) is
 * in one city; a banner (adv) or season pick with a city is shown in that city only, one without everywhere. A
 * destination topic lists the houses (see Data) published for lease (rent 1) in its city.
 */
public class HomeArea implements Backend.Area {

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// the regions directly under code (0: the provinces): [{name, code}]
		backend.on("getCityList", call -> {
			List<JSONObject> regions = data.regionChildren(call.getInt("code", -1));
			if (regions == null) {
				return fail(400, "地区不存在");
			}
			JSONArray list = new JSONArray();
			for (JSONObject region : regions) {
				list.put(json("name", region.optString("name"), "code", region.optInt("code")));
			}
			return ok("获取成功", list);
		});

		// the code of the region named name (the located city, e.g. "杭州市"): {code}
		backend.on("getCityName", call -> {
			JSONObject region = data.regionByName(call.get("name"));
			if (region == null) {
				return fail(400, "暂未开通该城市: " + call.get("name"));
			}
			return ok("获取成功", json("code", region.optInt("code")));
		});

		// the home page of the city: destination topics there, season picks and banners there or everywhere,
		// the special video
		backend.on("getHomeInFo", call -> {
			JSONArray tour = new JSONArray();
			for (JSONObject row : data.operatorList("tour")) {
				if (row.optString("city").equals(call.get("city"))) {
					tour.put(json("tourid", row.optInt("tourid"), "tourimg", row.optString("tourimg"), "title",
							row.optString("title"), "name", row.optString("name")));
				}
			}
			JSONArray season = new JSONArray();
			for (JSONObject row : data.operatorList("season")) {
				if (inCity(row, call)) {
					season.put(json("seasonid", row.optInt("seasonid"), "seasonimg", row.optString("seasonimg"), "title",
							row.optString("title"), "month", row.optString("month")));
				}
			}
			JSONArray adv = new JSONArray();
			for (JSONObject row : data.operatorList("adv")) {
				if (inCity(row, call)) {
					adv.put(json("advid", row.optInt("advid"), "advimg", row.optString("advimg"), "advtitle",
							row.optString("advtitle")));
				}
			}
			JSONObject special = data.operator.optJSONObject("special");
			return ok("获取成功", json("tour", tour, "season", season, "adv", adv, "special",
					json("url", special == null ? "" : special.optString("url"))));
		});

		// a banner: {advtitle, advimg, advcontent (HTML)}
		backend.on("getAdvInFo", call -> {
			JSONObject adv = operatorRow(data, "adv", "advid", call.get("advid"));
			if (adv == null) {
				return fail(400, "广告不存在");
			}
			return ok("获取成功", json("advtitle", adv.optString("advtitle"), "advimg", adv.optString("advimg"),
					"advcontent", adv.optString("advcontent")));
		});

		// a destination topic: {info:{tourid, title, tourimg, name, content}, houselist: page of its city's houses}
		backend.on("getTourInFo", call -> {
			JSONObject tour = operatorRow(data, "tour", "tourid", call.get("tourid"));
			if (tour == null) {
				return fail(400, "专题不存在");
			}
			List<JSONObject> houses = new ArrayList<>();
			for (JSONObject row : data.table("house")) {
				if (row.optInt("rent") == 1 && row.optString("city").equals(tour.optString("city"))) {
					houses.add(json("proid", row.optString("proid"), "houseid", row.optInt("houseid"), "hosename",
							row.optString("hosename"), "imgurl", row.optString("imgurl"), "count", row.optInt("count", 1),
							"distance", LeaseArea.distance(row, call), "bedroom", row.optString("bedroom"), "parlour",
							row.optString("parlour"), "toilet", row.optString("toilet"), "bed", row.optInt("bed"),
							"acreage", row.optString("acreage")));
				}
			}
			return ok("获取成功", json("houselist", Backend.page(houses, call.getInt("page", 1), 10), "info",
					json("tourid", tour.optString("tourid"), "title", tour.optString("title"), "tourimg",
							tour.optString("tourimg"), "name", tour.optString("name"), "content", tour.optString("content"))));
		});

		// a season pick: {name (its month), title, seasonimg, content (HTML)}
		backend.on("getSeasoninFo", call -> {
			JSONObject season = operatorRow(data, "season", "seasonid", call.get("seasonid"));
			if (season == null) {
				return fail(400, "专题不存在");
			}
			return ok("获取成功", json("name", season.optString("month"), "title", season.optString("title"),
					"seasonimg", season.optString("seasonimg"), "content", season.optString("content")));
		});
	}

	/** True when the operator's row has no city or the city sent. */
	private static boolean inCity(JSONObject row, Backend.Call call) {
		return !row.has("city") || row.optString("city").equals(call.get("city"));
	}

	/** The row of the operator's list whose id field is the id sent, or null. */
	private static JSONObject operatorRow(Data data, String list, String field, String id) {
		for (JSONObject row : data.operatorList(list)) {
			if (row.optString(field).equals(id)) {
				return row;
			}
		}
		return null;
	}
}
