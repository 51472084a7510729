/*
 * Hosts a two-tab menu in menu_layout, a brand list and a category list, switched by two buttons
 * whose selected state follows the tab. Tab fragments are created lazily, added once and then
 * hidden or shown, so each keeps its state across switches. As the FenLeiListener of the category
 * list and its detail pages, it places one detail fragment tagged "tag" over the list in
 * showDetail and removes it again in showList. All changes go through the activity's support
 * fragment manager, each in its own committed transaction.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvalin.app.R;
import com.lorvalin.app.listener.FenLeiListener;

public class MenuFragment extends BaseFragment implements FenLeiListener {
    private Button fenLeiButton;
    private Button pinPaiButton;
    /**
     * Taken from the host activity in initViews; every method below needs it set first.
     */
    FragmentManager fragmentManager;

    /**
     * Null until tab 1 is first shown, when showTab creates and adds it.
     */
    private FenLeiFragment fenLeiFragment;
    private PinPaiFragment pinPaiFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.menu_fragment, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the two tab buttons are handled; the selected flags and the shown tab change
        // together.
        switch (v.getId()) {
            case R.id.pinpai:
                //点击品牌
                fenLeiButton.setSelected(false);
                pinPaiButton.setSelected(true);
                //显示品牌列表
                showTab(0);
                break;
            case R.id.fenlei:
                //点击分类
                fenLeiButton.setSelected(true);
                pinPaiButton.setSelected(false);
                //显示分类列表
                showTab(1);
                break;
        }
    }

    public void initViews(View view) {
        fenLeiButton = (Button) view.findViewById(R.id.fenlei);
        fenLeiButton.setOnClickListener(this);
        pinPaiButton = (Button) view.findViewById(R.id.pinpai);
        pinPaiButton.setOnClickListener(this);
        // The brand tab starts selected, matching the showTab(0) below.
        pinPaiButton.setSelected(true);
        // The activity's manager is used, so the tab fragments live at activity level and can
        // still be found by tag after this fragment's view is rebuilt.
        fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Tab fragments of an earlier view (restored, or left in an old container) are removed,
        // so only the ones added to this view show.
        for (String tag : new String[] {"pinpai", "fenlei"}) {
            Fragment old = fragmentManager.findFragmentByTag(tag);
            if (old != null) {
                fragmentTransaction.remove(old);
            }
        }
        pinPaiFragment = new PinPaiFragment();
        // Reset so no category fragment from an earlier view is reused; showTab(1) builds a new
        // one.
        fenLeiFragment = null;
        //显示品牌列表
        fragmentTransaction.add(R.id.menu_layout, pinPaiFragment, "pinpai");
        // Committed in its own transaction before showTab(0), which then finds pinPaiFragment
        // non-null and only hides the others and shows it.
        fragmentTransaction.commit();
        showTab(0);
    }

    /**
     * 切换显示品牌列表(0)或分类列表(1)
     */
    private void showTab(int idx) {
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        // 先隐藏当前Fragment
        hideAllFragments(transaction);
        // Any idx other than 0 or 1 leaves every fragment hidden.
        switch (idx) {
            case 0:
                if (pinPaiFragment == null) {
                    pinPaiFragment = new PinPaiFragment();
                    transaction.add(R.id.menu_layout, pinPaiFragment, "pinpai");
                } else {
                    transaction.show(pinPaiFragment);
                }
                break;
            case 1:
                if (fenLeiFragment == null) {
                    fenLeiFragment = new FenLeiFragment();
                    // Registered so the new category list can call showDetail and showList here.
                    fenLeiFragment.setFenLeiListener(this);
                    transaction.add(R.id.menu_layout, fenLeiFragment, "fenlei");
                } else {
                    transaction.show(fenLeiFragment);
                }
                break;
        }
        // 提交
        transaction.commit();
    }

    /**
     * 隐藏Fragment
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (fenLeiFragment != null) {
            transaction.hide(fenLeiFragment);
        }
        if (pinPaiFragment != null) {
            transaction.hide(pinPaiFragment);
        }
        // An open detail page is hidden too, so switching tabs shows only the chosen tab; the
        // detail stays added until showDetail or showList removes it.
        Fragment toFragment = fragmentManager.findFragmentByTag("tag");
        if (toFragment != null) {
            transaction.hide(toFragment);
        }
    }

    @Override
    public void showDetail(String cateId) {
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        // At most one detail page exists: any earlier one is removed before the new one is added
        // under the same tag.
        Fragment toFragment = fragmentManager.findFragmentByTag("tag");
        if (toFragment != null) {
            transaction.remove(toFragment);
        }

        FenLeiDetailFragment fragment = new FenLeiDetailFragment();
        fragment.setFenLeiListener(this);
        fragment.setCateId(cateId);
        // Set before the hide and add so the enter and exit animations apply to them.
        transaction.setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit);
        hideAllFragments(transaction);
        transaction.add(R.id.menu_layout, fragment, "tag");
        transaction.commit();
    }

    @Override
    public void showList() {
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        // The back animations are set first so they cover the removal and the show below.
        transaction.setCustomAnimations(R.anim.anim_backenter, R.anim.anim_backexit);
        Fragment toFragment = fragmentManager.findFragmentByTag("tag");
        if (toFragment != null) {
            transaction.remove(toFragment);
        }
        // Returns to the category list whichever tab button is selected; the button states are not
        // changed here.
        transaction.show(fenLeiFragment);
        transaction.commit();
    }
}
