/*
 * Serializable holder of an activity's id and name with a count and a price, all kept as strings.
 */
package com.tallarel.holiday.message;

import java.io.Serializable;

public class CompetitiveBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String count;// 总数
	public String price;// 价格
	public String activityid;
	public String activityname;

}
