/*
 * Tapping this row records a score of 4 and repaints the rating options so only this one is
 * highlighted.
 */
package com.mitenia.activity;

import android.view.View;

class GoodClickListener implements View.OnClickListener {
    final ValuationActivity activity;
    GoodClickListener(ValuationActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View view) {
        // 评价  4 分
        activity.evaluate = 4 ;
        //页面改变  颜色选择
        activity.mColorselect(activity.evaluate);
    }
}
