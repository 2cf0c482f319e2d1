// Stands in for the app's backend server: the circle and activities tab (activities, my circles,
// recommended circles, a circle and its members, creating an activity).
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getActList, getCircle, getRecCircle, getJCirInFo, circleUser, circleUserAuth, createNewsAct. Circles are the rows
 * of table "circle": {circleid, circlename, circleimg, creator, members:[user ids, the creator's too]}; applications
 * to join one the rows of table "circleuser": {circleuid, circleid, userid, status (1 waiting, 2 agreed, 3 refused)},
 * each told to the creator as a notice (see Data.notice); activities the rows of table "activity": {actid, actname,
 * userid, circleid, ispublic (2 all, 1 the circle's members), depa, dest, dpcode, dscode, actsdate, actedate,
 * endtime, people, join, actimg:[paths]} and what PayArea reads.
 */
public class CircleArea implements Backend.Area {

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// the activities the member may see (of one circle when circleid is sent), newest first
		backend.on("getActList", call -> {
			List<JSONObject> rows = new ArrayList<>();
			List<JSONObject> activities = data.table("activity");
			for (int i = activities.size() - 1; i >= 0; i--) {
				JSONObject act = activities.get(i);
				JSONObject circle = data.find("circle", "circleid", act.optString("circleid"));
				boolean visible = act.optInt("ispublic") == 2 || (circle != null && isMember(circle, call.get("member")))
						|| act.optString("userid").equals(call.get("member"));
				if (visible && LeaseArea.matches(act, call, "circleid")) {
					JSONArray images = act.optJSONArray("actimg");
					JSONObject creator = data.user(act.optString("userid"));
					rows.add(json("actid", act.optString("actid"), "actname", act.optString("actname"), "userid",
							act.optString("userid"), "ispublic", act.optInt("ispublic"), "depa", act.optString("depa"),
							"dest", act.optString("dest"), "actsdate", act.optString("actsdate"), "actedate",
							act.optString("actedate"), "people", act.optString("people"), "join", act.optString("join", "0"),
							"actimg", images == null || images.length() == 0 ? "" : images.optString(0),
							"head", creator == null ? "" : creator.optString("head")));
				}
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});

		// the circles the member created or joined
		backend.on("getCircle", call -> {
			JSONArray my = new JSONArray();
			for (JSONObject circle : data.table("circle")) {
				if (isMember(circle, call.get("member"))) {
					my.put(summary(data, circle));
				}
			}
			return ok("获取成功", json("my", my));
		});

		// circles the member is not in, a group of 10 a page; past the last group it starts again ("换一组")
		backend.on("getRecCircle", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject circle : data.table("circle")) {
				if (!isMember(circle, call.get("member"))) {
					rows.add(json("circleid", circle.optString("circleid"), "circlename", circle.optString("circlename")));
				}
			}
			int groups = Math.max(1, (rows.size() + 9) / 10);
			return ok("获取成功", Backend.page(rows, (Math.max(call.getInt("page", 1), 1) - 1) % groups + 1, 10));
		});

		backend.on("getJCirInFo", call -> {
			JSONObject circle = data.find("circle", "circleid", call.get("circleid"));
			if (circle == null) {
				return fail(400, "圈子不存在");
			}
			JSONObject summary = summary(data, circle);
			int houses = 0;
			for (JSONObject house : data.table("house")) {
				if (house.optInt("status") == 1 && isMember(circle, house.optString("userid"))) {
					houses++;
				}
			}
			return ok("获取成功", json("circlename", circle.optString("circlename"), "circleimg",
					circle.optString("circleimg"), "circletype", circle.optString("circletype"), "circledesc",
					circle.optString("circledesc"), "creator", circle.optString("creator"), "activity",
					summary.optString("activity"), "ucont", summary.optString("people"), "hcount", String.valueOf(houses)));
		});

		// the circle's members and the applications to it
		backend.on("circleUser", call -> {
			JSONObject circle = data.find("circle", "circleid", call.get("circleid"));
			return circle == null ? fail(400, "圈子不存在") : ok("获取成功", members(data, circle));
		});

		// the creator agrees to (status 2) or refuses (3) the application circleuid; data: the members as circleUser's
		backend.on("circleUserAuth", call -> {
			JSONObject circle = data.find("circle", "circleid", call.get("circleid"));
			if (circle == null) {
				return fail(400, "圈子不存在");
			}
			if (!circle.optString("creator").equals(call.get("member"))) {
				return fail(400, "只有圈主可以审核成员");
			}
			JSONObject application = data.find("circleuser", "circleuid", call.get("circleuid"));
			if (application == null || !application.optString("circleid").equals(circle.optString("circleid"))) {
				return fail(400, "申请不存在");
			}
			String refused = audit(data, application, call.getInt("status", 0));
			return refused != null ? fail(400, refused) : ok("审核成功", members(data, circle));
		});

		// a new activity of the member; the names the app sends become those the list and the details read
		backend.on("createNewsAct", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject circle = data.find("circle", "circleid", call.get("circleid"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (call.get("actName").isEmpty()) {
				return fail(400, "请输入活动名称");
			}
			if (call.get("actsdate").isEmpty() || call.get("actedate").isEmpty()) {
				return fail(400, "请选择活动时间");
			}
			if (call.getInt("people", 0) < 1) {
				return fail(400, "请输入活动人数");
			}
			if (!call.get("circleid").isEmpty() && (circle == null || !isMember(circle, user.optString("userid")))) {
				return fail(400, "您不是该圈子的成员");
			}
			JSONArray images = new JSONArray();
			for (String path : call.get("actimg").split(",")) {
				if (!path.trim().isEmpty()) {
					images.put(path.trim());
				}
			}
			int actid = data.newId("activity");
			data.table("activity").add(json("actid", String.valueOf(actid), "actname", call.get("actName"), "userid",
					user.optString("userid"), "circleid", call.get("circleid"), "ispublic", call.getInt("isPb", 0),
					"depa", call.get("dpaddr"), "dest", call.get("dsaddr"), "dpcode", call.get("dpcode"), "dscode",
					call.get("dscode"), "actsdate", call.get("actsdate"), "actedate", call.get("actedate"), "endtime",
					call.get("endtime"), "people", call.get("people"), "join", "0", "money", call.get("money"),
					"content", call.get("content"), "actimg", images, "isstay", call.getInt("isstay", 1), "staydays",
					call.get("days"), "price", call.get("price"), "houseid", call.get("houseid")));
			return ok("活动创建成功", String.valueOf(actid));
		});
	}

	/** The creator and the members (status 2), then the applications waiting or refused: {creator, list}. */
	static JSONObject members(Data data, JSONObject circle) {
		JSONArray list = new JSONArray();
		JSONArray members = circle.optJSONArray("members");
		for (int i = 0; members != null && i < members.length(); i++) {
			JSONObject application = null;
			for (JSONObject row : data.table("circleuser")) {
				if (row.optString("circleid").equals(circle.optString("circleid"))
						&& row.optString("userid").equals(members.optString(i))) {
					application = row;
				}
			}
			list.put(member(data, members.optString(i), application == null ? "" : application.optString("circleuid"), 2));
		}
		for (JSONObject row : data.table("circleuser")) {
			if (row.optString("circleid").equals(circle.optString("circleid")) && row.optInt("status") != 2) {
				list.put(member(data, row.optString("userid"), row.optString("circleuid"), row.optInt("status")));
			}
		}
		return json("creator", circle.optString("creator"), "list", list);
	}

	private static JSONObject member(Data data, String userid, String circleuid, int status) {
		JSONObject user = data.user(userid);
		return json("userid", userid, "circleuid", circleuid, "status", String.valueOf(status), "username",
				user == null ? "" : user.optString("username"), "head", user == null ? "" : user.optString("head"));
	}

	/**
	 * Agrees to (status 2) or refuses (3) a waiting application: an agreed applicant becomes a member, and the
	 * creator's notice of it is answered (opestatus 1 or 2). Why it cannot be done, or null.
	 */
	static String audit(Data data, JSONObject application, int status) throws JSONException {
		if (status != 2 && status != 3) {
			return "请选择同意或拒绝";
		}
		if (application.optInt("status") != 1) {
			return "该申请已处理";
		}
		application.put("status", status);
		JSONObject circle = data.find("circle", "circleid", application.optString("circleid"));
		if (status == 2 && circle != null) {
			circle.getJSONArray("members").put(application.optString("userid"));
		}
		for (JSONObject notice : data.table("notice")) {
			if (notice.optInt("type") == 1 && notice.optString("moderid").equals(application.optString("circleuid"))) {
				notice.put("opestatus", status - 1);
			}
		}
		return null;
	}

	static boolean isMember(JSONObject circle, String member) {
		JSONArray members = circle.optJSONArray("members");
		for (int i = 0; members != null && i < members.length(); i++) {
			if (members.optString(i).equals(member)) {
				return true;
			}
		}
		return false;
	}

	static JSONObject summary(Data data, JSONObject circle) {
		int activities = 0;
		for (JSONObject act : data.table("activity")) {
			if (act.optString("circleid").equals(circle.optString("circleid"))) {
				activities++;
			}
		}
		JSONArray members = circle.optJSONArray("members");
		return json("circleid", circle.optString("circleid"), "circlename", circle.optString("circlename"),
				"circleimg", circle.optString("circleimg"), "people", String.valueOf(members == null ? 0 : members.length()),
				"activity", String.valueOf(activities));
	}
}
