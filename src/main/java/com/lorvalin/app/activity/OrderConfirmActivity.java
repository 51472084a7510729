/*
 * Loads checkout data for the chosen cart lines, shows one item view per shop group, and lets the
 * user pick an address, an exchange ticket, a red bag, points and balance. Each pick recomputes
 * the payable amount; the final step builds and submits the order request. All amounts derive from
 * checkoutData and originalTotal, which are refilled on each load. Calls run in this order:
 * requestCheckout, then the flag 2 response goes to applyCheckoutData and the refresh chain;
 * pickers return through onActivityResult into refreshAll; the pay button leads to submitOrder and
 * the flag 3 response.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.Address;
import com.lorvalin.app.bean.CartInfo;
import com.lorvalin.app.bean.Coupon;
import com.lorvalin.app.bean.ExchangeTicket;
import com.lorvalin.app.bean.OrderPromotions;
import com.lorvalin.app.bean.OrderSubmission;
import com.lorvalin.app.bean.PostageInfo;
import com.lorvalin.app.bean.RedBag;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.auth.holder.AuthProviderHolder;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.views.OrderConfirmItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmActivity extends BasePayActivity implements OrderConfirmItemView.OrderConfirmItemListener {
  TextView balanceLabel;
  CheckBox balanceCheckBox;
  /**
   * Right after a load this holds the sum of group totals, which is copied to originalTotal; after
   * updatePayPrice it holds the payable amount.
   */
  double finalAmount = 0.0D;
  /**
   * Amount the balance could cover, capped at userBalance; it is subtracted only while
   * balanceCheckBox is checked.
   */
  double balanceDeductAmount = 0.0D;
  private double userBalance = 0.0D;
  private String lineItemIds;
  private String defaultAddressId = "";
  private String addressId = "";
  private CheckBox integralCheckBox;
  private TextView goodsExchangeText;
  private TextView integralMoneyText;
  private TextView integralCountText;
  private TextView addressText;
  private TextView addressUserText;
  private TextView bonusText;
  private TextView balanceMoneyText;
  private boolean checkoutPending = false;
  private TextView payPriceText;
  private RelativeLayout goodsExchangeLayout;
  /**
   * Sum of every group's total before any discount; every price calculation in this class starts
   * from it.
   */
  private double originalTotal;
  /**
   * Sum of the amounts of all selected coupons across groups, rebuilt from scratch by
   * recalcExchangeDiscount.
   */
  private double exchangeDiscount = 0.0D;
  private double bonusAmount = 0.0D;
  private LinearLayout goodsContainer = null;
  private CartInfo checkoutData = null;
  /**
   * Index into checkoutData.getExchangeTickets(), or -1 when no ticket is chosen.
   */
  private int exchangeSelectedIndex = -1;
  /**
   * Points the user holds; refreshIntegral converts 100 points to 1.00 of money.
   */
  private int availableIntegral;
  /**
   * Number of points actually spent; it is sent as "integral" only while the points box is
   * checked.
   */
  private int integralValue;
  private double integralAmount;
  /**
   * The item view that opened a picker with request code 200; recalcExchangeDiscount refreshes
   * only this view when the picker returns.
   */
  private OrderConfirmItemView pendingItemView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_confirm);
    // The selected cart line ids are sent later as cartDetailIds in the checkout request.
    lineItemIds = getIntent().getStringExtra("lineItemIds");
    initViews();
  }

  void initViews() {
    initTitleBar();
    titleView.setText(R.string.confirm_order);
    findViewById(R.id.item_address_layout).setOnClickListener(this);

    goodsContainer = ((LinearLayout) findViewById(R.id.goods_container));
    addressText = ((TextView) findViewById(R.id.address_textview));
    addressUserText = ((TextView) findViewById(R.id.address_user));
    integralCountText = ((TextView) findViewById(R.id.jifencount_text));
    integralMoneyText = ((TextView) findViewById(R.id.jifenmoney_text));
    integralCheckBox = ((CheckBox) findViewById(R.id.duihuan_checkbox));
    integralCheckBox.setOnCheckedChangeListener(new IntegralCheckListener(this));

    balanceCheckBox = ((CheckBox) findViewById(R.id.dakai_checkbox));
    balanceCheckBox.setOnCheckedChangeListener(new BalanceCheckListener(this));

    balanceLabel = ((TextView) findViewById(R.id.yuecount_text));
    balanceMoneyText = ((TextView) findViewById(R.id.yuemoney_text));
    bonusText = ((TextView) findViewById(R.id.bonus_textView));
    findViewById(R.id.bonus_layout).setOnClickListener(this);
    findViewById(R.id.go_pay_button).setOnClickListener(this);
    goodsExchangeLayout = ((RelativeLayout) findViewById(R.id.goods_exchange_layout));
    goodsExchangeLayout.setOnClickListener(this);
    goodsExchangeText = ((TextView) findViewById(R.id.goods_exchange_textView));
    payPriceText = ((TextView) findViewById(R.id.payprice_textview));
    initPayBar();

    // Only starts the network load; the views stay empty until the flag 2 response reaches
    // applyCheckoutData.
    requestCheckout();
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // The request codes are 100 for the address, 400 for the exchange ticket and 300 for the red
    // bag; onActivityResult handles each one.
    switch (v.getId()) {
      case R.id.item_address_layout:
        MobclickAgent.onEvent(this, "确认订单_编辑地址点击");
        Intent intent = new Intent(this, ReceivingAddressActivity.class);
        intent.putExtra("addressId", addressId);
        intent.putExtra("isgotofromorder", "true");
        startActivityForResult(intent, 100);
        break;
      case R.id.go_pay_button:
        MobclickAgent.onEvent(this, "确认订单_立即付款点击");
        onGoPayClicked();
        break;
      case R.id.goods_exchange_layout:
        List exchangeList = checkoutData == null ? null : checkoutData.getExchangeTickets();
        if ((exchangeList != null) && (exchangeList.size() > 0)) {
          // The list goes through the application data provider under this key, not through the
          // intent extras.
          LiziApplication.getInstance().getDataProvider().put("LiziGoodExchangeList", exchangeList);
          Intent exchangeIntent = new Intent(this, ExchangePickActivity.class);
          exchangeIntent.putExtra("goodsSelectedIndexInParam", exchangeSelectedIndex);
          startActivityForResult(exchangeIntent, 400);
        } else {
          NetworkUtils.showToast("无可用商品券");
        }
        break;
      case R.id.bonus_layout:
        List bonusList = checkoutData == null ? null : checkoutData.getRedBags();
        // Null only before a checkout result arrives; the list itself is assumed non-null.
        if ((bonusList != null) && (bonusList.size() > 0)) {
          LiziApplication.getInstance().getDataProvider().put("LiziBonusList", bonusList);
          Intent bonusIntent = new Intent(this, BonusPickActivity.class);
          // The total given to the bonus picker leaves out red bags, points, balance and postage.
          // For example, 100 - 10 goods discount - 5 exchange - 0 promotions = 85.
          double totalPrice = originalTotal - getGoodsDiscountTotal() - exchangeDiscount - getPromotionTotal();
          bonusIntent.putExtra("totalPrice", totalPrice);
          startActivityForResult(bonusIntent, 300);
        } else {
          showMessage(R.string.lz_str_no_use_bonus);
        }
        break;
    }
  }

  @Override
  public void requestCheckout() {
    super.requestCheckout();

    // With no network, the pending flag is cleared and no request is sent.
    if (!NetworkUtils.checkNetwork(true)) {
      checkoutPending = false;
      return;
    }

    if (!checkoutPending) {
    }

    RequestParams params = new RequestParams();
    LiziApplication app = (LiziApplication) getApplication();
    params.put("cartId", app.getShopCartId());
    params.put("cartDetailIds", this.lineItemIds);
    // The response comes back through onRequestResult with flag 2.
    ApiClient.request("cart/checkoutV4", params, true, 2, this);
  }

  /**
   * Runs before each load so that the sum loop in applyCheckoutData starts from zero and does not
   * add to a previous load's total.
   */
  public void resetAmounts() {
    finalAmount = 0.0D;
    balanceDeductAmount = 0.0D;
    userBalance = 0.0D;
    originalTotal = 0.0D;
    integralAmount = 0.0D;
    exchangeDiscount = 0.0D;
    exchangeSelectedIndex = -1;
  }

  /**
   * Also called with the error body of a failed load and for unknown submit statuses, so it
   * rebuilds the whole screen each time.
   */
  public void applyCheckoutData(JsonObjectWrapper body) {
    resetAmounts();
    // Both boxes are unchecked first, so the refresh below computes with no points or balance
    // deduction.
    integralCheckBox.setChecked(false);
    balanceCheckBox.setChecked(false);

    checkoutData = new CartInfo(body);
    Address model = checkoutData.getAddress();
    if (model != null) {
      addressId = model.getId();
      defaultAddressId = model.getId();
      addressUserText.setText(model.getName() + "\t\t" + model.getPhone());
      addressText.setText(model.getProvince() + model.getCity() + model.getDistrict() + model.getDetail());
    }
    List<OrderPromotions> goodList = checkoutData.getCartList();

    // Example: groups totalling 60 and 40 give finalAmount 100, which becomes originalTotal.
    for (int i = 0; i < goodList.size(); i++) {
      finalAmount += goodList.get(i).getTotalAmount();
    }

    userBalance = checkoutData.getBalance();

    originalTotal = finalAmount;

    availableIntegral = checkoutData.getIntegral();
    addGoodsViews(goodList);

    // The order matters: refreshBonus first checks red bags against the price, refreshIntegral
    // uses the bonus, refreshBalance uses the points deduction, and updatePayPrice uses all of
    // them.
    refreshBonus();
    refreshIntegral();
    refreshBalance();
    updatePayPrice();

    int exchangesCount = checkoutData.getExchangeTickets().size();

    if (checkoutData.isEnterBuy())
      goodsExchangeText.setText("不可用");
    else
      goodsExchangeText.setText(Html.fromHtml("可用<font color='#FF666B'>" + exchangesCount + "</font>张"));
  }

  public void addGoodsViews(List<OrderPromotions> goodList) {
    goodsContainer.removeAllViews();
    for (int i = 0; i < goodList.size(); i++) {
      OrderPromotions goodData = goodList.get(i);
      OrderConfirmItemView itemView = new OrderConfirmItemView(this);
      itemView.bind(goodData, checkoutData.isEnterBuy());
      itemView.setOrderConfirmItemListener(this);
      // Views are inserted at index i. Earlier views are removed first, so a later checkout reload
      // replaces them.
      goodsContainer.addView(itemView, i);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // -1 is Activity.RESULT_OK; a cancelled picker changes nothing.
    if (resultCode == -1)
      if (requestCode == 100) {
        // With no addressId the previous default is kept; with non-empty address text the returned
        // address is shown and becomes the new default.
        if (data.getStringExtra("addressId") == null)
          addressId = defaultAddressId;
        else if (!TextUtils.isEmpty(data.getStringExtra("addressInfo"))) {
          addressText.setText(data.getStringExtra("addressInfo"));
          addressUserText.setText(data.getStringExtra("addressUser"));
          addressId = data.getStringExtra("addressId");
          defaultAddressId = addressId;
        } else {
          addressId = defaultAddressId;
        }
      } else if (requestCode == 200) {
        // Request 200 comes from an item view, so the coupon sum must be rebuilt before the
        // amounts are refreshed.
        recalcExchangeDiscount();
        refreshAll();
      } else if (requestCode == 300) {
        refreshAll();
      } else if (requestCode == 400) {
        // -1 means the user picked no ticket; applyExchangeChoice treats any negative index as no
        // ticket.
        int selected = data.getIntExtra("goodsSelectedIndexOutParam", -1);
        exchangeSelectedIndex = selected;
        applyExchangeChoice();
        recalcExchangeDiscount();
        refreshAll();
      }
  }

  /**
   * Runs the same refresh sequence, in the same order, as applyCheckoutData.
   */
  @Override
  public void refreshAll()
  {
    refreshBonus();
    refreshIntegral();
    refreshBalance();
    updatePayPrice();
  }

  private void applyExchangeChoice() {
    // The index check comes first, which keeps isExchangeApplicable from indexing with -1.
    if ((exchangeSelectedIndex >= 0) && (isExchangeApplicable())) {
      goodsExchangeText.setText("已选择1张兑换券");
      applyGoodsExchange();
    } else {
      goodsExchangeText.setText(Html.fromHtml("可用<font color='#FF666B'>" + checkoutData.getExchangeTickets().size() + "</font>张"));
      exchangeSelectedIndex = -1;
      clearGoodsExchange();
    }
  }

  private boolean isExchangeApplicable() {
    ExchangeTicket ticket = checkoutData.getExchangeTickets().get(exchangeSelectedIndex);
    // Returns true as soon as any one group can use the ticket; false only when no group can.
    for (OrderPromotions good : checkoutData.getCartList()) {
      if (good.canUseCoupon(ticket)) {
        return true;
      }
    }
    return false;
  }

  private void clearGoodsExchange() {
    List<OrderPromotions> list = checkoutData.getCartList();
    for (int i = 0; i < list.size(); i++) {
      OrderPromotions promotion = list.get(i);
      promotion.clearSelected();

      // Child i is taken to be the view for cart group i, which holds because addGoodsViews
      // inserted them in the same order.
      OrderConfirmItemView itemView = (OrderConfirmItemView)goodsContainer.getChildAt(i);
      itemView.refresh();
    }
  }

  private void applyGoodsExchange() {
    List<OrderPromotions> list = checkoutData.getCartList();
    ExchangeTicket ticket = checkoutData.getExchangeTickets().get(exchangeSelectedIndex);
    for (int i = 0; i < list.size(); i++) {
      OrderPromotions promotion = list.get(i);
      promotion.selectCoupon(ticket);

      OrderConfirmItemView itemView = (OrderConfirmItemView)goodsContainer.getChildAt(i);
      List<Coupon> coupons = promotion.getCoupons();
      // only the first selected coupon is checked against the remaining amount
      for (int j = 0; j < coupons.size(); j++) {
        Coupon promotion2 = coupons.get(j);
        if (promotion2.isSelected()) {
          // Example: group total 50 with 20 already discounted leaves 30; a coupon with threshold
          // 40 is then deselected and a toast is shown.
          double restMoney = promotion.getTotalAmount() - promotion.getSelectedDiscount();
          if (promotion2.getThreshold() > restMoney) {
            NetworkUtils.showToast("该商品券无法和部分优惠券同时使用");
            promotion2.setSelected(false);
          }
          break;
        }
      }

      itemView.refresh();
    }
  }

  final void updatePayPrice()
  {
    try {
      // Example: 100 - 10 goods discount - 5 exchange - 8 bonus - 20 points - 30 balance + 6
      // postage = 33. getBonusAmount may deselect red bags as a side effect. An exception leaves
      // the price label unchanged.
      finalAmount = (originalTotal - getGoodsDiscountTotal() - exchangeDiscount - getBonusAmount() - getIntegralDeduction() - getBalanceDeduction() + getRebateTotal());

      payPriceText.setText(PriceFormatter.format(finalAmount));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private double getGoodsDiscountTotal() {
    double total = 0.0D;
    List<OrderPromotions> list = checkoutData.getCartList();
    for (OrderPromotions good : list) {
      total += good.getSelectedDiscount();
    }
    return total;
  }

  // postage added for goods whose remaining amount is below the free-postage threshold
  private double getRebateTotal() {
    // Sums over the item views rather than the cart list. No fee is added when the item's postcard
    // is checked and a postcard exists. Example: total 80 with 10 discounted leaves 70; with a
    // free threshold of 99 the fee is added.
    double total = 0.0D;
    int len = goodsContainer.getChildCount();
    for (int i = 0; i < len; i++) {
      OrderConfirmItemView itemView = (OrderConfirmItemView)goodsContainer.getChildAt(i);
      OrderPromotions goodData = itemView.getConfirmGoodData();

      List<Coupon> coupons = goodData.getCoupons();
      double couponTotal = 0.0D;

      for (int j = 0; j < coupons.size(); j++) {
        Coupon coupon = coupons.get(j);
        if (coupon.isSelected()) {
          couponTotal += coupon.getAmount();
        }
      }

      double remains = goodData.getTotalAmount() - goodData.getSelectedDiscount();
      PostageInfo postageInfo = goodData.getPostage();
      if ((postageInfo != null) && (remains < postageInfo.getFreeThreshold())) {
        if ((!itemView.isPostcardChecked()) || (goodData.getPostcard() == null)) {
          total += postageInfo.getFee();
        }
      }
    }
    return total;
  }

  private void refreshBonus() {
    // Deselects a bag whose money exceeds the current price, or whose positive minimum exceeds it.
    // Example: at price 85, a bag worth 90 is dropped.
    for (RedBag rb : checkoutData.getRedBags()) {
      if (rb.isSelected()) {
        double currentPrice = originalTotal - getGoodsDiscountTotal() - exchangeDiscount - getPromotionTotal();
        if ((rb.getMoney() > currentPrice) || ((rb.getMinAmount() > 0) && (rb.getMinAmount() > currentPrice))) {
          rb.setSelected(false);
        }
      }
    }

    bonusAmount = getBonusAmount();
    // The label shows "unavailable" in isEnterBuy mode, otherwise the chosen amount, or the bag
    // count when none is chosen.
    if (checkoutData.isEnterBuy())
      bonusText.setText("不可用");
    else if (bonusAmount > 0.0D)
      bonusText.setText(Html.fromHtml("已选择" + "<font color='#FF666B'>¥" + PriceFormatter.formatPlain(bonusAmount) + "</font>"));
    else
      bonusText.setText(Html.fromHtml("可用" + "<font color='#FF666B'>" + checkoutData.getRedBags().size() + "</font>张"));
  }

  /**
   * The sum of each group's getReduceTotal; it is used only when judging red bags and the bonus
   * picker total, not in updatePayPrice.
   */
  private double getPromotionTotal()
  {
    double total = 0.0D;
    List<OrderPromotions> list = checkoutData.getCartList();
    for (int i = 0; i < list.size(); i++) {
      total += list.get(i).getReduceTotal();
    }
    return total;
  }

  final void refreshIntegral() {
    if (checkoutData.isEnterBuy()) {
      integralCountText.setText("不可用");
      // 8 is View.GONE and 0 is View.VISIBLE.
      integralMoneyText.setVisibility(8);
      integralCheckBox.setVisibility(8);
    }
    else if (availableIntegral == 0) {
      integralCountText.setText(R.string.lz_str_no_jifen);
      integralMoneyText.setVisibility(8);
      integralCheckBox.setVisibility(8);
    } else {
      integralCheckBox.setVisibility(0);
      integralCountText.setVisibility(0);
      integralMoneyText.setVisibility(0);

      // Points may cover at most 30% of the price after goods, exchange and bonus discounts plus
      // postage. Example: a base of 100 gives 30.00, which is 3000 points.
      integralAmount = ((originalTotal - getGoodsDiscountTotal() - exchangeDiscount - getBonusAmount() + getRebateTotal()) * 0.3D);

      if (integralAmount < 0.0D) {
        integralAmount = 0.0D;
      }
      // If the user holds more than the cap, the cap is used; otherwise all held points are used.
      // Example: holding 1200 against a cap of 3000 gives 1200 points worth 12.00.
      if (availableIntegral > (int)(100.0D * integralAmount)) {
        integralValue = ((int)(100.0D * integralAmount));
      } else {
        integralValue = availableIntegral;
        integralAmount = (availableIntegral / 100.0D);
      }
      if (integralCheckBox.isChecked())
        integralCountText.setText(integralValue + " 果果币已抵 ");
      else {
        integralCountText.setText(integralValue + " 果果币可抵 ");
      }

      // Truncates to two decimals instead of rounding: 12.345 becomes 12.34.
      integralAmount = ((int)(integralAmount * 100.0D) / 100.0D);

      integralMoneyText.setText(PriceFormatter.format(integralAmount));
    }
  }

  final void refreshBalance()
  {
    // Balance covers what is left after points (only when checked) and is capped at userBalance.
    // Example: 50 left with a balance of 30 gives 30; with a balance of 80 it gives 50.
    balanceDeductAmount = (originalTotal - getGoodsDiscountTotal() - exchangeDiscount - getBonusAmount() - getIntegralDeduction() + getRebateTotal());

    if (userBalance <= balanceDeductAmount) {
      balanceDeductAmount = userBalance;
    }
    if (balanceCheckBox.isChecked())
      balanceLabel.setText(R.string.lz_str_used_balance);
    else {
      balanceLabel.setText(R.string.lz_str_available_balance);
    }
    balanceMoneyText.setText("¥ " + NetworkUtils.formatPrice(balanceDeductAmount));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    checkoutData = null;
    LiziApplication app = LiziApplication.getInstance();
    // Removes the "liziorderinfolist" entry from the shared data provider when the screen closes.
    app.getDataProvider().remove("liziorderinfolist");
  }

  /**
   * Deselects any chosen bag whose minimum is above the current price. It returns the money of the
   * last bag still selected, not a sum, and also stores that value in bonusAmount.
   */
  private double getBonusAmount() {
    double total = 0.0D;
    for (RedBag rb : checkoutData.getRedBags())
      if (rb.isSelected()) {
        double currentPrice = originalTotal - getGoodsDiscountTotal() - exchangeDiscount - getPromotionTotal();

        if (currentPrice < rb.getMinAmount()) {
          rb.setSelected(false);
        }
        else {
          total = rb.getMoney();
        }
      }
    bonusAmount = total;
    return bonusAmount;
  }

  private double getIntegralDeduction() {
    double result = 0.0D;
    if (integralCheckBox.isChecked()) {
      result = integralAmount;
    }
    return result;
  }

  private double getBalanceDeduction() {
    double result = 0.0D;
    if (balanceCheckBox.isChecked()) {
      result = balanceDeductAmount;
    }
    return result;
  }

  /**
   * Checks, in order, network, loaded checkout data and a non-empty address before anything is
   * submitted.
   */
  private void onGoPayClicked() {
    if (!NetworkUtils.checkNetwork(true)) {
      return;
    }
    UserAccount user = LiziApplication.getInstance().getUserAccount();
    if (user != null) {
      user.setUnreadCount(2);
    }

    if (checkoutData == null) {
      showMessage(R.string.lz_str_get_good_fail);
    }
    else if (TextUtils.isEmpty(addressId)) {
      showMessage(R.string.lz_str_insert_shipping_address);
    } else {
      initPayBar();
      submitOrder();
    }
  }

  public void submitOrder()
  {
    List<InvoiceInfo> invoiceInfos = new ArrayList<>();
    // Invoices are checked first; if one is incomplete, no request is sent and the loading
    // indicator is hidden.
    boolean invoiceValid = validateInvoices(invoiceInfos);
    if (invoiceValid) {
      RequestParams params = new RequestParams();
      params.put("balance", String.valueOf(getBalanceDeduction()));

      if (integralCheckBox.isChecked()) {
        params.put("integral", String.valueOf(integralValue));
      } else {
        params.put("integral", "0");
      }
      params.put("randomNum", checkoutData.getRandomNum());
      params.put("addressId", String.valueOf(addressId));

      StringBuffer orderRemark = new StringBuffer();
      // Builds a JSON object that maps shop id to remark. The opening quote of the first key comes
      // from this append, so the first entry omits it. Example: shops A and B give
      // {"A":"x","B":"y",} before trimming.
      orderRemark.append("{\"");

      String couponIds = "";
      List<OrderPromotions> list = checkoutData.getCartList();

      int k = 0;
      int len = 0;

      for (int i = 0; i < list.size(); i++) {
        OrderPromotions promotion = list.get(i);
        // Relies on child i matching cart group i, as set up by addGoodsViews.
        View itemContainer = goodsContainer.getChildAt(i);
        EditText et = (EditText)itemContainer.findViewById(R.id.shopcontent_tv);
        String remark = et.getText().toString();
        String shopName = promotion.getShop().getShopId();
        if (!TextUtils.isEmpty(remark)) {
          len = 1;
          if (k == 0)
            orderRemark.append(shopName + "\":\"" + remark + "\",");
          else {
            orderRemark.append("\"" + shopName + "\":\"" + remark + "\",");
          }

          k++;
        }

        List<Coupon> coupons = promotion.getCoupons();

        for (int j = 0; j < coupons.size(); j++) {
          if (coupons.get(j).isSelected()) {
            couponIds = couponIds + coupons.get(j).getId() + ",";
          }
        }

      }

      orderRemark.append("}");

      String data = "";
      // len becomes 1 once any remark is non-empty; with no remarks the remark parameter is an
      // empty string.
      if (len != 0) {
        String temp = orderRemark.toString();

        // drop the trailing ",}" and close the object again
        data = temp.substring(0, temp.length() - 2) + "}";
      }

      if (!TextUtils.isEmpty(couponIds)) {
        // Drops the trailing comma: "12,34," becomes "12,34".
        couponIds = couponIds.substring(0, couponIds.length() - 1);
      }
      params.put("couponIds", couponIds);

      if (exchangeSelectedIndex >= 0) {
        ExchangeTicket ticket = checkoutData.getExchangeTickets().get(exchangeSelectedIndex);
        params.put("itemExchangeTicketId", ticket.id);
      }

      List<RedBag> redBags = checkoutData.getRedBags();
      // Only the first selected red bag id is sent.
      for (RedBag rb : redBags) {
        if (rb.isSelected()) {
          params.put("redBagId", rb.getId());
          break;
        }
      }

      params.put("remark", NetworkUtils.encode(data));

      if (invoiceInfos.size() > 0) {
        String invoice = buildInvoiceJson(invoiceInfos);
        params.put("invoice", NetworkUtils.encode(invoice));
      }
      String postcard = buildPostcardJson();

      // buildPostcardJson returns at least "{}", so this parameter is always present.
      if (!TextUtils.isEmpty(postcard)) {
        params.put("postcard", postcard);
      }
      // The result comes back through onRequestResult with flag 3.
      ApiClient.request("order/checkoutV2", params, 3, this);
    } else {
      hideLoading();
    }
  }

  /**
   * Produces {"shopId":{"type":"personal","title":""}} for each entry; personal invoices carry the
   * empty default company name.
   */
  private String buildInvoiceJson(List<InvoiceInfo> infos) {
    StringBuilder json = new StringBuilder();
    json.append("{");
    int i = 0; for (int size = infos.size(); i < size; i++) {
      if (i > 0) {
        json.append(",");
      }
      InvoiceInfo info = infos.get(i);
      json.append("\"").append(info.shopId);
      json.append("\":{\"type\":\"").append(info.invoiceType);
      json.append("\",\"title\":\"").append(info.companyName).append("\"}");
    }

    json.append("}");
    return json.toString();
  }

  /**
   * Maps shop id to postcard id for each item whose postcard box is checked and that has a
   * postcard; with no such item it returns "{}".
   */
  private String buildPostcardJson() {
    StringBuilder json = new StringBuilder();
    json.append("{");
    int added = 0;
    int childCount = goodsContainer.getChildCount();
    for (int i = 0; i < childCount; i++) {
      OrderConfirmItemView itemView = (OrderConfirmItemView)goodsContainer.getChildAt(i);
      OrderPromotions promotions = itemView.getConfirmGoodData();
      if ((itemView.isPostcardChecked()) && (promotions.getPostcard() != null)) {
        if (added > 0) {
          json.append(",");
        }
        added++;

        json.append("\"").append(promotions.getShop().getShopId());
        json.append("\":\"").append(promotions.getPostcard().getId());
        json.append("\"");
      }
    }
    json.append("}");
    return json.toString();
  }

  /**
   * Stops at the first group with an incomplete invoice; the caller then discards any entries
   * already collected.
   */
  private boolean validateInvoices(List<InvoiceInfo> result)
  {
    List<OrderPromotions> list = checkoutData.getCartList();
    for (int i = 0; i < list.size(); i++) {
      OrderPromotions promotions = list.get(i);
      View itemView = goodsContainer.getChildAt(i);
      View invoiceContainer = itemView.findViewById(R.id.invoice_layout);
      if (!collectInvoice(invoiceContainer, result, promotions.getShop().getShopId())) {
        return false;
      }
    }
    return true;
  }

  private boolean collectInvoice(View container, List<InvoiceInfo> result, String shopId)
  {
    // A visible company name field means a company invoice, which needs a non-blank name;
    // otherwise the invoice is personal. A toast duration of 1 is Toast.LENGTH_LONG.
    CheckBox invoiceSwitch = (CheckBox)container.findViewById(R.id.invoice_switch);
    if (invoiceSwitch.isChecked()) {
      InvoiceInfo info = new InvoiceInfo();
      info.shopId = shopId;
      EditText etCompanyName = (EditText)container.findViewById(R.id.invoice_company_name);
      if (etCompanyName.getVisibility() == 0) {
        String companyName = etCompanyName.getText().toString();
        if (companyName.trim().length() == 0) {
          Toast.makeText(this, "企业发票请填写完整的企业名称", 1).show();
          return false;
        }

        info.companyName = companyName;
        info.invoiceType = "company";
      } else {
        info.invoiceType = "personal";
      }

      result.add(info);
    }
    return true;
  }

  @Override
  public void onRequestResult(ApiResponse response, int flag) {
    if ((this == null) || (isFinishing())) {
      return;
    }

    super.onRequestResult(response, flag);
    switch (flag) {
      // Both success and failure pass the payload to applyCheckoutData; the failure case passes
      // the raw body.
      case 2:
        if (response.isSuccess()) {
          applyCheckoutData(response.getData());
        } else {
          applyCheckoutData(response.getBody());
        }
        if (checkoutPending)
          checkoutPending = false;
        break;
      case 3:
        String message = response.getStatus();
        // On success the order is stored in the data provider under this key, and the screen is
        // replaced by the payment screen.
        if ("SUCCESS".equalsIgnoreCase(message)) {
          JsonObjectWrapper data = response.getBody();
          AuthProviderHolder.fromType = 116;
          OrderSubmission order = new OrderSubmission(data);
          LiziApplication.getInstance().getDataProvider().put("LiziGenerationOrder_str", order);
          startActivity(new Intent(this, PayPatternActivity.class));
          finish();
        }
        else if ("DO_NOT_NEED_PAY".equalsIgnoreCase(message)) {
          JsonObjectWrapper WrapObj = response.getBody();
          Intent intent = new Intent(this, TradeDetailActivity.class);
          SafeJsonArray orderNums = WrapObj.getArray("orderNums");
          // Appends each order number and a comma to tradeIds, then trims the last comma:
          // ["A1","B2"] becomes "A1,B2".
          for (int i = 0; i < orderNums.length(); i++) {
            String orderId = (String)orderNums.get(i);
            tradeIds = tradeIds + orderId + ",";
          }
          if (!TextUtils.isEmpty(tradeIds)) {
            tradeIds = tradeIds.substring(0, tradeIds.length() - 1);
          }
          intent.putExtra("tradeId", tradeIds);
          intent.putExtra("payMoney", WrapObj.optString("payMoney", "0.0"));
          intent.putExtra("intent_key_pay_channel", "COD");
          intent.putExtra("intent_key_pay_result", true);
          startActivity(intent);
          finish();
        }
        else if ("OBJECT_NON_EXISTENT".equalsIgnoreCase(message)) {
          showMessage(R.string.lz_str_product_order_fail);
          finish();
        }
        else if (TextUtils.isEmpty(message)) {
          showMessage(R.string.lz_str_sumbit_order_fail);
        } else {
          // Any other non-empty status reloads the screen from the response data, so amounts and
          // selections are rebuilt from the server.
          JsonObjectWrapper data = response.getData();
          applyCheckoutData(data);
        }break;
    }
  }

  @Override
  public void onItemIntent(Intent intent, OrderConfirmItemView view)
  {
    pendingItemView = view;
    startActivityForResult(intent, 200);
  }

  /**
   * Resets the sum, refreshes the pending item view, then adds up the amounts of selected coupons
   * in every cart group.
   */
  private void recalcExchangeDiscount() {
    exchangeDiscount = 0.0D;
    int childCount = goodsContainer.getChildCount();
    for (int i = 0; i < childCount; i++) {
      OrderConfirmItemView itemView = (OrderConfirmItemView)goodsContainer.getChildAt(i);
      if (itemView == pendingItemView) {
        itemView.refresh();
      }
    }
    List<OrderPromotions> orderList = checkoutData.getCartList();
    for (int i = 0; i < orderList.size(); i++) {
      OrderPromotions goodData = orderList.get(i);
      List<Coupon> coupons = goodData.getCoupons();
      for (int j = 0; j < coupons.size(); j++) {
        Coupon coupon = coupons.get(j);
        if (coupon.isSelected())
          exchangeDiscount += coupon.getAmount();
      }
    }
  }

  /**
   * One shop's invoice request; invoiceType is "company" or "personal", and companyName stays
   * empty for personal invoices.
   */
  class InvoiceInfo
  {
    String shopId;
    String invoiceType;
    String companyName = "";
  }
}
