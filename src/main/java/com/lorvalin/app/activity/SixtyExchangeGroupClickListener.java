package com.lorvalin.app.activity;

import android.view.View;
import android.widget.ExpandableListView;

/** A round's header takes the tap, so the rounds stay expanded. */
class SixtyExchangeGroupClickListener implements ExpandableListView.OnGroupClickListener {

	SixtyExchangeGroupClickListener(SixtyExchangeShareActivity activity) {
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes the tap, so the list never collapses or expands a round.
		return true;
	}
}
