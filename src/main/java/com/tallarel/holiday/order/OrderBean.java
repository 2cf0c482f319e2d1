/*
 * Holds one order's fields as public strings, including number-like ones such as status and
 * roomnumber, with no behaviour of its own, and is Serializable with a fixed version id.
 */
package com.tallarel.holiday.order;

import java.io.Serializable;

public class OrderBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String orderno;
	public String promiseid;
	public String original;
	public String card;
	public String houseid;
	public String img;
	public String proaddr;
	public String orderid;
	public String poundage;
	public String hosename;
	public String my;
	public String stime;
	public String etime;
	public String own;
	public String roomnumber;
	public String status;
	
	
}
