/*
 * Serializable holder for one member entry (user id, head, name, status and circleuid), with
 * public fields and no logic.
 */
package com.tallarel.holiday.circle_of_friends;

import java.io.Serializable;

/**
 * 审核成员—相关实体类
 */
public class CircleMemberBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userid;
	public String head;
	public String username;
	public String status;
	public String circleuid;
}
