/*
 * Plain serializable record of six public string fields describing a circle, so it can be passed
 * as an Intent extra.
 */
package com.tallarel.holiday.circle_of_friends;

import java.io.Serializable;

public class ZoneBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String name;
	public String people;
	public String circleid;
	public String activity;
	public String circleimg;
	public String circlename;
}
