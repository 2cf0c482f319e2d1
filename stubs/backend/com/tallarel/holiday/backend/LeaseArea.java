// Stands in for the app's backend server: the lease tab's list of houses for rent.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * getRent. Houses offered for rent are the houses (see Data) published for lease (rent 1).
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
