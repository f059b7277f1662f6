// Stand-in for the Alipay SDK (a billing service): answers unpaid; only a test's own call makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Answers in the service's "resultStatus={...};memo={...};result={...}" format: "6001", cancelled
 * by the user, as no one can pay here; after PayTask.answerPaidForTests(true), "9000" with the
 * order echoed as the paid result.
 */
public class PayTask {

	private static volatile boolean answerPaid;

	public PayTask(Activity activity) {
	}

	/**
	 * For a test's own use only: true makes every later pay() answer paid, false unpaid again.
	 */
	public static void answerPaidForTests(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Answers at once, with no network and no payment page shown.
	 */
	public String pay(String payInfo) {
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
