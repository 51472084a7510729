/*
 * Click handler that shows a fixed text message as a toast over the fragment's activity, where
 * duration 1 is Toast.LENGTH_LONG; it changes no scroll position.
 */
package com.lorvalin.app.fragment;

import android.view.View;
import android.widget.Toast;

class BackToTopClickListener implements View.OnClickListener {
    final DetailTuwenWebFragment fragment;

    BackToTopClickListener(DetailTuwenWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(fragment.getActivity(), "\u56DE\u5230\u9876\u90E8\uFF0C\u6682\u672A\u6DFB\u52A0", 1).show();
    }
}
