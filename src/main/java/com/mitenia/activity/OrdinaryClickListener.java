/*
 * Tapping this row records a score of 3 and repaints the five rating options so only this one is
 * highlighted.
 */
package com.mitenia.activity;

import android.view.View;

class OrdinaryClickListener implements View.OnClickListener {
    final ValuationActivity activity;
    OrdinaryClickListener(ValuationActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View view) {
        // 评价  3 分
        activity.evaluate = 3 ;
        //页面改变  颜色选择
        activity.mColorselect(activity.evaluate);
    }
}
