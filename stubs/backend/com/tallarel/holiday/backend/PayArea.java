// Stands in for the app's backend server: booking and paying (pay/PayHouseTime, pay/PayCash), the pay password,
// topping up the balance, paying a commitment's cash guarantee, buying a listed card and applying to an activity,
// with the details screens these start from. Online payment is billing: an order paid online stays unpaid.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setPayPwd; getRentHInFo, getRentPrice, setROrder, orderSynNot (lease); getExHouseInFo, getExTimeHouse, setEOrder,
 * orderExSynNot (exchange); accountRec (top-up); getPromise, setPromise, setPromiseOrder, pmiSynNotice (commitment);
 * getRCInFo, setRentOrder, rcardSynNotice (listed cards); getActInFo, applyAct, actSynNotice (activities).
 *
 * <p>The balance is the user's "balance" (a decimal string) and the pay password the user's "paypwd" (the hash
 * the app sends, as setPayPwd stores it). Paying from the balance checks the pay password and the balance and
 * deducts the order's price; nothing here credits a balance. Orders are rows {orderNo, userid, price, paystatus
 * (0 unpaid, 1 paid), ordertime, ...} of the tables "rentorder" (+ houseid, stime, etime, days), "exorder" (the same),
 * "recharge", "promiseorder" (+ promiseid), "cardorder" (+ rentcardid, number) and "actapply" (+ actid).
 *
 * <p>Houses are the rows of table "house" (see Data): a lease is priced by their prices, an exchange stay by
 * their serviceprice per night. Commitments are the rows of table
 * "promise": {promiseid, userid, houseid, days, img, name, teetype (1 cash, 2 credit), effstime, effetime,
 * eprice, rstime, retime, status (0 guarantee unpaid, 1 valid)} on the member's houses. Listed cards are the rows of table "rentcard": {rentcardid, userid (the
 * seller), promiseid, cardname, cardimg, cardtype (1 stay, 2 consume), cardtypes, renttype (1 whole, 2 part),
 * balance, rentprice (the whole card, or one unit when sold in part), price, teetype, issuer, vstime, vetime,
 * cardinfo, houses:[houseids]}; a bought card becomes a row of table "card" (see MyArea). Activities are the rows
 * of table "activity" (see CircleArea) with also: content, money, isstay (2 with a stay), price (per night),
 * staydays, houseid, applied:[user ids].
 */
public class PayArea implements Backend.Area {

	private static final String NOTIFY_URL = "http://203.0.113.10/hendujia//api/aliNotify.shtml";
	private static final int[] RENT_DAYS = {0, 1, 7, 30, 90, 365};
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-M-d");

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// AmendPayPassword: the SMS code (smstype 4, to the member's mobile), the old pay password unless none is set
		backend.on("setPayPwd", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (!user.optString("paypwd").isEmpty() && !user.optString("paypwd").equals(call.get("pwd"))) {
				return fail(400, "原支付密码错误");
			}
			if (call.get("cpwd").isEmpty()) {
				return fail(400, "请输入新支付密码");
			}
			if (!data.useSms(user.optString("mobile"), "4", call.get("code"))) {
				return fail(400, "验证码错误");
			}
			user.put("paypwd", call.get("cpwd"));
			return ok("支付密码设置成功", "");
		});

		// ---- lease ----

		backend.on("getRentHInFo", call -> {
			JSONObject house = data.house(call.get("houseID"));
			if (house == null) {
				return fail(400, "房源不存在");
			}
			JSONObject info = details(data, house);
			JSONArray prices = new JSONArray();
			for (int type = 1; type <= 5; type++) {
				prices.put(json("renttype", type, "price", rentPrice(house, type), "deposit",
						house.optString("deposit", "0")));
			}
			info.put("price", prices);
			return ok("获取成功", info);
		});

		// the cost of the stay: the price of the rent type (the first one priced when it has none) per started period
		backend.on("getRentPrice", call -> {
			JSONObject house = data.house(call.get("houseID"));
			long nights = nights(call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			if (nights <= 0) {
				return fail(400, "入住时间不正确");
			}
			return ok("获取成功", json("price", money(rentCost(house, call.getInt("renttype", 0), nights)), "days", nights));
		});

		backend.on("setROrder", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject house = data.house(call.get("houseID"));
			long nights = nights(call);
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (house == null) {
				return fail(400, "房源不存在");
			}
			if (nights <= 0) {
				return fail(400, "入住时间不正确");
			}
			JSONObject order = order(data, "rentorder", "R", user, rentCost(house, call.getInt("renttype", 0), nights));
			order.put("houseid", house.optInt("houseid"));
			order.put("stime", call.get("stime"));
			order.put("etime", call.get("etime"));
			order.put("days", nights);
			data.notice(house.optString("userid"), user, "预订通知", user.optString("username") + " 预订了您的房屋 "
					+ house.optString("hosename") + "（" + call.get("stime") + " 至 " + call.get("etime") + "）", 2, 3,
					order.optString("orderNo"));
			return ok("下单成功", payable(order, house.optString("hosename")));
		});

		backend.on("orderSynNot", call -> pay(data, call, "rentorder"));

		// ---- exchange ----

		backend.on("getExHouseInFo", call -> {
			JSONObject house = data.house(call.get("houseID"));
			if (house == null) {
				return fail(400, "房源不存在");
			}
			JSONObject info = details(data, house);
			info.put("range", house.has("range") ? house.getJSONArray("range") : new JSONArray());
			info.put("appoint", house.has("appoint") ? house.getJSONArray("appoint") : new JSONArray());
			info.put("price", house.optString("serviceprice", "0.00"));
			return ok("获取成功", info);
		});

		backend.on("getExTimeHouse", call -> {
			JSONObject house = data.house(call.get("houseID"));
			long nights = nights(call);
			if (house == null) {
				return fail(400, "房源不存在");
			}
			if (nights <= 0) {
				return fail(400, "入住时间不正确");
			}
			return ok("获取成功", json("price", money(exchangeCost(house, nights)), "days", nights));
		});

		backend.on("setEOrder", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject house = data.house(call.get("houseID"));
			long nights = nights(call);
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (house == null) {
				return fail(400, "房源不存在");
			}
			if (nights <= 0) {
				return fail(400, "入住时间不正确");
			}
			JSONObject order = order(data, "exorder", "E", user, exchangeCost(house, nights));
			order.put("houseid", house.optInt("houseid"));
			order.put("stime", call.get("stime"));
			order.put("etime", call.get("etime"));
			order.put("days", nights);
			data.notice(house.optString("userid"), user, "交换预订通知", user.optString("username") + " 预订交换您的房屋 "
					+ house.optString("hosename") + "（" + call.get("stime") + " 至 " + call.get("etime") + "）", 2, 3,
					order.optString("orderNo"));
			return ok("下单成功", payable(order, house.optString("hosename")));
		});

		backend.on("orderExSynNot", call -> pay(data, call, "exorder"));

		// ---- top-up: an order paid online only, so it stays unpaid and credits nothing ----

		backend.on("accountRec", call -> {
			JSONObject user = data.user(call.get("member"));
			BigDecimal price = amount(call.get("price"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (price == null || price.signum() <= 0) {
				return fail(400, "请输入正确的充值金额");
			}
			return ok("充值单已生成", payable(order(data, "recharge", "T", user, price), "余额充值"));
		});

		// ---- commitment ----

		backend.on("getPromise", call -> {
			JSONObject house = data.house(call.get("houseID"));
			if (house == null || !house.optString("userid").equals(call.get("member"))) {
				return fail(400, "房源不存在");
			}
			return ok("获取成功", json("houseimg", house.optString("imgurl"), "housename", house.optString("hosename"),
					"rstime", house.optString("rstime"), "retime", house.optString("retime")));
		});

		backend.on("setPromise", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject house = data.house(call.get("houseID"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (house == null || !house.optString("userid").equals(user.optString("userid"))) {
				return fail(400, "房源不存在");
			}
			if (call.get("effstime").isEmpty() || call.get("effetime").isEmpty()) {
				return fail(400, "请设置有效期");
			}
			int teetype = call.getInt("teetype", 2);
			BigDecimal eprice = amount(call.get("eprice"));
			if (teetype == 1 && (eprice == null || eprice.signum() <= 0)) {
				return fail(400, "请设置担保金额");
			}
			int promiseid = data.newId("promise");
			data.table("promise").add(json("promiseid", promiseid, "userid", user.optInt("userid"), "houseid",
					house.optInt("houseid"), "days", call.getInt("days", 0), "img", call.get("img"), "name",
					call.get("name"), "teetype", teetype, "effstime", call.get("effstime"), "effetime",
					call.get("effetime"), "eprice", teetype == 1 ? money(eprice) : "0.00",
					"rstime", call.get("rstime"), "retime", call.get("retime"), "status", teetype == 1 ? 0 : 1));
			return ok("承诺已保存", json("promiseid", promiseid));
		});

		// the order of a cash guarantee not paid yet
		backend.on("setPromiseOrder", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject promise = data.find("promise", "promiseid", call.get("promiseid"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (promise == null || !promise.optString("userid").equals(user.optString("userid"))
					|| promise.optInt("teetype") != 1) {
				return fail(400, "承诺不存在");
			}
			if (promise.optInt("status") == 1) {
				return fail(400, "担保金已支付");
			}
			JSONObject order = order(data, "promiseorder", "P", user, new BigDecimal(promise.optString("eprice")));
			order.put("promiseid", promise.optInt("promiseid"));
			return ok("获取成功", payable(order, promise.optString("name")));
		});

		backend.on("pmiSynNotice", call -> {
			JSONObject reply = pay(data, call, "promiseorder");
			if (reply.optInt("code") == 200) {
				data.find("promise", "promiseid", data.find("promiseorder", "orderNo", call.get("orderNo"))
						.optString("promiseid")).put("status", 1);
			}
			return reply;
		});

		// ---- listed cards ----

		backend.on("getRCInFo", call -> {
			JSONObject card = data.find("rentcard", "rentcardid", call.get("rentcardid"));
			if (card == null) {
				return fail(400, "卡券不存在");
			}
			JSONObject info = new JSONObject(card.toString());
			JSONArray list = new JSONArray();
			JSONArray houses = card.optJSONArray("houses");
			for (int i = 0; houses != null && i < houses.length(); i++) {
				JSONObject house = data.house(houses.optString(i));
				if (house != null) {
					list.put(json("proaddr", house.optString("proaddr"), "proid", house.optInt("proid"), "hosename",
							house.optString("hosename"), "houseid", house.optInt("houseid"), "imgurl",
							house.optString("imgurl")));
				}
			}
			info.remove("houses");
			info.put("list", list);
			return ok("获取成功", info);
		});

		// number: how much of the card's balance to buy; a card sold whole (renttype 1) is bought whole
		backend.on("setRentOrder", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject card = data.find("rentcard", "rentcardid", call.get("rentcardid"));
			BigDecimal number = amount(call.get("number"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (card == null) {
				return fail(400, "卡券不存在");
			}
			if (card.optString("userid").equals(user.optString("userid"))) {
				return fail(400, "不能购买自己的卡券");
			}
			BigDecimal balance = new BigDecimal(card.optString("balance", "0"));
			if (number == null || number.signum() <= 0 || number.compareTo(balance) > 0) {
				return fail(400, "请输入正确的购买数量");
			}
			if (card.optInt("renttype") == 1 && number.compareTo(balance) != 0) {
				return fail(400, "该卡券只能整卖");
			}
			BigDecimal rentprice = new BigDecimal(card.optString("rentprice", "0"));
			JSONObject order = order(data, "cardorder", "C", user,
					card.optInt("renttype") == 1 ? rentprice : rentprice.multiply(number));
			order.put("rentcardid", card.optString("rentcardid"));
			order.put("number", number.toPlainString());
			return ok("下单成功", payable(order, card.optString("cardname")));
		});

		// paid: the bought part leaves the listing and becomes a card of the buyer
		backend.on("rcardSynNotice", call -> {
			JSONObject order = data.find("cardorder", "orderNo", call.get("orderNo"));
			JSONObject card = order == null ? null : data.find("rentcard", "rentcardid", order.optString("rentcardid"));
			BigDecimal number = order == null ? null : new BigDecimal(order.optString("number"));
			if (card != null && number.compareTo(new BigDecimal(card.optString("balance", "0"))) > 0) {
				return fail(400, "卡券余量不足");
			}
			JSONObject reply = pay(data, call, "cardorder");
			if (reply.optInt("code") == 200) {
				card.put("balance", new BigDecimal(card.optString("balance", "0")).subtract(number).toPlainString());
				data.table("card").add(json("cardid", data.newId("card"), "userid", order.optInt("userid"),
						"cardtype", card.optInt("cardtype"), "roomcount", number.intValue(), "cardname",
						card.optString("cardname"), "cardimg", card.optString("cardimg"), "promiseid",
						card.optInt("promiseid"), "validityetime", card.optString("vetime")));
			}
			return reply;
		});

		// ---- activities ----

		backend.on("getActInFo", call -> {
			JSONObject act = data.find("activity", "actid", call.get("actid"));
			if (act == null) {
				return fail(400, "活动不存在");
			}
			JSONObject info = new JSONObject(act.toString());
			JSONObject creator = data.user(act.optString("userid"));
			info.put("head", creator == null ? "" : creator.optString("head"));
			info.put("username", creator == null ? "" : creator.optString("username"));
			info.put("actimg", act.has("actimg") ? act.getJSONArray("actimg") : new JSONArray());
			JSONObject house = act.has("houseid") ? data.house(act.optString("houseid")) : null;
			if (house != null) {
				info.put("hosename", house.optString("hosename"));
				info.put("protype", house.optString("protype"));
				info.put("proaddr", house.optString("proaddr"));
			}
			info.put("isJoin", mayApply(act, call.get("member")) == null ? 1 : 0);
			info.remove("applied");
			return ok("获取成功", info);
		});

		// the fee (money, and price per night for staydays when isstay is 2); a free one is joined at once
		backend.on("applyAct", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject act = data.find("activity", "actid", call.get("actid"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (act == null) {
				return fail(400, "活动不存在");
			}
			String refused = mayApply(act, user.optString("userid"));
			if (refused != null) {
				return fail(400, refused);
			}
			BigDecimal price = amountOrZero(act.optString("money"));
			if (act.optInt("isstay") == 2) {
				price = price.add(amountOrZero(act.optString("price")).multiply(amountOrZero(act.optString("staydays"))));
			}
			JSONObject order = order(data, "actapply", "A", user, price);
			order.put("actid", act.optString("actid"));
			data.notice(act.optString("userid"), user, "活动报名", user.optString("username") + " 报名了您的活动 "
					+ act.optString("actname"), 0, 2, act.optString("actid"));
			if (price.signum() == 0) {
				order.put("paystatus", 1);
				join(act, user.optString("userid"));
				return ok("报名成功", payable(order, act.optString("actname")));
			}
			return ok("报名成功，请支付", payable(order, act.optString("actname")));
		});

		backend.on("actSynNotice", call -> {
			JSONObject order = data.find("actapply", "orderNo", call.get("orderNo"));
			JSONObject act = order == null ? null : data.find("activity", "actid", order.optString("actid"));
			if (act != null && mayApply(act, order.optString("userid")) != null) {
				return fail(400, mayApply(act, order.optString("userid")));
			}
			JSONObject reply = pay(data, call, "actapply");
			if (reply.optInt("code") == 200) {
				join(act, order.optString("userid"));
			}
			return reply;
		});
	}

	/** A new unpaid order of the user in the table. */
	static JSONObject order(Data data, String table, String prefix, JSONObject user, BigDecimal price) {
		JSONObject order = json("orderNo", prefix + data.newId(table), "userid", user.optInt("userid"), "price",
				money(price), "paystatus", 0, "ordertime",
				DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm").format(LocalDateTime.now()));
		data.table(table).add(order);
		return order;
	}

	/** What the app pays an order with: its number and price, and the order signed for online payment. */
	static JSONObject payable(JSONObject order, String subject) {
		return json("orderNo", order.optString("orderNo"), "price", order.optString("price"), "ailPaySign",
				"out_trade_no=\"" + order.optString("orderNo") + "\"&subject=\"" + subject + "\"&total_fee=\""
						+ order.optString("price") + "\"&notify_url=\"" + NOTIFY_URL + "\"",
				"notifyUrl", NOTIFY_URL);
	}

	/** Pays the member's order (orderNo) of the table from the balance with the pay password (paypwd). */
	static JSONObject pay(Data data, Backend.Call call, String table) throws JSONException {
		JSONObject user = data.user(call.get("member"));
		JSONObject order = data.find(table, "orderNo", call.get("orderNo"));
		if (user == null) {
			return fail(400, "请先登录");
		}
		if (order == null || !order.optString("userid").equals(user.optString("userid"))) {
			return fail(400, "订单不存在");
		}
		if (order.optInt("paystatus") == 1) {
			return fail(400, "订单已支付");
		}
		if (user.optString("paypwd").isEmpty()) {
			return fail(400, "请先设置支付密码");
		}
		if (!user.optString("paypwd").equals(call.get("paypwd"))) {
			return fail(400, "支付密码错误");
		}
		BigDecimal balance = new BigDecimal(user.optString("balance", "0"));
		BigDecimal price = new BigDecimal(order.optString("price"));
		if (balance.compareTo(price) < 0) {
			return fail(400, "余额不足，请充值");
		}
		data.book(user, price.negate(), "支付订单" + order.optString("orderNo"));
		order.put("paystatus", 1);
		return ok("支付成功", json("orderNo", order.optString("orderNo"), "price", order.optString("price")));
	}

	/** A house row as the details screens read it, with its landlord. */
	private static JSONObject details(Data data, JSONObject house) throws JSONException {
		JSONObject info = new JSONObject(house.toString());
		JSONObject landlord = data.user(house.optString("userid"));
		info.put("username", landlord == null ? "" : landlord.optString("username"));
		info.put("userhead", landlord == null ? "" : landlord.optString("head"));
		info.put("addr", house.optString("proaddr"));
		info.put("img", house.has("img") ? house.getJSONArray("img") : new JSONArray().put(house.optString("imgurl")));
		return info;
	}

	/** The house's price for the rent type (1 day .. 5 year); "0.00" when it has none. */
	static String rentPrice(JSONObject house, int type) {
		JSONArray prices = house.optJSONArray("prices");
		if (prices != null) {
			return prices.optString(type - 1, "0.00");
		}
		return type == 1 ? house.optString("price", "0.00") : "0.00";
	}

	private static BigDecimal rentCost(JSONObject house, int type, long nights) {
		if (type < 1 || type > 5 || amountOrZero(rentPrice(house, type)).signum() == 0) {
			type = 1;
			while (type < 5 && amountOrZero(rentPrice(house, type)).signum() == 0) {
				type++;
			}
		}
		long periods = (nights + RENT_DAYS[type] - 1) / RENT_DAYS[type];
		return amountOrZero(rentPrice(house, type)).multiply(BigDecimal.valueOf(periods));
	}

	private static BigDecimal exchangeCost(JSONObject house, long nights) {
		return amountOrZero(house.optString("serviceprice")).multiply(BigDecimal.valueOf(nights));
	}

	/** Nights from stime to etime (y-M-d, with or without leading zeros); 0 when either is not a date. */
	private static long nights(Backend.Call call) {
		try {
			return ChronoUnit.DAYS.between(LocalDate.parse(call.get("stime"), DATE),
					LocalDate.parse(call.get("etime"), DATE));
		} catch (DateTimeParseException e) {
			return 0;
		}
	}

	/** Why the user may not apply to the activity (its creator, applied already, full), or null. */
	private static String mayApply(JSONObject act, String userid) {
		JSONArray applied = act.optJSONArray("applied");
		if (act.optString("userid").equals(userid)) {
			return "不能报名自己的活动";
		}
		for (int i = 0; applied != null && i < applied.length(); i++) {
			if (applied.optString(i).equals(userid)) {
				return "您已报名该活动";
			}
		}
		if (act.optInt("join") >= act.optInt("people")) {
			return "报名人数已满";
		}
		return null;
	}

	private static void join(JSONObject act, String userid) throws JSONException {
		if (!act.has("applied")) {
			act.put("applied", new JSONArray());
		}
		act.getJSONArray("applied").put(userid);
		act.put("join", String.valueOf(act.optInt("join") + 1));
	}

	/** The amount as the app shows it: two decimals. */
	static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static BigDecimal amountOrZero(String text) {
		BigDecimal amount = amount(text);
		return amount == null ? BigDecimal.ZERO : amount;
	}
}
