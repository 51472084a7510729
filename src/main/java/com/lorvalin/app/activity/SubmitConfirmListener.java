/*
 * When the user confirms, closes the dialog and builds the refund request from the fields the
 * apply screen holds, then shows loading and sends it with the activity as the callback. The
 * endpoint and request code follow updateOrNow, and the id that names the target follows refundNum
 * and idType.
 */
package com.lorvalin.app.activity;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.net.api.ApiClient;

/**
 * The apply screen's confirm: sends the form, for the order or goods line or the refund applied for
 * again (request 6), or the revised refund (request 7).
 */
class SubmitConfirmListener implements ConfirmDialog.ButtonCallBack {

	private final TuikuanApplyActivity activity;
	private final ConfirmDialog dialog;

	SubmitConfirmListener(TuikuanApplyActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick() {
		dialog.dismiss();
		RequestParams params = new RequestParams();
		// With no refund number the request names the order or goods line: idType "orderId" sends
		// orderId, and any other idType sends orderDetailId, both with orderIdValue. Otherwise
		// refundNum alone identifies the refund.
		if (TextUtils.isEmpty(activity.refundNum)) {
			params.put(activity.idType.equals("orderId") ? "orderId" : "orderDetailId", activity.orderIdValue);
		} else {
			params.put("refundNum", activity.refundNum);
		}
		params.put("refundType", activity.refundType);
		params.put("refundCause", activity.reasonCode);
		params.put("applyMoney", String.valueOf(activity.applyMoney));
		params.put("refundDescription", activity.descriptionEt.getText().toString().trim());
		params.put("refundMethod", activity.getMoneyTypeValue);
		// Uploaded names are joined with commas, e.g. ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg".
		params.put("picUrlList", TextUtils.join(",", activity.uploadedFileNames));
		activity.showLoading();
		// Only an updateOrNow of exactly "update" revises (refund/update, code 7); any other value
		// submits (refund/submit, code 6).
		boolean revise = activity.updateOrNow.equals("update");
		ApiClient.request(revise ? "refund/update" : "refund/submit", params, true, revise ? 7 : 6, activity);
	}
}
