// Stands in for the app's backend server: the member's orders (as the guest) and the orders on the member's
// houses (as the host), their details, accepting, refusing or cancelling them, and commenting on a stay.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getRentOrder, getChangeOrder, getExCardOrder, getReCardOrder (the member's orders); getUserRentOrder,
 * getUserChangeOrder (the bookings of the member's houses); getRentOrderInFo, getExOrderInFo; upROrderStatus;
 * orderEvalua. Lists are newest first, 10 a page.
 *
 * <p>Orders are the rows that PayArea stores: "rentorder" and "exorder" (bookings: + houseid, stime, etime, days),
 * "cardorder" (listed cards bought: + rentcardid, number) and "excardorder" (exchange-card orders: + demandid,
 * cardname, cardimg, roomnumber, stime, etime), each with a status: 1 pending, 2 accepted (a stay then may be
 * commented), 3 refused, 4 cancelled; a row without one is pending, or accepted once it is a paid card. The guest
 * cancels a pending order; the owner of the house accepts or refuses a pending booking. A paid order cancelled or
 * refused gives its price back to the payer's balance (one entry of the ledger, see Data.book). An exchange stay
 * is backed by the house's commitment (table "promise", see PayArea): its card, guarantee and expiry. A comment is a
 * row of table "comment" (see LeaseArea), one an order; a card order's comment is on the house of the card's
 * commitment.
 */
public class OrderArea implements Backend.Area {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm");

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		backend.on("getRentOrder", call -> list(call, bookings(data, "rentorder", call.get("member"), false)));
		backend.on("getChangeOrder", call -> list(call, bookings(data, "exorder", call.get("member"), false)));
		backend.on("getUserRentOrder", call -> list(call, bookings(data, "rentorder", call.get("member"), true)));
		backend.on("getUserChangeOrder", call -> list(call, bookings(data, "exorder", call.get("member"), true)));

		// the member's exchange-card orders, in the rows of a booking
		backend.on("getExCardOrder", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject order : data.table("excardorder")) {
				if (order.optString("userid").equals(call.get("member"))) {
					rows.add(0, json("orderid", order.optString("orderNo"), "orderno", order.optString("orderNo"),
							"stime", order.optString("stime"), "etime", order.optString("etime"), "status", status(order),
							"original", order.optString("price"), "hosename", order.optString("cardname"), "img",
							order.optString("cardimg"), "roomnumber", order.optString("roomnumber")));
				}
			}
			return list(call, rows);
		});

		// the listed cards the member bought, in the rows of a booking: the card and its validity
		backend.on("getReCardOrder", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject order : data.table("cardorder")) {
				JSONObject card = data.find("rentcard", "rentcardid", order.optString("rentcardid"));
				if (order.optString("userid").equals(call.get("member")) && card != null) {
					rows.add(0, json("orderid", order.optString("orderNo"), "orderno", order.optString("orderNo"),
							"stime", card.optString("vstime"), "etime", card.optString("vetime"), "status", status(order),
							"original", order.optString("price"), "hosename", card.optString("cardname"), "img",
							card.optString("cardimg"), "proaddr", card.optString("issuer")));
				}
			}
			return list(call, rows);
		});

		// a lease booking as its guest or its host sees it
		backend.on("getRentOrderInFo", call -> {
			JSONObject order = data.find("rentorder", "orderNo", call.get("orderNO"));
			if (order == null || role(data, order, call.get("member")) == 0) {
				return fail(400, "订单不存在");
			}
			JSONObject row = booking(data, order);
			return ok("获取成功", row.put("linkman", row.optString("usernaem")).put("paymentprice",
					order.optString("price")).put("discount", "0.00"));
		});

		// an exchange booking: the house, its landlord to contact, and the commitment backing the stay
		backend.on("getExOrderInFo", call -> {
			JSONObject order = data.find("exorder", "orderNo", call.get("orderNo"));
			if (order == null || role(data, order, call.get("member")) == 0) {
				return fail(400, "订单不存在");
			}
			JSONObject house = house(data, order);
			JSONObject landlord = data.user(house.optString("userid"));
			JSONObject promise = data.find("promise", "houseid", house.optString("houseid"));
			JSONArray range = house.optJSONArray("range");
			JSONObject demand = range == null || range.length() == 0 ? null : range.optJSONObject(0);
			JSONObject row = booking(data, order);
			row.put("name", house.optString("hosename")).put("addr", house.optString("proaddr")).put("days",
					order.optString("days")).put("linkman", landlord == null ? "" : landlord.optString("username"))
					.put("linkphone", landlord == null ? "" : landlord.optString("mobile"));
			row.put("proportion", demand == null ? "" : demand.optString("own") + ":" + demand.optString("other"));
			if (promise != null) {
				row.put("cardname", promise.optString("name")).put("teetype", promise.optInt("teetype"))
						.put("price", promise.optString("eprice")).put("vyetime", promise.optString("effetime"));
			}
			return ok("获取成功", row);
		});

		// status 4: the guest cancels; 2 or 3: the house's owner accepts or refuses; a pending order only
		backend.on("upROrderStatus", call -> {
			JSONObject order = order(data, call.get("orderNO"));
			int status = call.getInt("status", 0);
			int role = order == null ? 0 : role(data, order, call.get("member"));
			if (role == 0) {
				return fail(400, "订单不存在");
			}
			if (status != 4 && status != 2 && status != 3 || (status == 4) != (role == 1)) {
				return fail(400, "无权进行此操作");
			}
			if (status(order) != 1) {
				return fail(400, "订单已处理");
			}
			order.put("status", status);
			if (status != 2 && order.optInt("paystatus") == 1) {
				data.book(data.user(order.optString("userid")), new BigDecimal(order.optString("price")),
						"订单退款" + order.optString("orderNo"));
			}
			return ok(status == 4 ? "订单已取消" : status == 2 ? "已同意" : "已拒绝", "");
		});

		// commType 2: shown without the name
		backend.on("orderEvalua", call -> {
			JSONObject order = order(data, call.get("orderNO"));
			int star = call.getInt("commStar", 0);
			if (order == null || role(data, order, call.get("member")) != 1) {
				return fail(400, "订单不存在");
			}
			if (status(order) != 2) {
				return fail(400, "订单未完成，不能评价");
			}
			if (data.find("comment", "orderNo", order.optString("orderNo")) != null) {
				return fail(400, "该订单已评价");
			}
			if (call.get("content").isEmpty() || star < 1 || star > 5) {
				return fail(400, "请填写评价内容和评分");
			}
			data.table("comment").add(json("evaluateid", data.newId("comment"), "houseid", house(data, order).optInt("houseid"),
					"userid", order.optInt("userid"), "orderNo", order.optString("orderNo"), "content",
					call.get("content"), "star", star, "anonymous", call.getInt("commType", 1) == 2 ? 1 : 0, "evatime",
					LocalDateTime.now().format(TIME)));
			return ok("评价成功", "");
		});
	}

	/** The reply of a list: the page asked for, with the total. */
	private static JSONObject list(Backend.Call call, List<JSONObject> rows) throws JSONException {
		JSONObject reply = ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		return reply.put("total", String.valueOf(rows.size())).put("page", call.get("page")).put("size", "10");
	}

	/** The bookings of the table that the member made (or, as the host, that were made of the member's houses). */
	private static List<JSONObject> bookings(Data data, String table, String member, boolean host) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject order : data.table(table)) {
			if (role(data, order, member) == (host ? 2 : 1)) {
				rows.add(0, booking(data, order));
			}
		}
		return rows;
	}

	/** A booking with its house and its guest, as the lists and the details read it. */
	private static JSONObject booking(Data data, JSONObject order) {
		JSONObject house = house(data, order);
		JSONObject guest = data.user(order.optString("userid"));
		JSONObject promise = data.find("promise", "houseid", house.optString("houseid"));
		return json("orderid", order.optString("orderNo"), "orderno", order.optString("orderNo"), "stime",
				order.optString("stime"), "etime", order.optString("etime"), "status", status(order), "original",
				order.optString("price"), "poundage", order.optString("price"), "houseid", order.optString("houseid"),
				"hosename", house.optString("hosename"), "proaddr", house.optString("proaddr"), "img",
				house.optString("imgurl"), "roomnumber", order.optString("days"), "paydate",
				order.optString("ordertime"), "promiseid", promise == null ? "" : promise.optString("promiseid"),
				"card", promise == null ? "" : promise.optString("name"), "muserid", order.optString("userid"),
				"usernaem", guest == null ? "" : guest.optString("username"), "userhead",
				guest == null ? "" : guest.optString("head"));
	}

	/** The order of that number in any of the order tables, or null. */
	private static JSONObject order(Data data, String orderNo) {
		JSONObject order = null;
		for (String table : new String[] {"rentorder", "exorder", "excardorder", "cardorder"}) {
			order = order == null ? data.find(table, "orderNo", orderNo) : order;
		}
		return order;
	}

	/** The house of a booking, or of the commitment behind the card that a card order is for. */
	private static JSONObject house(Data data, JSONObject order) {
		String houseid = order.optString("houseid");
		if (!order.has("houseid")) {
			JSONObject card = data.find("rentcard", "rentcardid", order.optString("rentcardid"));
			JSONObject demand = data.find("exdemand", "exdemandid", order.optString("demandid"));
			JSONObject promise = data.find("promise", "promiseid", card != null ? card.optString("promiseid")
					: demand != null ? demand.optString("mypromID") : "");
			houseid = promise == null ? "" : promise.optString("houseid");
		}
		JSONObject house = data.house(houseid);
		return house == null ? new JSONObject() : house;
	}

	/** 1 when the member placed the order, 2 when it is a booking of the member's house, else 0. */
	private static int role(Data data, JSONObject order, String member) {
		if (data.user(member) == null) {
			return 0;
		}
		if (order.optString("userid").equals(member)) {
			return 1;
		}
		return order.has("houseid") && house(data, order).optString("userid").equals(member) ? 2 : 0;
	}

	private static int status(JSONObject order) {
		return order.optInt("status", order.has("rentcardid") && order.optInt("paystatus") == 1 ? 2 : 1);
	}
}
