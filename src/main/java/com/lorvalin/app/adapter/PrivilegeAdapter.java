/*
 * Lists privilege gifts from the list given at construction. Taps on a gift's receive button are
 * reported, as the row position, to one OnPrivilegeClickListener. On each bind, the button's
 * enabled state and text follow the item's received flag.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.listener.OnPrivilegeClickListener;
import com.lorvalin.app.mode.PrivilegeItem;
import com.lorvalin.app.util.ImageLoader;

import java.util.List;

/** The privilege gifts: picture, name, price and a receive button (off once received). */
public class PrivilegeAdapter extends BaseListAdapter<PrivilegeItem> {

	private final OnPrivilegeClickListener listener;

	public PrivilegeAdapter(Context context, List<PrivilegeItem> items, OnPrivilegeClickListener listener) {
		super(context);
		this.listener = listener;
		setData(items);
	}

	@Override
	protected View createView(LayoutInflater inflater, PrivilegeItem item, int position) {
		return inflater.inflate(R.layout.coupon_privilege_item, null);
	}

	@Override
	protected void bindView(View view, PrivilegeItem item, final int position) {
		ImageLoader.displayImage(item.getPic(), (ImageView) view.findViewById(R.id.privilege_image), R.drawable.icon);
		((TextView) view.findViewById(R.id.privilege_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.privilege_price)).setText("¥" + item.getPrice());
		Button button = (Button) view.findViewById(R.id.privilege_receive);
		// Once the gift is received, the disabled button no longer delivers clicks to its
		// listener.
		button.setEnabled(!item.isReceived());
		button.setText(item.isReceived() ? R.string.privilege_received : R.string.privilege_receive);
		// A new listener is made on each bind and captures this row's position. The listener given
		// to the constructor must not be null, since it is called without a check.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPrivilegeClick(position);
			}
		});
	}

	public void release() {
		clearItems();
	}
}
