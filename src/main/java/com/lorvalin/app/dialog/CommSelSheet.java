/*
 * Bottom sheet that shows a title and a wheel of strings and reports the chosen index. The
 * constructor stores the title, items and preselection and positions the window. onCreate inflates
 * the layout and fills the wheel. Confirm dismisses and passes the wheel's current index to the
 * listener, while cancel only dismisses.
 */
package com.lorvalin.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.wheel.WheelView;
import com.lorvalin.app.wheel.adapter.WheelAdapter;

public class CommSelSheet extends Dialog implements View.OnClickListener {

	private Context context;

	private WheelView wheelView;

	/**
	 * -1 means no preselection; any other value is applied only if it is below items.length.
	 */
	private int selectedIndex = -1;

	private String title;

	private String[] items;

	private OnWheelSelectListener listener;

	public CommSelSheet(Context context, String title, String[] items,
			int selectedIndex) {
		super(context, R.style.DialogAniBottom);
		this.context = context;
		this.items = items;
		this.title = title;
		this.selectedIndex = selectedIndex;

		initWindow();
	}

	private void initWindow() {
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = -1000;
		wl.gravity = Gravity.BOTTOM;
		this.onWindowAttributesChanged(wl);

		// Touches outside the sheet do not close it.
		this.setCanceledOnTouchOutside(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View contentView = View.inflate(context,
				R.layout.dialog_select_comm, null);
		// A minimum width far beyond any screen makes the content take the full window width.
		contentView.setMinimumWidth(10000);

		setContentView(contentView);

		initViews(contentView);
	}

	private void initViews(View root) {
		root.findViewById(R.id.dia_comm_cancel_tv).setOnClickListener(this);
		root.findViewById(R.id.dia_skin_confirm_tv).setOnClickListener(this);

		TextView titleTxtView = (TextView) root
				.findViewById(R.id.dia_comm_title_tv);
		titleTxtView.setText(title);

		wheelView = (WheelView) root.findViewById(R.id.dia_skin_type);
		wheelView.setVisibleItems(4);

		WheelAdapter adapter = new WheelAdapter<String>(context, items);
		wheelView.setViewAdapter(adapter);
		if (selectedIndex != -1 && selectedIndex < items.length) {
			wheelView.setCurrentItem(selectedIndex);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dia_comm_cancel_tv:
			this.dismiss();
			clearItems();
			break;
		case R.id.dia_skin_confirm_tv:
			// Dismiss and clear run before the callback; the reported index comes from the wheel,
			// not from items, so clearing items first does not change it.
			this.dismiss();
			clearItems();
			if (listener != null) {
				listener.onItemSelected(wheelView.getCurrentItem());
			}
			break;

		default:
			break;
		}
	}

	private void clearItems() {
		this.items = null;
	}

	public void setOnWheelSelectListener(OnWheelSelectListener listener) {
		this.listener = listener;
	}

	public interface OnWheelSelectListener {
		public void onItemSelected(int selectedIndex);
	}

}
