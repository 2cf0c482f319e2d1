/*
 * A plain holder of a name, numeric code, level and unfold flag.
 */
package com.tallarel.holiday.map;

public class MapItemBean {
	public String name;
	public int code;
	public int level;
	public boolean isUnfold;
}
