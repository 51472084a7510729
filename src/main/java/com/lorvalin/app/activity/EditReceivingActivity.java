/*
 * Edits or creates a shipping address: receiver name, phone, a three-level area (province, city,
 * district), street and a default flag. loadAreaData builds the area tables from a GBK-encoded
 * JSON asset into provinces, cityMap (province name to cities) and districtMap (city name to
 * districts). CityPickActivity returns its area choice through the application data cache keys
 * curPName, curCNaem and curADatas, and selectedAreas keeps that choice for submitAddress. Server
 * calls go through ApiClient with tags 2 (set default), 3 (load address) and 4 (create or edit),
 * and each reply comes back in onRequestResult. On success the address is put in the cache under
 * "addressData" and the activity finishes with result code 1.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.base.AppConfig;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.model.AreaItem;
import com.lorvalin.app.mode.AddressBean;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.widgets.InputWatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditReceivingActivity extends BaseActivity {

    private EditText receiverEdit;
    private EditText phoneEdit;
    private RelativeLayout cityPicker;
    TextView addressText;
    EditText streetEdit;
    private TextView submitView;
    /**
     * Address being edited, taken from the data cache in onCreate; null means a new address, and
     * then no id is sent on submit.
     */
    AddressBean addressInfo;

    LocationClient locationClient;

    /**
     * Province items in asset order; fillAddressForm searches it by code through indexOfArea, and
     * it stays null until loadAreaData has run.
     */
    AreaItem[] provinces;

    /**
     * Raw map from province name to that province's AreaItem[]; lookups must cast the value.
     */
    Map cityMap;
    /**
     * Index 0 holds the province, 1 the city and 2 the district; an entry stays null until the
     * picker returns or fillAddressForm matches its code, and submitAddress sends "" for a null
     * entry.
     */
    AreaItem selectedAreas[] = new AreaItem[3];
    /**
     * Positions of the matched items inside their arrays; -1 means no match was found.
     */
    private int selectedIndexes[] = { -1, -1, -1 };
    TextView locateView = null;
    /**
     * Area text last set by the picker or by a loaded address, compared with the shown text in
     * onClick to see whether the user changed the area.
     */
    String areaText = "";
    private CheckBox defaultCheck = null;
    /**
     * isDefault is the flag sent as "default"; isDefaultLocked is set when the edited address is
     * already the default, so the box cannot be cleared.
     */
    boolean isDefault = false;
    boolean isDefaultLocked = false;

    /**
     * Raw map from city name to district AreaItem[]; it starts empty so onDestroy can clear it
     * even if loading never replaced it.
     */
    Map districtMap = new HashMap();

    @SuppressWarnings("rawtypes")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_receiving_address);
        // A caller hands over the address through the shared data cache instead of the Intent;
        // with no entry the screen creates a new address.
        addressInfo = (AddressBean) LiziApplication.getInstance().getDataCache().get("addressData");
        if (addressInfo != null) {
            if (addressInfo.getIsDefault() == 1) {
                isDefault = true;
                isDefaultLocked = true;
            }
            // The entry is removed once read, so a later opening of this screen starts as a new
            // address unless the caller puts it back.
            LiziApplication.getInstance().getDataCache().remove("addressData");
        }

        // initViews runs first, so every view field is set before the area task starts.
        initViews();
        AreaLoadTask task = new AreaLoadTask(this);
        task.execute();
    }

    void initViews() {
        initTitleBar();
        titleText.setText(R.string.edit_shipping_address);
        // The title bar's tv_back view is reused as a hidden save button; onClick sends it to
        // validateAndSubmit just like btn_save.
        submitView = (TextView) findViewById(R.id.tv_back);
        submitView.setVisibility(View.GONE);
        submitView.setText(getString(R.string.save));
        submitView.setOnClickListener(this);

        receiverEdit = (EditText) findViewById(R.id.edit_receiver_name);

        locateView = (TextView) findViewById(R.id.btn_locate);
        locateView.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.edit_receiver_phone);
        phoneEdit.addTextChangedListener(new InputWatcher());
        cityPicker = (RelativeLayout) findViewById(R.id.rl_address_picker);
        cityPicker.setOnClickListener(this);

        addressText = (TextView) findViewById(R.id.text_current_address);
        streetEdit = (EditText) findViewById(R.id.edit_address_in_detail);

        defaultCheck = (CheckBox) findViewById(R.id.cb_address_default);
        defaultCheck.setOnClickListener(this);
        // The label shares the checkbox's case in onClick, so tapping the text toggles the flag
        // too.
        findViewById(R.id.tv_address_default).setOnClickListener(this);
        defaultCheck.setChecked(isDefault);

        // The client is created here but only started from the locate button; onDestroy stops it.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new LocationResultListener(
                this));

        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    /**
     * Builds fresh location options and applies them to locationClient; onClick calls this just
     * before locationClient.start().
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPoiExtraInfo(true);
        option.setPoiNumber(10);
        option.setAddrType("all");
        option.setScanSpan(3000);
        option.setPriority(2);
        option.disableCache(true);
        locationClient.setLocOption(option);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Request code 100 is the one onActivityResult checks for.
        case R.id.rl_address_picker:
            Intent intent = new Intent(this, CityPickActivity.class);
            startActivityForResult(intent, 100);
            break;
        case R.id.tv_address_default:
        case R.id.cb_address_default:
            // The click has already toggled the box itself, so it is checked again here; an
            // address that is already the default cannot be unset from this screen.
            if (isDefaultLocked) {
                defaultCheck.setChecked(true);
                showToast(R.string.this_is_default_address);
            } else {
                // Flips the flag and syncs the box; this matters for taps on the label, which do
                // not toggle the box on their own.
                if (isDefault) {
                    isDefault = false;
                } else {
                    isDefault = true;
                }
                defaultCheck.setChecked(isDefault);
                // For an existing address whose fields still match the stored values, the default
                // change is sent at once through setDefaultAddress; if any field was edited, the
                // flag waits for a normal save instead.
                if (addressInfo != null) {
                    String receiverNow = receiverEdit.getText().toString()
                            .trim();
                    String phoneNow = phoneEdit.getText().toString().trim();
                    String areaTextNow = addressText.getText().toString()
                            .trim();
                    String streetNow = streetEdit.getText().toString().trim();

                    boolean changed = false;
                    // The non-short-circuit | runs all four comparisons, and any mismatch sets
                    // changed. Values are trimmed on both sides, so a stored "Li" matches a field
                    // holding "Li ".
                    changed = !addressInfo.getReceiver().trim().equals(receiverNow);
                    changed = changed
                            | !addressInfo.getPhone().trim().equals(phoneNow);
                    changed = changed | !areaText.trim().equals(areaTextNow);
                    changed = changed | !addressInfo.getStreet().trim().equals(streetNow);
                    if (!changed) {
                        setDefaultAddress();
                    }
                }
            }
            break;
        case R.id.btn_save:
        case R.id.tv_back:
            validateAndSubmit();
            break;
        case R.id.btn_locate:
            // The button is disabled and greyed before starting, so repeated taps do not start the
            // client again.
            locateView.setClickable(false);
            locateView.setTextColor(getResources().getColor(R.color.gary));
            setLocationOption();
            locationClient.start();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's choice is read from the data cache, not from the Intent. On RESULT_OK all
        // three keys must be present, because P, C and A are used without null checks. Names P1,
        // C1 and A1 give areaText "P1 C1 A1".
        if (requestCode == 100 && resultCode == RESULT_OK) {
            AreaItem P = (AreaItem) LiziApplication.getInstance().getDataCache()
                    .get("curPName");
            AreaItem C = (AreaItem) LiziApplication.getInstance().getDataCache()
                    .get("curCNaem");
            AreaItem A = (AreaItem) LiziApplication.getInstance().getDataCache()
                    .get("curADatas");
            selectedAreas[0] = P;
            selectedAreas[1] = C;
            selectedAreas[2] = A;
            areaText = P.getName() + " " + C.getName()
                    + " " + A.getName();
            addressText.setText(areaText);
        }
    }

    /**
     * 设置默认地址
     */
    public void setDefaultAddress() {
        // Returns without a request when the network check fails; otherwise the reply comes back
        // with tag 2.
        if (!NetworkUtils.isNetworkAvailable(true)) {
            return;
        }
        showProgressDialog();
        String addressID = addressInfo.getId();
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(addressID));
        ApiClient.request("address/setDefaultAddress", params,
                2, this);
    }

    @Override
    public void onRequestResult(ApiResponse response, int codeTag) {
        // Replies that arrive after the activity has started finishing are dropped, so a closing
        // screen's views are not touched.
        if (this == null || isFinishing()) {
            return;
        }
        super.onRequestResult(response, codeTag);
        switch (codeTag) {
        case 2: {
            if (!response.hasError()) {
                finishWithAddress(response);
            } else {
                showToast(response.getMessage());
            }
        }
            break;
        // Tag 3 is the reply to fetchAddress, and its JSON fills the form.
        case 3:
            if (response.hasError()) {
                showToast(response.getMessage());
            } else {
                fillAddressForm(response.getJson());
            }
            break;
        case 4:
            // The save button is enabled again whatever the outcome, because prepareSubmit
            // disabled it before sending.
            submitView.setClickable(true);
            if (response.hasError()) {
                // Error codes are compared without regard to case; any other code shows the
                // server's own message.
                if ("ERROR".equalsIgnoreCase(response.getErrorCode())) {
                    showToast(getString(R.string.address_operate_error));
                } else if ("PARAM_INVALID".equalsIgnoreCase(response.getErrorCode())) {
                    showToast(getString(R.string.address_params_invalid));
                } else {
                    showToast(response.getMessage());
                }
            } else {
                saveLocalAddress(response);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Marks the edited bean as default and hands it back under "addressData"; the result Intent
     * carries no extras.
     */
    private void finishWithAddress(ApiResponse response) {
        showToast(R.string.set_shipping_address_success);
        addressInfo.setIsDefault(1);
        Intent intent = new Intent();
        LiziApplication.getInstance().getDataCache()
                .put("addressData", addressInfo);
        setResult(1, intent);
        finish();
    }

    /**
     * Requests the stored address by id with tag 3; addressInfo must be non-null.
     */
    final void fetchAddress() {
        RequestParams params = new RequestParams();
        params.put("id", addressInfo.getId());
        ApiClient.request("address/showAddress", params,
                3, this);
    }

    /**
     * Maps the server's codes back to area items level by level: province code in provinces, city
     * code in cityMap under the province name, district code in districtMap under the city name.
     * If any level returns -1, a toast is shown and the method returns early, leaving the area
     * text and street unchanged. Each match is also put into the cache under the picker's keys.
     */
    private void fillAddressForm(ApiJsonObject data) {
        String receiver = NetworkUtils.decodeText(data.optString("receiver"));
        receiverEdit.setText(receiver);
        if (!TextUtils.isEmpty(receiver)) {
            receiverEdit.setSelection(receiver.length());
        }
        phoneEdit.setText(data.optString("phone"));
        String provinceCode = data.optString("p_code", "");
        String cityCode = data.optString("c_code", "");
        String areaCode = data.optString("a_code", "");
        String province = "";
        String city = "";
        String area = "";
        // Alias for provinces; if the tables are not loaded yet it is null, and indexOfArea then
        // returns -1.
        AreaItem[] avatar_item = provinces;
        if (!TextUtils.isEmpty(provinceCode)) {
            selectedIndexes[0] = indexOfArea(avatar_item, provinceCode);
            if (selectedIndexes[0] < 0) {
                NetworkUtils.showToast("对不起省份数据异常，请填写新地区");
                return;
            }
            selectedAreas[0] = avatar_item[selectedIndexes[0]];
            province = selectedAreas[0] != null ? selectedAreas[0]
                    .getName() : "";
            // The cache gets a new AreaItem built from the code and name, in the same shape the
            // picker leaves behind.
            LiziApplication.getInstance().getDataCache()
                    .put("curPName", new AreaItem(provinceCode, province));

            // Cities are keyed by province name, not code, which matches how loadAreaData filled
            // the map.
            AreaItem[] citys = (AreaItem[]) cityMap.get(province);
            selectedIndexes[1] = indexOfArea(citys, cityCode);
            if (selectedIndexes[1] < 0) {
                NetworkUtils.showToast("对不起城市数据异常，请填写新地区");
                return;
            }
            selectedAreas[1] = citys[selectedIndexes[1]];
            city = selectedAreas[1] != null ? selectedAreas[1].getName() : "";
            LiziApplication.getInstance().getDataCache()
                    .put("curCNaem", new AreaItem(cityCode, city));
            AreaItem[] areas = (AreaItem[]) districtMap.get(city);
            selectedIndexes[2] = indexOfArea(areas, areaCode);
            if (selectedIndexes[2] < 0) {
                NetworkUtils.showToast("对不起市区数据异常，请填写新地区");
                return;
            }
            selectedAreas[2] = areas[selectedIndexes[2]];
            area = selectedAreas[2] != null ? selectedAreas[2].getName() : "";
            LiziApplication.getInstance().getDataCache()
                    .put("curADatas", new AreaItem(areaCode, area));
        }

        // With no province code all three names stay "", giving "  ", which validateAndSubmit
        // trims to empty and rejects.
        if (province == null || city == null || area == null) {
            addressText.setText("");
        } else {
            String addressInfo = province + " " + city
                    + " " + area;
            areaText = addressInfo;
            addressText.setText(addressInfo);
        }

        // The street is decoded the same way as the receiver, matching encodeText in
        // submitAddress.
        streetEdit.setText(NetworkUtils.decodeText(data.optString("street")));
    }

    /**
     * Checks run in a fixed order and only the first failure shows a toast: receiver, phone
     * present, phone format, area, street.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(receiverEdit.getText().toString().trim())) {
            showToast(R.string.empty_addressee_name);
        } else {
            String phoneNum = phoneEdit.getText().toString().trim();
            // phoneNum is checked without the inner spaces that the input watcher adds, as
            // submitAddress sends it.
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                showToast(R.string.empty_phone_num);
            } else if (!AppConfig.isMobileNumber(phoneNum.replace(" ", ""))) {
                showToast(R.string.invalid_phone_num);
            } else if (TextUtils.isEmpty(addressText.getText().toString().trim())) {
                showToast(R.string.empty_address);
            } else if (TextUtils.isEmpty(streetEdit.getText().toString().trim())) {
                showToast(R.string.empty_street);
            } else {
                prepareSubmit();
            }
        }
    }

    @Override
    public void prepareSubmit() {
        super.prepareSubmit();
        if (NetworkUtils.isNetworkAvailable(true)) {
            submitView.setClickable(false);
            showProgressDialog();
            submitAddress();
        }
    }

    @Override
    public void submitAddress() {
        // The id is only sent when editing, so its absence marks a create. Codes default to "",
        // the phone loses its spaces, default is "1" or "0", and receiver and street are encoded
        // to match decodeText in fillAddressForm.
        super.submitAddress();
        String receiver = receiverEdit.getText().toString().trim();
        String phoneNum = phoneEdit.getText().toString().replace(" ", "")
                .trim();
        String street = streetEdit.getText().toString().trim();
        RequestParams params = new RequestParams();
        if (this.addressInfo != null) {
            params.put("id", addressInfo.getId());
        }

        params.put("p_code",
                selectedAreas[0] == null ? "" : selectedAreas[0].getCode());
        params.put("c_code",
                selectedAreas[1] == null ? "" : selectedAreas[1].getCode());
        params.put("a_code",
                selectedAreas[2] == null ? "" : selectedAreas[2].getCode());
        params.put("phone", phoneNum);

        if (isDefault) {
            params.put("default", "1");
        } else {
            params.put("default", "0");
        }
        params.put("receiver", NetworkUtils.encodeText(receiver));
        params.put("street", NetworkUtils.encodeText(street));

        ApiClient.request("address/createEdit", params, true,
                4, this);
    }

    /**
     * Reads the new id from data.id in the reply and builds the bean from the current fields.
     * Receiver and street are not trimmed here, unlike in submitAddress. All three selectedAreas
     * must be non-null, because their names are read directly.
     */
    private void saveLocalAddress(ApiResponse response) {
        String addressID = response.getJson()
                .optJSONObject("data").optString("id");
        showToast(2131100269);
        String receiver = receiverEdit.getText().toString();
        String phoneNum = phoneEdit.getText().toString().replace(" ", "");
        String street = streetEdit.getText().toString();
        AddressBean address = new AddressBean();
        address.setId(addressID);
        address.setReceiver(receiver);
        address.setPhone(phoneNum);
        address.setStreet(street);
        if (isDefault) {
            address.setIsDefault(1);
        } else {
            address.setIsDefault(0);
        }
        address.setProvince(selectedAreas[0].getName());
        address.setCity(selectedAreas[1].getName());
        address.setArea(selectedAreas[2].getName());

        Intent intent = new Intent();
        LiziApplication.getInstance().getDataCache()
                .put("addressData", address);
        setResult(1, intent);
        finish();
    }

    /**
     * Expects {"address":[{"p":{…},"c":[{"city":{…},"area":[{…}]}]}]}. It builds into local arrays
     * and maps and assigns all three fields only after the whole parse, so readers never see
     * half-built tables. A repeated province or city name overwrites the earlier map entry.
     */
    @SuppressWarnings("unchecked")
    final void loadAreaData() {
        JSONObject json = readAreaJson();
        if (json != null) {
            try {
                JSONArray jArray = json.optJSONArray("address");
                int len = jArray.length();
                AreaItem[] loadedProvinces = new AreaItem[len];
                Map loadedCities = new HashMap(len);
                Map loadedDistricts = new HashMap();
                for (int i = 0; i < len; i++) {
                    JSONObject proc = jArray.optJSONObject(i);
                    AreaItem provinceItem = new AreaItem(proc.optJSONObject("p"));
                    loadedProvinces[i] = provinceItem;
                    JSONArray city = proc.optJSONArray("c");
                    int clen = city.length();
                    AreaItem[] cities = new AreaItem[clen];
                    for (int j = 0; j < clen; j++) {
                        JSONObject cityObj = city.optJSONObject(j);
                        AreaItem cityItem = new AreaItem(cityObj.optJSONObject("city"));
                        cities[j] = cityItem;
                        JSONArray districtArray = cityObj.optJSONArray("area");
                        int districtLen = districtArray.length();
                        AreaItem districtItems[] = new AreaItem[districtLen];
                        for (int k = 0; k < districtLen; k++) {
                            JSONObject districtObj = districtArray.optJSONObject(k);
                            AreaItem districtItem = new AreaItem(districtObj);
                            districtItems[k] = districtItem;
                        }
                        loadedDistricts.put(cityItem.getName(),
                                districtItems);
                    }
                    loadedCities.put(provinceItem.getName(), cities);
                }
                provinces = loadedProvinces;
                cityMap = loadedCities;
                districtMap = loadedDistricts;
            } finally {
            }
        } else {
            onLoadFailed();
        }
    }

    /**
     * Reads the whole asset as GBK text in 1024-char chunks; available() only sizes the buffer and
     * does not limit the read. On an IO or JSON error it calls onLoadFailed and returns null.
     * Closing the reader also closes the stream, and close errors are ignored.
     */
    private JSONObject readAreaJson() {
        InputStream in = null;
        BufferedReader reader = null;
        JSONObject areaJson = null;
        try {
            in = getAssets().open("pca.json");
            // The charset has to match the asset's encoding; otherwise names come out garbled and
            // the name-keyed map lookups miss.
            reader = new BufferedReader(new InputStreamReader(in, "GBK"));
            StringBuffer buffer = new StringBuffer(in.available());
            char buf[] = new char[1024];
            while (true) {
                int len = reader.read(buf);
                if (len == -1) {
                    break;
                }
                buffer.append(buf, 0, len);
            }
            areaJson = new JSONObject(buffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
            onLoadFailed();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            onLoadFailed();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return areaJson;
    }

    /**
     * The failure runnable is posted to handler instead of being run directly, and the activity
     * finishes straight away.
     */
    final void onLoadFailed() {
        handler.post(new LoadFailedRunnable(this));
        finish();
    }

    /**
     * Linear search by code that returns -1 for a null array, an empty key or no match; for codes
     * ["11","12"] and key "12" it returns 1. Array elements must be non-null.
     */
    private int indexOfArea(AreaItem[] area, String key) {
        if (area == null || TextUtils.isEmpty(key)) {
            return -1;
        }
        for (int i = 0, len = area.length; i < len; i++) {
            if (key.equals(area[i].getCode())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates and drops the area tables.
        locationClient.stop();
        provinces = null;
        if (cityMap != null) {
            cityMap.clear();
            cityMap = null;
        }

        if (districtMap != null) {
            districtMap.clear();
        }

        try {
            // Removes the picker's keys so a later screen does not pick up a stale selection; any
            // exception from the cache is swallowed.
            LiziApplication.getInstance().getDataCache().remove("curPName");
            LiziApplication.getInstance().getDataCache().remove("curCNaem");
            LiziApplication.getInstance().getDataCache().remove("curADatas");
        } catch (Exception e) {
        }
    }
}
