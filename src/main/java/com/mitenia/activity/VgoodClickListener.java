/*
 * Tapping this row records a score of 5, the page's default, and repaints the options so only this
 * one is highlighted.
 */
package com.mitenia.activity;

import android.view.View;

class VgoodClickListener implements View.OnClickListener {
    final ValuationActivity activity;
    VgoodClickListener(ValuationActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View view) {
        //评价 5 分
        activity.evaluate = 5 ;
        //页面改变  颜色选择
        activity.mColorselect(activity.evaluate);
    }
}
