/*
 * Serializable holder of one friend's id, name, avatar path and phone, all kept as strings.
 */
package com.tallarel.holiday.message;

import java.io.Serializable;

public class FriendBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;// id
	public String name;// 宾客姓名
	public String head;// 头像
	public String phone;// 手机

}
