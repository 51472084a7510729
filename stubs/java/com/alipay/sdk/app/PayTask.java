// Stand-in for the Alipay SDK's PayTask: no Alipay here, so every payment answers "cancelled" (resultStatus 6001,
// unpaid) unless a test sets answer (e.g. "resultStatus={9000};memo={};result={}").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static String answer;

	public PayTask(Activity activity) {
	}

	/** Pays the signed order string; answers the result string (resultStatus 9000 paid). */
	public String pay(String orderInfo, boolean showLoading) {
		// showLoading is ignored; the real task can show a loading view.
		return answer != null ? answer : "resultStatus={6001};memo={user cancelled};result={}";
	}
}
