// Stands in for the app's backend server: creating a circle (circle_of_friends/CreatExchangeZone and
// CreatExchangeZoneSetting).
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getCircleInFo, createCircle. The member's profile and real-name status (ustatus) are those ProfileArea keeps in
 * the user rows. Circles are the rows of table "circle" (see CircleArea): {circleid, circlename, circletype,
 * circledesc, circleimg, creator, members}; createCircle adds one whose only member is its creator, so getCircle
 * lists it for them.
 */
public class ZoneArea implements Backend.Area {

	/** The profile fields of MyselfInfo that make up its completeness. */
	static final String[] PROFILE = { "username", "head", "summary", "usesex", "birthday", "addr" };
	/** The house types a circle is for, as the app names them (TenderListAdapter, HouseListAdapter). */
	static final String[] HOUSE_TYPES = { "公寓", "别墅", "洋房", "民宿", "移动房源", "酒店" };
	/** CreatExchangeZone shows "圈子数已达上限" once a member has created more than 2. */
	static final int MAX_CREATED = 3;

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// what creating a circle asks of the member: profile completeness in percent (soph), circles created
		// (circle), real-name status (authen, ProfileArea's ustatus), and the house types to choose from (list)
		backend.on("getCircleInFo", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			int filled = 0;
			for (String field : PROFILE) {
				if (!user.optString(field).isEmpty()) {
					filled++;
				}
			}
			return ok("获取成功", json("soph", String.valueOf(filled * 100 / PROFILE.length), "circle",
					String.valueOf(created(data, user.optString("userid"))), "authen",
					String.valueOf(user.optInt("ustatus")), "list", new JSONArray(Arrays.asList(HOUSE_TYPES))));
		});

		// a new circle of the member, named and described; data: its circleid
		backend.on("createCircle", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (call.get("circlename").isEmpty()) {
				return fail(400, "请输入圈子名称");
			}
			String member = user.optString("userid");
			if (created(data, member) >= MAX_CREATED) {
				return fail(400, "圈子数已达上限");
			}
			int circleid = data.newId("circle");
			data.table("circle").add(json("circleid", circleid, "circlename", call.get("circlename"), "circletype",
					call.get("circletype"), "circledesc", call.get("circledesc"), "circleimg", "", "creator", member,
					"members", new JSONArray().put(member)));
			return ok("圈子创建成功", String.valueOf(circleid));
		});
	}

	static int created(Data data, String member) {
		int created = 0;
		for (JSONObject circle : data.table("circle")) {
			if (circle.optString("creator").equals(member)) {
				created++;
			}
		}
		return created;
	}
}
