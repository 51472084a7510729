/*
 * Tapping this row records a score of 2 on the rating screen and repaints the five options so only
 * this one is shown as chosen.
 */
package com.mitenia.activity;

import android.view.View;

class DispleasureClickListener implements View.OnClickListener {
    final ValuationActivity activity;
    DispleasureClickListener(ValuationActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View view) {
        // 评价  2 分
        activity.evaluate = 2 ;
        //页面改变  颜色选择
        activity.mColorselect(activity.evaluate);
    }
}
