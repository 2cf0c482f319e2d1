// Stands in for the app's backend server: regions and cities (map/SelectLocation and others) and the
// home page's content, queried from the operator's data file.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** getCityList, getCityName, getHomeInFo. */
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

		// the home page of the city: destination topics there, season picks, banners, the special video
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
				season.put(json("seasonid", row.optInt("seasonid"), "seasonimg", row.optString("seasonimg"), "title",
						row.optString("title"), "month", row.optString("month")));
			}
			JSONArray adv = new JSONArray();
			for (JSONObject row : data.operatorList("adv")) {
				adv.put(json("advid", row.optInt("advid"), "advimg", row.optString("advimg"), "advtitle",
						row.optString("advtitle")));
			}
			JSONObject special = data.operator.optJSONObject("special");
			return ok("获取成功", json("tour", tour, "season", season, "adv", adv, "special",
					json("url", special == null ? "" : special.optString("url"))));
		});
	}
}
