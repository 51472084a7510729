/*
 * Redeems a coupon code. exchangeCoupon trims the input, rejects a blank code, shows progress and
 * posts the code to coupon/exchangeItemCoupons as request 4. handleResponse reads "success" from
 * the reply data. On failure it shows the error label, clears the input and toasts the server
 * message. On success a couponType "3" fills the success layout with the item picture, title,
 * store and dates, while any other type only shows a toast.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;

public class ExchangeTicketActivity extends BaseActivity {
	private View successLayout;

	private EditText ticketEdit;
	private TextView ticketError;
	private Button ticketButton;
	private Button viewButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_ticket);
		initTitleBar();
		initViews();
	}

	private void initViews() {
		titleView.setText("兑换优惠券");
		ticketEdit = (EditText) findViewById(R.id.ticket_edittext);
		ticketError = (TextView) findViewById(R.id.ticket_error);
		ticketButton = (Button) findViewById(R.id.ticket_button);
		successLayout = findViewById(R.id.success_layout);
		viewButton = (Button) findViewById(R.id.view_button);

		ticketButton.setOnClickListener(new TicketExchangeClickListener(this));
		viewButton.setOnClickListener(new ViewButtonClickListener(this));
	}

	final void exchangeCoupon() {
		String code = ticketEdit.getText().toString().trim();
		// Input made only of whitespace trims to length 0, so it is rejected before any progress
		// display or request.
		if (code.length() == 0) {
			NetworkUtils.showToast("优惠券兑换码不能为空");
			return;
		}
		showProgress();
		RequestParams param = new RequestParams();
		param.put("code", code);
		// handleResponse does not check the request id, so every reply delivered to this activity
		// goes through the same success or failure branch.
		ApiClient.post("coupon/exchangeItemCoupons", param, 4, this);
	}

	@Override
	public void handleResponse(ApiResponse response, int requestId) {
		super.handleResponse(response, requestId);
		// The default false means a reply without a "success" key is handled as a failed exchange.
		boolean result = response.getData().optBoolean("success", false);
		if (!result) {
			ticketError.setVisibility(View.VISIBLE);
			ticketEdit.setText("");
			NetworkUtils.showToast(response.getMessage());
		} else {
			JsonObjectWrapper model = response.getData().optWrapper("model");
			// INVISIBLE keeps the label's space, so the layout does not shift between failed and
			// successful attempts.
			ticketError.setVisibility(View.INVISIBLE);
			String couponType = model.optString("couponType");
			// Comparing from the literal keeps this false for any other or empty coupon type,
			// which then only gets the toast.
			if ("3".equals(couponType)) {
				String imageUrl = model.optString("itemPicUrl");
				String itemTitle = model.optString("itemTitle");
				String storeName = model.optString("storeName");
				String begin = model.optString("begin");
				String end = model.optString("end");

				successLayout.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) successLayout.findViewById(R.id.exchange_iv);
				TextView introView = (TextView) successLayout.findViewById(R.id.goods_intro);
				TextView shopNameView = (TextView) successLayout.findViewById(R.id.shop_name);
				TextView startView = (TextView) successLayout.findViewById(R.id.start_time);
				TextView endView = (TextView) successLayout.findViewById(R.id.end_time);

				ImageLoader.display(imageUrl, imageView, -1);
				introView.setText(itemTitle);
				shopNameView.setText(storeName);
				// The fixed prefixes label the start and end times.
				startView.setText("开始时间：" + begin);
				endView.setText("结束时间：" + end);
			} else {
				NetworkUtils.showToast("兑换成功");
			}
		}
	}
}
