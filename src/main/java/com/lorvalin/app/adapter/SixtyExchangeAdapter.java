/*
 * Lays the rounds out as an expandable list: the groups list holds ExchangeGroup objects, cast
 * when read, and each group's items are its children. Both the header and every child row take
 * their countdown from the group's remaining time, so all children of a round show the same
 * countdown. Child rows are filled by SixtyRow with the ExchangeItem as the button tag, and
 * onClick reads that tag back to choose between a reminder and a purchase. Ids are plain positions
 * and are not stable.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.listener.OnExchangeItemListener;
import com.lorvalin.app.mode.ExchangeGroup;
import com.lorvalin.app.mode.ExchangeItem;
import com.lorvalin.app.util.DateUtil;

import java.util.List;

/**
 * The flash-sale rounds (ExchangeGroup) with their goods as children; a goods' button robs it or,
 * before its round, asks for a start reminder. itemType and itemKind are the screen's list kind.
 */
public class SixtyExchangeAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	private final Context context;
	/**
	 * Held as List<?> and cast to ExchangeGroup in getGroup, so an element of another type fails
	 * with ClassCastException when read.
	 */
	private final List<?> groups;
	private OnExchangeItemListener listener;

	public SixtyExchangeAdapter(Context context, List<?> groups, int itemType, int itemKind) {
		this.context = context;
		this.groups = groups;
	}

	public void setOnItemListener(OnExchangeItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).getItems().size();
	}

	@Override
	public ExchangeGroup getGroup(int groupPosition) {
		return (ExchangeGroup) groups.get(groupPosition);
	}

	@Override
	public ExchangeItem getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A null convertView inflates a fresh header; otherwise the recycled view is refilled with
		// this group's text.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_sixty_round, null);
		long remaining = getGroup(groupPosition).getRemaining();
		((TextView) view.findViewById(R.id.sixty_round_title)).setText(remaining > 0
				? context.getString(R.string.sixty_starts_in, DateUtil.formatCountdown(remaining / 1000))
				: context.getString(R.string.sixty_on_now));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_sixty_row, null);
		ExchangeItem item = getChild(groupPosition, childPosition);
		// The countdown passed is the group's remaining time, not a per-item value; status and
		// canBuy show only once it reaches zero.
		SixtyRow.bind(view, item.getUrl(), item.getName(), item.getNalaPrice(), item.getOldPrice(),
				item.getGroup().getRemaining(), item.getStatus(), item.isCanBuy(), item, this);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onClick(View v) {
		ExchangeItem item = (ExchangeItem) v.getTag();
		if (listener == null) {
			return;
		}
		// This listener's scheduleAlarm takes only the delay and the name. For example, a
		// remaining time of 120000 gives a 60000 delay.
		long remaining = item.getGroup().getRemaining();
		if (remaining > 0) {
			listener.scheduleAlarm(SixtyRow.reminderDelay(remaining), item.getName());
			// Disabling the button stops repeat reminders until the row is rebound.
			v.setEnabled(false);
		} else {
			listener.onItemClick(item, v);
		}
	}
}
