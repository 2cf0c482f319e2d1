/*
 * Sign-up reuses the parent screen with its own code type and submit address. Both are set before
 * super.initData, so the parent's setup already sees them.
 */
package com.tallarel.holiday.login;

import com.tallarel.holiday.login.other.ForgetPassWord;

/**
 * 注册：手机号、验证码、密码，与找回密码同一页面，只是验证码类型和提交地址不同
 * 注册成功后保存用户ID和账号，进入首页（见ForgetPassWord.toNext）
 */
public class Register extends ForgetPassWord {

	@Override
	public void initData() {
		smstype = "2";//2:注册
		saveUrl = "http://203.0.113.10/hendujia//api/reg.shtml";
		super.initData();
	}

}
