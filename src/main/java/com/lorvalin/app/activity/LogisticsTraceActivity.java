/*
 * Shows one order's logistics trace. The tracks come either from the data cache or from an order
 * detail request. onCreate reads both cache keys and then clears them. It then either shows the
 * cached tracks at once or starts the request, whose answer is parsed into an OrderDetail and
 * passed to show. show fills the company line and inflates one row per track.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.LogisticTrack;
import com.lorvalin.app.bean.Logistics;
import com.lorvalin.app.bean.OrderDetail;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

import java.util.List;

/**
 * The logistics trace of an order (tradeId): the company, the waybill number and the tracking, newest first. The
 * order detail hands its tracks over through the data cache ("logisticsDetails", "logistics"); opened from the order
 * list, the screen asks for the order's detail and takes them from there.
 */
public class LogisticsTraceActivity extends BaseActivity {

	private TextView companyText;
	private TextView emptyText;
	private LinearLayout tracksLayout;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_trace);
		titleText.setText(R.string.logistics_trace);
		companyText = (TextView) findViewById(R.id.logistics_company);
		emptyText = (TextView) findViewById(R.id.logistics_empty);
		tracksLayout = (LinearLayout) findViewById(R.id.logistics_tracks);
		List<LogisticTrack> tracks = (List<LogisticTrack>) LiziApplication.getInstance().getDataCache().get("logisticsDetails");
		Logistics logistics = (Logistics) LiziApplication.getInstance().getDataCache().get("logistics");
		// Both keys are removed right after reading, so a later opening of this screen cannot pick
		// up tracks left from another order.
		LiziApplication.getInstance().getDataCache().remove("logisticsDetails");
		LiziApplication.getInstance().getDataCache().remove("logistics");
		// Only the track list decides the path. Cached tracks with a null logistics object still
		// skip the request and leave the company line as laid out.
		if (tracks != null) {
			show(logistics, tracks);
		} else {
			showLoading();
			RequestParams params = new RequestParams();
			params.put("orderNum", getIntent().getStringExtra("tradeId"));
			ApiClient.request("order/detail", params, 0, this);
		}
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		hideLoading();
		if (response.hasError()) {
			emptyText.setText(response.getMessage());
			return;
		}
		OrderDetail detail = new OrderDetail(response.getJson());
		// Express tracks are shown when there are any; otherwise the order's own tracks are shown.
		show(detail.getLogistics(), detail.getExpressTracks().isEmpty() ? detail.getTracks() : detail.getExpressTracks());
	}

	private void show(Logistics logistics, List<LogisticTrack> tracks) {
		if (logistics != null) {
			companyText.setText(getString(R.string.logistics_company_code, logistics.getName(), logistics.getCode()));
		}
		// An empty list shows the empty text. On an error, the answer's message goes into that
		// same view instead.
		emptyText.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
		// Old rows are cleared first, so calling show again does not stack duplicate rows.
		tracksLayout.removeAllViews();
		for (LogisticTrack track : tracks) {
			View row = LayoutInflater.from(this).inflate(R.layout.item_logistics_track, tracksLayout, false);
			((TextView) row.findViewById(R.id.track_info)).setText(track.getTrackInfo());
			((TextView) row.findViewById(R.id.track_date)).setText(track.getTrackDate());
			tracksLayout.addView(row);
		}
	}
}
