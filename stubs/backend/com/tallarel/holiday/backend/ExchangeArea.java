// Stands in for the app's backend server: the exchange tab's list of houses offered for exchange, and an estate's.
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
 * getExHouse, getProExHouse. Houses offered for exchange are the houses (see Data) published for exchange
 * (exchange 1), with their demands range:[{own, other, housetype, exchangestime, exchangeetime, addr}] and
 * appoint:[...]. An estate's are sorted on request by price (serviceprice, cheapest first), acreage (largest
 * first) or credit (the mean star of the house's comments, see LeaseArea; best first).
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

		// the estate (its row, or else as its houses were made in it) and its houses offered for exchange
		backend.on("getProExHouse", call -> {
			JSONObject estate = data.find("estate", "proid", call.get("proID"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : data.table("house")) {
				if (row.optInt("exchange") == 1 && row.optString("proid").equals(call.get("proID"))) {
					estate = estate == null ? row : estate;
					rows.add(json("houseid", row.optInt("houseid"), "hosename", row.optString("hosename"), "userid",
							row.optInt("userid"), "proid", row.optInt("proid"), "imgurl", row.optString("imgurl"),
							"acreage", row.optString("acreage"), "price", row.optString("serviceprice", "0.00"),
							"bedroom", row.optString("bedroom"), "parlour", row.optString("parlour"), "toilet",
							row.optString("toilet"), "credit", credit(data, row)));
				}
			}
			if (estate == null) {
				return fail(400, "物业不存在");
			}
			String sort = call.get("orderBay");
			if (!sort.isEmpty()) {
				String field = sort.equals("Price") ? "price" : sort.equals("Acreage") ? "acreage" : "credit";
				Comparator<JSONObject> order = Comparator.comparingDouble(r -> number(r.optString(field)));
				rows.sort(field.equals("price") ? order : order.reversed());
			}
			JSONObject reply = ok("获取成功", json("list", Backend.page(rows, call.getInt("page", 1), 10), "info",
					json("proname", estate.optString("proname"), "protype", estate.optString("protype"), "prodec",
							estate.optString("prodec"), "imgurl", estate.optString("imgurl"))));
			return reply.put("total", String.valueOf(rows.size()));
		});
	}

	/** The mean star of the comments on the house; 0 with none. */
	private static double credit(Data data, JSONObject house) {
		double stars = 0;
		int count = 0;
		for (JSONObject comment : data.table("comment")) {
			if (comment.optString("houseid").equals(house.optString("houseid"))) {
				stars += comment.optInt("star");
				count++;
			}
		}
		return count == 0 ? 0 : stars / count;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
