/*
 * Lets a user add a new delivery address or edit one handed over through the application data
 * cache under "addressData", with receiver, phone, a province/city/district region, street and a
 * default flag. onCreate takes that address, builds the views, then a background task parses the
 * bundled region JSON into a province array plus city and district maps keyed by name; when it
 * ends, an existing address is fetched from the server and its region codes are matched against
 * those tables. The region can also come from the picker screen, through three shared cache keys,
 * or from a network location fix, and both fill selectedRegions. Server replies reach
 * handleResponse by tag: 2 sets the default, 3 loads the detail and 4 saves. Each success writes
 * the address back to "addressData" and finishes with result code 1.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.AddressInfo;
import com.lorvalin.app.bean.KeyValueData;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.ValidationUtils;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.views.PhoneTextWatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑地址信息
 *
 */
public class AddressEditActivity extends BaseActivity {

    /**
     * Created in initViews with a LocationReceiver registered, configured and started only by the
     * locate button, and stopped after each final location outcome and in onDestroy.
     */
    private LocationClient locationClient;

    private EditText receiverNameEt, receiverPhoneEt, receiverDetailEt;
    private RelativeLayout receiverZoneLayout;
    private TextView menuText, receiverZoneText;
    /**
     * Null means a new address is being added; when set, its id goes into the save request and its
     * detail is loaded after the region tables are ready.
     */
    private AddressInfo savedAddress;// 已保存的地址信息

    /**
     * Filled only by loadRegions; fillAddressForm and LocationReceiver read it, so both depend on
     * the background load having finished.
     */
    private KeyValueData[] provinces;// 省级地址数据
    /**
     * Cities are keyed by province name, not code, so a lookup needs the province name exactly as
     * the table spells it.
     */
    private Map<String, KeyValueData[]> cityMap;// 市级地址数据
    /**
     * Districts are keyed by city name; two cities with the same name share one entry, and the one
     * parsed later replaces the earlier one.
     */
    private Map<String, KeyValueData[]> districtMap = new HashMap<String, KeyValueData[]>();// 区县级数据
    /**
     * Slot 0 is the province, slot 1 the city and slot 2 the district; postAddress sends their
     * codes, with an empty string for a null slot.
     */
    private KeyValueData[] selectedRegions = new KeyValueData[3];// 当前选择的地区
    /**
     * Holds the table index found by indexOfRegion for each level, where -1 means the code was not
     * found; only fillAddressForm writes it.
     */
    private int[] selectedIndexes = {-1, -1, -1};
    private TextView locateText = null;//定位
    /**
     * Last region line shown, written as "province city district" by fillAddressForm, the picker
     * result or a location fix; onClick compares it with the zone text.
     */
    private String regionText = "";
    private CheckBox defaultCheckBox = null;

    /**
     * Sent as "default" 1 or 0 on save, and stored as sequence 1 or 0 in the address written back
     * to the cache.
     */
    boolean isDefault = false;
    boolean isDefaultLocked = false;// 已是默认地址时，就不能再修改了

    /**
     * Reads and removes the incoming address before building views, because initViews sets the
     * checkbox from isDefault.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_receiving);
        // 获取已保存的地址数据
        savedAddress = (AddressInfo) LiziApplication.getInstance().getDataCache().get("addressData");

        if (savedAddress != null) {
            // Sequence 1 marks the default address; once loaded as default, the flag is locked on.
            if (savedAddress.getSequence() == 1) {
                isDefault = true;
                isDefaultLocked = true;
            }
            // Removing the entry keeps it from being read again; onAddressSaved and
            // onDefaultAddressSaved put a fresh one back under the same key.
            LiziApplication.getInstance().getDataCache().remove("addressData");
        }

        initViews();

        // Region tables must be parsed before loadAddressDetail runs, since fillAddressForm
        // indexes into them; onPostExecute enforces that order.
        RegionLoadTask regionLoadTask = new RegionLoadTask();
        regionLoadTask.execute();
    }

    /**
     * 初始化相关视图
     */
    void initViews() {
        initTitleBar();
        titleText.setText(R.string.edit_receiving_info);
        menuText = (TextView) findViewById(R.id.text_menu);
        // The top menu item is hidden, but it keeps its click handler, and both it and the
        // receiver_finish button lead to validateInput.
        menuText.setVisibility(View.GONE);
        menuText.setText(getString(R.string.receiver_finish));
        menuText.setOnClickListener(this);

        receiverNameEt = (EditText) findViewById(R.id.receiver_name_et);
        locateText = (TextView) findViewById(R.id.right_dw_tv);//定位
        locateText.setOnClickListener(this);

        receiverPhoneEt = (EditText) findViewById(R.id.receiver_phone_et);
        receiverPhoneEt.addTextChangedListener(new PhoneTextWatcher());
        receiverZoneLayout = (RelativeLayout) findViewById(R.id.receiver_zone_layout);
        receiverZoneLayout.setOnClickListener(this);
        receiverZoneText = (TextView) findViewById(R.id.receiver_zone_tv);
        receiverDetailEt = (EditText) findViewById(R.id.receiver_detail_et);
        //默认地址
        defaultCheckBox = (CheckBox) findViewById(R.id.accept_address_cb);
        defaultCheckBox.setOnClickListener(this);
        findViewById(R.id.addressmoren_layout).setOnClickListener(this);
        // isDefault has already been set in onCreate, so an address loaded as default starts
        // checked.
        defaultCheckBox.setChecked(isDefault);
        // The client is only created and given a listener here; its options are applied in
        // configureLocation right before each start.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new LocationReceiver());
        findViewById(R.id.receiver_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.receiver_finish:
            case R.id.text_menu:// 顶部保存
                validateInput();
                break;
            case R.id.addressmoren_layout:// 默认地址
            case R.id.accept_address_cb:// 默认地址
                // A click on the checkbox toggles it by itself, so it is forced back to checked
                // while the default is locked.
                if (isDefaultLocked) {
                    defaultCheckBox.setChecked(true);
                    showToast(R.string.lz_str_default_address_no_editable);
                } else {
                    if (isDefault) {
                        isDefault = false;
                    } else {
                        isDefault = true;
                    }
                    // The checkbox always mirrors isDefault, also when the click came from the
                    // surrounding layout rather than the box.
                    defaultCheckBox.setChecked(isDefault);
                    String savedReceiver = "";
                    String curReceiver = "";
                    String savedPhoneNo = "";
                    String curPhoneNo = "";
                    String savedRegion = "";
                    String curRegion = "";
                    String savedDetailAddr = "";
                    String curDetailAddr = "";
                    boolean addrChanged = false;
                    // Only when editing: each field is trimmed and compared with the saved value,
                    // so "Li " in the field still matches a saved "Li".
                    if (savedAddress != null) {
                        curReceiver = receiverNameEt.getText().toString().trim();
                        savedReceiver = savedAddress.getReceiver().trim();
                        if (!savedReceiver.equals(curReceiver)) {
                            addrChanged = true;
                        }
                        savedPhoneNo = savedAddress.getPhone().trim();
                        curPhoneNo = receiverPhoneEt.getText().toString().trim();
                        if (!savedPhoneNo.equals(curPhoneNo)) {
                            addrChanged = true;
                        }
                        // The saved side of the region check is regionText, the last line written
                        // by fillAddressForm, the picker result or a location fix.
                        savedRegion = regionText.trim();
                        curRegion = receiverZoneText.getText().toString().trim();
                        if (!savedRegion.equals(curRegion)) {
                            addrChanged = true;
                        }
                        curDetailAddr = this.receiverDetailEt.getText().toString().trim();
                        savedDetailAddr = savedAddress.getStreet().trim();
                        if (!savedDetailAddr.equals(curDetailAddr)) {
                            addrChanged = true;
                        }
                        // With no edited field, the default change is sent at once through
                        // setDefaultAddress; otherwise it waits for the next save, which carries
                        // the flag.
                        if (!addrChanged) {
                            setDefaultAddress();
                        }
                    }


                }
                break;
            case R.id.receiver_zone_layout:
                // Request code 100 is the one onActivityResult accepts; the picked region comes
                // back through the data cache, not the intent.
                startActivityForResult(new Intent(this, CityPickActivity.class), 100);
                break;
            case R.id.right_dw_tv:
                // The button stays disabled until LocationReceiver gets a null result, an error
                // type or a network result.
                locateText.setClickable(false);
                locateText.setTextColor(getResources().getColor(R.color.text_c6));
                // Options have to be in place before start, because start begins the periodic
                // reports.
                configureLocation();
                locationClient.start();
                break;

        }
    }

    private void configureLocation() {
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true);
        locationClientOption.setCoorType("bd09ll");
        locationClientOption.setServiceName("com.baidu.location.service_v2.9");
        locationClientOption.setPoiExtraInfo(true);
        locationClientOption.setPoiNumber(10);
        locationClientOption.setAddrType("all");
        // A 3000 ms scan span keeps reports coming until stop is called, which is why
        // LocationReceiver stops the client on each final outcome.
        locationClientOption.setScanSpan(3000);
        locationClientOption.setPriority(LocationClientOption.NetWorkFirst);
        locationClientOption.disableCache(true);
        locationClient.setLocOption(locationClientOption);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled pick leaves the current region unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // These three cache keys are shared with fillAddressForm and LocationReceiver, which
            // write the same keys for the region they set.
            KeyValueData curProvince = (KeyValueData) LiziApplication.getInstance().getDataCache().get("curPName");
            KeyValueData curCity = (KeyValueData) LiziApplication.getInstance().getDataCache().get("curCNaem");
            KeyValueData curDistrict = (KeyValueData) LiziApplication.getInstance().getDataCache().get("curADatas");
            selectedRegions[0] = curProvince;
            selectedRegions[1] = curCity;
            selectedRegions[2] = curDistrict;
            // Missing levels become empty parts, so a null city gives "A  C" with two spaces, and
            // all nulls give "  ", which trims to empty and fails the area check in validateInput.
            regionText = (curProvince == null ? "" : curProvince.getName()) + " "
                    + (curCity == null ? "" : curCity.getName()) + " "
                    + (curDistrict == null ? "" : curDistrict.getName());
            receiverZoneText.setText(regionText);
        }
    }

    /**
     * 设置选中地址为默认地址
     */
    public void setDefaultAddress() {
        // Sends only when NetworkUtils.checkNetwork(true) returns true; savedAddress must be
        // non-null, which onClick checks before calling.
        if (NetworkUtils.checkNetwork(true)) {
            showLoading();
            RequestParams params = new RequestParams();
            String id = savedAddress.getId();
            params.put("id", String.valueOf(id));
            // Tag 2 routes the reply to the matching case in handleResponse, which calls
            // onDefaultAddressSaved on success.
            ApiClient.request("address/setDefaultAddress", params, 2, this);
        }
    }

    @Override
    public void handleResponse(ApiResponse response, int tag) {
        if (this == null || isFinishing()) {
            return;
        }
        // Runs only while the activity is not finishing, then the base handling comes before the
        // tag-specific work.
        super.handleResponse(response, tag);
        switch (tag) {
            case 2:
                // 保存默认地址
                if (response.hasError()) {
                    showMessage(response.getMessage());
                } else {
                    onDefaultAddressSaved(response);
                }
                break;
            case 3:
                // 从服务器加载地址详情
                if (response.hasError()) {
                    showMessage(response.getMessage());
                } else {
                    fillAddressForm(response.getJson());
                }
                break;
            case 4:
                // 保存地址
                menuText.setClickable(true);
                if (response.hasError()) {
                    // Two known status values get local messages; any other error shows the
                    // server's own message.
                    if ("ERROR".equalsIgnoreCase(response.getStatus())) {
                        showMessage(getString(R.string.status_f50));
                    } else if ("PARAM_INVALID".equalsIgnoreCase(response.getStatus())) {
                        showMessage(getString(R.string.lz_str_params_error));
                    } else {
                        showMessage(response.getMessage());
                    }
                } else {
                    onAddressSaved(response);
                }
                break;
        }

    }

    /**
     * 设置默认地址成功后，修改本地缓存的地址数据
     */
    private void onDefaultAddressSaved(ApiResponse response) {
        showToast(R.string.default_address_set_success);
        Intent intent = new Intent();
        // Marks the address as default and puts it back in the cache so the calling screen can
        // read the change after result code 1.
        savedAddress.setSequence(1);
        LiziApplication.getInstance().getDataCache().put("addressData", savedAddress);
        setResult(1, intent);
        finish();
    }

    /**
     * 加载收货地址的详细信息
     */
    private void loadAddressDetail() {
        RequestParams params = new RequestParams();
        // Called only from onPostExecute when editing; the reply comes back as tag 3 and is
        // handled by fillAddressForm.
        params.put("id", savedAddress.getId());
        ApiClient.request("address/showAddress", params, 3, this);
    }

    /**
     * 填充已保存地址到UI表单
     */
    private void fillAddressForm(JsonObjectWrapper json) {
        // Receiver and street are decoded with NetworkUtils.decodeText, the counterpart of the
        // encodeText calls in postAddress.
        String receiver = NetworkUtils.decodeText(json.optString("receiver"));
        receiverNameEt.setText(receiver);
        if (!TextUtils.isEmpty(receiver)) {
            receiverNameEt.setSelection(receiver.length());
        }

        // Each code defaults to an empty string, and an empty province code skips the whole region
        // lookup.
        receiverPhoneEt.setText(json.optString("phone"));
        String pCode = json.optString("p_code", "");
        String cCode = json.optString("c_code", "");
        String aCode = json.optString("a_code", "");

        // 加载省份信息
        String pName = "";
        String cName = "";
        String aName = "";
        // Resolves the region level by level: the province by code, then cities by the province's
        // name, then districts by the city's name.
        KeyValueData[] tempProvinces = provinces;
        if (!TextUtils.isEmpty(pCode)) {
            selectedIndexes[0] = indexOfRegion(tempProvinces, pCode);
            // On each failed match the method returns with a toast, so the zone text and street
            // stay unfilled, and levels matched earlier stay in selectedRegions and the cache.
            if (selectedIndexes[0] < 0) {
                NetworkUtils.showToast("对不起省份数据异常，请填写新地区");
                return;
            }
            selectedRegions[0] = tempProvinces[selectedIndexes[0]];
            pName = selectedRegions[0] != null ? selectedRegions[0].getName() : "";
            // Writes the loaded region under the keys the picker result uses, so that cache holds
            // the same choice as selectedRegions.
            KeyValueData tempProvince = new KeyValueData(pCode, pName);
            LiziApplication.getInstance().getDataCache().put("curPName", tempProvince);

            // 加载城市信息
            KeyValueData[] tempCities = cityMap.get(pName);
            selectedIndexes[1] = indexOfRegion(tempCities, cCode);
            if (selectedIndexes[1] < 0) {
                NetworkUtils.showToast("对不起城市数据异常，请填写新地区");
                return;
            }
            selectedRegions[1] = tempCities[selectedIndexes[1]];
            cName = selectedRegions[1] != null ? selectedRegions[1].getName() : "";
            KeyValueData tempCity = new KeyValueData(cCode, cName);
            LiziApplication.getInstance().getDataCache().put("curCNaem", tempCity);

            // 加载地区信息
            KeyValueData[] tempDistricts = districtMap.get(cName);
            selectedIndexes[2] = indexOfRegion(tempDistricts, aCode);
            if (selectedIndexes[2] < 0) {
                NetworkUtils.showToast("对不起市区数据异常，请填写新地区");
                return;
            }
            selectedRegions[2] = tempDistricts[selectedIndexes[2]];
            aName = selectedRegions[2] != null ? selectedRegions[2].getName() : "";
            KeyValueData area = new KeyValueData(aCode, aName);
            LiziApplication.getInstance().getDataCache().put("curADatas", area);
        }
        // 填充地区信息
        if (pName != null && cName != null && aName != null) {
            // For example "P", "C" and "D" give the region line "P C D".
            regionText = pName + " " + cName + " " + aName;
            receiverZoneText.setText(regionText);
        } else {
            receiverZoneText.setText("");
        }
        receiverDetailEt.setText(NetworkUtils.decodeText(json.optString("street")));
    }

    /**
     * 校验输入
     */
    private void validateInput() {
        // Checks run in order, and only the first failing field shows a toast; submit runs only
        // when all pass.
        if (TextUtils.isEmpty(receiverNameEt.getText().toString().trim())) {
            showToast(R.string.please_input_receiver);
        } else {
            String phoneNo = receiverPhoneEt.getText().toString().trim();

            if (TextUtils.isEmpty(receiverPhoneEt.getText().toString().trim())) {
                showToast(R.string.please_input_phone);
            } else if (!ValidationUtils.isPhoneNumber(phoneNo)) {
                showToast(R.string.phone_num_error);
            } else if (TextUtils.isEmpty(receiverZoneText.getText().toString().trim())) {
                showToast(R.string.please_input_area);
            } else if (TextUtils.isEmpty(receiverDetailEt.getText().toString().trim())
                    ) {
                showToast(R.string.please_input_street);
            } else {
                submit();
            }
        }
    }

    @Override
    public void submit() {
        super.submit();

        // 判断网络，并且提交地址信息到服务器
        if (NetworkUtils.checkNetwork(true)) {
            // The menu item stays disabled until the tag 4 reply arrives in handleResponse.
            menuText.setClickable(false);
            showLoading();
            postAddress();
        }
    }

    /**
     * 提交地址数据
     */
    @Override
    public void postAddress() {
        super.postAddress();
        String receiver = receiverNameEt.getText().toString().trim();
        // Spaces are removed, so "138 0000 0000" is sent as "13800000000".
        String phone = receiverPhoneEt.getText().toString().replace(" ", "").trim();
        String detail = receiverDetailEt.getText().toString().trim();

        RequestParams params = new RequestParams();
        // The id goes out only when editing a loaded address; a new address is posted without one.
        if (savedAddress != null) {
            params.put("id", savedAddress.getId());
        }
        // A region slot left null is sent as an empty code.
        params.put("p_code", selectedRegions[0] == null ? "" : selectedRegions[0].getCode());
        params.put("c_code", selectedRegions[1] == null ? "" : selectedRegions[1].getCode());
        params.put("a_code", selectedRegions[2] == null ? "" : selectedRegions[2].getCode());
        params.put("phone", phone);
        if (isDefault) {
            params.put("default", "1");
        } else {
            params.put("default", "0");
        }
        // Receiver and street are encoded with NetworkUtils.encodeText, which fillAddressForm
        // reverses with decodeText on load.
        params.put("receiver", NetworkUtils.encodeText(receiver));
        params.put("street", NetworkUtils.encodeText(detail));
        // Tag 4 routes the reply to the save case in handleResponse, which ends in onAddressSaved
        // on success.
        ApiClient.request("address/createEdit", params, true, 4, this);
    }

    /**
     * 地址数据保存成功
     */
    private void onAddressSaved(ApiResponse json) {
        // The address id is read from the reply's "data" object, so a new address gets the id the
        // server assigned.
        JsonObjectWrapper returns = json.getJson();
        JSONObject data = returns.optJSONObject("data");
        String addrId = data.optString("id");
        showToast(R.string.receiving_address_save_success);
        Intent intent = new Intent();
        // 在全局对象中保存新地址数据
        String receiver = receiverNameEt.getText().toString();
        String phoneNo = receiverPhoneEt.getText().toString().replace(" ", "");
        String detail = receiverDetailEt.getText().toString();
        AddressInfo address = new AddressInfo();
        address.setId(addrId);
        address.setReceiver(receiver);
        address.setPhone(phoneNo);
        address.setStreet(detail);
        if (isDefault) {
            address.setSequence(1);
        } else {
            address.setSequence(0);
        }
        // All three region slots must be non-null here, because their names are copied into the
        // cached address.
        address.setProvince(selectedRegions[0].getName());
        address.setCity(selectedRegions[1].getName());
        address.setArea(selectedRegions[2].getName());
        // Put under "addressData" for the caller, the same key onCreate reads and removes.
        LiziApplication.getInstance().getDataCache().put("addressData", address);
        setResult(1, intent);
        finish();
    }

    /**
     * Parses the region asset off the main thread, then, back on the UI thread, either ends
     * loading for a new address or starts the detail request.
     */
    private class RegionLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception during parsing, including a missing key in the JSON, is passed to
                // onLoadFailed.
                loadRegions();
            } catch (Exception e) {
                onLoadFailed();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread whether the load succeeded or not.
            if (savedAddress == null) {// 添加新地址
                dismissLoading();
            } else {// 修改地址
                loadAddressDetail();
            }
        }

    }

    /**
     * 加载地址
     */
    private void loadRegions() {
        // 读取本地json文件
        JSONObject json = readRegionJson();
        // readRegionJson returns null after a read or parse error.
        if (json == null) {
            onLoadFailed();
            return;
        }

        // Expected layout: an "address" array of provinces, each with a "p" object and a "c" array
        // of cities, each city with a "city" object and an "area" array of district objects.
        JSONArray pArray = json.optJSONArray("address");
        int pSize = pArray.length();
        KeyValueData[] loadedProvinces = new KeyValueData[pSize];
        Map<String, KeyValueData[]> loadedCities = new HashMap<String, KeyValueData[]>(pSize);
        Map<String, KeyValueData[]> loadedDistricts = new HashMap<String, KeyValueData[]>();
        for (int i = 0; i < pSize; i++) {
            JSONObject tempPjo = pArray.optJSONObject(i);
            KeyValueData pData = new KeyValueData(tempPjo.optJSONObject("p"));
            loadedProvinces[i] = pData;
            JSONArray tempCArray = tempPjo.optJSONArray("c");
            int citySize = tempCArray.length();
            KeyValueData[] cityDatas = new KeyValueData[citySize];
            for (int j = 0; j < citySize; j++) {
                JSONObject tempCjo = tempCArray.optJSONObject(j);
                KeyValueData cityData = new KeyValueData(tempCjo.optJSONObject("city"));
                cityDatas[j] = cityData;
                JSONArray tempAArray = tempCjo.optJSONArray("area");
                int aSize = tempAArray.length();
                KeyValueData[] aDatas = new KeyValueData[aSize];
                for (int aIndex = 0; aIndex < aSize; aIndex++) {
                    JSONObject tempAjo = tempAArray.optJSONObject(aIndex);
                    aDatas[aIndex] = new KeyValueData(tempAjo);
                }
                // Districts are keyed by city name, so this map has one entry per distinct city
                // name across all provinces.
                loadedDistricts.put(cityData.getName(), aDatas);
            }
            loadedCities.put(pData.getName(), cityDatas);
        }
        // The fields are replaced only after the whole file has parsed, so a failure part way
        // leaves them as they were.
        provinces = loadedProvinces;
        cityMap = loadedCities;
        districtMap = loadedDistricts;
    }

    /**
     * 读取本地json文件
     */
    private JSONObject readRegionJson() {
        InputStream input = null;
        BufferedReader br = null;
        try {
            // The asset is read as GBK text and collected into one string before parsing.
            input = getAssets().open("pca.json");

            br = new BufferedReader(new InputStreamReader(input, "GBK"));
            // available() only sets the starting capacity; the loop reads in 1024-char chunks
            // until read returns -1.
            StringBuffer buffer = new StringBuffer(input.available());
            char[] cs = new char[1024];
            int readCount = 0;
            while ((readCount = br.read(cs)) != -1) {
                buffer.append(cs, 0, readCount);
            }
            return new JSONObject(buffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
            onLoadFailed();
        } catch (JSONException e) {
            e.printStackTrace();
            onLoadFailed();
        } finally {
            // Closing the reader also closes the wrapped InputStreamReader and asset stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    private void onLoadFailed() {
        // Posts the error runnable to the handler, then finishes the activity.
        handler.post(new CloseOnErrorRunnable(this));
        finish();
    }

    /**
     * Linear search by code that returns the first matching index, or -1 for a null array, an
     * empty code or no match; for codes ["11","12"] and target "12" it returns 1.
     */
    private int indexOfRegion(KeyValueData[] data, String targetCode) {
        if (data == null || TextUtils.isEmpty(targetCode)) {
            return -1;
        }

        for (int i = 0, len = data.length; i < len; i++) {
            if (targetCode.equals(data[i].getCode())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the client ends further location callbacks once the activity is gone.
        locationClient.stop();

        // Drops the region tables and the three shared region keys, so a later screen does not
        // start with this screen's choice.
        provinces = null;
        if (cityMap != null) {
            cityMap.clear();
            cityMap = null;
        }
        if (districtMap != null) {
            districtMap.clear();
        }
        try {
            LiziApplication.getInstance().getDataCache().remove("curPName");
            LiziApplication.getInstance().getDataCache().remove("curCNaem");
            LiziApplication.getInstance().getDataCache().remove("curADatas");
        } catch (Exception e) {
        }
    }


    /**
     * Receives location reports; a report that ends the attempt stops the client and re-enables
     * the locate button.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null report counts as a failure: a toast, the button restored, then the system
            // application settings screen opens.
            if (null == location) {
                showToast(R.string.lz_str_location_fail);
                locationClient.stop();
                locateText.setClickable(true);
                locateText.setTextColor(getResources().getColor(R.color.app_style_color));
                //jump to setting
                startActivity(new Intent(
                        android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));

            } else {
                int locType = location.getLocType();
                // 只处理网络定位结果
                if (locType != BDLocation.TypeGpsLocation && locType == BDLocation.TypeNetWorkLocation) {
                    // Keeps the previous choice so it can be restored when the located names
                    // cannot be matched.
                    KeyValueData[] previousRegions = selectedRegions;
                    selectedRegions = new KeyValueData[3];
                    String locationProvince = location.getProvince();
                    if (provinces.length > 0 && !TextUtils.isEmpty(locationProvince)) {
                        for (int i = 0; i < provinces.length; i++) {
                            // The loop does not break, so if names repeat, the last match wins.
                            // selectedRegions starts empty here, and the earlier choice is put
                            // back when the located names do not all match.
                            if (locationProvince.equals(provinces[i].getName())) {
                                selectedRegions[0] = provinces[i];
                            }
                        }
                    }
                    String locationCity = location.getCity();
                    if (selectedRegions[0] != null && !TextUtils.isEmpty(locationCity)) {
                        // Scans every city entry for the one keyed by the matched province's name;
                        // at most one key can equal it.
                        Iterator<Entry<String, KeyValueData[]>> iterator = cityMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Entry<String, KeyValueData[]> cEntry = iterator.next();
                            if (selectedRegions[0].getName().equals(cEntry.getKey())) {
                                KeyValueData[] CDatas = cEntry.getValue();
                                for (int i = 0; i < CDatas.length; i++) {
                                    if (locationCity.equals(CDatas[i].getName())) {
                                        selectedRegions[1] = CDatas[i];
                                    }
                                }
                            }
                        }
                    }
                    String locationDistrict = location.getDistrict();
                    if (selectedRegions[1] != null && !TextUtils.isEmpty(locationDistrict)) {
                        // Same scan over the district map, keyed by the matched city's name.
                        Iterator<Entry<String, KeyValueData[]>> iterator = districtMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Entry<String, KeyValueData[]> aEntry = iterator.next();
                            if (selectedRegions[1].getName().equals(aEntry.getKey())) {
                                KeyValueData[] ADatas = aEntry.getValue();
                                for (int i = 0; i < ADatas.length; i++) {
                                    if (locationDistrict.equals(ADatas[i].getName())) {
                                        selectedRegions[2] = ADatas[i];
                                    }
                                }
                            }
                        }
                    }
                    // All three located names must be non-empty; then every level must also have
                    // matched in the tables, or the earlier choice is restored.
                    if(!TextUtils.isEmpty(locationProvince) && !TextUtils.isEmpty(locationCity) && !TextUtils.isEmpty(locationDistrict)){
                        if (selectedRegions[0] == null || selectedRegions[1] == null || selectedRegions[2] == null) {
                            selectedRegions = previousRegions;
                            showMessage("对不起，定位出来的位置在星禾数据库中暂不支持，请直接选择位置信息");
                            locationClient.stop();
                            locateText.setClickable(true);
                            locateText.setTextColor(getResources().getColor(R.color.app_style_color));
                            return;
                        }
                        // The located names equal the matched table names, so this line looks the
                        // same as one built from the tables.
                        regionText = locationProvince + " " + locationCity + " " + locationDistrict;
                        receiverZoneText.setText(regionText);
                        // The located street text fills the detail field only when that field is
                        // empty, so typed text is kept.
                        if (!TextUtils.isEmpty(location.getAddrStr()) && TextUtils.isEmpty(receiverDetailEt.getText().toString().trim())) {
                            receiverDetailEt.setText(location.getAddrStr());
                        }
                        // Writes the located region under the shared keys, as the picker result
                        // and fillAddressForm do.
                        LiziApplication.getInstance().getDataCache().put("curPName", selectedRegions[0]);
                        LiziApplication.getInstance().getDataCache().put("curCNaem", selectedRegions[1]);
                        LiziApplication.getInstance().getDataCache().put("curADatas", selectedRegions[2]);
                        showToast(R.string.lz_str_location_success);
                    } else{
                        selectedRegions = previousRegions;
                        showToast(R.string.lz_str_location_fail_setting);
                    }
                    // Any network result, matched or not, stops the client and restores the locate
                    // button.
                    locationClient.stop();
                    locateText.setClickable(true);
                    locateText.setTextColor(getResources().getColor(R.color.app_style_color));

                } else if (locType != BDLocation.TypeGpsLocation) {
                    // An error type fails as a null result does; a GPS fix waits for the next report.
                    showToast(R.string.lz_str_location_fail);
                    locationClient.stop();
                    locateText.setClickable(true);
                    locateText.setTextColor(getResources().getColor(R.color.app_style_color));
                }
            }
        }

        /**
         * POI results are ignored.
         */
        @Override
        public void onReceivePoi(BDLocation bdLocation) {
        }
    }

}
