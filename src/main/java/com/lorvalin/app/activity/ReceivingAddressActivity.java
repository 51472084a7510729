/*
 * Shows the user's saved addresses in a swipe-menu list and lets the user add, edit, delete, set a
 * default and pick one. Loading, setting the default and deleting go through ApiClient. Their
 * replies come back to onRequestResult as reqType 2, 3 and 4, which call onLoadResult,
 * onSetDefaultResult and onDeleteResult. selectedIndex is the shared row cursor: it is set during
 * loading from the incoming addressId and by setDefaultAddress, and it is read by the edit,
 * default and delete handlers. The add and edit screens hand their bean back through the
 * application data cache under "addressData", not through the intent. Every close writes the
 * chosen address as the result.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.AddressListAdapter;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.mode.AddressBean;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.swipemenulistview.SwipeMenuListView;
import com.lorvalin.app.dialog.ConfirmDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址列表界面
 */
public class ReceivingAddressActivity extends BaseActivity {
    private SwipeMenuListView addressList;
    private TextView addAddressText;

    AddressListAdapter addressAdapter;
    ArrayList addresses = new ArrayList();
    /**
     * Holds the id passed in by the caller. A non-empty value turns on the checkable style and
     * marks its row during loading.
     */
    String selectedAddressId = ""; // 选中的地址Id
    /**
     * Compared with the string "true"; it is never parsed.
     */
    String fromOrder = ""; // 是否从确认订单过来的
    /**
     * -1 means no row. The edit, default and delete handlers use this value as the list index.
     */
    int selectedIndex = -1; // 当前操作的地址选项
    private RelativeLayout contentLayout = null;
    private RelativeLayout emptyLayout = null;
    private Button retryButton = null;
    private TextView errorText = null;
    Runnable addressTask = new AddressTask(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_address);
        // The hasExtra guards keep the "" defaults when the extras are absent; getStringExtra
        // would return null and break the equals call in initViews.
        if (getIntent().hasExtra("addressId")) {
        	selectedAddressId = getIntent().getStringExtra("addressId");
        }
        if (getIntent().hasExtra("isgotofromorder")) {
        	fromOrder = getIntent().getStringExtra("isgotofromorder");
        }
        initViews();
        startLoading();
    }
    
    void initViews() {
    	initToolbar();
    	titleView.setText(R.string.receiving_address);

    	addAddressText = (TextView) findViewById(R.id.btn_menu_text);
    	// The toolbar text is hidden. Adding is reached through btn_add, which shares the same
    	// handler.
    	addAddressText.setVisibility(View.GONE);
    	addAddressText.setText(getString(R.string.add_receiving_address));
    	addAddressText.setOnClickListener(this);
    	findViewById(R.id.btn_add).setOnClickListener(this);
    	
    	addressList = (SwipeMenuListView) findViewById(R.id.address_list);
    	addressList.setDividerHeight(0);
    	addressList.setCacheColorHint(Color.TRANSPARENT);
    	addressList.setOnItemClickListener(new AddressItemClickListener(this));
    	
    	boolean isSelectedStyle = false; // 设置checkbox是否可勾选的标志
        // Checkboxes are enabled when a current address was passed in or when the caller is the
        // order confirmation screen.
        if (!TextUtils.isEmpty(selectedAddressId) || fromOrder.equals("true")) {
        	isSelectedStyle = true;
        }
    	addressAdapter = new AddressListAdapter(getApplicationContext(), addressList, 
    			selectedAddressId, addresses, isSelectedStyle);
    	addressList.setAdapter(addressAdapter);
        
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.loading_error_layout);
        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.error_text);
        
        AddressMenuCreator creator = new AddressMenuCreator(this);
        addressList.setMenuCreator(creator); // 设置创建者
        addressList.setOnMenuItemClickListener(new AddressMenuItemClickListener(this));
        addressList.setOnSwipeListener(new AddressSwipeListener(this));
        // The swipe menu bounces as it closes.
        addressList.setCloseInterpolator(new BounceInterpolator()); // 设置反弹
    }

    /**
     * Converts dp to pixels for the current screen density. For example, 90 dp at a density of 2.0
     * gives 180; the cast drops any fraction.
     */
    final int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

    @Override
	public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_add: // 添加地址
            case R.id.btn_menu_text:
            // The retry button opens the add screen with request code 240. Reloading is done by
            // tapping the error text when it has a listener.
            case R.id.btn_retry:
              Intent editIntent = new Intent(this, EditReceivingActivity.class);
              startActivityForResult(editIntent, 240);
            break;
            case R.id.error_text: // 重新加载
            	refreshAddresses();
            	break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is the same list object as addresses, so changes made here also change the field.
        ArrayList tempAddressList = addresses;
        // Code 15 with result 1 is a returning edit: the cached bean replaces the row at
        // selectedIndex. The replace happens only when the index is below the current size.
        if (requestCode == 15 && resultCode == 1) {
        	int count = tempAddressList.size();
            if (data != null && selectedIndex < count) {
            	// The bean arrives through the application data cache and is removed after
            	// reading, so a later result cannot pick it up again.
            	AddressBean addressBean = (AddressBean) LiziApplication.getInstance().getDataCache().get("addressData");
            	if (addressBean != null) {
            		LiziApplication.getInstance().getDataCache().remove("addressData");
            	}
            	
            	int defaultFlag = addressBean.getDefaultFlag();
            	tempAddressList.set(selectedIndex, addressBean);
            	
            	// When the edited address is now the default, every row with a different id is set
            	// back to 0, which keeps a single default.
            	if (defaultFlag == 1) {
                    for (int i = 0; i < tempAddressList.size(); i++) {
                       if (!addressBean.getId().equals(((AddressBean) tempAddressList.get(i)).getId())) {
                          ((AddressBean) tempAddressList.get(i)).setDefaultFlag(0); // 修改为非默认地址
                       }
                    }
                }
            	addressAdapter.setAddresses(tempAddressList);
            }
        } else if (requestCode == 240 && resultCode == 1 && data != null) {
            AddressBean addressBean = (AddressBean) LiziApplication.getInstance().getDataCache().get("addressData");
            if (addressBean != null) {
                LiziApplication.getInstance().getDataCache().remove("addressData");
             }
            // The first address becomes the default, and the content layout replaces the empty
            // state.
            if (tempAddressList.size() == 0) { // 没有地址的情况下，保存后默认是使用该地址
            	addressBean.setDefaultFlag(1);
            	addressAdapter.notifyDataSetChanged();
            	showStatus("", false, true);
            }
            int defaultFlag = addressBean.getDefaultFlag();
            tempAddressList.add(addressBean); // 最后添加
            if (defaultFlag == 1) {
                for (int i = 0; i < tempAddressList.size(); i++) {
                   if (!addressBean.getId().equals(((AddressBean) tempAddressList.get(i)).getId())) {
                       ((AddressBean) tempAddressList.get(i)).setDefaultFlag(0); // 修改为非默认地址
                   }
                }
            }
            addressAdapter.setAddresses(tempAddressList);
        }
    }
    
    private void startLoading() {
		refreshAddresses();
	}

    @Override
    public void refreshAddresses() {
    	super.refreshAddresses();
        // Without network, no request is made and the disconnect text is shown in the error
        // layout.
        if (NetworkUtils.isNetworkAvailable()) {
            showLoading();
            requestAddressList();
        } else {
            showStatus(getString(R.string.loading_disconnect), true, false);
        }
    }
    
    @Override
    public void requestAddressList() {
    	super.requestAddressList();
    	// reqType 2 makes onRequestResult send the reply to onLoadResult.
    	ApiClient.get("address/userAddress", null, true, 2, this);
    }

    /**
     * Appends a bean for each entry in the "data" array and records the row whose id equals
     * selectedAddressId. For example, with ids a, b, c and selectedAddressId b, selectedIndex
     * becomes 1. addresses is not cleared before appending.
     */
    private void onLoadResult(ApiJsonObject responseBody) {
    	int i = 0;
        JSONArray jSONArray = responseBody.getJSONArray("data");
        int count = jSONArray.length();
        if (count == 0) {
            // An empty array shows the no-data text, with a trailing space, in the error layout.
            showStatus(getString(R.string.no_data) + " ", false, false);
        } else {
            showStatus("", false, true);
            AddressBean bean;
            for (i = 0; i < count; i++) {
            	JSONObject object = jSONArray.optJSONObject(i);
            	bean = new AddressBean(object, true);
            	if (bean.getId().equals(selectedAddressId)) { // 保存默认选中的地址索引值
            		selectedIndex = i;
            	}
            	addresses.add(bean);
            }
         // 刷新列表
            addressAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * selectedIndex is set before the request so that onSetDefaultResult knows which row to mark.
     * A row that is already the default only gets a toast. The request itself is posted to
     * mainHandler as a SetDefaultAddressTask.
     */
    public void setDefaultAddress(int selectPos) {
    	if (!NetworkUtils.isNetworkAvailable(true)) {
    		return ;
    	}
    	selectedIndex = selectPos;
		AddressBean bean = (AddressBean) addresses.get(selectedIndex);
		if (bean.getDefaultFlag() == 1) {
			showToast(R.string.already_default_addr);
		} else {
			showLoading();
    		String addressId = bean.getId();
    		mainHandler.post(new SetDefaultAddressTask(this, addressId));
		}
    }
    
    /**
     * Marks only the row at selectedIndex as the default and clears all the others. It then
     * refreshes the list and picks the content or the empty layout by list size.
     */
    private void onSetDefaultResult(ApiJsonObject responseBody) {
    	showToast(R.string.set_success);
		int count = addresses.size();
		for (int i = 0; i < count; i ++) {
			AddressBean bean = (AddressBean) addresses.get(i);
			if (i == selectedIndex) { // 设置为选中状态
				bean.setDefaultFlag(1);
			} else {
				bean.setDefaultFlag(0);
			}
		}
		// 刷新列表
		addressAdapter.notifyDataSetChanged();
		if (addresses.size() == 0) {
			showStatus(getString(R.string.no_data) + " ", false, false);
		} else {
			showStatus("", false, true);
		}
    }
    
    /** 删除确认 */
	public void confirmDelete(final int selectPos) {
		if (!NetworkUtils.isNetworkAvailable(true)) {
			return ;
		}
    	// The dialog is shown before its text and listeners are set. The confirm listener carries
    	// both the row position and the dialog.
    	ConfirmDialog alert = new ConfirmDialog(this);
    	alert.show();
    	alert.setMessage(getString(R.string.delete_address_content))
    		.setTitle(getString(R.string.delete_address_title))
    		.setCancelText(getString(R.string.cancel))
    		.setConfirmListener(new DeleteConfirmListener(this, alert, selectPos))
    		.setCancelListener(new DeleteCancelListener(this, alert));
    
    }
	/**
	 * 删除地址后的操作
	 */
	private void onDeleteResult(ApiJsonObject responseBody) {
		if (addresses == null) { // 防止空指针
    		return ;
    	}
    	int count = addresses.size();
    	if (selectedIndex >= count) { // 防止索引越界
    		showToast(R.string.network_error);
            finish();
    	} else {
    		// Removes the row at selectedIndex. If the adapter's own selection was that row, the
    		// selection is cleared, and then selectedIndex is reset to -1.
    		addresses.remove(selectedIndex);
        	addressAdapter.notifyDataSetChanged();
        	if (addressAdapter.getSelectedIndex() == selectedIndex) {
        		addressAdapter.setSelectedIndex(-1);
        	}
        	selectedIndex = -1;
        	showToast(R.string.have_deleted);
        	if (addresses.size() == 0) {
    			showStatus(getString(R.string.no_data) + " ", false, false);
    		} else {
    			showStatus("", false, true);
    		}
    	}
	}
    
	/**
	 * When isContentVisible is true, the list is shown and the error layout and retry button are
	 * hidden. Otherwise content goes into the error text: showRetry true makes the text tappable,
	 * so onClick reloads, and hides the button; false removes the tap and shows the button.
	 */
	public void showStatus(String content, boolean showRetry, boolean isContentVisible) {
		if (!isContentVisible) { // 异常状态下,布局和正常时是不同的
            errorText.setText(content);
            if (showRetry) {
                errorText.setOnClickListener(this);
            } else {
                errorText.setOnClickListener(null);
            }
            
            if (showRetry) {
				retryButton.setVisibility(View.GONE);
			} else {
				retryButton.setVisibility(View.VISIBLE);
			}
            
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
        	contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (addresses != null) {
			addresses.clear();
			addresses = null;
		}
	}

	@Override
	public void finish() {
		// Runs on every close, including the one in onDeleteResult, so the result is set before
		// the screen goes away.
		setResultAddress(); // 设置返回地址信息
		super.finish();
	}
	
	/**
	 * 设置返回地址信息
	 */
	public void setResultAddress() {
		// No result is set when the list is empty or null.
		if (addresses == null || addresses.size() == 0) {
			return ;
		}
		// No result is set when the adapter's selection differs from selectedIndex.
		if (addressAdapter.getSelectedIndex() != selectedIndex) { // 仅在适配器选中项与当前操作项一致时返回
			return ;
		}
		Intent addressIntent = new Intent();
		int addressCount = addresses.size();
		// An index of -1 that matches the adapter gives an empty id, a newline as the address info
		// and no addressUser extra.
		if (selectedIndex < 0 || addressCount == 0 || selectedIndex >= addressCount) {
			addressIntent.putExtra("addressId", "");
			addressIntent.putExtra("addressInfo", "\n");
		} else {
			AddressBean addressBean = (AddressBean) addresses.get(selectedIndex);
			addressIntent.putExtra("addressId", addressBean.getId()); // id
			// The address is province, city, district and street joined with no separator. Name
			// and phone are separated by two tabs.
			addressIntent.putExtra("addressInfo", addressBean.getProvince() + addressBean.getCity()
					 + addressBean.getDistrict() + addressBean.getStreet()); // 地址
			addressIntent.putExtra("addressUser", addressBean.getName()
					+ "\t\t" + addressBean.getPhone());
		}
		setResult(RESULT_OK, addressIntent);
	}
	
    @Override
    public void onRequestResult(ApiResponse response, int reqType) {
    	if (this == null || isFinishing()) {
            return;
        }
    	// The base class sees each reply before the dispatch below.
    	super.onRequestResult(response, reqType);
    	switch (reqType) {
    	case 2:
            if (response.hasError()) {
                showStatus(response.getErrorMessage(), true, false);
            } else {
            	onLoadResult(response.getData());
            }
            break;
    	case 3:
            if (response.hasError()) {
                showToast(response.getErrorMessage());
            } else {
            	onSetDefaultResult(response.getData());
            }
            break;
    	case 4:
            if (response.hasError()) {
            	showToast(response.getErrorMessage());
            } else {
            	onDeleteResult(response.getData());
            }
            break;
    	default:
            break;
    	}
    }
}
