package com.lorvalin.app.orders;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.MyOrderActivity;
import com.lorvalin.app.activity.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest extends OrdersTestBase {
	@Test
	public void debug() throws Exception {
		addAddress();
		String num = order("2", 2);
		System.out.println("DETAIL " + post("order/detail", "orderNum", num).toString().substring(0, 600));
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderNum", num)).setup().get();
		for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
		System.out.println("STATUS [" + text(detail, R.id.orderstatu_tv) + "] toast=" + toast() + " finishing=" + detail.isFinishing());
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
		System.out.println("TAB [" + text(orders, R.id.tab_header_all) + "] toast=" + toast());
	}
}
