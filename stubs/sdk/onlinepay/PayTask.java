// Stands in for the online-payment client SDK (Alipay's, which the server's ailPaySign and notifyUrl are made
// for; no registry here serves it and the app's code imports none, so the package is the stand-in's own).
// It is billing: it takes no money, and every payment answers "unpaid".
package onlinepay;

import android.app.Activity;

/** Hands an order signed by the server to the payment service and answers the payment's result status. */
public class PayTask {

	/** The status of a payment that went through (never answered here). */
	public static final String PAID = "9000";
	/** The status of a payment that was not made. */
	public static final String UNPAID = "6001";

	/**
	 * The activity is ignored; no payment screen is shown.
	 */
	public PayTask(Activity activity) {
	}

	/** Pays the signed order; the service would tell {@code notifyUrl} when paid. Always {@link #UNPAID}. */
	public String pay(String signedOrder, String notifyUrl) {
		return UNPAID;
	}
}
