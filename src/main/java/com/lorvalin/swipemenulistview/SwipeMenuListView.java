/*
 * Wraps the app's list adapter so that each row becomes a horizontal LinearLayout: the app's own
 * view as child 0 and a strip of menu buttons as child 1, rebuilt from the creator every time the
 * row is bound. onTouchEvent turns a mostly horizontal drag past the touch slop into opening the
 * row's menu (drag left) or closing it (drag right). At most one row is open at a time. That row
 * is held in openRow, which openMenu, closeMenu, getView and the data observer all read or clear.
 * A button tap closes the menu before reporting the position and index. A touch that never becomes
 * a swipe closes any open menu and then gets the normal list handling.
 */
package com.lorvalin.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose rows show a menu of buttons (made by the {@link SwipeMenuCreator}) when swiped left;
 * a tap on a button reports its row and index and closes the menu, as does a tap elsewhere.
 */
public class SwipeMenuListView extends ListView {

	/**
	 * Receives the row's adapter position, the menu built for that row and the button's index
	 * within it. The list never reads the returned boolean.
	 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Both calls get the position that was under the finger at ACTION_DOWN, even if the finger has
	 * since moved onto another row.
	 */
	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;
	/**
	 * Used only by the slide-back animation in closeMenu; left null, the animator keeps its
	 * default interpolator.
	 */
	private Interpolator closeInterpolator;
	/**
	 * The minimum horizontal travel, in pixels, before a move counts as a swipe; it is read once
	 * from the platform's ViewConfiguration.
	 */
	private final int touchSlop;
	private float downX, downY;
	/**
	 * The adapter position under the last ACTION_DOWN, or INVALID_POSITION when it hit no row; a
	 * swipe can only start from a row.
	 */
	private int touchPosition = INVALID_POSITION;
	private boolean swiping;
	/**
	 * The one row view whose menu strip is visible, or null; getView clears it when that view is
	 * rebound to another position.
	 */
	private LinearLayout openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.swipeListener = listener;
	}

	public void setCloseInterpolator(Interpolator interpolator) {
		this.closeInterpolator = interpolator;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// After this, getAdapter returns the wrapper, not the adapter passed in; counts, items and
		// ids still come from the wrapped one.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** Shows the menu of the row at the list position. */
	public void openMenu(int position) {
		// Only rows on screen can open. Example: with the first visible position 5, position 7 is
		// child 2, while a position off screen gives null, which fails the instanceof check below.
		View row = getChildAt(position - getFirstVisiblePosition());
		// Opening the row that is already open does nothing; otherwise the previous menu closes
		// first, so only one stays open.
		if (row instanceof LinearLayout && row != openRow) {
			closeMenu();
			openRow = (LinearLayout) row;
			openRow.getChildAt(1).setVisibility(VISIBLE);
		}
	}

	/** Hides the open menu; the row slides back. */
	public void closeMenu() {
		if (openRow != null) {
			View menu = openRow.getChildAt(1);
			View content = openRow.getChildAt(0);
			// The content starts one menu width to the left, where it sat beside the visible menu,
			// and is animated back to 0 after the menu is gone, so the row slides instead of
			// jumping.
			content.setTranslationX(-menu.getWidth());
			menu.setVisibility(GONE);
			content.animate().translationX(0).setInterpolator(closeInterpolator);
			openRow = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The action is not masked, so pointer actions from a second finger match none of these
		// cases and go straight to the superclass.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			touchPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Example: slop 16, down at x=470, move to x=235 with no vertical travel. Then
			// dx=-235, which beats both the slop and the vertical distance 0, so the swipe starts
			// and, dx being negative, opens the menu. The !swiping test makes this decision once
			// per gesture.
			if (!swiping && touchPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				if (swipeListener != null) {
					swipeListener.onSwipeStart(touchPosition);
				}
				if (dx < 0) {
					openMenu(touchPosition);
				} else {
					closeMenu();
				}
			}
			// Once the gesture is a swipe, every move is consumed, so the list neither scrolls nor
			// presses the row.
			if (swiping) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The end of a swipe is consumed as well, so lifting the finger does not also click
			// the row or close the menu that was just opened.
			if (swiping) {
				swiping = false;
				if (swipeListener != null) {
					swipeListener.onSwipeEnd(touchPosition);
				}
				return true;
			}
			// A tap or scroll that never became a swipe closes any open menu, and then the list
			// handles it as usual, for example as an item click.
			closeMenu();
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Wraps each row of the app's adapter with its (hidden) menu. */
	private final class MenuAdapter extends BaseAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Any change in the wrapped data closes the open menu and passes the change on, so the
			// list rebinds its rows with the new contents.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					closeMenu();
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is a row that this method built earlier, so its child 0 is offered back
			// to the wrapped adapter for reuse.
			LinearLayout row = (LinearLayout) convertView;
			View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
			if (row == null) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				row.addView(new LinearLayout(getContext()), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));
			} else if (row.getChildAt(0) != content) {
				row.removeViewAt(0);
				row.addView(content, 0, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			// The menu is rebuilt on every bind, so the buttons and their click listeners always
			// match the position now shown.
			final SwipeMenu menu = new SwipeMenu(getContext());
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			LinearLayout menuView = (LinearLayout) row.getChildAt(1);
			menuView.removeAllViews();
			if (row == openRow) {
				openRow = null; // a recycled row shows its new position with the menu closed
			}
			// Each bind starts with the strip hidden; only openMenu shows it again.
			menuView.setVisibility(GONE);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextSize(item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setBackground(item.getBackground());
				// The index is copied into a final local so that each button's listener reports
				// its own index.
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						closeMenu();
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				// Each button fills the row's height at the width its item asks for; the strip
				// wraps its content, so its width is the sum of those widths.
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			return row;
		}
	}
}
