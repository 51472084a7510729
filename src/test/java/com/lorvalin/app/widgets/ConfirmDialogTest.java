/*
 * Checks that ConfirmDialog wires each button to its own listener. In the two-button form, the
 * left button runs the cancel listener and the right button runs the confirm listener, recorded in
 * click order. In the single-button form, built with true, the lone button runs only the positive
 * listener.
 */
package com.lorvalin.app.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.lorvalin.app.R;
import com.lorvalin.app.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

	private Activity activity;
	/**
	 * Each listener appends its name, so the string records which listeners ran and in what order.
	 */
	private final StringBuilder answers = new StringBuilder();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private View.OnClickListener answer(final String name) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answers.append(name);
			}
		};
	}

	@Test
	public void eachButtonGivesItsOwnAnswer() {
		ConfirmDialog dialog = new ConfirmDialog(activity);
		// The dialog is shown before the setters run and before its buttons are looked up.
		dialog.show();
		dialog.setMessage("确定要删除该订单吗？").setConfirmText("确定").setCancelText("再想想")
				.setConfirmListener(answer("yes")).setCancelListener(answer("no"));

		dialog.findViewById(R.id.dialog_left_btn).performClick();
		dialog.findViewById(R.id.dialog_right_btn).performClick();

		// Left then right gave no then yes, so the left button is cancel.
		assertEquals("noyes", answers.toString());
	}

	@Test
	public void singleButtonConfirms() {
		ConfirmDialog dialog = new ConfirmDialog(activity, true);
		dialog.show();
		dialog.setMessage("已复制").setPositiveListener(answer("yes")).setNegativeListener(answer("no"));

		dialog.findViewById(R.id.dialog_single_btn).performClick();

		// The negative listener never ran.
		assertEquals("yes", answers.toString());
	}
}
