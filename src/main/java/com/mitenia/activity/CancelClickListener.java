/*
 * Closes the rating screen without sending anything when its view is clicked.
 */
package com.mitenia.activity;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ValuationActivity activity;
    CancelClickListener(ValuationActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
