// Stands in for the app's backend server: the member's profile and real-name details, my houses, friends and
// other users' pages, feedback, and giving a card to another user.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * myPersonalInFo, setPersonalInFo, myAuthInFo, setAuthInFo, getMyHouse, getActHouse, getMyFriends, addFriends, getUserData,
 * feedback, giveCard. The profile lives in the user rows (see Data): "username" (the name shown), "summary",
 * "usesex" (0 female, 1 male, 2 secret), "birthday", "addr", "userinfoid" (set once a profile is saved),
 * "realname", "idcard", "ustatus" (real-name check: 0 none, 1 waiting, 2 passed, 3 failed). Houses are the rows
 * of table "house" (see Data); friends the rows of table
 * "friend": {userid, friendid}; feedback the rows of table "feedback": {feedbackid, userid, type (1 opinion,
 * 2 complaint), target, content}; cards those of table "card" (see MyArea).
 */
public class ProfileArea implements Backend.Area {

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// the member's profile; userinfoid as stored (absent until a profile is saved)
		backend.on("myPersonalInFo", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			return ok("获取成功", json("phone", user.optString("mobile"), "name", user.optString("username"),
					"userinfoid", user.opt("userinfoid"), "summary", user.optString("summary"), "head",
					user.optString("head"), "birthday", user.optString("birthday"), "addr", user.optString("addr"),
					"ustatus", user.optInt("ustatus"), "usesex", user.optInt("usesex", 2)));
		});

		backend.on("setPersonalInFo", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (call.get("name").isEmpty()) {
				return fail(400, "请输入昵称");
			}
			if (!call.get("birthday").isEmpty() && !call.get("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
				return fail(400, "生日格式应为 1990-01-01");
			}
			int usesex = call.getInt("usesex", 2);
			user.put("username", call.get("name"));
			user.put("summary", call.get("summary"));
			user.put("usesex", usesex >= 0 && usesex <= 2 ? usesex : 2);
			user.put("birthday", call.get("birthday"));
			user.put("addr", call.get("addr"));
			user.put("userinfoid", user.optString("userid"));
			return ok("保存成功", user.optString("userid"));
		});

		backend.on("myAuthInFo", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			return ok("获取成功", json("realname", user.optString("realname"), "idcard", user.optString("idcard"),
					"ustatus", user.optInt("ustatus")));
		});

		// the real-name details wait for the operator's check (ustatus 1)
		backend.on("setAuthInFo", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (user.optInt("ustatus") == 2) {
				return fail(400, "已通过实名认证");
			}
			if (call.get("realname").isEmpty()) {
				return fail(400, "请输入真实姓名");
			}
			if (!call.get("idcard").matches("\\d{17}[\\dXx]")) {
				return fail(400, "请输入正确的身份证号");
			}
			user.put("realname", call.get("realname"));
			user.put("idcard", call.get("idcard").toUpperCase());
			user.put("ustatus", 1);
			return ok("提交成功，等待审核", user.optString("userid"));
		});

		backend.on("getMyHouse", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject house : data.table("house")) {
				if (house.optString("userid").equals(call.get("member"))) {
					list.put(json("houseid", house.optInt("houseid"), "name", house.optString("hosename"), "img",
							house.optString("imgurl"), "status", house.optInt("status")));
				}
			}
			return ok("获取成功", list);
		});

		// the member's described houses, for an activity's stay or a bid (page 0 is the first page too); with a
		// request (seekrentid), the bid itself (see AccountArea)
		backend.on("getActHouse", call -> {
			if (!call.get("seekrentid").isEmpty()) {
				return AccountArea.bid(data, call);
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject house : data.table("house")) {
				if (house.optString("userid").equals(call.get("member")) && house.optInt("status") == 1) {
					rows.add(json("houseid", house.optInt("houseid"), "hosename", house.optString("hosename"),
							"housetype", house.optInt("housetype"), "proaddr", house.optString("proaddr"), "bedroom",
							house.optString("bedroom"), "parlour", house.optString("parlour"), "toilet",
							house.optString("toilet"), "kitchen", house.optString("kitchen"), "acreage",
							house.optString("acreage"), "imgurl", house.optString("imgurl")));
				}
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});

		// the users the member added: [{id, name, head, phone}]
		backend.on("getMyFriends", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject row : data.table("friend")) {
				JSONObject friend = data.user(row.optString("friendid"));
				if (row.optString("userid").equals(call.get("member")) && friend != null) {
					list.put(json("id", friend.optString("userid"), "name", friend.optString("username"), "head",
							friend.optString("head"), "phone", friend.optString("mobile")));
				}
			}
			return ok("获取成功", list);
		});

		backend.on("addFriends", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject other = data.user(call.get("userid"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (other == null || other == user) {
				return fail(400, "用户不存在");
			}
			if (friend(data, call.get("member"), call.get("userid")) == null) {
				data.table("friend").add(json("userid", user.optString("userid"), "friendid", other.optString("userid")));
			}
			return ok("添加成功", other.optString("userid"));
		});

		// another user's page; status 1 when the member has added them; type 1: a person (gender and birthday shown)
		backend.on("getUserData", call -> {
			JSONObject other = data.user(call.get("userid"));
			if (other == null) {
				return fail(400, "用户不存在");
			}
			return ok("获取成功", json("name", other.optString("username"), "img", other.optString("head"), "summary",
					other.optString("summary"), "birthday", other.optString("birthday"), "addr", other.optString("addr"),
					"sex", other.optInt("usesex", 2), "type", 1, "status",
					friend(data, call.get("member"), call.get("userid")) == null ? 0 : 1));
		});

		// an opinion (type 1) or a complaint about the user sent (type 2)
		backend.on("feedback", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (call.get("content").isEmpty()) {
				return fail(400, "请输入内容");
			}
			int type = call.getInt("type", 1);
			if (type == 2 && data.user(call.get("userid")) == null) {
				return fail(400, "用户不存在");
			}
			data.table("feedback").add(json("feedbackid", data.newId("feedback"), "userid", user.optString("userid"),
					"type", type, "target", call.get("userid"), "content", call.get("content")));
			return ok("提交成功，感谢您的反馈", "");
		});

		// the member's card (cardid) becomes the card of the user with that mobile
		backend.on("giveCard", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			JSONObject card = data.find("card", "cardid", call.get("cardid"));
			if (card == null || !card.optString("userid").equals(user.optString("userid"))) {
				return fail(400, "请选择您的会员卡");
			}
			JSONObject other = data.userByMobile(call.get("mobile"));
			if (other == null) {
				return fail(400, "该手机号未注册");
			}
			if (other == user) {
				return fail(400, "不能赠送给自己");
			}
			card.put("userid", other.optInt("userid"));
			return ok("赠送成功", card.optString("cardid"));
		});
	}

	private static JSONObject friend(Data data, String userid, String friendid) {
		for (JSONObject row : data.table("friend")) {
			if (row.optString("userid").equals(userid) && row.optString("friendid").equals(friendid)) {
				return row;
			}
		}
		return null;
	}
}
