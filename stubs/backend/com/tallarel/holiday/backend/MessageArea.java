// Stands in for the app's backend server: the message centre (message/MessagePage): notices, the operator's
// broadcasts and chat between users.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getMyNotice, getNoticeInFo, handNoticeStatus, delNotice; getBroList, getBroInFo, delBro; getTSQQ, getTSQQInFo,
 * sendTSQQInFo, and the chat delete, which the app posts to the bare base address (ConnectorAddress
 * DELETE_CHAT_ADDRESS). Notices are the rows of table "notice" that Data.notice records as things happen to a user.
 * Broadcasts are the operator's list "broadcast"; what a member read or deleted of them are the rows of table
 * "broread": {userid, broid, deleted (0, 1)}. Chat messages are the rows of table "chat": {chatid, sendid, receiveid,
 * content, date, read (0, 1 once the receiver opened them), hidden:[the users who deleted the conversation since]};
 * a conversation is named by the id of its last message.
 */
public class MessageArea implements Backend.Area {

	/** The path the app's chat delete posts to. */
	static final String CHAT_DELETE = "/hendujia/";

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		// the member's notices, newest first, 10 a page; act: the bids on the member's activities (none are kept)
		backend.on("getMyNotice", call -> {
			List<JSONObject> rows = new ArrayList<>();
			List<JSONObject> notices = data.table("notice");
			for (int i = notices.size() - 1; i >= 0; i--) {
				JSONObject notice = notices.get(i);
				if (notice.optString("userid").equals(call.get("member"))) {
					rows.add(json("id", notice.optString("noticeid"), "noticeid", notice.optString("noticeid"),
							"noticetitle", notice.optString("noticetitle"), "noticesynopsis",
							notice.optString("noticecontent"), "head", notice.optString("head"), "noticedate",
							notice.optString("noticedate"), "status", notice.optInt("status")));
				}
			}
			return ok("获取成功", json("list", Backend.page(rows, call.getInt("page", 1), 10), "act", new JSONArray()));
		});

		// one notice, read from now on
		backend.on("getNoticeInFo", call -> {
			JSONObject notice = notice(data, call);
			if (notice == null) {
				return fail(400, "通知不存在");
			}
			notice.put("status", 1);
			return ok("获取成功", json("noticeid", notice.optString("noticeid"), "noticecontent",
					notice.optString("noticecontent"), "noticedate", notice.optString("noticedate"), "open",
					notice.optInt("open"), "opestatus", notice.optInt("opestatus"), "type", notice.optInt("type"),
					"moderid", notice.optString("moderid")));
		});

		// the answer to a notice that asks one (status 1 agree, 2 refuse), applied to what it is about
		backend.on("handNoticeStatus", call -> {
			JSONObject notice = notice(data, call);
			int status = call.getInt("status", 0);
			if (notice == null) {
				return fail(400, "通知不存在");
			}
			if (notice.optInt("open") != 1 || notice.optInt("opestatus") != 0) {
				return fail(400, "该通知已处理");
			}
			if (status != 1 && status != 2) {
				return fail(400, "请选择同意或拒绝");
			}
			if (notice.optInt("type") == 1) {
				JSONObject application = data.find("circleuser", "circleuid", notice.optString("moderid"));
				String refused = application == null ? "申请不存在" : CircleArea.audit(data, application, status + 1);
				if (refused != null) {
					return fail(400, refused);
				}
			}
			notice.put("opestatus", status);
			return ok("处理成功", notice.optString("noticeid"));
		});

		backend.on("delNotice", call -> {
			JSONObject notice = notice(data, call);
			if (notice == null) {
				return fail(400, "通知不存在");
			}
			data.table("notice").remove(notice);
			return ok("删除成功", notice.optString("noticeid"));
		});

		// the broadcasts the member has not deleted, newest first; status 1 once read
		backend.on("getBroList", call -> {
			List<JSONObject> rows = new ArrayList<>();
			List<JSONObject> broadcasts = data.operatorList("broadcast");
			for (int i = broadcasts.size() - 1; i >= 0; i--) {
				JSONObject bro = broadcasts.get(i);
				JSONObject mark = mark(data, call.get("member"), bro.optString("broid"), false);
				if (mark == null || mark.optInt("deleted") == 0) {
					rows.add(json("broid", bro.optString("broid"), "brotitle", bro.optString("brotitle"), "brosyn",
							bro.optString("brosyn"), "brodate", bro.optString("brodate"), "status", mark == null ? 0 : 1));
				}
			}
			return ok("获取成功", Backend.page(rows, call.getInt("page", 1), 10));
		});

		backend.on("getBroInFo", call -> {
			JSONObject bro = broadcast(data, call.get("broid"));
			if (bro == null) {
				return fail(400, "广播不存在");
			}
			mark(data, call.get("member"), bro.optString("broid"), true);
			return ok("获取成功", json("broid", bro.optString("broid"), "brotitle", bro.optString("brotitle"),
					"broscontent", bro.optString("broscontent"), "brodate", bro.optString("brodate")));
		});

		// hidden for this member only
		backend.on("delBro", call -> {
			JSONObject mark = broadcast(data, call.get("broid")) == null ? null
					: mark(data, call.get("member"), call.get("broid"), true);
			if (mark == null) {
				return fail(400, "广播不存在");
			}
			mark.put("deleted", 1);
			return ok("删除成功", call.get("broid"));
		});

		// the member's conversations, the latest first: the other user, the last message and how many are unread
		backend.on("getTSQQ", call -> {
			String member = call.get("member");
			Map<String, JSONObject> rows = new LinkedHashMap<>();
			List<JSONObject> chat = data.table("chat");
			for (int i = chat.size() - 1; i >= 0; i--) {
				JSONObject message = chat.get(i);
				String other = other(message, member);
				if (other == null) {
					continue;
				}
				if (!rows.containsKey(other)) {
					JSONObject user = data.user(other);
					rows.put(other, json("noticeid", message.optString("chatid"), "revid", other, "name",
							user == null ? "" : user.optString("username"), "head", user == null ? "" : user.optString("head"),
							"content", message.optString("content"), "date", message.optString("date"), "count", 0));
				}
				if (message.optString("receiveid").equals(member) && message.optInt("read") == 0) {
					rows.get(other).put("count", rows.get(other).optInt("count") + 1);
				}
			}
			return ok("获取成功", Backend.page(new ArrayList<>(rows.values()), call.getInt("page", 1), 10));
		});

		// the messages between the member and revid, the latest first; those to the member are read from now on
		backend.on("getTSQQInFo", call -> {
			JSONArray list = new JSONArray();
			List<JSONObject> chat = data.table("chat");
			for (int i = chat.size() - 1; i >= 0; i--) {
				JSONObject message = chat.get(i);
				if (call.get("revid").equals(other(message, call.get("member")))) {
					JSONObject sender = data.user(message.optString("sendid"));
					JSONObject receiver = data.user(message.optString("receiveid"));
					list.put(json("content", message.optString("content"), "date", message.optString("date"),
							"receiveid", message.optString("receiveid"), "shead", sender == null ? "" : sender.optString("head"),
							"rhead", receiver == null ? "" : receiver.optString("head")));
					if (message.optString("receiveid").equals(call.get("member"))) {
						message.put("read", 1);
					}
				}
			}
			return ok("获取成功", list);
		});

		backend.on("sendTSQQInFo", call -> {
			JSONObject user = data.user(call.get("member"));
			JSONObject other = data.user(call.get("revid"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (other == null || other == user) {
				return fail(400, "用户不存在");
			}
			if (call.get("content").isEmpty()) {
				return fail(400, "请输入内容");
			}
			int chatid = data.newId("chat");
			data.table("chat").add(json("chatid", chatid, "sendid", user.optString("userid"), "receiveid",
					other.optString("userid"), "content", call.get("content"), "date",
					LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "read", 0, "hidden",
					new JSONArray()));
			return ok("发送成功", String.valueOf(chatid));
		});

		// the conversation (noticeid: its last message) leaves the member's list; the other user keeps it
		backend.on(CHAT_DELETE, call -> {
			JSONObject last = data.find("chat", "chatid", call.get("noticeid"));
			String other = last == null ? null : other(last, call.get("member"));
			if (other == null) {
				return fail(400, "会话不存在");
			}
			for (JSONObject message : data.table("chat")) {
				if (other.equals(other(message, call.get("member")))) {
					message.getJSONArray("hidden").put(call.get("member"));
				}
			}
			return ok("删除成功", call.get("noticeid"));
		});
	}

	/** The member's notice noticeid, or null. */
	private static JSONObject notice(Data data, Backend.Call call) {
		JSONObject notice = data.find("notice", "noticeid", call.get("noticeid"));
		return notice != null && notice.optString("userid").equals(call.get("member")) ? notice : null;
	}

	private static JSONObject broadcast(Data data, String broid) {
		for (JSONObject bro : data.operatorList("broadcast")) {
			if (bro.optString("broid").equals(broid)) {
				return bro;
			}
		}
		return null;
	}

	/** What the member read or deleted of the broadcast; made (as read) when asked to and the member exists. */
	private static JSONObject mark(Data data, String member, String broid, boolean make) {
		for (JSONObject row : data.table("broread")) {
			if (row.optString("userid").equals(member) && row.optString("broid").equals(broid)) {
				return row;
			}
		}
		if (!make || data.user(member) == null) {
			return null;
		}
		JSONObject row = json("userid", member, "broid", broid, "deleted", 0);
		data.table("broread").add(row);
		return row;
	}

	/** The other user of a message the member sent or received and has not deleted; null for any other. */
	private static String other(JSONObject message, String member) {
		JSONArray hidden = message.optJSONArray("hidden");
		for (int i = 0; hidden != null && i < hidden.length(); i++) {
			if (hidden.optString(i).equals(member)) {
				return null;
			}
		}
		if (message.optString("sendid").equals(member)) {
			return message.optString("receiveid");
		}
		return message.optString("receiveid").equals(member) ? message.optString("sendid") : null;
	}
}
