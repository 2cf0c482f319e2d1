// Stands in for the app's backend server: the balance's history, bank cards and withdrawing, the card market and
// selling a card, the urgent rental requests to bid on, changing the mobile, and the favourite contacts.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;
import static com.tallarel.holiday.backend.PayArea.amount;
import static com.tallarel.holiday.backend.PayArea.money;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getConDeted, getConDetInFo (the ledger's rows, table "bill": see Data.book); getMyBack, setMyBack, userWith (bank
 * cards, table "bankcard": {backid, userid, backnumber, cardname (the holder), backname, cardspecies}; a withdrawal
 * takes the amount off the balance); getAllRentCard, getMyTradeCard, setMyTradeCard, getMyRentMen (listed cards,
 * table "rentcard", see PayArea; the member's cards, table "card", see MyArea); getSeekList and {@link #bid} (the
 * open urgent rental requests, table "seek", see LeaseArea); editPhone; getContacts, getContactsInFo, saveContacts
 * (table "contact": {id, userid, name, phone, img}).
 */
public class AccountArea implements Backend.Area {

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// ---- the balance's history, newest first ----

		backend.on("getConDeted", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject bill : data.table("bill")) {
				if (bill.optString("userid").equals(call.get("member"))) {
					rows.add(0, bill);
				}
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 20));
		});

		backend.on("getConDetInFo", call -> {
			JSONObject bill = data.find("bill", "billid", call.get("billid"));
			if (bill == null || !bill.optString("userid").equals(call.get("member"))) {
				return fail(400, "明细不存在");
			}
			return ok("获取成功", bill);
		});

		// ---- bank cards and withdrawing ----

		backend.on("getMyBack", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject card : data.table("bankcard")) {
				if (card.optString("userid").equals(call.get("member"))) {
					list.put(card);
				}
			}
			return ok("获取成功", list);
		});

		backend.on("setMyBack", call -> {
			JSONObject user = data.user(call.get("member"));
			String refused = payPassword(user, call);
			if (refused != null) {
				return fail(400, refused);
			}
			if (call.get("name").isEmpty()) {
				return fail(400, "请输入持卡人姓名");
			}
			if (!call.get("backon").matches("\\d{16,19}")) {
				return fail(400, "请输入正确的银行卡号");
			}
			data.table("bankcard").add(json("backid", data.newId("bankcard"), "userid", user.optInt("userid"),
					"backnumber", call.get("backon"), "cardname", call.get("name"), "backname", "银行卡", "cardspecies",
					"储蓄卡"));
			return ok("绑定成功", "");
		});

		backend.on("userWith", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject card = data.find("bankcard", "backid", call.get("backid"));
			BigDecimal price = amount(call.get("price"));
			String refused = payPassword(user, call);
			if (refused != null) {
				return fail(400, refused);
			}
			if (card == null || !card.optString("userid").equals(user.optString("userid"))) {
				return fail(400, "请选择提现银行卡");
			}
			if (price == null || price.signum() <= 0) {
				return fail(400, "请输入正确的提现金额");
			}
			if (price.compareTo(new BigDecimal(user.optString("balance", "0"))) > 0) {
				return fail(400, "余额不足");
			}
			String number = card.optString("backnumber");
			data.book(user, price.negate(), "提现到尾号" + number.substring(number.length() - 4));
			return ok("提现成功", "");
		});

		// ---- the card market and selling a card ----

		// the listings not sold out: name contains, sprice <= rentprice <= eprice, a house in the region, cardtype
		backend.on("getAllRentCard", call -> {
			BigDecimal sprice = amount(call.get("sprice"));
			BigDecimal eprice = amount(call.get("eprice"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject card : data.table("rentcard")) {
				BigDecimal rentprice = amount(card.optString("rentprice"));
				if (amount(card.optString("balance", "0")).signum() > 0
						&& card.optString("cardname").contains(call.get("name"))
						&& (sprice == null || rentprice.compareTo(sprice) >= 0)
						&& (eprice == null || rentprice.compareTo(eprice) <= 0)
						&& (call.getInt("type", 0) == 0 || card.optInt("cardtype") == call.getInt("type", 0))
						&& inRegion(data, card, call.getInt("code", 0))) {
					rows.add(listing(card));
				}
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});

		backend.on("getMyTradeCard", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject card : data.table("card")) {
				if (card.optString("userid").equals(call.get("member"))) {
					list.put(card);
				}
			}
			return ok("获取成功", list);
		});

		// roomcount nights (a stay card) or amount (a consume card) of the card go on sale: a stay card at rentprice a
		// night, whole (renttype 1) or in part (2); a consume card whole, for rentprice
		backend.on("setMyTradeCard", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject card = data.find("card", "cardid", call.get("cardID"));
			BigDecimal count = amount(call.get("roomcount"));
			BigDecimal price = amount(call.get("rentprice"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (card == null || !card.optString("userid").equals(user.optString("userid"))) {
				return fail(400, "请选择您的卡券");
			}
			if (count == null || count.signum() <= 0 || count.stripTrailingZeros().scale() > 0
					|| count.intValue() > card.optInt("roomcount")) {
				return fail(400, "请输入正确的出售数量");
			}
			if (price == null || price.signum() <= 0) {
				return fail(400, "请输入正确的价格");
			}
			boolean stay = card.optInt("cardtype") == 1;
			int renttype = stay && call.getInt("renttype", 1) == 2 ? 2 : 1;
			JSONObject promise = data.find("promise", "promiseid", card.optString("promiseid"));
			JSONArray houses = new JSONArray();
			if (promise != null) {
				houses.put(promise.optInt("houseid"));
			}
			data.table("rentcard").add(json("rentcardid", String.valueOf(data.newId("rentcard")), "userid",
					user.optInt("userid"), "promiseid", card.optInt("promiseid"), "cardid", card.optInt("cardid"),
					"cardname", card.optString("cardname"), "cardimg", card.optString("cardimg"), "cardtype",
					card.optInt("cardtype"), "cardtypes", stay ? "住宿券" : "消费券", "renttype", renttype, "balance",
					count.toPlainString(), "rentprice", money(stay && renttype == 1 ? price.multiply(count) : price),
					"price", money(stay ? price : price.divide(count, 2, RoundingMode.HALF_UP)), "teetype",
					promise == null ? 2 : promise.optInt("teetype"), "issuer", user.optString("username"), "vstime", "",
					"vetime", card.optString("validityetime"), "cardinfo", "", "houses", houses));
			card.put("roomcount", card.optInt("roomcount") - count.intValue());
			if (card.optInt("roomcount") == 0) {
				data.table("card").remove(card);
			}
			return ok("已上架", "");
		});

		backend.on("getMyRentMen", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject card : data.table("rentcard")) {
				if (card.optString("userid").equals(call.get("member"))) {
					rows.add(listing(card));
				}
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});

		// ---- urgent rental requests, newest first, with their requester ----

		backend.on("getSeekList", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject seek : data.table("seek")) {
				JSONObject requester = data.user(seek.optString("userid"));
				if (seek.optInt("status") == 1) {
					JSONObject row = new JSONObject(seek.toString());
					row.remove("bids");
					row.put("name", requester == null ? "" : requester.optString("username"));
					row.put("img", requester == null ? "" : requester.optString("head"));
					rows.add(0, row);
				}
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});

		// ---- the mobile: the code sent to the old one (smstype 3) ----

		backend.on("editPhone", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (!user.optString("mobile").equals(call.get("mobile"))) {
				return fail(400, "原手机号不正确");
			}
			if (!call.get("phone").matches("1\\d{10}")) {
				return fail(400, "请输入正确的新手机号");
			}
			if (data.userByMobile(call.get("phone")) != null) {
				return fail(400, "该手机号已注册");
			}
			if (!data.useSms(call.get("mobile"), "3", call.get("code"))) {
				return fail(400, "验证码错误");
			}
			user.put("mobile", call.get("phone"));
			return ok("手机号修改成功", user.optString("userid"));
		});

		// ---- favourite contacts ----

		backend.on("getContacts", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject contact : data.table("contact")) {
				if (contact.optString("userid").equals(call.get("member"))) {
					list.put(contact);
				}
			}
			return ok("获取成功", list);
		});

		backend.on("getContactsInFo", call -> {
			JSONObject contact = data.find("contact", "id", call.get("id"));
			if (contact == null || !contact.optString("userid").equals(call.get("member"))) {
				return fail(400, "联系人不存在");
			}
			return ok("获取成功", contact);
		});

		// a new contact, or the member's contact id changed
		backend.on("saveContacts", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject contact = call.get("id").isEmpty() ? null : data.find("contact", "id", call.get("id"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (!call.get("id").isEmpty() && (contact == null || !contact.optString("userid").equals(call.get("member")))) {
				return fail(400, "联系人不存在");
			}
			if (call.get("name").isEmpty()) {
				return fail(400, "请输入联系人姓名");
			}
			if (!call.get("phone").matches("1\\d{10}")) {
				return fail(400, "请输入正确的手机号");
			}
			if (contact == null) {
				contact = json("id", String.valueOf(data.newId("contact")), "userid", user.optString("userid"));
				data.table("contact").add(contact);
			}
			contact.put("name", call.get("name")).put("phone", call.get("phone")).put("img", call.get("img"));
			return ok("保存成功", contact.optString("id"));
		});
	}

	/**
	 * getActHouse with a request (seekrentid): the member bids auctprice with their described house aucthouseid; a
	 * later bid of the member on the request takes the place of the earlier one.
	 */
	static JSONObject bid(Data data, Backend.Call call) throws JSONException {
		JSONObject seek = data.find("seek", "seekrentid", call.get("seekrentid"));
		JSONObject house = data.house(call.get("aucthouseid"));
		BigDecimal price = amount(call.get("auctprice"));
		if (seek == null || seek.optInt("status") != 1) {
			return fail(400, "求租信息已关闭");
		}
		if (house == null || !house.optString("userid").equals(call.get("member")) || house.optInt("status") != 1) {
			return fail(400, "请选择您的房源");
		}
		if (price == null || price.signum() <= 0) {
			return fail(400, "请输入正确的价格");
		}
		JSONArray bids = seek.optJSONArray("bids") == null ? new JSONArray() : seek.optJSONArray("bids");
		for (int i = bids.length() - 1; i >= 0; i--) {
			if (bids.getJSONObject(i).optString("userid").equals(call.get("member"))) {
				bids.remove(i);
			}
		}
		seek.put("bids", bids.put(json("userid", house.optInt("userid"), "houseid", house.optInt("houseid"), "price",
				money(price))));
		return ok("竞标成功", "");
	}

	/** Null when the user is logged in with a pay password and sent it (paypwd); else why not. */
	private static String payPassword(JSONObject user, Backend.Call call) {
		if (user == null) {
			return "请先登录";
		}
		if (user.optString("paypwd").isEmpty()) {
			return "请先设置支付密码";
		}
		return user.optString("paypwd").equals(call.get("paypwd")) ? null : "支付密码错误";
	}

	/** A listed card as the market's and the seller's lists read it. */
	private static JSONObject listing(JSONObject card) {
		return json("rentcardid", card.optString("rentcardid"), "userid", card.optString("userid"), "cardid",
				card.optInt("cardid"), "cardname", card.optString("cardname"), "cardimg", card.optString("cardimg"),
				"cardtype", card.optInt("cardtype"), "renttype", card.optInt("renttype"), "balance",
				card.optString("balance", "0"), "rentprice", card.optString("rentprice"), "teetype",
				card.optInt("teetype"), "validityetime", card.optString("vetime"));
	}

	/** True when the code is 0 or one of the card's houses lies in that region. */
	private static boolean inRegion(Data data, JSONObject card, int code) {
		JSONArray houses = card.optJSONArray("houses");
		for (int i = 0; code != 0 && houses != null && i < houses.length(); i++) {
			JSONObject house = data.house(houses.optString(i));
			JSONObject region = house == null ? null : data.region(house.optInt("city"));
			while (region != null && region.optInt("code") != code) {
				region = data.region(region.optInt("parent"));
			}
			if (region != null) {
				return true;
			}
		}
		return code == 0;
	}
}
