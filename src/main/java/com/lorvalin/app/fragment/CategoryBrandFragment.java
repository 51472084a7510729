/*
 * Shows brands as one recommended group followed by letter sections A to Z, with a side index bar
 * for jumping between sections. Loading starts by posting loadRunnable 200 ms after the page
 * becomes visible, as long as loaded is false. Results arrive in onRequestResult, and a successful
 * body goes to loadBrands. loadBrands refills brandGroups in place, passes it to the adapter,
 * stores the raw JSON in shared preferences and sets the side bar characters. If a load fails
 * while nothing is shown, an error panel appears, and tapping it re-requests at most once per
 * failure through retryPending. initViews has to run before onViewCreated, because the adapter
 * wraps the brandGroups list that initViews creates.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BrandAdapter;
import com.lorvalin.app.bean.Country;
import com.lorvalin.app.bean.CountryRegion;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.viewpager.sticky.ScrollFragment;
import com.lorvalin.app.views.MyListView;
import com.lorvalin.app.views.SideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * 分类-品牌
 * 
 */
public class CategoryBrandFragment extends ScrollFragment {

    private MyListView listView;
    private BrandAdapter brandAdapter;
    /**
     * Passed unchanged to the BrandAdapter constructor in onViewCreated.
     */
    private boolean showHot = true, showAll = false;
    /**
     * 右侧标签栏
     */
    private SideBar sideBar;
    private View rootView;
    LinearLayout errorLayout;
    TextView errorText;
    /**
     * Sections are built in this order. The first character selects the "reclist" array. Every
     * other character selects its lowercase key under "allBrand", so 'A' reads allBrand["a"].
     */
    private char[] list = new char[] { '热', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
            'V', 'W', 'X', 'Y', 'Z' };

    /**
     * Created in initViews and handed to the adapter in onViewCreated. loadBrands then clears and
     * refills this same instance.
     */
    private ArrayList<Country> brandGroups = null;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_category_brand, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public View getContentView() {
        return listView;
    }

    public void initViews(View root) {
        brandGroups = new ArrayList<Country>();

        listView = (MyListView) root.findViewById(R.id.category_brand_lv);

        sideBar = (SideBar) root.findViewById(R.id.category_brand_sidebar);

        listView.setColor(getResources().getColor(R.color.text_c4));
        sideBar.setColor(getResources().getColor(R.color.text_c4));

        TextView textView = (TextView) root.findViewById(R.id.show_char);
        sideBar.setTextView(textView);

        listView.setSectionHeader(activity, R.layout.layout_list_title,
                R.id.contactitem_catalog);
        listView.setmHeaderViewVisible(true);

        errorLayout = (LinearLayout) root.findViewById(R.id.error_linearLayout);
        // Taps go to onClick, which sends a request only while retryPending is set.
        errorLayout.setOnClickListener(this);
        errorText = (TextView) root.findViewById(R.id.error_textView);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter gets the same list object that loadBrands refills. loadBrands still calls
        // setData after parsing.
        brandAdapter = new BrandAdapter(activity, brandGroups,
                showHot, showAll, "pinpai");
        listView.setAdapter(brandAdapter);

        sideBar.setListView(listView);
        sideBar.setSectionIndexter(brandAdapter);
    }

    @Override
    public String getTitle() {
        return "品牌";
    }

    /**
     * Gates the delayed load in setUserVisibleHint: once this is true, becoming visible posts
     * nothing.
     */
    boolean loaded = false;

    Runnable loadRunnable = new BrandLoadRunnable(this);

    /**
     * Set when a request fails with an empty list. onClick clears it before retrying, so repeated
     * taps send one request per failure, and it is set again if the network check fails.
     */
    AtomicBoolean retryPending = new AtomicBoolean(false);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !loaded) {
            handler.postDelayed(loadRunnable, 200L);
        }
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestCode) {
        // Results that arrive after the activity is gone or finishing are dropped, so no views are
        // touched then.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        super.onRequestResult(response, requestCode);

        if (response.isError()) {
            // The error panel is shown only when nothing is displayed. If groups are already
            // loaded, a failure leaves them on screen.
            if (brandGroups == null || brandGroups.size() <= 0) {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.getfailed);
                retryPending.set(true);
            }
        } else {
            loadBrands(response.getRawString());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载品牌列表
     */
    public void loadBrands(String json) {
        try {
            brandGroups.clear();
            errorLayout.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(json);

            if (jsonObject != null) {

                StringBuilder sb = new StringBuilder();

                // Trace for 'B': the loop appends "B" to sb, reads allBrand["b"], and adds one
                // Country per brand element, each labelled "B".
                for (int i = 0; i < list.length; i++) {
                    String key = String.valueOf(list[i]);

                    // Every character is appended, whether or not its section got entries. A
                    // successful parse therefore always gives the side bar all 27 characters.
                    sb.append(key);

                    if (key.equals("热")) {
                        List<CountryRegion> areas = new ArrayList<CountryRegion>();
                        // The recommended entries become a single Country that holds them all. It
                        // is added whenever "reclist" exists, even if the array is empty.
                        if (jsonObject.has("reclist")) {
                            SafeJsonArray reclist = jsonObject.getSafeJSONArray("reclist");
                            for (int j = 0; j < reclist.length(); j++) {
                                areas.add(new CountryRegion(reclist.getSafeJSONObject(j)));
                            }
                            brandGroups.add(new Country(areas, "热门品牌"));
                        }
                    } else {
                        // Unlike the recommended group, each lettered brand is its own Country
                        // entry, tagged with its section letter.
                        if (jsonObject.has("allBrand")) {
                            JsonObjectWrapper allBrandObj = jsonObject.getJSONObject("allBrand");
                            SafeJsonArray allBrand = allBrandObj
                                    .getSafeJSONArray(key.toLowerCase());

                            for (int j = 0; j < allBrand.length(); j++) {
                                brandGroups.add(new Country(
                                        allBrand.getSafeJSONObject(j), key));
                            }
                        }
                    }

                }

                // The raw JSON is cached only when at least one group was built.
                if (brandGroups.size() > 0) {
                    SharedPrefs.putString("key_preference_brand_data", json);
                    errorLayout.setVisibility(View.GONE);
                    sideBar.setVisibility(View.VISIBLE);
                    sideBar.setChars(sb.toString().toCharArray());
                    sideBar.postInvalidate();

                    brandAdapter.setData(brandGroups);
                } else {

                    // No groups: the error panel is shown, but retryPending is not set here, so
                    // tapping it sends a request only if an earlier failure left the flag set.
                    errorLayout.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.GONE);
                    showToast(R.string.try_again);
                }

            }
        } catch (JSONException e) {
            // Thrown by the wrapper constructor or by getJSONObject for "allBrand". The user sees
            // only a toast.
            e.printStackTrace();
            showToast(R.string.try_again);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.error_linearLayout:
            if (retryPending.get()) {
                retryPending.set(false);
                if(NetworkUtils.isNetworkAvailable(true)){
                	showLoading();
                	// The result comes back to onRequestResult, which does not look at the request
                	// code.
                	ApiClient.request("common/getBrandRecommend", null, true, 0, this);	
                }else{
                	// Restores the flag so a later tap can try again once the network is back.
                	retryPending.set(true);
                }
            }
            break;
        default:
            break;
        }
    }

}
