/*
 * Serializable holder of one seek-rent entry as public strings, whose field names match keys
 * CompetitiveTender.parseList reads, without name and img.
 */
package com.tallarel.holiday.my.posthaste;

import java.io.Serializable;

/**
 *              抢单消息列表数据展示类
 */
public class StayHouseBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String checkin;
	public String seekrentid;
	public String roomtype;
	public String protype;
	public String eprice;
	public String userid;
	public String sprice;
	public String cityname;
	public String ctime;
	public String roomnumber;
	public String checkout;
}
