/*
 * Pairs a display name with a mutable selected flag; HouseTypeAdapter reads both to style each
 * option.
 */
package com.tallarel.holiday.circle_of_friends;

public class ButtonSelect {
	private String name;
	private boolean isSelect;

	public ButtonSelect(String name, boolean isSelect) {
		this.name = name;
		this.isSelect = isSelect;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
