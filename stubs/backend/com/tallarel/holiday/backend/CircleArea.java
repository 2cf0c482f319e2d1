// Stands in for the app's backend server: the circle and activities tab (activities, my circles,
// recommended circles).
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getActList, getCircle, getRecCircle. Circles are the rows of table "circle":
 * {circleid, circlename, circleimg, creator, members:[user ids, the creator's too]}; activities the rows of
 * table "activity": {actid, actname, userid, circleid, ispublic (2 all, 1 the circle's members), depa, dest,
 * actsdate, actedate, people, join, actimg:[paths]}.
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
				boolean visible = act.optInt("ispublic") == 2 || (circle != null && isMember(circle, call.get("member")));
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

		// circles the member is not in
		backend.on("getRecCircle", call -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject circle : data.table("circle")) {
				if (!isMember(circle, call.get("member"))) {
					rows.add(json("circleid", circle.optString("circleid"), "circlename", circle.optString("circlename")));
				}
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});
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
