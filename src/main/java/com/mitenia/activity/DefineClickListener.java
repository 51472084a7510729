/*
 * Confirms a rating: it clears ChatActivity's evaluateFlagNum, passes the chosen score to
 * ChatActivity.sendScore, then closes the rating screen.
 */
package com.mitenia.activity;

import android.view.View;

class DefineClickListener implements View.OnClickListener {
    final ValuationActivity activity;
    DefineClickListener(ValuationActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View view) {
        ChatActivity.evaluateFlagNum = 0;
        // The value of evaluate is 5 unless another row was tapped first.
        ChatActivity.getInstance().sendScore(activity,
                String.valueOf(5),
                String.valueOf(1),
                String.valueOf(activity.evaluate));//评价
        activity.finish();
    }
}
