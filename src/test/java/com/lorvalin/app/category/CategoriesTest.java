/*
 * Tests the category pages against the stub catalog. Page 0 of the category tab shows categories,
 * their sub-categories, and an empty state when the catalog has no categories.
 * CategorySortFragment, hosted alone in a bare FragmentActivity, shows a grid with a sub-category
 * panel. Every path ends by starting SearchListActivity with the chosen sub-category's cateId and
 * name as content.
 */
package com.lorvalin.app.category;

import static com.lorvalin.app.Looping.awaitTicking;
import static com.lorvalin.app.Looping.settle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.SearchListActivity;
import com.lorvalin.app.bean.CategoryInfo;
import com.lorvalin.app.bean.Region;
import com.lorvalin.app.fragment.CategorySortFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends CategoryTestBase {

	@Test
	public void aSubCategoryOfTheChosenCategoryOpensItsGoods() throws Exception {
		MainActivity main = categoryPage(0);
		ListView types = (ListView) main.findViewById(R.id.sort_type);
		ListView subs = (ListView) main.findViewById(R.id.sort_list);
		// The wait for two rows in the sub list means the first category's sub-categories have
		// loaded.
		awaitTicking(() -> subs.getCount() == 2);
		assertEquals("Skin care", ((CategoryInfo) types.getItemAtPosition(0)).getName());
		assertEquals("Cleansers", ((Region) subs.getItemAtPosition(0)).getName());

		// Choosing category 1 reloads the sub list, so the wait is for its first row to become
		// Lipsticks before the second row is tapped.
		types.performItemClick(null, 1, 1);
		awaitTicking(() -> "Lipsticks".equals(((Region) subs.getItemAtPosition(0)).getName()));
		subs.performItemClick(null, 1, 1);

		Intent goods = started(main);
		assertEquals(SearchListActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("22", goods.getStringExtra("cateId"));
		assertEquals("Foundations", goods.getStringExtra("content"));
	}

	@Test
	public void noCategoriesShowTheEmptyState() throws Exception {
		// The stub catalog is emptied before the page opens, so the first load returns no
		// categories.
		server.catalog.categories.clear();
		MainActivity main = categoryPage(0);
		ListView types = (ListView) main.findViewById(R.id.sort_type);
		awaitTicking(() -> main.findViewById(R.id.sort_container).getVisibility() == View.VISIBLE
				&& types.getVisibility() == View.GONE);
		// Letting remaining posted work finish before the empty text is read.
		settle();
		// The empty text is looked up in the category list's parent, which holds the empty view
		// that replaces it.
		TextView empty = (TextView) ((View) types.getParent()).findViewById(R.id.empty_text);
		assertEquals(main.getString(R.string.lz_str_default_list_no_data), empty.getText().toString());
		assertEquals(0, ((ListView) main.findViewById(R.id.sort_list)).getCount());
	}

	@Test
	public void theGridsSubCategoryPanelOpensGoods() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CategorySortFragment fragment = new CategorySortFragment();
		// Pending transactions are run so the fragment's views exist before findViewById.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The fragment is marked visible the way a pager marks its shown page; the grid's two rows
		// are awaited after that.
		fragment.setUserVisibleHint(true);
		GridView grid = (GridView) host.findViewById(R.id.gv_mytype);
		awaitTicking(() -> grid.getCount() == 2);

		// Tapping grid item 0 builds the sub-category panel, which is absent from the view tree
		// until then, hence the wait for it to exist.
		grid.performItemClick(null, 0, 0);
		awaitTicking(() -> host.findViewById(R.id.category_sort_sublv) != null);
		ListView panel = (ListView) host.findViewById(R.id.category_sort_sublv);
		assertEquals(2, panel.getCount());
		panel.performItemClick(null, 1, 1);

		Intent goods = started(host);
		assertEquals(SearchListActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("12", goods.getStringExtra("cateId"));
		assertEquals("Masks", goods.getStringExtra("content"));
	}
}
