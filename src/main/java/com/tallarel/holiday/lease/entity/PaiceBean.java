/*
 * Serializable type with a fixed serialVersionUID and no fields or methods.
 */
package com.tallarel.holiday.lease.entity;

import java.io.Serializable;

public class PaiceBean implements Serializable{
	private static final long serialVersionUID = 1L;

}
