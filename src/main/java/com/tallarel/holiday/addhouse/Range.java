/*
 * Plain mutable holder of six strings (moderid, my, other, hType, sdate, edate), all set together
 * by the constructor and then read or replaced one at a time through getters and setters. The
 * class does no parsing or checks.
 */
package com.tallarel.holiday.addhouse;

public class Range {
	public String moderid;
	public String my;
	public String other;
	public String hType;
	public String sdate;
	public String edate;

	/**
	 * Assigns all six fields in parameter order, with no validation, so nulls are kept as given.
	 */
	public Range(String moderid, String my, String other, String hType,
			String sdate, String edate) {
		super();
		this.moderid = moderid;
		this.my = my;
		this.other = other;
		this.hType = hType;
		this.sdate = sdate;
		this.edate = edate;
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

	/**
	 * The accessor names keep the field's spelling, giving gethType and sethType.
	 */
	public String gethType() {
		return hType;
	}

	public void sethType(String hType) {
		this.hType = hType;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

}
