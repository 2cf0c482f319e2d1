/*
 * Serializable holder for a button's label and its selected flag, with a no-argument constructor
 * plus getters and setters for both.
 */
package com.tallarel.holiday.addhouse;

import java.io.Serializable;

public class LimitButton implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String button_text;
	private boolean isSelect;
	
	public LimitButton(){};
	
	public LimitButton(String button_text, boolean isSelect) {
		super();
		this.button_text = button_text;
		this.isSelect = isSelect;
	}

	public String getButton_text() {
		return button_text;
	}

	public void setButton_text(String button_text) {
		this.button_text = button_text;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
