package com.lorvalin.app.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;

/**
 * A goods row of the flash-sale lists (item_sixty_row): picture, name, prices and one button — a
 * start reminder while its round is ahead (the countdown shown), the status while it has one, buy
 * while it sells, sold out when its stock is gone.
 */
final class SixtyRow {

	private SixtyRow() {
	}

	/** Fills the row; the button carries tag as its tag and listener as its click. */
	static void bind(View row, String pic, String name, String price, String oldPrice, long countdown, String status,
			boolean canBuy, Object tag, View.OnClickListener listener) {
		ImageLoader.display(pic, (ImageView) row.findViewById(R.id.sixty_row_pic), R.drawable.imagedefault_small);
		((TextView) row.findViewById(R.id.sixty_row_name)).setText(name);
		((TextView) row.findViewById(R.id.sixty_row_price)).setText("¥" + price);
		((TextView) row.findViewById(R.id.sixty_row_old_price)).setText("¥" + oldPrice);
		TextView statusText = (TextView) row.findViewById(R.id.sixty_row_status);
		Button button = (Button) row.findViewById(R.id.sixty_row_button);
		// The tag is the button's only link back to its item; each adapter's onClick casts it to
		// its own item type.
		button.setTag(tag);
		button.setOnClickListener(listener);
		// countdown is in ms and shown in seconds: 125000 shows formatCountdown(125).
		if (countdown > 0) {
			statusText.setText(row.getContext().getString(R.string.sixty_starts_in, DateUtil.formatCountdown(countdown / 1000)));
			button.setText(R.string.sixty_remind);
			button.setEnabled(true);
		} else {
			statusText.setText(status);
			button.setText(canBuy ? R.string.sixty_rob : R.string.sixty_sold_out);
			// Both branches set the enabled state, so rebinding undoes the disable left by a
			// reminder tap.
			button.setEnabled(canBuy);
		}
	}

	/** ms before the start of a round countdown ms away at which its reminder goes: a minute ahead. */
	static long reminderDelay(long countdown) {
		// Clamped at zero: a round 300000 ms away gives 240000; one 45000 ms away gives 0, a
		// reminder at once.
		return Math.max(countdown - 60000, 0);
	}
}
