// Stands in for the app's backend server: SMS codes, registering, logging in (password, SMS code,
// another platform's account), resetting and changing the password.
package com.tallarel.holiday.backend;

import static com.tallarel.holiday.backend.Backend.fail;
import static com.tallarel.holiday.backend.Backend.json;
import static com.tallarel.holiday.backend.Backend.ok;

import org.json.JSONObject;

/**
 * Endpoints of login/ and login/other/. User ids are sent back as strings in {@code data}.
 * smstype: 1 log in, 2 register, 3 change the mobile (to the old one), 4 pay password, 5 bind another platform's account,
 * 6 forgotten password.
 */
public class LoginArea implements Backend.Area {

	/** tripLoginVer's code for an account of another platform that no mobile is bound to yet. */
	public static final int NOT_BOUND = 300;

	@Override
	public void register(Backend backend) {
		Data data = backend.data;

		backend.on("getSMS", call -> {
			String smstype = call.get("smstype");
			// the pay password's code (type 4) goes to the member's own mobile: the app sends no mobile then
			JSONObject member = data.user(call.get("member"));
			String mobile = call.get("mobile").isEmpty() && member != null ? member.optString("mobile") : call.get("mobile");
			JSONObject user = data.userByMobile(mobile);
			if (!mobile.matches("1\\d{10}")) {
				return fail(400, "请输入正确的手机号");
			}
			if (user == null && (smstype.equals("1") || smstype.equals("3") || smstype.equals("6"))) {
				return fail(400, "该手机号未注册");
			}
			if (user != null && smstype.equals("2")) {
				return fail(400, "该手机号已注册");
			}
			data.sendSms(mobile, smstype);
			return ok("验证码已发送", user == null ? "" : user.optString("userid"));
		});

		backend.on("reg", call -> {
			String mobile = call.get("mobile");
			if (!mobile.matches("1\\d{10}")) {
				return fail(400, "请输入正确的手机号");
			}
			if (data.userByMobile(mobile) != null) {
				return fail(400, "该手机号已注册");
			}
			if (call.get("pwd").isEmpty()) {
				return fail(400, "请输入密码");
			}
			if (!data.useSms(mobile, "2", call.get("code"))) {
				return fail(400, "验证码错误");
			}
			return ok("注册成功", data.addUser(mobile, call.get("pwd")).optString("userid"));
		});

		backend.on("pwdLogin", call -> {
			JSONObject user = data.userByMobile(call.get("mobile"));
			if (user == null) {
				return fail(400, "该手机号未注册");
			}
			if (!user.optString("pwd").equals(call.get("password"))) {
				return fail(400, "密码错误");
			}
			return ok("登录成功", user.optString("userid"));
		});

		backend.on("smsLogin", call -> {
			JSONObject user = data.userByMobile(call.get("mobile"));
			if (user == null) {
				return fail(400, "该手机号未注册");
			}
			if (!data.useSms(call.get("mobile"), "1", call.get("code"))) {
				return fail(400, "验证码错误");
			}
			return ok("登录成功", user.optString("userid"));
		});

		backend.on("forgetPWD", call -> {
			JSONObject user = data.userByMobile(call.get("mobile"));
			if (user == null) {
				return fail(400, "该手机号未注册");
			}
			if (call.get("pwd").isEmpty()) {
				return fail(400, "请输入密码");
			}
			if (!data.useSms(call.get("mobile"), "6", call.get("code"))) {
				return fail(400, "验证码错误");
			}
			user.put("pwd", call.get("pwd"));
			return ok("密码已重置", user.optString("userid"));
		});

		// changes the member's password: pwd the old hash, cpwd the new one
		backend.on("setUserPwd", call -> {
			JSONObject user = data.user(call.get("member"));
			if (user == null) {
				return fail(400, "请先登录");
			}
			if (!user.optString("pwd").equals(call.get("pwd"))) {
				return fail(400, "原密码错误");
			}
			if (call.get("cpwd").isEmpty()) {
				return fail(400, "请输入新密码");
			}
			user.put("pwd", call.get("cpwd"));
			return ok("密码修改成功", user.optString("userid"));
		});

		// another platform's account (logType, uid) -> the user it is bound to
		backend.on("tripLoginVer", call -> {
			if (call.get("uid").isEmpty() || call.get("uid").equals("null")) {
				return fail(400, "缺少第三方账号");
			}
			JSONObject binding = binding(data, call.get("logType"), call.get("uid"));
			if (binding == null) {
				return fail(NOT_BOUND, "该账号尚未绑定手机号，请先绑定");
			}
			return ok("登录成功", binding.optString("userid"));
		});

		// binds the account to the mobile (a new user when the mobile is new) and sets the password
		backend.on("tripLoginReg", call -> {
			String mobile = call.get("mobile");
			if (call.get("uid").isEmpty() || call.get("uid").equals("null")) {
				return fail(400, "缺少第三方账号");
			}
			if (!mobile.matches("1\\d{10}")) {
				return fail(400, "请输入正确的手机号");
			}
			if (call.get("pwd").isEmpty()) {
				return fail(400, "请输入密码");
			}
			if (!data.useSms(mobile, "5", call.get("code"))) {
				return fail(400, "验证码错误");
			}
			JSONObject user = data.userByMobile(mobile);
			if (user == null) {
				user = data.addUser(mobile, call.get("pwd"));
			} else {
				user.put("pwd", call.get("pwd"));
			}
			JSONObject binding = binding(data, call.get("logType"), call.get("uid"));
			if (binding == null) {
				data.table("binding").add(json("logType", call.get("logType"), "uid", call.get("uid"),
						"userid", user.optInt("userid")));
			} else {
				binding.put("userid", user.optInt("userid"));
			}
			return ok("绑定成功", user.optString("userid"));
		});
	}

	private static JSONObject binding(Data data, String logType, String uid) {
		for (JSONObject row : data.table("binding")) {
			if (row.optString("logType").equals(logType) && row.optString("uid").equals(uid)) {
				return row;
			}
		}
		return null;
	}
}
