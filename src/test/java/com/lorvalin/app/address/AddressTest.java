/*
 * Tests the address screens against the stub backend that BackendTest starts, through
 * OrdersTestBase, for the base's logged-in user amy. Addresses are seeded through the backend API
 * with save and checked straight in the server's store with stored and AddressApi. Screens are
 * built with Robolectric and driven by clicks, typed text and synthetic touch events on the
 * SwipeMenuListView. Network answers arrive on other threads, so the tests wait with awaitTicking
 * and settle rather than asserting at once. After each test, the static location fix that the
 * editor test sets is cleared.
 */
package com.lorvalin.app.address;

import static com.lorvalin.app.Looping.awaitTicking;
import static com.lorvalin.app.Looping.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.AddressEditActivity;
import com.lorvalin.app.activity.CityPickActivity;
import com.lorvalin.app.activity.EditReceivingActivity;
import com.lorvalin.app.activity.ReceivingAddressActivity;
import com.lorvalin.app.bean.AddressInfo;
import com.lorvalin.app.orders.OrdersTestBase;
import com.lorvalin.stubserver.AddressApi;
import com.lorvalin.swipemenulistview.SwipeMenuListView;
import com.lorvalin.view.selectcity.ScrollerNumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Addresses: the list (default, delete, pick for an order), both editors with their refusals, the region pickers. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends OrdersTestBase {

	/**
	 * Clears the static location that theOtherEditorLocatesTheRegionOfAnAddressItEdits sets, so
	 * that later tests start with no fix.
	 */
	@After
	public void noFix() {
		LocationClient.location = null;
	}

	/**
	 * Creates an address through the createEdit endpoint with a fixed phone and street, not marked
	 * as default, and returns data.id from the JSON answer. Province, city and area are passed as
	 * region codes.
	 */
	private String save(String receiver, String province, String city, String area) throws Exception {
		return post("address/createEdit", "receiver", receiver, "phone", "13800000000", "p_code", province, "c_code",
				city, "a_code", area, "street", "Road 1", "default", "0").getJSONObject("data").getString("id");
	}

	/**
	 * Reads the record as the stub server stores it for amy, without going through the app, so
	 * assertions see what was actually saved.
	 */
	private Map<String, Object> stored(String id) {
		return AddressApi.of(server).address(amy, id);
	}

	/**
	 * The extras are name/value pairs in order, so an odd count fails with an index error on the
	 * last name. setup creates, starts and resumes the activity before it is returned.
	 */
	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(LiziApplication.getInstance(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Swipes the row left as a finger would and taps its menu button. */
	private static void swipeAndTap(SwipeMenuListView list, int row, int button) {
		// The row argument indexes the visible children, not adapter positions.
		View view = list.getChildAt(row);
		float y = view.getTop() + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The touch starts 10 px from the row's right edge and moves to half that x at the same y.
		// That drag is long and purely horizontal, so it passes the slop and the direction test
		// and opens this row's menu.
		float x = view.getWidth() - 10;
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
		// The list consumes the UP that ends the swipe, so the row itself is not clicked and its
		// menu stays open.
		list.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x / 2, y, 0));
		// Child 1 of a row is the menu strip that SwipeMenuListView adds; its buttons are in the
		// order the screen's menu creator made them.
		View menu = ((ViewGroup) view).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		((ViewGroup) menu).getChildAt(button).performClick();
		// Runs the main-looper work that the button click posted, before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theListSetsTheDefaultDeletesAndPicksForAnOrder() throws Exception {
		// The two addresses get different region codes; the second is the one later picked for the
		// order.
		String first = save("Amy", "1", "2", "3");
		String second = save("Bob", "12", "13", "14");
		ReceivingAddressActivity list = open(ReceivingAddressActivity.class);
		SwipeMenuListView rows = (SwipeMenuListView) list.findViewById(R.id.address_list);
		// The rows arrive over the network; the adapter count shows that both have loaded.
		awaitTicking(() -> rows.getAdapter().getCount() == 2);
		// Robolectric does not lay out the list by itself; populateItems creates the child rows so
		// that getChildAt finds them.
		shadowOf(rows).populateItems();
		// The first address_detail view found is in the first row; it shows the region names for
		// codes 1, 2 and 3 followed by the street.
		assertEquals("安徽省安庆市迎江区Road 1", text(list, R.id.address_detail));
		// Button 0 of the second row. The wait below shows that it made that address the default
		// (sequence 1) and took the default from the first.
		swipeAndTap(rows, 1, 0);
		awaitTicking(() -> stored(second).get("sequence").equals(1) && stored(first).get("sequence").equals(0));
		// Button 1 of the first row asks for confirmation, and the dialog's right button confirms
		// it; the first address is then deleted on the server.
		swipeAndTap(rows, 0, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
		awaitTicking(() -> rows.getAdapter().getCount() == 1);
		assertEquals(1, AddressApi.of(server).list(amy).size());

		// Opened the way an order screen opens it, with an empty addressId and the isgotofromorder
		// flag. A tap on a row then returns that address instead of editing it.
		ReceivingAddressActivity pick = open(ReceivingAddressActivity.class, "addressId", "", "isgotofromorder", "true");
		SwipeMenuListView pickRows = (SwipeMenuListView) pick.findViewById(R.id.address_list);
		awaitTicking(() -> pickRows.getAdapter().getCount() == 1);
		shadowOf(pickRows).populateItems();
		// The only row left is the second address, as the returned id confirms.
		shadowOf(pickRows).performItemClick(0);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(second, shadowOf(pick).getResultIntent().getStringExtra("addressId"));
		assertEquals("广东省广州市天河区Road 1", shadowOf(pick).getResultIntent().getStringExtra("addressInfo"));
	}

	@Test
	public void anOpenMenuStaysOnItsRowWhileTheListScrolls() throws Exception {
		// Twelve rows in a list 400 px high leave most of them off screen, so scrolling must
		// recycle row views into new positions.
		for (int i = 0; i < 12; i++) {
			save("Amy" + i, "1", "2", "3");
		}
		ReceivingAddressActivity list = open(ReceivingAddressActivity.class);
		SwipeMenuListView rows = (SwipeMenuListView) list.findViewById(R.id.address_list);
		awaitTicking(() -> rows.getAdapter().getCount() == 12);
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 400); // a few rows show at once
		// Opens the menu of position 0 directly, without a gesture; after layout it is a visible
		// child.
		rows.openMenu(0);
		for (int i = 0; i < 12; i++) {
			// Each step scrolls by one row height. Position 0 leaves the screen, and its view is
			// reused for later positions.
			rows.scrollListBy(rows.getChildAt(0).getHeight());
			for (int j = 0; j < rows.getChildCount(); j++) {
				int position = rows.getFirstVisiblePosition() + j;
				// Only a view bound to position 0 may show its menu strip. A recycled view showing
				// any other position must come back closed, because getView hides the strip on
				// every bind.
				assertEquals(position == 0 ? View.VISIBLE : View.GONE, ((ViewGroup) rows.getChildAt(j)).getChildAt(1).getVisibility());
			}
		}
	}

	@Test
	public void aNewAddressTakesItsRegionFromTheWheelsAndRefusesBadFields() throws Exception {
		ReceivingAddressActivity list = open(ReceivingAddressActivity.class);
		// With no addresses stored, the list shows its error layout, which is taken as the sign
		// that loading has finished.
		awaitTicking(() -> list.findViewById(R.id.loading_error_layout).getVisibility() == View.VISIBLE);
		click(list, R.id.btn_add);
		// peek keeps the add intent for the receiveResult at the end, while started(list) consumes
		// it and builds the editor.
		Intent add = shadowOf(list).peekNextStartedActivity();
		EditReceivingActivity edit = (EditReceivingActivity) started(list);
		settle();
		// Save refuses the fields in a fixed order, one toast per try: first an empty receiver,
		// then a seven-digit phone, then a missing region.
		click(edit, R.id.btn_save);
		assertEquals("请填写收货人", toast());
		type(edit, R.id.edit_receiver_name, "Amy");
		type(edit, R.id.edit_receiver_phone, "1380000");
		click(edit, R.id.btn_save);
		assertEquals("手机号码格式不正确", toast());
		type(edit, R.id.edit_receiver_phone, "13800000000");
		click(edit, R.id.btn_save);
		assertEquals("请选择所在地区", toast());

		click(edit, R.id.rl_address_picker);
		// The region row starts the picker for a result; this same intent is handed back to the
		// editor through receiveResult below.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		CityPickActivity picker = Robolectric.buildActivity(CityPickActivity.class, pick).setup().get();
		((ScrollerNumberPicker) picker.findViewById(R.id.province_nv)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		((ScrollerNumberPicker) picker.findViewById(R.id.city_nv)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		click(picker, R.id.tv_save_city);
		assertTrue(picker.isFinishing());
		// The result comes back with the picker's code and null data; the region text must still
		// show the names picked on the wheels.
		shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), null);
		assertEquals("广东省 深圳市 南山区", text(edit, R.id.text_current_address));

		type(edit, R.id.edit_address_in_detail, "Road 9");
		click(edit, R.id.btn_save);
		awaitTicking(edit::isFinishing);
		// The only stored address: it has the area code for the picked wheels, the phone as typed,
		// and sequence 1, the value the list test reads as the default.
		Map<String, Object> saved = AddressApi.of(server).list(amy).get(0);
		assertEquals("17", saved.get("a_code"));
		assertEquals("13800000000", saved.get("phone"));
		assertEquals(1, saved.get("sequence"));
		// Result code 1 reaches the list; the new count is checked right away, without waiting.
		shadowOf(list).receiveResult(add, 1, new Intent());
		assertEquals(1, ((SwipeMenuListView) list.findViewById(R.id.address_list)).getAdapter().getCount());
	}

	@Test
	public void theOtherEditorLocatesTheRegionOfAnAddressItEdits() throws Exception {
		// This editor reads its address from the application's data cache under addressData. The
		// cached object has no region set, and the wait below checks that the region names for
		// codes 1, 2 and 3 still appear.
		String id = save("Amy", "1", "2", "3");
		AddressInfo address = new AddressInfo();
		address.setId(id);
		address.setReceiver("Amy");
		address.setPhone("13800000000");
		address.setStreet("Road 1");
		LiziApplication.getInstance().getDataCache().put("addressData", address);
		AddressEditActivity edit = open(AddressEditActivity.class);
		settle();
		awaitTicking(() -> text(edit, R.id.receiver_zone_tv).equals("安徽省 安庆市 迎江区"));

		// Three taps on the locate button. With no fix it shows a failure toast. With the failed
		// fix it leaves the button clickable for another try. With a network fix it fills the
		// region from the fix's province, city and district.
		click(edit, R.id.right_dw_tv);
		assertEquals("定位失败", toast());
		LocationClient.location = new BDLocation(167, "", "", "", ""); // the location server failed
		click(edit, R.id.right_dw_tv);
		assertTrue(edit.findViewById(R.id.right_dw_tv).isClickable());
		LocationClient.location = new BDLocation(BDLocation.TypeNetWorkLocation, "北京市", "北京市", "海淀区", "");
		click(edit, R.id.right_dw_tv);
		assertEquals("北京市 北京市 海淀区", text(edit, R.id.receiver_zone_tv));

		click(edit, R.id.receiver_zone_layout);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		CityPickActivity picker = Robolectric.buildActivity(CityPickActivity.class, pick).setup().get();
		// The picker opens on the region the editor now holds; its area wheel is checked to stand
		// at index 1.
		assertEquals(1, ((ScrollerNumberPicker) picker.findViewById(R.id.area_nv)).getCurrentItem());

		// Finishing saves the record; the server now has the located province and a new area code
		// for this address.
		click(edit, R.id.receiver_finish);
		awaitTicking(edit::isFinishing);
		assertEquals("11", stored(id).get("a_code"));
		assertEquals("北京市", stored(id).get("province"));
	}
}
