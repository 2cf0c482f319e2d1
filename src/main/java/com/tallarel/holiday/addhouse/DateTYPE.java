/*
 * Holds a start and end date string and an int type, plus a price that only the four-argument
 * constructor sets; otherwise price stays null.
 */
package com.tallarel.holiday.addhouse;

public class DateTYPE {
	private String sdate;
	private String edate;
	private int type;
	private String price;

	public DateTYPE(String sdate, String edate, int type) {
		this.sdate = sdate;
		this.edate = edate;
		this.type = type;
	}

	public DateTYPE(String sdate, String edate, int type, String price) {
		this(sdate, edate, type);
		this.price = price;
	}
}
