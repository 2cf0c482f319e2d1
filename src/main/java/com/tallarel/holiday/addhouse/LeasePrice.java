/*
 * Bundles a lease's price, deposit, payment and renttype strings, all set once by the constructor
 * and never changed by this class.
 */
package com.tallarel.holiday.addhouse;

public class LeasePrice {
	private String price;
	private String deposit;
	private String payment;
	private String renttype;

	public LeasePrice(String price, String deposit, String payment, String renttype) {
		this.price = price;
		this.deposit = deposit;
		this.payment = payment;
		this.renttype = renttype;
	}
}
