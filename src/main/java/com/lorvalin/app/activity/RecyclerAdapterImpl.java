/*
 * Reads the test screen's dataList on every call, so the screen must notify the adapter after
 * changing that list. Each row uses the platform's single-text-line layout.
 */
package com.lorvalin.app.activity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/** One text row per loaded entry of the test list. */
class RecyclerAdapterImpl extends RecyclerView.Adapter<TestActivity.TextViewHolder> {

	final TestActivity activity;

	RecyclerAdapterImpl(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public TestActivity.TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// TextViewHolder is an inner class of the activity, so it is built through the activity
		// instance. attachToRoot is false because the RecyclerView adds the row itself.
		return activity.new TextViewHolder(
				LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
	}

	@Override
	public void onBindViewHolder(TestActivity.TextViewHolder holder, int position) {
		holder.textView.setText(activity.dataList.get(position));
	}

	@Override
	public int getItemCount() {
		return activity.dataList.size();
	}
}
