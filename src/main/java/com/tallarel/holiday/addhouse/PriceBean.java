/*
 * Serializable holder for a price type and its Integer amounts, so unset amounts can stay null.
 */
package com.tallarel.holiday.addhouse;

import java.io.Serializable;

public  class PriceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public  int type;
	// 基础价格
	public Integer price;
	// 押金
	public Integer ya;
	// 服务费
	public Integer fu;
	// 保证金
	public Integer deposit;
	// 度假基金
	public Integer payment;
}
