/*
 * Backs the grid of plus-panel features with one TextView per MessagePlus, reusing views the grid
 * passes back. It also holds a static int flag that other code can read and reset.
 */
package com.mitenia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitenia.bean.MessagePlus;

import java.util.List;

/** “+”面板中的功能格子：图标在上，名字在下 */
public class MessagePlusAdapter extends BaseAdapter {
	/** 拍照发图的状态，发送结束时复位为 0 */
	public static int nflag = 0;
	private final Context context;
	private final List<MessagePlus> data;

	public MessagePlusAdapter(Context context, List<MessagePlus> data) {
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused cell is a TextView made here earlier, so the cast holds.
		TextView item = convertView == null ? new TextView(context) : (TextView) convertView;
		MessagePlus plus = data.get(position);
		item.setGravity(Gravity.CENTER);
		item.setText(plus.name);
		// The icon is a drawable resource id placed in the top compound slot. The 0s leave the
		// left, right and bottom slots empty. Gravity and text are set on every call, so a reused
		// cell keeps nothing from its old row.
		item.setCompoundDrawablesWithIntrinsicBounds(0, plus.icon, 0, 0);
		return item;
	}
}
