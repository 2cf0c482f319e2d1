/*
 * Serializable record of one seek-rent request as shown by TenderListAdapter, with its type codes,
 * dates, price range and ids kept as strings.
 */
package com.tallarel.holiday.my.posthaste;

import java.io.Serializable;

public class TenderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ctime;
	public String roomnumber;
	public String protype;
	public String roomtype;
	public String seekrentid;
	public String checkin;
	public String checkout;
	public String userid;
	public String img;
	public String name;
	public String cityname;
	public String sprice;
	public String eprice;

}
