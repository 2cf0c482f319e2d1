// Stands in for the app's backend server: the exchange tab's list of houses offered for exchange.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getExHouse. Houses offered for exchange are the houses (see Data) published for exchange (exchange 1), with
 * their demands range:[{own, other, housetype, exchangestime, exchangeetime, addr}] and appoint:[...].
 */
public class ExchangeArea implements Backend.Area {

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// the rows in the city whose house or estate name holds the name sent, nearest first when located
		backend.on("getExHouse", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : data.table("house")) {
				if (row.optInt("exchange") == 1 && LeaseArea.matches(row, call, "city")
						&& (row.optString("hosename") + row.optString("proname")).contains(call.get("name"))) {
					JSONObject item = new JSONObject(row.toString());
					item.put("distance", LeaseArea.distance(row, call));
					item.put("range", row.has("range") ? row.getJSONArray("range") : new JSONArray());
					item.put("appoint", row.has("appoint") ? row.getJSONArray("appoint") : new JSONArray());
					rows.add(item);
				}
			}
			if (!call.get("lat").isEmpty()) {
				rows.sort(Comparator.comparingDouble(r -> Double.parseDouble(r.optString("distance"))));
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});
	}
}
