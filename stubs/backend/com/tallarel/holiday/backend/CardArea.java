// Stands in for the app's backend server: the exchange-card market (offers, demands, exchange orders and
// records), my commitments and the cards made for them, and my membership cards.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getExcardList, getExCoInFo, setExCOder, getDemCard, getOtherCard, setCardDem, getExManage, delExDemand,
 * getExCord; getMyPromise, getMyPHouse, getCard, setCard; getMemberC. Commitments are the rows of table
 * "promise" and cards those of table "card" (see PayArea and MyArea): a card holds nights (roomcount) of its
 * promise's house; the card made for a valid commitment is its owner's card of it. A demand is a row of table
 * "exdemand": {exdemandid, userid, mypromID (the card offered), opromID (the card wanted), type (0 in parts of
 * at least number nights, 1 whole: number nights), number, my, other (nights of mine for nights of the other
 * card), price (fee per night), status (1 open, 0 deleted)}; anyone holding a card of opromID may take it. A
 * taken demand is an order of table "excardorder" (PayArea's order: orderNo, userid (who took it), price
 * (fee x nights), paystatus) with demandid, cardid (the taker's card given), cardname, cardimg (the card
 * obtained), roomnumber (nights given), stime, etime (its validity), status (1 pending); paid, it locks the
 * nights given. The market filters on the house of the offered card: code (a region it lies in), type
 * (housetype), stime..etime (within the card's validity), nkey (in the card's or house's name).
 */
public class CardArea implements Backend.Area {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-M-d");

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// other members' open demands, by the card they offer, with the cards wanted (hk)
		backend.on("getExcardList", call -> {
			Map<String, JSONObject> rows = new LinkedHashMap<>();
			for (JSONObject demand : data.table("exdemand")) {
				JSONObject card = offered(data, demand);
				if (demand.optInt("status") != 1 || card == null
						|| demand.optString("userid").equals(call.get("member")) || !meets(data, call, card)) {
					continue;
				}
				JSONObject row = rows.get(card.optString("cardid"));
				if (row == null) {
					row = json("cardimg", card.optString("cardimg"), "cardname", card.optString("cardname"),
							"promiseid", card.optInt("promiseid"), "days", card.optInt("roomcount"), "teetype",
							teetype(data, card.optString("promiseid")), "userid", card.optInt("userid"), "hk",
							new JSONArray());
					rows.put(card.optString("cardid"), row);
				}
				JSONObject wanted = face(data, demand.optString("opromID"));
				row.getJSONArray("hk").put(json("own", demand.optInt("my"), "other", demand.optInt("other"),
						"exdemandid", demand.optInt("exdemandid"), "cardimg", wanted.optString("cardimg"), "cardname",
						wanted.optString("cardname")));
			}
			return ok("获取成功", new JSONArray(rows.values()));
		});

		// the demand as its taker sees it: the card offered (o...), the taker's card wanted (m...) and the terms
		backend.on("getExCoInFo", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject demand = openDemand(data, call.get("exdemandid"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			JSONObject offered = demand == null ? null : offered(data, demand);
			if (offered == null) {
				return fail(400, "交换需求不存在");
			}
			JSONObject mine = cardOf(data, user.optString("userid"), demand.optString("opromID"));
			JSONObject wanted = mine != null ? mine : face(data, demand.optString("opromID"));
			return ok("获取成功", json("ocname", offered.optString("cardname"), "ocimg", offered.optString("cardimg"),
					"ovetime", offered.optString("validityetime"), "teetype", teetype(data, offered.optString("promiseid")),
					"mcname", wanted.optString("cardname"), "mcimg", wanted.optString("cardimg"), "mvetime",
					wanted.optString("validityetime"), "mteetype", teetype(data, demand.optString("opromID")), "extype",
					demand.optInt("type"), "my", demand.optInt("my"), "other", demand.optInt("other"), "mindays",
					demand.optInt("number"), "onumber", demand.optInt("number"), "fee",
					new BigDecimal(demand.optString("price")).intValue(), "mnumber",
					mine == null ? 0 : mine.optInt("roomcount"), "have", have(data, mine), "balance",
					user.optString("balance", "0.00")));
		});

		// paytype 1: paid from the balance with the pay password (an order not paid is not kept); 2, 3: online
		backend.on("setExCOder", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject demand = openDemand(data, call.get("exdemandid"));
			JSONObject offered = demand == null ? null : offered(data, demand);
			int number = call.getInt("number", 0);
			int paytype = call.getInt("paytype", 0);
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (offered == null || demand.optString("userid").equals(user.optString("userid"))) {
				return fail(400, "交换需求不存在");
			}
			JSONObject mine = cardOf(data, user.optString("userid"), demand.optString("opromID"));
			if (mine == null) {
				return fail(400, "您没有可交换的会员卡");
			}
			boolean whole = demand.optInt("type") == 1;
			if (number <= 0 || number > have(data, mine)
					|| (whole ? number != demand.optInt("number") : number < demand.optInt("number"))) {
				return fail(400, "交换房晚数不正确");
			}
			if (paytype < 1 || paytype > 3) {
				return fail(400, "请选择支付方式");
			}
			JSONObject order = PayArea.order(data, "excardorder", "X", user,
					new BigDecimal(demand.optString("price")).multiply(BigDecimal.valueOf(number)));
			order.put("demandid", demand.optInt("exdemandid")).put("cardid", mine.optInt("cardid"));
			order.put("cardname", offered.optString("cardname")).put("cardimg", offered.optString("cardimg"));
			order.put("roomnumber", number).put("etime", offered.optString("validityetime")).put("status", 1);
			order.put("stime", promise(data, offered.optString("promiseid")).optString("effstime"));
			if (paytype != 1) {
				return ok("下单成功", PayArea.payable(order, offered.optString("cardname")));
			}
			Map<String, String> params = new LinkedHashMap<>(call.params);
			params.put("orderNo", order.optString("orderNo"));
			JSONObject paid = PayArea.pay(data, new Backend.Call(call.name, params, call.files), "excardorder");
			if (paid.optInt("code") != 200) {
				data.table("excardorder").remove(order);
			}
			return paid;
		});

		backend.on("getDemCard", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject card : data.table("card")) {
				if (card.optString("userid").equals(call.get("member"))) {
					list.put(MyArea.card(card));
				}
			}
			return ok("获取成功", list);
		});

		// other members' cards, filtered as the market is; total: how many match
		backend.on("getOtherCard", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject card : data.table("card")) {
				if (!card.optString("userid").equals(call.get("member")) && meets(data, call, card)) {
					rows.add(json("cardname", card.optString("cardname"), "cardimg", card.optString("cardimg"), "count",
							card.optInt("roomcount"), "teetype", teetype(data, card.optString("promiseid")), "promiseid",
							card.optInt("promiseid")));
				}
			}
			JSONObject reply = ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
			reply.put("total", rows.size());
			return reply;
		});

		// the fee comes as "price"
		backend.on("setCardDem", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (cardOf(data, user.optString("userid"), call.get("mypromID")) == null
					|| data.find("promise", "promiseid", call.get("opromID")) == null) {
				return fail(400, "请选择您的会员卡和要交换的会员卡");
			}
			if (call.getInt("number", 0) <= 0) {
				return fail(400, "请输入交换房晚数");
			}
			if (call.getInt("my", 0) <= 0 || call.getInt("other", 0) <= 0) {
				return fail(400, "请设置交换比例");
			}
			if (!call.get("price").matches("\\d+")) {
				return fail(400, "请输入每房晚手续费");
			}
			int id = data.newId("exdemand");
			data.table("exdemand").add(json("exdemandid", id, "userid", user.optString("userid"), "mypromID",
					call.get("mypromID"), "opromID", call.get("opromID"), "type", call.getInt("type", 0) == 1 ? 1 : 0,
					"number", call.getInt("number", 0), "my", call.getInt("my", 0), "other", call.getInt("other", 0),
					"price", call.get("price"), "status", 1));
			return ok("发布成功", id);
		});

		backend.on("getExManage", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject demand : data.table("exdemand")) {
				if (demand.optInt("status") == 1 && demand.optString("userid").equals(call.get("member"))) {
					rows.add(terms(data, demand, false, demand.optInt("number")));
				}
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});

		backend.on("delExDemand", call -> {
			JSONObject demand = openDemand(data, call.get("exdemandid"));
			if (demand == null || !demand.optString("userid").equals(call.get("member"))) {
				return fail(400, "交换需求不存在");
			}
			demand.put("status", 0);
			return ok("删除成功", "");
		});

		// the paid exchanges of the member's demands or taken by the member, as the member sees them
		backend.on("getExCord", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject order : data.table("excardorder")) {
				JSONObject demand = data.find("exdemand", "exdemandid", order.optString("demandid"));
				boolean taker = order.optString("userid").equals(call.get("member"));
				boolean mine = demand != null && demand.optString("userid").equals(call.get("member"));
				if (order.optInt("paystatus") == 1 && demand != null && (taker || mine)) {
					rows.add(terms(data, demand, taker, order.optInt("roomnumber")));
				}
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});

		// ---- commitments ----

		backend.on("getMyPromise", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject promise : data.table("promise")) {
				if (promise.optString("userid").equals(call.get("member"))) {
					JSONObject card = face(data, promise.optString("promiseid"));
					list.put(json("cardname", card.optString("cardname"), "cardimg", card.optString("cardimg"), "days",
							promise.optInt("days"), "promiseid", promise.optInt("promiseid"), "status",
							promise.optInt("status"), "teetype", promise.optInt("teetype"), "validitystime",
							promise.optString("effstime"), "validityetime", promise.optString("effetime")));
				}
			}
			return ok("获取成功", list);
		});

		backend.on("getMyPHouse", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject house : data.table("house")) {
				if (house.optString("userid").equals(call.get("member")) && house.optInt("status") == 1) {
					list.put(json("houseid", house.optInt("houseid"), "name", house.optString("hosename"), "img",
							house.optString("imgurl")));
				}
			}
			return ok("获取成功", list);
		});

		// the card of the member's valid commitment, made on first asking: the house's name, image and nights
		backend.on("getCard", call -> {
			JSONObject promise = data.find("promise", "promiseid", call.get("promiseid"));
			if (promise == null || !promise.optString("userid").equals(call.get("member"))) {
				return fail(400, "承诺不存在");
			}
			if (promise.optInt("status") != 1) {
				return fail(400, "担保金未支付");
			}
			JSONObject card = cardOf(data, call.get("member"), call.get("promiseid"));
			if (card == null) {
				card = json("cardid", data.newId("card"), "userid", promise.optInt("userid"), "cardtype", 1, "roomcount",
						promise.optInt("days"), "cardname", promise.optString("name"), "cardimg", promise.optString("img"),
						"promiseid", promise.optInt("promiseid"), "validityetime", promise.optString("effetime"));
				data.table("card").add(card);
			}
			return ok("获取成功", json("cardid", card.optString("cardid"), "cardname", card.optString("cardname"),
					"cardimg", card.optString("cardimg"), "validitystime", promise.optString("effstime"), "validityetime",
					card.optString("validityetime"), "teetype", promise.optString("teetype"), "days",
					card.optString("roomcount")));
		});

		// the name, and the image when one is sent
		backend.on("setCard", call -> {
			JSONObject card = data.find("card", "cardid", call.get("cardid"));
			if (card == null || !card.optString("userid").equals(call.get("member"))) {
				return fail(400, "会员卡不存在");
			}
			if (call.get("name").isEmpty()) {
				return fail(400, "请输入卡名");
			}
			card.put("cardname", call.get("name"));
			if (!call.get("img").isEmpty()) {
				card.put("cardimg", call.get("img"));
			}
			return ok("保存成功", card.optString("cardid"));
		});

		// ---- membership cards: the member's cards of others' commitments (bought or received) ----

		backend.on("getMemberC", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject card : data.table("card")) {
				String owner = promise(data, card.optString("promiseid")).optString("userid");
				if (card.optString("userid").equals(call.get("member")) && !owner.equals(call.get("member"))) {
					rows.add(json("cardname", card.optString("cardname"), "cardimg", card.optString("cardimg"),
							"validity", card.optString("validityetime"), "discount",
							card.optInt("roomcount") + "个房晚", "usercarid", card.optInt("cardid")));
				}
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});
	}

	/** The user's card of the promise, or null. */
	private static JSONObject cardOf(Data data, String userid, String promiseid) {
		for (JSONObject card : data.table("card")) {
			if (card.optString("userid").equals(userid) && card.optString("promiseid").equals(promiseid)) {
				return card;
			}
		}
		return null;
	}

	/** The card its publisher offers in the demand, or null. */
	private static JSONObject offered(Data data, JSONObject demand) {
		return cardOf(data, demand.optString("userid"), demand.optString("mypromID"));
	}

	/** The guarantee of the promise: 1 cash, 2 credit. */
	private static int teetype(Data data, String promiseid) {
		return promise(data, promiseid).optInt("teetype");
	}

	/** The promise, or an empty row. */
	private static JSONObject promise(Data data, String promiseid) {
		JSONObject promise = data.find("promise", "promiseid", promiseid);
		return promise == null ? new JSONObject() : promise;
	}

	/** How the promise's cards look: its owner's card, or else the commitment's name and image. */
	private static JSONObject face(Data data, String promiseid) {
		JSONObject promise = data.find("promise", "promiseid", promiseid);
		JSONObject card = promise == null ? null : cardOf(data, promise.optString("userid"), promiseid);
		return card != null ? card : promise == null ? new JSONObject()
				: json("cardname", promise.optString("name"), "cardimg", promise.optString("img"), "validityetime",
						promise.optString("effetime"));
	}

	private static JSONObject openDemand(Data data, String exdemandid) {
		JSONObject demand = data.find("exdemand", "exdemandid", exdemandid);
		return demand == null || demand.optInt("status") != 1 ? null : demand;
	}

	/** The card's nights less those given in its paid pending exchanges. */
	private static int have(Data data, JSONObject card) {
		if (card == null) {
			return 0;
		}
		int nights = card.optInt("roomcount");
		for (JSONObject order : data.table("excardorder")) {
			if (order.optString("cardid").equals(card.optString("cardid")) && order.optInt("status") == 1
					&& order.optInt("paystatus") == 1) {
				nights -= order.optInt("roomnumber");
			}
		}
		return nights;
	}

	/** A demand's cards and ratio as its publisher (taker false) or its taker sees them. */
	private static JSONObject terms(Data data, JSONObject demand, boolean taker, int number) {
		JSONObject mine = face(data, demand.optString(taker ? "opromID" : "mypromID"));
		JSONObject other = face(data, demand.optString(taker ? "mypromID" : "opromID"));
		return json("exdemandid", demand.optInt("exdemandid"), "mcname", mine.optString("cardname"), "mcimg",
				mine.optString("cardimg"), "ocname", other.optString("cardname"), "ocimg", other.optString("cardimg"),
				"my", demand.optString(taker ? "other" : "my"), "other", demand.optString(taker ? "my" : "other"),
				"number", number);
	}

	/** True when the card's house and validity meet the filters sent (code, type, stime..etime, nkey). */
	private static boolean meets(Data data, Backend.Call call, JSONObject card) {
		JSONObject promise = promise(data, card.optString("promiseid"));
		JSONObject house = data.house(promise.optString("houseid"));
		house = house == null ? new JSONObject() : house;
		String code = call.get("code").isEmpty() ? "0" : call.get("code");
		JSONObject region = data.region(house.optInt("city"));
		while (!"0".equals(code) && region != null && !region.optString("code").equals(code)) {
			region = data.region(region.optInt("parent"));
		}
		boolean ofType = call.getInt("type", 0) == 0 || call.getInt("type", 0) == house.optInt("housetype");
		String name = card.optString("cardname") + house.optString("hosename");
		return ("0".equals(code) || region != null) && ofType && name.contains(call.get("nkey"))
				&& (call.get("stime").isEmpty() || within(call.get("stime"), call.get("etime"),
						promise.optString("effstime"), card.optString("validityetime")));
	}

	/** True when start..end lies within from..to (y-M-d dates); false when one is not a date. */
	private static boolean within(String start, String end, String from, String to) {
		try {
			return !LocalDate.parse(start, DATE).isBefore(LocalDate.parse(from, DATE))
					&& !LocalDate.parse(end, DATE).isAfter(LocalDate.parse(to, DATE));
		} catch (DateTimeParseException e) {
			return false;
		}
	}
}
