/*
 * Refund application form. It loads either an existing refund by refundNum, to reapply or revise
 * it, or a new application for an order or order detail. It then fills the fields and lets the
 * user pick refund type, reason and where the money goes through ArrayPickActivity. onCreate
 * always calls initPhotoViews first to bind views and build the three choice lists, then picks a
 * request from the intent extras. Responses come back to onRequestResult by code: 4 for an
 * existing refund, 5 for a new application, and 6 and 7 for submit and edit results. Choices reach
 * the picker and return through the data provider keys curName and data_array.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.KeyValueData;
import com.lorvalin.app.bean.RefundDetail;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TuikuanApplyActivity extends BaseUploadPhotoActivity {

    private LinearLayout errorLayout = null;
    private TextView errorTextView = null;
    private RelativeLayout haveLayout = null;
    private TextView refundTypeTv = null;
    private TextView reasonTv = null;
    private EditText moneyEt = null;
    EditText descriptionEt = null;
    /**
     * Static, so one list is shared by every instance; initPhotoViews replaces each of the three
     * with a new list on every creation.
     */
    private static ArrayList<KeyValueData> refundTypeList = null;
    private static ArrayList<KeyValueData> reasonList = null;
    private static ArrayList<KeyValueData> getMoneyTypeList = null;
    private TextView getMoneyTypeTv = null;
    private Button submitButton = null;

    /**
     * Chosen refund type code, "1" or "2"; takePhoto resets it to "1".
     */
    String refundType = "";
    String reasonCode = "";
    private RelativeLayout getMoneyNameLayout = null;
    private RelativeLayout getMoneyNoLayout = null;
    private EditText getMoneyNameEt = null;
    private EditText getMoneyNoEt = null;
    String orderIdValue = "";
    String idType = "";
    /**
     * Compared to "true" in takePhoto; any other value keeps the refund type fixed.
     */
    private String isSelect = "false";
    String modeStr = "";
    String refundNum = "";
    /**
     * Empty means nothing is loaded; "update" selects refund/revise, and any other non-empty value
     * selects refund/reApply.
     */
    String updateOrNow = "";
    private TextView payChannelTv;
    /**
     * Upper bound the submit check applies to the amount. It stays 0 until a response fills it, so
     * any positive amount is rejected before then.
     */
    private double payPrice = 0;
    double applyMoney = 0;
    private String draftText = "";
    private String draftNote = "";
    private String curNameKey = "curName";
    private String dataArrayKey = "data_array";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuikuan_apply);
        initPhotoViews();
        Intent mintent = getIntent();
        // An existing refund number takes precedence; the str_id path is used only when refundNum
        // is absent.
        if (mintent.hasExtra("refundNum")) {
            refundNum = mintent.getStringExtra("refundNum");
            if (TextUtils.isEmpty(refundNum)) {
                showErrorState(getString(R.string.status_failure_try_again), false, true);
            } else {
                // With refundNum set but no isUpdateOrNow extra, no request is made and both
                // layouts stay hidden, as initPhotoViews left them.
                if (mintent.hasExtra("isUpdateOrNow")) {
                    updateOrNow = mintent.getStringExtra("isUpdateOrNow");
                    if (TextUtils.isEmpty(updateOrNow)) {
                        uploadPhoto();
                    } else {
                        if (mintent.hasExtra("mModeStr"))
                            modeStr = mintent.getStringExtra("mModeStr");
                        deleteTradePhoto(refundNum);
                    }
                }
            }
        } else {
            if (mintent.hasExtra("str_id")) {
                orderIdValue = mintent.getStringExtra("str_id");
                if (mintent.hasExtra("id_type")) {
                    idType = mintent.getStringExtra("id_type");

                    if (mintent.hasExtra("isselect")) {
                        isSelect = mintent.getStringExtra("isselect");
                        // takePhoto runs again now that isSelect is known; the call inside
                        // initPhotoViews only saw the default "false".
                        takePhoto();
                        requestRefundApply();
                    } else {
                        uploadPhoto();
                    }

                } else {
                    uploadPhoto();
                }
            } else {
                uploadPhoto();
            }

        }

    }

    /**
     * With isSelect "true", adds both type codes to refundTypeList and makes the field pickable;
     * otherwise locks it. Either way the choice resets to code "1".
     */
    public void takePhoto() {

        if (isSelect.equals("true")) {

            refundTypeList.add(new KeyValueData("1", "仅退款"));
            refundTypeList.add(new KeyValueData("2", "退货退款"));
            refundTypeTv.setClickable(true);

        } else {
            refundTypeTv.setClickable(false);
        }
        refundTypeTv.setText("仅退款");
        refundType = "1";

    }

    /**
     * Only shows the non-clickable error state; no request is made.
     */
    public void uploadPhoto() {
        showErrorState(getString(R.string.status_failure_try_again), false, true);
    }

    /**
     * onCreate sets updateOrNow before calling, and that value picks the endpoint. Code 4 routes
     * the response to onUploadSuccess.
     */
    public void deleteTradePhoto(String refundNum) {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("refundNum", refundNum);
        String api = "refund/reApply";
        if (updateOrNow.equals("update")) {
            api = "refund/revise";
        }
        ApiClient.request(api, params, true, 4, this);
    }

    /**
     * The refund object drives type, reason, explanation, refund route and photos, while
     * payChannel, payPrice and applyMoney are read from the top-level response.
     */
    private void onUploadSuccess(JsonObjectWrapper object) {
        JsonObjectWrapper refundWp = object.getObject("refund");
        RefundDetail detail = new RefundDetail(refundWp);
        boolean isallrefund = detail.isAllRefund();
        payChannelTv.setText(object.optString("payChannel", ""));
        // A full refund keeps the type fixed. Otherwise both codes are offered; the list is empty
        // here because takePhoto ran with the default isSelect.
        if (isallrefund) {
            refundTypeTv.setClickable(false);
        } else {
            refundTypeList.add(new KeyValueData("1", "仅退款"));
            refundTypeList.add(new KeyValueData("2", "退货退款"));
            refundTypeTv.setClickable(true);
        }
        refundType = detail.getRefundType();
        // Any code other than "1" gets the return-and-refund label.
        if (refundType.equals("1")) {
            refundTypeTv.setText("仅退款");
        } else {
            refundTypeTv.setText("退货退款");
        }
        reasonCode = detail.getRefundReason();
        // Labels match the reasonList entries. An unknown code leaves the R1 label from
        // initPhotoViews showing, while reasonCode holds the unknown code.
        if (reasonCode.equals("R1")) {
            reasonTv.setText("30天无理由退换货");
        } else if (reasonCode.equals("R2")) {
            reasonTv.setText("拍错了/订单信息错误");
        } else if (reasonCode.equals("R3")) {
            reasonTv.setText("认为是假货");
        } else if (reasonCode.equals("R4")) {
            reasonTv.setText("收到商品与描述不符");
        } else if (reasonCode.equals("R5")) {
            reasonTv.setText("收到商品少件、破损或污渍");
        } else if (reasonCode.equals("R6")) {
            reasonTv.setText("效果不好/不喜欢");
        } else if (reasonCode.equals("R7")) {
            reasonTv.setText("使用后过敏");
        } else if (reasonCode.equals("R8")) {
            reasonTv.setText("未按约定时间发货");
        } else if (reasonCode.equals("R9")) {
            reasonTv.setText("其他");
        }

        // A missing payPrice falls back to "0.0", which parses to 0, so the submit check then
        // rejects any positive amount.
        String totalPrice = object.optString("payPrice", "0.0");
        payPrice = Double.parseDouble(totalPrice);
        applyMoney = object.optDouble("applyMoney", 0);
        // The hint shows the refundable amount from the refund, while payPrice still bounds what
        // submit accepts.
        moneyEt.setHint(getString(R.string.lz_str_tkmoney_hint, detail.getRefundableMoney()));
        descriptionEt.setText(detail.getExplain());
        // The balance route hides the name and account fields; the back route leaves their
        // visibility unchanged.
        if (detail.getPostBackType().equals("balance")) {
            getMoneyTypeValue = "balance";
            getMoneyTypeTv.setText("退至我的示例余额");
            getMoneyNameLayout.setVisibility(View.GONE);
            getMoneyNoLayout.setVisibility(View.GONE);
        } else {
            getMoneyTypeValue = "back";
            getMoneyTypeTv.setText("退至原支付方式");
        }

        // Photo i fills slot i of photoViews and deleteViews. Each non-empty URL adds one entry to
        // uploadedFileNames and one empty entry to localPaths, marking the photo as already
        // uploaded.
        for (int i = 0; i < detail.getPhotoUrls().size(); i++) {
            String nameStr = detail.getPhotoUrls().get(i);

            if (TextUtils.isEmpty(nameStr)) {
                deleteViews[i].setVisibility(View.GONE);
                photoViews[i].setImageResource(R.drawable.comment_add);
            } else {
                uploadedFileNames.add(nameStr);
                localPaths.add("");
                deleteViews[i].setVisibility(View.VISIBLE);
                ImageLoader.display(nameStr, photoViews[i], R.drawable.comment_add);
            }
        }

    }

    /**
     * @param show       显示提示框
     * @param error_text 提示信息
     * @param clickable  true 提示框可点击，false 禁用点击
     */
    private void showErrorState(String error_text, boolean clickable, boolean show) {
        if (show) {
            errorTextView.setText(error_text);
            if (clickable) {
                errorLayout.setOnClickListener(this);
            } else {
                errorLayout.setOnClickListener(null);
            }
            haveLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
            haveLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void initPhotoViews() {
        super.initPhotoViews();
        hideLoading();
        titleTextView.setText(R.string.lz_str_tkth);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        errorTextView = (TextView) findViewById(R.id.error_textview);
        haveLayout = (RelativeLayout) findViewById(R.id.hava_layout);
        errorLayout.setVisibility(View.GONE);
        haveLayout.setVisibility(View.GONE);
        payChannelTv = (TextView) findViewById(R.id.pay_channel);
        refundTypeTv = (TextView) findViewById(R.id.tk_type_tv);
        reasonTv = (TextView) findViewById(R.id.tk_yuanyin_tv);
        moneyEt = (EditText) findViewById(R.id.tk_money_tv);
        descriptionEt = (EditText) findViewById(R.id.tk_shuoming_tv);
        getMoneyTypeTv = (TextView) findViewById(R.id.tk_getmoneytype_tv);
        submitButton = (Button) findViewById(R.id.submit_button);
        getMoneyNameLayout = (RelativeLayout) findViewById(R.id.getmoneyname_layout);
        getMoneyNoLayout = (RelativeLayout) findViewById(R.id.getmoneyno_layout);
        getMoneyNameEt = (EditText) findViewById(R.id.tk_getmoneyname_tv);
        getMoneyNoEt = (EditText) findViewById(R.id.tk_getmoneyno_tv);
        bindClickListeners();

        refundTypeList = new ArrayList<KeyValueData>();
        // isSelect is still "false" here, so this only locks the type field and sets code "1".
        takePhoto();
        reasonList = new ArrayList<KeyValueData>();
        reasonList.add(new KeyValueData("R1", "30天无理由退换货"));
        reasonList.add(new KeyValueData("R2", "拍错了/订单信息错误"));
        reasonList.add(new KeyValueData("R3", "认为是假货"));
        reasonList.add(new KeyValueData("R4", "收到商品与描述不符"));
        reasonList.add(new KeyValueData("R5", "收到商品少件、破损或污渍"));
        reasonList.add(new KeyValueData("R6", "效果不好/不喜欢"));
        reasonList.add(new KeyValueData("R7", "使用后过敏"));
        reasonList.add(new KeyValueData("R8", "未按约定时间发货"));
        reasonList.add(new KeyValueData("R9", "其他"));
        reasonTv.setText("30天无理由退换货");
        reasonCode = "R1";
        getMoneyTypeList = new ArrayList<KeyValueData>();
        getMoneyTypeList.add(new KeyValueData("back", "退至原支付方式"));
        getMoneyTypeList.add(new KeyValueData("balance", "退至我的示例余额"));
        getMoneyTypeTv.setText("退至原支付方式");
    }

    /**
     * An idType of "orderId" sends orderId; any other id_type sends the same value as
     * orderDetailId. Code 5 routes the response to fillApplyDetail.
     */
    public void requestRefundApply() {
        RequestParams params = new RequestParams();
        if (idType.equals("orderId")) {
            params.put("orderId", orderIdValue);
        } else {
            params.put("orderDetailId", orderIdValue);
        }
        ApiClient.request("refund/apply", params, true, 5, this);
    }

    /**
     * For a new application the hint shows the full payPrice, which is also the bound that submit
     * enforces.
     */
    private void fillApplyDetail(JsonObjectWrapper object) {
        showErrorState("", false, false);
        String totalPrice = object.optString("payPrice", "0.0");
        String payChannel = object.optString("payChannel", "");
        payChannelTv.setText(payChannel);
        payPrice = Double.parseDouble(totalPrice);
        moneyEt.setHint(getString(R.string.lz_str_tkmoney_hint, totalPrice));

    }

    public void bindClickListeners() {
        submitButton.setOnClickListener(this);
        refundTypeTv.setOnClickListener(this);
        reasonTv.setOnClickListener(this);
        getMoneyTypeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(final View viewIn) {
        super.onClick(viewIn);
        switch (viewIn.getId()) {
            case R.id.submit_button:
                // Submit checks the amount first. Empty input shows a prompt, unparsable input
                // gives moneyInt 2, an amount above payPrice gives 1, and only 0 reaches the
                // confirm dialog. For example, with payPrice 50.0, input 60 gives 1, "5a" gives 2
                // and 50 passes.
                String money = moneyEt.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    showToast(R.string.lz_str_put_tk_money);
                    return;
                }
                int moneyInt = 0;
                try {
                    // applyMoney is overwritten even when the amount is then rejected.
                    applyMoney = Double.parseDouble(money);
                    if (payPrice < applyMoney) {
                        moneyInt = 1;
                    } else
                        moneyInt = 0;
                } catch (Exception e) {
                    moneyInt = 2;
                }
                if (moneyInt == 1) {

                    showToast(R.string.lz_str_tk_put_money_more);
                    return;

                } else if (moneyInt == 2) {
                    showToast(R.string.lz_str_tk_put_money_type_error);
                    return;
                }

                // The confirm button hands off to SubmitConfirmListener; cancel only closes the
                // dialog, if it is still showing.
                final ConfirmDialog mConfirmDialog = new ConfirmDialog(this);
                mConfirmDialog.show();
                mConfirmDialog.setMessage(getString(R.string.lz_str_tk_apply_money_confirm)).setConfirmText(getString(R.string.confirm) )
                .setCancelText(getString(R.string.lz_str_look_more) ).setConfirmListener(new SubmitConfirmListener(this, mConfirmDialog))
                .setCancelListener(new ConfirmDialog.ButtonCallBack() {
                    @Override
                    public void onClick() {
                        if (!mConfirmDialog.isShowing()) {
                            return;
                        }
                        mConfirmDialog.dismiss();

                    }
                });
                break;


            // The current code goes under curName and the list under data_array for the picker. An
            // empty refundTypeList (fixed type) makes the tap do nothing. Request codes 300, 400
            // and 500 route the pick back in onActivityResult.
            case R.id.tk_type_tv:
                if (refundTypeList.size() > 0) {
                    LiziApplication.getInstance().getDataProvider().put(curNameKey, new KeyValueData(refundType, ""));
                    LiziApplication.getInstance().getDataProvider().put(dataArrayKey, refundTypeList);
                    startActivityForResult(new Intent(this, ArrayPickActivity.class), 300);
                }
                break;

            case R.id.tk_yuanyin_tv:
                if (reasonList.size() > 0) {
                    LiziApplication.getInstance().getDataProvider().put(curNameKey, new KeyValueData(reasonCode, ""));
                    LiziApplication.getInstance().getDataProvider().put(dataArrayKey, reasonList);
                    startActivityForResult(new Intent(this, ArrayPickActivity.class), 400);
                }
                break;
            case R.id.tk_getmoneytype_tv:
                if (getMoneyTypeList.size() > 0) {
                    LiziApplication.getInstance().getDataProvider().put(curNameKey, new KeyValueData(getMoneyTypeValue, ""));
                    LiziApplication.getInstance().getDataProvider().put(dataArrayKey, getMoneyTypeList);
                    startActivityForResult(new Intent(this, ArrayPickActivity.class), 500);
                }

                break;


            default:
                break;
        }
    }

    /**
     * Refund route code, "back" or "balance". onUploadSuccess or the picker sets it, and it is
     * passed to the picker as the current choice.
     */
    String getMoneyTypeValue = "back";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The pick is read under the literal "curName", the same string as curNameKey, and
            // only for RESULT_OK.
            KeyValueData kv = (KeyValueData) LiziApplication.getInstance().getDataProvider().get("curName");
            switch (requestCode) {
                case 300:
                    refundType = kv.getCode();
                    refundTypeTv.setText(kv.getName());
                    break;
                case 400:
                    reasonCode = kv.getCode();
                    reasonTv.setText(kv.getName());
                    break;
                case 500:
                    getMoneyTypeTv.setText(kv.getName());
                    getMoneyTypeValue = kv.getCode();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Clears both picker keys so later screens do not read this form's list or choice; any
     * exception during removal is ignored.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            LiziApplication.getInstance().getDataProvider().remove(curNameKey);
            LiziApplication.getInstance().getDataProvider().remove(dataArrayKey);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestResult(ApiResponse httpResponse, int requestCode) {
        // Responses that arrive after finish are dropped before the superclass handles them.
        if (this == null || this.isFinishing())
            return;
        super.onRequestResult(httpResponse, requestCode);
        switch (requestCode) {
            case 4:
                if (httpResponse.hasError()) {
                    showMessage(httpResponse.getErrorMessage());
                    showErrorState(httpResponse.getErrorMessage(), true, true);
                } else {
                    showErrorState("", false, false);
                    onUploadSuccess(httpResponse.getData());
                }
                break;
            case 5:
                if (httpResponse.hasError()) {
                    showMessage(httpResponse.getErrorMessage());
                    showErrorState(httpResponse.getErrorMessage(), true, true);
                } else {
                  showErrorState("", false, false);
                    fillApplyDetail(httpResponse.getData());
                }
                break;
            // A successful submit opens the refund detail for the returned refundNum and closes
            // the form.
            case 6:
                if (httpResponse.hasError()) {
                    showMessage(httpResponse.getErrorMessage());
                } else {
                    MobclickAgent.onEvent(this, "订单_退款退货申请");//申请退款
                    LiziApplication liziApplication = (LiziApplication) getApplication();
                    // The application is marked logged in after the server accepts the request.
                    liziApplication.setLoggedIn(true);
                    showToast(R.string.lz_str_submit_success);
                    Intent intent = new Intent(this, TuikuanDetailActivity.class);
                    intent.putExtra("refundNum", httpResponse.getData().optString("refundNum", ""));
                    startActivity(intent);
                    finish();
                }

                break;
            // A successful edit only shows a toast and closes the form, without opening the
            // detail.
            case 7:
                if (httpResponse.hasError()) {
                    showMessage(httpResponse.getErrorMessage());
                } else {
                    showToast(R.string.lz_str_edit_success);
                    LiziApplication liziApplication = (LiziApplication) getApplication();
                    liziApplication.setLoggedIn(true);
                    finish();
                }

                break;


            default:
                break;
        }


    }
}
