/*
 * Runs as two requests answered through onRequestResult: onCreate asks for the order's uncommented
 * goods as request 10, whose answer becomes ticked rows in showItems. The submit button gathers
 * the ticked goods' detail ids and the form into request 11; its success closes the screen with
 * code 400, while an error of either request only shows the server's message. Rows and the items
 * list are kept in step, and submission reads only the items.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.OrderItem3;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments the goods of a received order (tradeId): the goods not commented yet are listed, each can be ticked; the
 * rating, the text and up to five photos go to every ticked goods. An empty text, or no goods ticked, is refused.
 * A sent comment returns result code 400 so that the order list reloads.
 */
public class CommentEditActivity extends BaseUploadPhotoActivity {

	private String tradeId;
	/**
	 * One OrderItem3 per row, in row order; each row's box mirrors its tick into the item, so
	 * onClick never reads the views.
	 */
	private final List<OrderItem3> items = new ArrayList<OrderItem3>();
	private LinearLayout itemsLayout;
	private RatingBar ratingBar;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_edit);
		titleText.setText(R.string.comment_edit_title);
		tradeId = getIntent().getStringExtra("tradeId");
		itemsLayout = (LinearLayout) findViewById(R.id.comment_items);
		ratingBar = (RatingBar) findViewById(R.id.comment_rating);
		contentEdit = (EditText) findViewById(R.id.comment_content);
		findViewById(R.id.comment_submit).setOnClickListener(this);
		initPhotoViews();
		refreshPhotoViews();
		showLoading();
		RequestParams params = new RequestParams();
		params.put("orderNum", tradeId);
		// Id 10 marks the goods list; the answer comes back to onRequestResult.
		ApiClient.request("comment/tradeItems", params, 10, this);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every view, so clicks the base class handles still reach
		// it; only the submit button goes on.
		super.onClick(v);
		if (v.getId() != R.id.comment_submit) {
			return;
		}
		String content = contentEdit.getText().toString().trim();
		StringBuilder ids = new StringBuilder();
		for (OrderItem3 item : items) {
			if (item.isChecked()) {
				// The comma goes before the second and later ids only: ticked ids 12 and 15 give
				// "12,15".
				ids.append(ids.length() > 0 ? "," : "").append(item.getOrderDetailId());
			}
		}
		// Goods are checked before the text, so with nothing ticked and an empty text only the
		// no-goods toast shows.
		if (ids.length() == 0) {
			showToast(R.string.comment_no_goods);
		} else if (TextUtils.isEmpty(content)) {
			showToast(R.string.comment_empty);
		} else {
			showLoading();
			RequestParams params = new RequestParams();
			params.put("orderNum", tradeId);
			params.put("orderDetailIds", ids.toString());
			// The rating is cut to an int: 3.5 stars send "3".
			params.put("rating", String.valueOf((int) ratingBar.getRating()));
			params.put("content", content);
			// With no uploaded photo, TextUtils.join gives an empty string.
			params.put("pics", TextUtils.join(",", uploadedFileNames));
			ApiClient.request("comment/saveTrade", params, 11, this);
		}
	}

	@Override
	public void onRequestResult(ApiResponse response, int id) {
		super.onRequestResult(response, id);
		// Other ids belong to the base class, which has already had them through super, so the
		// loading state is left alone.
		if (id != 10 && id != 11) {
			return;
		}
		hideLoading();
		if (response.hasError()) {
			showToast(response.getMessage());
		} else if (id == 10) {
			showItems(response.getData().getSafeJSONArray("items"));
		} else {
			showToast(R.string.comment_success);
			setResult(400);
			finish();
		}
	}

	private void showItems(SafeJsonArray list) {
		// Clearing both the list and the rows keeps them aligned if the goods answer arrives
		// again.
		items.clear();
		itemsLayout.removeAllViews();
		for (int i = 0; i < list.length(); i++) {
			final OrderItem3 item = new OrderItem3(list.getSafeJSONObject(i));
			items.add(item);
			View row = LayoutInflater.from(this).inflate(R.layout.item_comment_goods, itemsLayout, false);
			((TextView) row.findViewById(R.id.comment_goods_title)).setText(item.getTitle());
			final CheckBox check = (CheckBox) row.findViewById(R.id.comment_goods_check);
			// Every row starts ticked, in the box and in the item alike, so sending without
			// touching a box comments on all goods.
			check.setChecked(true);
			item.setChecked(true);
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the box after the tap, so the item follows what the user sees.
					item.setChecked(check.isChecked());
				}
			});
			itemsLayout.addView(row);
		}
	}
}
