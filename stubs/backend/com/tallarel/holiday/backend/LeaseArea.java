// Stands in for the app's backend server: the lease tab's list of houses for rent, the comments on a house,
// the estate types, and closing an urgent rental request.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getRent, getHouseEva, getRangeChange, cancelSeek. Houses offered for rent are the houses (see Data) published
 * for lease (rent 1). Comments are the rows of table "comment": {evaluateid, houseid, userid, orderNo, content,
 * star, anonymous (1: shown without the name), evatime}. Urgent rental requests are the rows of table "seek":
 * {seekrentid, userid, citycode, cityname, checkin, checkout, roomnumber, sprice, eprice, protype, roomtype,
 * ctime, status (1 open, 0 closed), bids:[{userid, houseid, price}]}. The estate types are the operator's list
 * "protype".
 */
public class LeaseArea implements Backend.Area {

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// the rows in the city that match the filters sent (empty: no filter), nearest first when located
		backend.on("getRent", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : data.table("house")) {
				if (row.optInt("rent") == 1 && matches(row, call, "city", "houseType", "type", "bedroom", "bed")
						&& (row.optString("hosename") + row.optString("proname")).contains(call.get("name"))) {
					rows.add(json("proid", row.optInt("proid"), "houseid", row.optInt("houseid"), "hosename",
							row.optString("hosename"), "protype", row.optString("protype"), "price",
							PayArea.rentPrice(row, 1), "count", row.optInt("count", 1), "distance",
							distance(row, call), "imgurl", row.optString("imgurl")));
				}
			}
			if (!call.get("lat").isEmpty()) {
				rows.sort(Comparator.comparingDouble(r -> Double.parseDouble(r.optString("distance"))));
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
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
}
