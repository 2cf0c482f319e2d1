// Stands in for the app's backend server: the my-page summary (balance, nights, cards).
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * myPersonal. The balance is the user's "balance" (a decimal string); cards are the rows of table "card":
 * {cardid, userid, cardtype, roomcount, cardname, cardimg, promiseid, validityetime}.
 */
public class MyArea implements Backend.Area {

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// the member's balance, their nights in all cards, and their cards
		backend.on("myPersonal", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			JSONArray cards = new JSONArray();
			int nights = 0;
			for (JSONObject card : data.table("card")) {
				if (card.optString("userid").equals(user.optString("userid"))) {
					nights += card.optInt("roomcount");
					cards.put(card(card));
				}
			}
			BigDecimal balance = new BigDecimal(user.optString("balance", "0")).setScale(2, RoundingMode.HALF_UP);
			return ok("获取成功", json("mycord", cards, "price", balance.toPlainString(), "room",
					String.valueOf(nights)));
		});
	}

	/** A card as the my page and the exchange screens read it. */
	static JSONObject card(JSONObject card) {
		return json("cardid", card.optInt("cardid"), "cardtype", card.optInt("cardtype"), "roomcount",
				card.optInt("roomcount"), "cardname", card.optString("cardname"), "cardimg", card.optString("cardimg"),
				"promiseid", card.optInt("promiseid"), "validityetime", card.optString("validityetime"));
	}
}
