/*
 * Shows brands grouped under index characters, with a side bar for jumping between sections and a
 * floating prompt view added to the window. onCreate reads the arguments that set styling and the
 * preselected brand, and initView wires the list, side bar, prompt and error layout. Tapping the
 * error layout requests brand/init; its result is cached in SharedPrefs and turned by
 * parseBrandData into Country entries and a new BrandAdapter, from which getSelectedBrandId reads
 * the choice.
 */
package com.lorvalin.app.fragment;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BrandAdapter;
import com.lorvalin.app.bean.Country;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.MyListView;
import com.lorvalin.app.views.SideBar;

import java.util.ArrayList;

import org.json.JSONException;

public class PinPaiFragment extends BaseFragment {

    LinearLayout errorLayout;
    TextView errorTextView;
    BrandAdapter adapter;
    private MyListView listView;
    private SideBar sideBar;
    private TextView promptView;
    private WindowManager windowManager;
    /**
     * Set from arguments: isFromMarket switches colors and the header layout, isSelected is passed
     * to the adapter, and brandId marks the brand shown as selected.
     */
    boolean isFromMarket = false;
    boolean isSelected = false;
    private String brandId = "";
    /**
     * Keys looked up in the brand JSON in this order, one non-letter key and then A to Z, 27 in
     * all; the list sections follow this order.
     */
    private char[] indexChars = new char[] { '热', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
    String brandUrl = "brand/init";
    private ArrayList<Country> brandList = new ArrayList<Country>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "window" is the value of Context.WINDOW_SERVICE.
        windowManager = (WindowManager) activity.getSystemService("window");
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFromMarket = bundle.getBoolean("isFromMarket", false);
            isSelected = bundle.getBoolean("isSelected", false);
            // getString returns null when the key is absent; parseBrandData checks brandId with
            // TextUtils.isEmpty before comparing.
            brandId = bundle.getString("brandId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pinpai, null);
        initView(rootView);
        return rootView;
    }

    public void initView(View rootView) {
        listView = (MyListView) rootView.findViewById(R.id.lvContact);
        sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
        // Market callers get a gray side bar, black text, the plain list title layout and the page
        // background color; other callers use the category brand title layout.
        if (isFromMarket) {
            sideBar.setBackgroundColor(activity.getResources().getColor(R.color.s_gray));
            listView.setColor(activity.getResources().getColor(R.color.black));
            sideBar.setColor(activity.getResources().getColor(R.color.black));
            listView.setHeaderLayout(activity, R.layout.layout_list_title, R.id.contactitem_catalog);
            rootView.findViewById(R.id.lvContact_layout).setBackgroundColor(activity.getResources().getColor(R.color.app_page_color));
        } else {
            listView.setHeaderLayout(activity, R.layout.item_category_brand_title, R.id.contactitem_catalog);
        }
        listView.setmHeaderViewVisible(true);
        sideBar.setListView(listView);
        // The prompt is inflated without a parent and added straight to the window manager as a
        // translucent overlay that takes no focus or touches, so it sits above the activity
        // without blocking input; it starts invisible.
        promptView = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_list_prompt, null);
        promptView.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(promptView, params);
        // hideListRunnable is set by a field initializer, so it already exists when this post runs
        // even though it is declared below.
        handler.post(hideListRunnable);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error_linearLayout);
        errorLayout.setOnClickListener(this);
        errorTextView = (TextView) rootView.findViewById(R.id.error_textView);
    }

    Runnable hideListRunnable = new HidePromptRunnable(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay added in initView; a view added through the window manager stays
        // attached until removed, so leaving this out would leak the window.
        windowManager.removeView(promptView);
    }

    public String getSelectedBrandId() {
        // Empty string until parseBrandData has built the adapter.
        return adapter != null ? adapter.getSelectedId() : "";
    }

    /**
     * Rebuilds brandList from a JSON object keyed by index character, hiding the error layout and
     * showing the side bar. The side bar gets only the keys that have at least one brand. A
     * JSONException is printed, and in that case no new adapter is set.
     */
    public void parseBrandData(String data) {
        try {
            errorLayout.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);
            brandList.clear();
            JsonObjectWrapper json = new JsonObjectWrapper(data);
            String brandCode = "";
            for (int i = 0; i < indexChars.length; i++) {
                SafeJsonArray brandArray = json.getSafeJSONArray(String.valueOf(indexChars[i]));
                if (!brandArray.equals("null")) {
                    if (brandArray.length() > 0) {
                        // Only non-empty sections reach the side bar; brands under only A and C
                        // give the side bar the characters "AC".
                        brandCode += String.valueOf(indexChars[i]);
                    }
                    for (int j = 0; j < brandArray.length(); j++) {
                        // Each brand carries its section character as its code.
                        Country country = new Country(brandArray.getSafeJSONObject(j), String.valueOf(indexChars[i]));
                        // The first, non-letter section gets a longer label in place of its single
                        // character.
                        if (country.getCode().equals("热")) {
                            country.setCode("热门品牌");
                        }
                        // A brand whose id matches brandId starts selected; an empty or null
                        // brandId selects none.
                        if (!TextUtils.isEmpty(brandId) && country.getId().equals(brandId)) {
                            country.setSelected(true);
                        }
                        brandList.add(country);
                    }
                }
            }
            sideBar.setChars(brandCode.toCharArray());
            sideBar.postInvalidate();
            // A new adapter is built on each parse from the full list and then given brandId as
            // its selected id.
            adapter = new BrandAdapter(activity, brandList, isFromMarket, isSelected, "pinpai");
            adapter.setSelectedId(brandId);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.error_linearLayout:
            // The retry reruns brand/init with tag 0 only when the network check passes, showing
            // the loading indicator first.
            if (NetworkUtils.checkNetwork(true)) {
                showLoading();
                ApiClient.request(brandUrl, null, true, 0, this);
            }
            break;
        }
    }

    @Override
    public void onRequestResult(ApiResponse result, int tag) {
        // Responses arriving after the activity is gone or finishing are ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        super.onRequestResult(result, tag);
        if (result.hasError()) {
            showRequestError(result.getMessage());
        } else {
            // The raw data string is cached under brandData before parsing, so it is stored even
            // if parsing then fails.
            SharedPrefs.putString("brandData", String.valueOf(result.getData()));
            parseBrandData(String.valueOf(result.getData()));
        }
    }
}
