/*
 * Tapping this row records a score of 1 and repaints the rating options so only this one is
 * highlighted.
 */
package com.mitenia.activity;

import android.view.View;

class UngoodClickListener implements View.OnClickListener {
    final ValuationActivity activity;
    UngoodClickListener(ValuationActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View view) {
        // 评价  1 分
        activity.evaluate = 1 ;
        //页面改变  颜色选择
        activity.mColorselect(activity.evaluate);
    }
}
