/*
 * A mutable holder for three strings set by the constructor; the fields are public, so they can be
 * read directly or through the getters and setters.
 */
package com.tallarel.holiday.addhouse;

public class Appoint {
	 public String moderid;
	 public String my;
	 public String other;
	 
	 public Appoint(String moderid, String my, String other) {
		this.moderid = moderid;
		this.my = my;
		this.other = other;
	}
	public String getModerid() {
		return moderid;
	}
	public void setModerid(String moderid) {
		this.moderid = moderid;
	}
	public String getMy() {
		return my;
	}
	public void setMy(String my) {
		this.my = my;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}
	 
	 
}
