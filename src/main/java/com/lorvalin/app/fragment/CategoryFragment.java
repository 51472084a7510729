/*
 * Hosts the category screen: a sticky-header pager holding the sort, brand and effect pages, a tab
 * strip bound to that pager, and a search area. initViews builds the pages and registers them
 * through StickyHeaderBuilder with the activity's support fragment manager, so getActivity must be
 * non-null when onCreateView runs. onDestroyView hands the same page array to
 * removePagesWhenDetached.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.R;
import com.lorvalin.app.viewpager.sticky.ScrollFragment;
import com.lorvalin.app.viewpager.sticky.StickHeaderViewPager;
import com.lorvalin.app.viewpager.sticky.StickyHeaderBuilder;
import com.lorvalin.app.views.PagerSlidingTabStrip;

/**
 * 分类
 * 
 */
public class CategoryFragment extends BaseFragment {

    private StickHeaderViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View searchLayout;
    private ScrollFragment[] pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, null);
        initViews(rootView);
        return rootView;
    }
    
    public void initViews(View root){
        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.indicator);
        viewPager = (StickHeaderViewPager) root.findViewById(R.id.sticky_header_viewpager);

        // The builder receives the pages in this array order.
        pages = new ScrollFragment[] { new CategorySortFragment2(), new CategoryBrandFragment(), new CategoryEffectFragment() };
        // The pages go to the activity's fragment manager, not this fragment's child manager,
        // which is why onDestroyView hands them back for removal.
        StickyHeaderBuilder.of(viewPager)
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .addFragments(pages)
                .build();

        // The tab strip is bound to the inner ViewPager, not to the sticky wrapper.
        tabStrip.setViewPager(viewPager.getViewPager());
        tabStrip.setOnPageChangeListener(new TabPageChangeListener(this));
        searchLayout = root.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new SearchClickListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removePagesWhenDetached(pages);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
