/*
 * Shows a list of effect tags fetched from the server. Loading starts by posting loadRunnable 200
 * ms after the page becomes visible, as long as loaded is false. onRequestResult marks the page
 * loaded on success and passes the body to loadEffects. loadEffects refills effectList, which the
 * adapter shares, and caches the JSON when tags were found. A failure while the list is empty
 * turns the error panel into a retry button that requests common/getFunction. An empty result
 * shows a no-data message and removes the panel's click listener.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.EffectAdapter;
import com.lorvalin.app.bean.Tag;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.viewpager.sticky.ScrollFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类-功效
 * 
 */
public class CategoryEffectFragment extends ScrollFragment {

    private View rootView;
    LinearLayout errorLayout = null;
    TextView errorText = null;

    @Override
    public String getTitle() {
        return "功效";
    }

    ListView effectListView = null;
    private EffectAdapter effectAdapter = null;
    /**
     * Created in initViews, handed to the adapter in onViewCreated, and cleared and refilled by
     * loadEffects.
     */
    private List<Tag> effectList = null;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_effect, null);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View root) {
        errorLayout = (LinearLayout) root.findViewById(R.id.effect_error_layout);
        errorText = (TextView) root.findViewById(R.id.effect_error_tv);
        effectListView = (ListView) root.findViewById(R.id.gv_effect);

        effectList = new ArrayList<Tag>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        effectAdapter = new EffectAdapter(activity, effectList);
        effectListView.setAdapter(effectAdapter);
    }

    @Override
    public View getContentView() {
        return effectListView;
    }

    /**
     * Set on success, or on an error response that carries a non-empty cache key. After that,
     * visibility changes stop posting loads.
     */
    boolean loaded = false;

    Runnable loadRunnable = new EffectLoadRunnable(this);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !loaded) {
            handler.postDelayed(loadRunnable, 200L);
        }
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestCode) {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        super.onRequestResult(response, requestCode);

        if (response.isError()) {
            if (effectList == null || effectList.size() <= 0) {
                errorText.setText(R.string.getfailed);
                errorLayout.setVisibility(View.VISIBLE);
                effectListView.setVisibility(View.GONE);
                // The click listener is attached only on failure. loadEffects removes it for an
                // empty result, so the panel acts as a retry button only after errors.
                errorLayout.setOnClickListener(this);
            }

            // A failed response that still carries a cache key counts as loaded, which stops
            // further automatic loads.
            if (!TextUtils.isEmpty(response.getCacheKey())) {
                loaded = true;
            }

        } else {
            // Set before parsing, so an empty or unparsable body also stops automatic reloads.
            loaded = true;
            loadEffects(response.getRawString());
        }

    }

    private void loadEffects(String json) {
        // Every exception is swallowed. The list may be left partly filled while the views keep
        // their previous state.
        try {
            effectList.clear();
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(json);
            SafeJsonArray effectArray = jsonObject.getSafeJSONArray("list");
            Tag tag = null;
            for (int i = 0; i < effectArray.length(); i++) {
                tag = new Tag(effectArray.getSafeJSONObject(i), false);
                effectList.add(tag);
            }
            // Only a non-empty result is cached under this preference key.
            if (effectList.size() > 0) {
                SharedPrefs.putString("key_preference_effect_data", json);
                effectAdapter.setData(effectList);
                errorLayout.setVisibility(View.GONE);
                effectListView.setVisibility(View.VISIBLE);
            } else {
                errorText.setText("对不起，没有数据哦");
                errorLayout.setVisibility(View.VISIBLE);
                effectListView.setVisibility(View.GONE);
                errorLayout.setOnClickListener(null);
            }
        } catch (Exception exception) {

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.effect_error_layout:
            // There is no pending-retry flag here, so every tap sends a new request while the
            // network check passes.
            if(NetworkUtils.isNetworkAvailable(true)){
            	showLoading();
            	ApiClient.request("common/getFunction", null, true, 0, this);
            }
            break;
        default:
        	break;

        }
    }
}
