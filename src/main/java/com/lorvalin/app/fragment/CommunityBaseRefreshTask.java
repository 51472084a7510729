/*
 * Runnable that calls the fragment's loadData when run, so a reload can be posted to a Handler or
 * scheduled.
 */
package com.lorvalin.app.fragment;

class CommunityBaseRefreshTask implements Runnable {
    final CommunityBaseFragment fragment;

    CommunityBaseRefreshTask(CommunityBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadData();
    }
}
