/*
 * Checks how an answer to a request travels back to the screen that asked for it, under
 * Robolectric. An activity built on BaseActivity is driven through its ResponseListener face:
 * onRequestResult must close the loading dialog and hand the response and its action number to
 * handleResponse. A fragment's ResponseHandler is called with a failing body and then a succeeding
 * one, and onUniqueSuccess must fire for the second only.
 */
package com.lorvalin.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lorvalin.app.activity.BaseActivity;
import com.lorvalin.app.fragment.BaseFragment;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestResultTest {

	/**
	 * Keeps the last response and action that handleResponse received, so the test can see what
	 * onRequestResult passed on.
	 */
	public static class Screen extends BaseActivity {
		ApiResponse response;
		int action;

		@Override
		public void handleResponse(ApiResponse response, int requestAction) {
			this.response = response;
			this.action = requestAction;
		}
	}

	@Test
	public void aRequestsAnswerClosesTheLoadingDialogAndReachesItsScreenWithItsAction() {
		// Held as a ResponseListener so that the answer arrives through the listener interface,
		// not through a direct call on the screen.
		ResponseListener listener = Robolectric.buildActivity(Screen.class).setup().get();
		Screen screen = (Screen) listener;
		// The dialog is opened first so the assertion after the answer shows that the answer
		// itself closed it.
		screen.showProgressDialog();

		// Code 0 with data {"n":5} and action 7; both numbers must arrive unchanged in
		// handleResponse.
		listener.onRequestResult(new ApiResponse("{\"code\":0,\"data\":{\"n\":5}}"), 7);

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(7, screen.action);
		assertEquals(5, screen.response.getData().optInt("n", 0));
	}

	@Test
	public void aFragmentsOwnHandlerGetsTheBodyOfASuccessOnly() {
		// A one-slot array lets the anonymous handler store what it got; the slot stays null until
		// onUniqueSuccess runs.
		final ApiJsonObject[] got = new ApiJsonObject[1];
		// An inner ResponseHandler needs an enclosing BaseFragment; this fragment is never
		// attached to an activity.
		BaseFragment.ResponseHandler handler = new BaseFragment().new ResponseHandler() {
			@Override
			public void onUniqueSuccess(ApiJsonObject response, int httpStatusCode) {
				got[0] = response;
			}
		};

		// An answer with code 1 must not reach onUniqueSuccess.
		handler.onRequestResult(new ApiResponse("{\"code\":1,\"message\":\"no\"}"), 3);
		assertNull(got[0]);
		handler.onRequestResult(new ApiResponse("{\"code\":0,\"data\":{\"status\":\"ON\"}}"), 3);
		// The handler receives the whole body, so the status is read under "data".
		assertEquals("ON", got[0].getObject("data").optString("status"));
	}
}
