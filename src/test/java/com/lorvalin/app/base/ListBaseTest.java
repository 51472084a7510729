/*
 * Tests how BaseListActivity ends a load. A minimal ListScreen counts onLoadComplete calls; the
 * tests feed it items, an empty list or an error, then check the list's visibility, the empty text
 * and toasts. textAdapter is shared with PagedListTest.
 */
package com.lorvalin.app.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.BaseListActivity;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.adapter.ItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListBaseTest {

	/**
	 * An ItemAdapter that shows each item as a plain TextView holding the item.
	 */
	public static ItemAdapter<String> textAdapter(android.content.Context context) {
		return new ItemAdapter<String>(context) {
			@Override
			protected View createView(LayoutInflater inflater, String item, int position) {
				return new TextView(context);
			}

			@Override
			protected void bindView(View view, String item, int position) {
				((TextView) view).setText(item);
			}
		};
	}

	public static class ListScreen extends BaseListActivity<String> {
		ListView list;
		/**
		 * Counts onLoadComplete calls, so each setData or showError can be seen to end exactly one
		 * load.
		 */
		int completions;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			list = new ListView(this);
			root.addView(list);
			setContentView(root);
			// setupList() runs after setContentView, when getListView already returns the list.
			setupList();
		}

		@Override
		protected BaseListAdapter<String> createAdapter() {
			return textAdapter(this);
		}

		@Override
		protected ListView getListView() {
			return list;
		}

		@Override
		protected String getEmptyText() {
			return "nothing yet";
		}

		@Override
		protected void onLoadComplete() {
			completions++;
		}
	}

	@Test
	public void newItemsEndTheLoadAndAnEmptyListGivesWayToTheEmptyView() {
		ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();

		screen.setData(Arrays.asList("a", "b"));
		assertEquals(1, screen.completions);
		assertEquals(View.VISIBLE, screen.list.getVisibility());

		// An empty list still counts as a completed load. It hides the list and shows
		// getEmptyText() in empty_text.
		screen.setData(new ArrayList<String>());
		assertEquals(2, screen.completions);
		assertEquals(View.GONE, screen.list.getVisibility());
		assertEquals("nothing yet", ((TextView) screen.findViewById(R.id.empty_text)).getText().toString());
	}

	@Test
	public void aFailedLoadShowsItsMessageInPlaceOfAnEmptyListElseAsAToast() {
		ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();

		// With no items, the error message takes the empty text's place. Once items are shown, the
		// next error is a toast and the list stays visible.
		screen.showError("offline");
		assertEquals(1, screen.completions);
		assertEquals("offline", ((TextView) screen.findViewById(R.id.empty_text)).getText().toString());

		screen.setData(Arrays.asList("a"));
		screen.showError("busy");
		assertEquals("busy", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.list.getVisibility());
	}

}
