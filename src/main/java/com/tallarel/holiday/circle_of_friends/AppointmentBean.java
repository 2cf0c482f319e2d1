/*
 * Serializable holder for one activity in the list, with public fields that ActivityListAdapter
 * reads directly; ispublic is an int.
 */
package com.tallarel.holiday.circle_of_friends;

import java.io.Serializable;

public class AppointmentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String actid;
	public String actname;
	public String actedate;
	public String actimg;
	public String userid;
	public String head;
	public int ispublic;
	public String people;
	public String join;
	public String actsdate;
	public String depa;
	public String dest;
}
