/*
 * Shows the checkout screen for cart lines, lets the user adjust discounts and payment sources,
 * and submits the order. The cart/checkoutV3 reply (request tag 2) goes to bindCheckout, which
 * fills the address, one ConfirmShopView per shop and the price rows. Address, platform bonus,
 * shop coupon and exchange ticket pickers return through onActivityResult under request codes 100,
 * 300, 200 and 400. Each of these results, except the address, reruns updateBonus, updateIntegral,
 * updateBalance and updatePayable in that order, because each step reads what the earlier ones
 * left in the shared discount fields. submitOrder sends order/checkout (tag 3), and the reply
 * opens either the payment screen or the finished-trade screen.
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
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.bean.BonusCoupon;
import com.lorvalin.app.bean.Bonus;
import com.lorvalin.app.bean.CheckoutAddress;
import com.lorvalin.app.bean.CheckoutResult;
import com.lorvalin.app.bean.ConfirmGoodData;
import com.lorvalin.app.bean.ExchangeTicket;
import com.lorvalin.app.bean.OrderGeneration;
import com.lorvalin.app.bean.OrderItem2;
import com.lorvalin.app.mode.OrderCounts;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.auth.holder.AuthProviderHolder;
import com.lorvalin.app.util.CartItem;
import com.lorvalin.app.util.CartService;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.views.ConfirmShopListener;
import com.lorvalin.app.views.ConfirmShopView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfirmOrderActivity extends BasePayActivity implements ConfirmShopListener {
	
	/*
	 * 支持从购物车跳转
	 */
	private String	lineItemIds							= null;

	private String					addressId							= "";			// 当前使用的地址id
	private String					defaultAddressId					= "";			// 默认地址的id 当确认订单界面点击地址列表，又跳转回来时点击取消操作需要
	/**
	 * Per-shop ConfirmGoodData from the last checkout reply; child view i of shopContainer is
	 * assumed to show entry i.
	 */
	private List					shopList;
	private TextView				addressInfoText;									// 地址简要信息姓名 电话
	private TextView				addressText;										// 地址信息
	/**
	 * Number of points sent with the order when integralCheck is checked; set by updateIntegral.
	 */
	private int						integralPoints;										// 积分和金额
	/**
	 * Points the user owns, from the checkout reply; zero hides the whole points row.
	 */
	private int						integralBalance;
	/**
	 * Set while a reload runs without the loading dialog; cleared when the checkout reply arrives
	 * or the network is missing.
	 */
	private boolean					refreshing							= false;
	/**
	 * Sum of the money of every selected per-shop BonusCoupon, rebuilt by recalcCouponDiscount and
	 * lowered by applyExchange when it drops a coupon.
	 */
	private double					bonusDiscount						= 0;
	/* 应付款 */
	double							payableTotal						= 0;
	/* 余额 */
	double							balanceDeduction					= 0;
	private double					selectedBonus						= 0;			// 已选择的优惠券为多少钱
	/**
	 * Sum of getTotalMoney over all shops, before any discount; every price formula starts from
	 * it.
	 */
	private double					totalPrice;
	/**
	 * Money the chosen points cover, truncated to two decimals by updateIntegral.
	 */
	private double					integralMoney;
	private TextView				integralHint;
	private TextView				integralMoneyText;
	private CheckBox				integralCheck;
	CheckBox						balanceCheck;
	TextView						balanceHint;
	/**
	 * Account balance from the checkout reply, the ceiling for balanceDeduction.
	 */
	private double					balanceLimit						= 0;
	private TextView				totalText;
	private TextView				bonusText;
	/**
	 * Shop view that opened the coupon picker, so recalcCouponDiscount refreshes only that view
	 * when request 200 returns.
	 */
	private ConfirmShopView			pendingShopView;
	private LinearLayout			shopContainer						= null;
	private CheckoutResult			checkoutResult						= null;
	private TextView				bonusHint;
	private TextView				payableText;

	private RelativeLayout			exchangeRow;
	private int						exchangeIndex						= -1;			// 当前选中商品兑换券

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		Intent intent = getIntent();
		lineItemIds = intent.getStringExtra("lineItemIds");
		// Marks this order as coming from the cart flow before anything else reads the
		// application-wide source value.
		LiziApplication.getInstance().setOrderSource(0);
		initViews();
	}

	void initViews() {
		initTitleBar();
		titleText.setText(R.string.confirm_order);

		// 地址选择
		findViewById(R.id.confirm_order_relativelayout_addr).setOnClickListener(this);
		shopContainer = (LinearLayout) findViewById(R.id.layout_list);

		shopList = new ArrayList();
		addressText = (TextView) findViewById(R.id.confirm_order_addr_info);
		addressInfoText = ((TextView) findViewById(R.id.confirm_order_addr_name));

		integralHint = (TextView) findViewById(R.id.confirm_order_integral_text);
		integralMoneyText = (TextView) findViewById(R.id.confirm_order_integral_money);
		integralCheck = (CheckBox) findViewById(R.id.confirm_order_integral_check);
		integralCheck.setOnCheckedChangeListener(new IntegralCheckListener(this));

		balanceCheck = (CheckBox) findViewById(R.id.confirm_order_balance_check);
		balanceCheck.setOnCheckedChangeListener(new BalanceCheckListener(this));
		balanceHint = (TextView) findViewById(R.id.confirm_order_balance_text);
		totalText = (TextView) findViewById(R.id.confirm_order_balance_money);

		// 优惠券
		bonusText = (TextView) findViewById(R.id.confirm_order_bonus_money);
		findViewById(R.id.confirm_order_relativelayout_bonus).setOnClickListener(this);
		findViewById(R.id.confirm_order_order_button).setOnClickListener(this);

		// 兑换券
		exchangeRow = (RelativeLayout) findViewById(R.id.RelativeLayout_Confirmorder_Exchange);
		exchangeRow.setOnClickListener(this);
		bonusHint = (TextView) findViewById(R.id.confirm_order_bonus_text);
		payableText = (TextView) findViewById(R.id.confirm_order_payable_text);
		// The loading dialog is shown here and again in loadData unless refreshing is set; the
		// checkout reply drives all later binding.
		showLoading();
		loadData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.confirm_order_relativelayout_addr: {
				Intent intent = new Intent(this, ReceivingAddressActivity.class);
				// The current id goes to the picker so it can mark the chosen address; the
				// "isgotofromorder" flag makes it return a result instead of acting as a plain
				// address list.
				intent.putExtra("addressId", addressId);
				intent.putExtra("isgotofromorder", "true");
				startActivityForResult(intent, 100);
				break;
			}

			case R.id.RelativeLayout_Confirmorder_Exchange: {
				String inData = checkoutResult == null ? null : checkoutResult.getExchangeData();
				// Ticket data exists only after a checkout reply; without it a toast is shown and
				// no picker opens.
				if (inData != null && inData.length() > 0) {
					Intent intent = new Intent(this, GoodsExchangeSelectActivity.class);
					intent.putExtra("goodsExchangeInParam", checkoutResult.getExchangeData());
					intent.putExtra("goodsSelectedIndexInParam", exchangeIndex);
					startActivityForResult(intent, 400);
				} else {
					NetworkUtils.showToast("无可用商品券");
				}
				break;
			}

			case R.id.confirm_order_relativelayout_bonus: {
				List list = checkoutResult == null ? new ArrayList() : checkoutResult.getBonusList();
				if (list.size() > 0) {
					// The bonus list is passed through the shared data cache rather than the
					// intent, and request 300 reads the same key back.
					LiziApplication.getInstance().getDataCache().put("LiziBonusList", list); // 将优惠券传递
					Intent intent = new Intent(this, UseBonusActivity.class);
					// The picker gets the amount bonuses may apply to: the total less shop
					// coupons, the first shop promotion and the money the shop views report as
					// unable. For example, 200 − 20 − 10 − 0 = 170.
					intent.putExtra("totalPrice", totalPrice - bonusDiscount - findPromotionMoney() - getUnableTotalMoney());
					startActivityForResult(intent, 300);
				} else {
					showToast(R.string.confirm_order_not_avaiable_bonus);
				}
				break;
			}

			case R.id.confirm_order_order_button: {
				submitOrder();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void loadData() {
		super.loadData();
		// Without a network the reload is dropped and the refreshing flag is cleared so the next
		// attempt shows the loading dialog.
		if (!NetworkUtils.isNetworkAvailable(true)) {
			refreshing = false;
			return;
		}
		if (!refreshing) {
			showLoading();
		}
		RequestParams requestparams = new RequestParams();
		LiziApplication liZiApplication = (LiziApplication) getApplication();
		requestparams.put("cartId", liZiApplication.getCartId());
		// Only the chosen cart lines are checked out; the id list comes from the launching intent.
		requestparams.put("cartDetailIds", lineItemIds);
		ApiClient.request("cart/checkoutV3", requestparams, true, 2, this);
	}

	/**
	 * Clears the totals before a new checkout reply is summed, so amounts from an earlier reply
	 * are not added twice.
	 */
	public void resetPrices() {
		payableTotal = 0;
		balanceDeduction = 0;
		balanceLimit = 0;
		totalPrice = 0;
		integralMoney = 0;
		shopList.clear();
	}

	public void bindCheckout(ApiJsonObject apijsonobject) {
		resetPrices();
		// Both checkboxes are cleared first, so no points or balance deduction from an earlier
		// reply survives into the new prices.
		integralCheck.setChecked(false);
		balanceCheck.setChecked(false);
		checkoutResult = new CheckoutResult(apijsonobject);
		CheckoutAddress checkoutAddress = checkoutResult.getAddress();
		if (checkoutAddress != null) {
			addressId = checkoutAddress.getId();
			// The address from the reply also becomes the fallback that onActivityResult restores
			// when the picker returns without a usable address.
			defaultAddressId = checkoutAddress.getId();
			addressInfoText.setText((new StringBuilder(String.valueOf(checkoutAddress.getName()))).append("\t\t").append(checkoutAddress.getPhone()).toString());
			addressText
					.setText((new StringBuilder(String.valueOf(checkoutAddress.getProvince()))).append(checkoutAddress.getCity()).append(checkoutAddress.getArea()).append(checkoutAddress.getAddress()).toString());
		}
		List confirmGoodDataList = checkoutResult.getShopList();
		int size = confirmGoodDataList.size();
		for (int i = 0; i < size; i++) {
			ConfirmGoodData cgd = (ConfirmGoodData) confirmGoodDataList.get(i);
			// Adds every shop's total; for example, shops of 120 and 80 give payableTotal =
			// totalPrice = 200 before discounts.
			payableTotal += cgd.getTotalMoney();
		}
		balanceLimit = checkoutResult.getBalance();
		totalPrice = payableTotal;
		integralBalance = checkoutResult.getIntegral();
		payableText.setText(PriceFormatter.format(payableTotal));
		// shopList must be set before addShopViews, which reads entries from shopList rather than
		// from its argument.
		shopList = confirmGoodDataList;
		addShopViews(confirmGoodDataList);
		totalText.setText(PriceFormatter.format(checkoutResult.getBalance()));
		// The first pass runs bonus, points and balance in this order; payableText already holds
		// the undiscounted sum, since both boxes start unchecked.
		updateBonus();
		updateIntegral();
		updateBalance();
		int bonusCount = checkoutResult.getExchangeTickets().size();
		// This row counts exchange tickets, not bonuses; request 400 later swaps it for a
		// "selected" text or rebuilds the same count.
		bonusHint.setText(Html.fromHtml("可用<font color='#FF666B'>" + bonusCount + "</font>张"));
	}

	public void addShopViews(List list) {
		for (int i = 0; i < list.size(); i++) {
			// Views are inserted at the same index as their data, which later loops rely on when
			// they pair getChildAt(i) with shop i.
			ConfirmGoodData confirmGoodData = (ConfirmGoodData) shopList.get(i);
			ConfirmShopView confirmShopView = new ConfirmShopView(this);
			confirmShopView.setData(confirmGoodData);
			confirmShopView.setConfirmShopListener(this);
			shopContainer.addView(confirmShopView, i);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				// The picker counts as a choice only when it returns both an id and non-empty
				// address text; any other return puts back the last confirmed address id.
				if (data.getStringExtra("addressId") != null) {
					if (!TextUtils.isEmpty(data.getStringExtra("addressInfo"))) {
						addressText.setText(data.getStringExtra("addressInfo"));
						addressInfoText.setText(data.getStringExtra("addressUser"));
						addressId = data.getStringExtra("addressId");
						defaultAddressId = addressId;
					} else {
						addressId = defaultAddressId;
					}
				} else {
					addressId = defaultAddressId;
				}
			} else if (requestCode == 200) {
				// A shop coupon changed, so the coupon total is rebuilt before the platform bonus
				// is checked against the new remaining amount.
				recalcCouponDiscount();
				updateBonus();
				updateIntegral();
				updateBalance();
				updatePayable();
			} else if (requestCode == 300) {
				// Reads back the list the bonus picker changed in the shared cache, so its
				// selection flags replace those held by checkoutResult.
				List ticketList = (List) LiziApplication.getInstance().getDataCache().get("LiziBonusList");
				checkoutResult.setBonusList(ticketList);
				updateBonus();
				updateIntegral();
				updateBalance();
				updatePayable();
			} else if (requestCode == 400) {
				exchangeIndex = data.getIntExtra("goodsSelectedIndexOutParam", -1);
				// A returned index counts only if the ticket's product is in the order without a
				// promotion; otherwise the index is reset to -1 and every exchange value is
				// cleared.
				if (exchangeIndex >= 0 && isExchangeTicketUsable()) {
					// ticket is available
					bonusHint.setText("已选择1张兑换券");
					applyExchange();
				} else {
					int bonusCount = checkoutResult.getExchangeTickets().size();
					bonusHint.setText(Html.fromHtml("可用<font color='#FF666B'>" + bonusCount + "</font>张"));
					exchangeIndex = -1;
					clearExchange();
				}
				updateBonus();
				updateIntegral();
				updateBalance();
				updatePayable();
			}
		}
	}

	private boolean isExchangeTicketUsable() {
		boolean result = false;
		ExchangeTicket et = checkoutResult.getExchangeTickets().get(exchangeIndex);
		List list = checkoutResult.getShopList();
		for (int i = 0; i < list.size(); i++) {
			ConfirmGoodData cgd = (ConfirmGoodData) list.get(i);
			for (int j = 0; j < cgd.getOrderItems().size(); j++) {
				OrderItem2 oi = cgd.getOrderItems().get(j);
				// Matches the first item with the ticket's product id and a promotion type of zero
				// or less; promoted items cannot take a ticket.
				if (TextUtils.equals(et.productId, oi.getProductId()) && oi.getPromotionType() <= 0) {
					return true;
				}
			}
		}
		return result;
	}

	private void clearExchange() {
		List list = checkoutResult.getShopList();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ConfirmGoodData cgd = (ConfirmGoodData) list.get(i);
			int s = cgd.getOrderItems().size();
			for (int j = 0; j < s; j++) {
				OrderItem2 oi = cgd.getOrderItems().get(j);
				oi.setExchangeValue("");
			}
			// Each shop view is refreshed so it no longer shows an exchange on its items.
			ConfirmShopView csv = (ConfirmShopView) shopContainer.getChildAt(i);
			csv.refresh();
		}

	}

	private void applyExchange() {
		List list = checkoutResult.getShopList();
		ExchangeTicket et = checkoutResult.getExchangeTickets().get(exchangeIndex);
		String prductId = et.productId;
		String exchangeValue = et.exchangeValue;
		for (int i = 0; i < list.size(); i++) {
			ConfirmGoodData cgd = (ConfirmGoodData) list.get(i);
			int s = cgd.getOrderItems().size();
			double deduction = 0d;
			for (int j = 0; j < s; j++) {
				OrderItem2 oi = cgd.getOrderItems().get(j);
				// Only items whose product id matches the ticket get its exchange value; all
				// others are cleared, so at most one ticket is applied at a time.
				if (prductId.equals(oi.getProductId())) {
					oi.setExchangeValue(exchangeValue);
					// The item price is what the ticket removes from this shop; if several items
					// match, the last one's price is used.
					deduction = Double.parseDouble(oi.getPrice());
				} else {
					oi.setExchangeValue("");
				}
			}
			ConfirmShopView csv = (ConfirmShopView) shopContainer.getChildAt(i);
			List listbonus = cgd.getCoupons();
			int ls = listbonus.size();
			boolean selected = false;
			for (int x = 0; x < ls; x++) {
				BonusCoupon cp = (BonusCoupon) listbonus.get(x);
				if (cp.isSelected()) {
					// Checks the shop's first selected coupon against the total left after the
					// ticket. For example, total 100, ticket item 30 and coupon limit 80: 70 < 80,
					// so the coupon is dropped and its money is taken out of bonusDiscount.
					double money = cgd.getTotalMoney() - deduction;
					if (cp.getLimitMoney() > money) {
						NetworkUtils.showToast("该商品券无法和部分优惠券同时使用");
						cp.setSelected(false);
						bonusDiscount -= cp.getMoney();
						cgd.setPayMoney(cgd.getTotalMoney());
						selected = true;
					} else {
						selected = true;
					}
					break;
				}
			}
			if (!selected) {
				// Shops with no selected coupon have their pay money reset to the full shop total.
				cgd.setPayMoney(cgd.getTotalMoney());
			}
			csv.refresh();
		}
	}

	final void updatePayable() {
		try {
			// Final amount, for example 200 − 20 coupons − 10 bonus − 51 points − 0 balance − 0
			// reduce = 119; the points and balance terms count only while their boxes are checked.
			payableTotal = totalPrice - bonusDiscount - getSelectedBonus() - getIntegralDeduction() - getBalanceDeduction() - findReduceMoney();
			payableText.setText(PriceFormatter.format(payableTotal));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first positive reduce amount found among the shops, not a sum across them; zero
	 * if none has one.
	 */
	private double findReduceMoney() {
		List list = checkoutResult.getShopList();
		int size = list.size();
		int i = 0;
		double money = 0d;
		while (i < size) {
			ConfirmGoodData confirmgoodsdata = (ConfirmGoodData) list.get(i);
			money = confirmgoodsdata.getReduceMoney();
			if (money > 0) {
				return money;
			}
			i++;
		}
		return 0d;
	}

	/**
	 * Like findReduceMoney, this gives the first shop's positive promotion amount, or zero.
	 */
	private double findPromotionMoney() {
		List list = checkoutResult.getShopList();
		int size = list.size();
		int i = 0;
		double money = 0;

		while (i < size) {
			ConfirmGoodData confirmgoodsdata = (ConfirmGoodData) list.get(i);
			money = confirmgoodsdata.getPromotionMoney();
			if (money > 0) {
				return money;
			}
			i++;
		}

		return 0d;
	}

	private void updateBonus() {
		List list = checkoutResult.getBonusList();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Bonus bonus = (Bonus) list.get(i);
			if (bonus.isSelected()) {
				// Remaining amount a bonus may apply to; a selected bonus stays only if both its
				// money and any positive limit fit within it.
				double d = totalPrice - bonusDiscount - findPromotionMoney() - getUnableTotalMoney();
				if (bonus.getMoney() <= d && (bonus.getLimitMoney() <= 0 || bonus.getLimitMoney() <= d)) {
					continue;
				}
				bonus.setSelected(false);
			}
		}

		// getSelectedBonus runs its own limit check as well, so a bonus can still be deselected
		// here, and the row text follows what survives.
		selectedBonus = getSelectedBonus();
		if (selectedBonus > 0) {
			bonusText.setText(Html.fromHtml((new StringBuilder("已选择<font color='#FF666B'>¥")).append(PriceFormatter.formatValue(selectedBonus)).append("</font>").toString()));
		} else {
			bonusText.setText(Html.fromHtml((new StringBuilder("可用<font color='#FF666B'>")).append(checkoutResult.getBonusList().size()).append("</font>张").toString()));
		}
	}

	private double getUnableTotalMoney() {
		double d = 0.0D;
		int i = this.shopContainer.getChildCount();
		for (int j = 0; j < i; j++) {
			d += ((ConfirmShopView) this.shopContainer.getChildAt(j)).getUnableTotalMoney();
		}
		return d;
	}

	final void updateIntegral() {
		// With no points the checkbox is hidden, so getIntegralDeduction keeps returning zero.
		if (integralBalance == 0) {
			integralHint.setText(R.string.confirm_order_integral_No_integral);
			integralMoneyText.setVisibility(View.GONE);
			integralCheck.setVisibility(View.GONE);
		} else {
			integralCheck.setVisibility(View.VISIBLE);
			integralHint.setVisibility(View.VISIBLE);
			integralMoneyText.setVisibility(View.VISIBLE);
			// Points may cover at most 30% of what is left after coupons, bonus and reduce; a
			// negative remainder is clamped to zero.
			integralMoney = (totalPrice - bonusDiscount - getSelectedBonus() - findReduceMoney()) * 0.3D;
			if (integralMoney < 0) {
				integralMoney = 0;
			}

			// 100 points per unit of money. For a remainder of 170, the cap is 51, which needs
			// 5100 points. A balance of 3000 uses all 3000 points for 30; a balance of 8000 uses
			// 5100 for 51.
			if (integralBalance > (int) (100 * integralMoney)) {
				integralPoints = (int) (100D * integralMoney);
			} else {
				integralPoints = integralBalance;
				integralMoney = integralBalance / 100D;
			}
			if (integralCheck.isChecked()) {
				integralHint.setText((new StringBuilder(String.valueOf(integralPoints))).append(" 丽子币已抵 ").toString());
			} else {
				integralHint.setText((new StringBuilder(String.valueOf(integralPoints))).append(" 丽子币可抵 ").toString());
			}

			// Money is truncated, not rounded, to two decimals before being shown and later
			// subtracted.
			integralMoney = (int) (100D * integralMoney) / 100D;
			integralMoneyText.setText(PriceFormatter.format(integralMoney));
		}
	}

	final void updateBalance() {
		// Balance pays whatever remains after coupons, bonus, checked points and reduce, capped at
		// the account balance. For example, 120 remaining with a balance of 50 gives 50.
		balanceDeduction = totalPrice - bonusDiscount - getSelectedBonus() - getIntegralDeduction() - findReduceMoney();
		if (balanceLimit <= balanceDeduction) {
			balanceDeduction = balanceLimit;
		}
		if (balanceCheck.isChecked()) {
			balanceHint.setText(R.string.confirm_order_balance_balance);
		} else {
			balanceHint.setText(R.string.confirm_order_balance);
		}
		totalText.setText((new StringBuilder("¥ ")).append(NetworkUtils.formatMoney(balanceDeduction)).toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		checkoutResult = null;
		// Drops the checkout data and removes an order-info entry from the shared cache.
		shopList.clear();

		LiziApplication.getInstance().getDataCache().remove("liziorderinfolist");
	}

	/* 已选红包的金额，不满足使用条件的红包取消选中 */
	private double getSelectedBonus() {
		List list = checkoutResult.getBonusList();
		int size = list.size();
		double money = 0d;
		for (int i = 0; i < size; i++) {
			Bonus redbag = (Bonus) list.get(i);
			if (redbag.isSelected()) {
				// A selected bonus whose limit is above total − reduce − shop coupons is
				// deselected here as a side effect of reading the amount.
				if (totalPrice - findReduceMoney() - bonusDiscount < redbag.getLimitMoney()) {
					redbag.setSelected(false);
					continue;
				}
				// Money is replaced rather than added, so if several bonuses stay selected only
				// the last one counts.
				money = redbag.getMoney();
			}
		}
		selectedBonus = money;

		return selectedBonus;
	}

	private double getIntegralDeduction() {
		return integralCheck.isChecked() ? integralMoney : 0d;
	}

	private double getBalanceDeduction() {
		return balanceCheck.isChecked() ? balanceDeduction : 0d;
	}

	private void submitOrder() {
		if (!NetworkUtils.isNetworkAvailable(true)) {
			return;
		}
		OrderCounts orderCounts = LiziApplication.getInstance().getOrderCounts();
		if (orderCounts != null) {
			// The shared order-count holder is given status 2 before the checks below, so it
			// changes even when the order is not sent.
			orderCounts.setStatus(2);
		}
		if (checkoutResult == null) {
			showToast(R.string.submitorder_fail);
			return;
		}
		if (TextUtils.isEmpty(addressId)) {
			showToast(R.string.confirm_order_addressId_error);
			return;
		} else {
			showLoading();
			checkout();
			return;
		}
	}

	public void checkout() {
		List invoiceList = new ArrayList();
		// Invoices are checked first; a blank company title stops the order and removes the
		// loading dialog shown by submitOrder.
		if (collectInvoices(invoiceList)) {
			RequestParams requestparams = new RequestParams();
			requestparams.put("balance", String.valueOf(getBalanceDeduction()));
			if (integralCheck.isChecked()) {
				// Points are sent as the count computed by updateIntegral, not as money.
				requestparams.put("integral", String.valueOf(integralPoints));
			} else {
				requestparams.put("integral", "0");
			}
			requestparams.put("randomNum", checkoutResult.getRandomNum());
			requestparams.put("addressId", String.valueOf(addressId));
			String bonusIds = "";
			StringBuffer buffer = new StringBuffer();
			// Remarks are hand-built JSON keyed by shop id, each value quoted by JSONObject.quote
			// and followed by a comma; shops with empty remarks are left out.
			buffer.append("{\"");
			int first = 0;
			boolean bool = false;
			int m = shopList.size();
			for (int l = 0; l < m; l++) {
				View view = shopContainer.getChildAt(l);
				EditText editTextRemark = (EditText) view.findViewById(R.id.edttxt_remark);
				String remarkText = editTextRemark.getText().toString();
				String shopId = ((ConfirmGoodData) shopList.get(l)).getShop().getId();
				if (!TextUtils.isEmpty(remarkText)) {
					bool = true;
					if (first == 0) {
						buffer.append((new StringBuilder(String.valueOf(shopId))).append("\":").append(JSONObject.quote(remarkText)).append(",").toString());
						first++;
					} else {
						buffer.append((new StringBuilder("\"")).append(shopId).append("\":").append(JSONObject.quote(remarkText)).append(",").toString());
					}
				}
				List bonusList = ((ConfirmGoodData) shopList.get(l)).getCoupons();
				int n = bonusList.size();
				for (int o = 0; o < n; o++) {
					BonusCoupon bonusCoupon = (BonusCoupon) bonusList.get(o);
					if (!bonusCoupon.isSelected()) {
						continue;
					}
					// Selected shop coupon ids are joined with a trailing comma, which is cut off
					// once all shops are read.
					bonusIds = (new StringBuilder(String.valueOf(bonusIds))).append(((BonusCoupon) bonusList.get(o)).getId()).append(",").toString();
				}
			}
			buffer.append("}");
			String remark = "";
			if (bool) {
				// 去掉末尾多余的逗号
				String remarkStr = buffer.toString();
				// Cutting two characters removes the final comma together with the closing brace
				// added above. For example, {"A":"hi",} becomes {"A":"hi"}; with no remarks an
				// empty string is sent.
				remark = (new StringBuilder(String.valueOf(remarkStr.substring(0, remarkStr.length() - 2)))).append("}").toString();
			}
			if (!TextUtils.isEmpty(bonusIds)) {
				MobclickAgent.onEvent(context, "订单_提交订单_使用优惠券");
				bonusIds = bonusIds.substring(0, bonusIds.length() - 1);
			}
			requestparams.put("couponIds", bonusIds);
			if (exchangeIndex >= 0) {
				requestparams.put("itemExchangeTicketId", checkoutResult.getExchangeTickets().get(exchangeIndex).ticketId);
			}
			List redbagList = checkoutResult.getBonusList();
			int j = redbagList.size();
			// Only the first selected platform bonus is sent as redBagId.
			for (int k = 0; k < j; k++) {
				Bonus redBag = (Bonus) redbagList.get(k);
				if (redBag.isSelected()) {
					requestparams.put("redBagId", redBag.getId());
					break;
				}
			}
			// The remark and invoice JSON are passed through NetworkUtils.encode before sending.
			requestparams.put("remark", NetworkUtils.encode(remark));
			if (invoiceList.size() > 0) {
				requestparams.put("invoice", NetworkUtils.encode((buildInvoiceJson(invoiceList))));
			}
			ApiClient.request("order/checkout", requestparams, 3, this);
		} else {
			hideLoading();
		}
	}

	private String buildInvoiceJson(List list) {
		int i = 0;
		StringBuilder sb = new StringBuilder("{");
		int size = list.size();

		while (i < size) {
			if (i > 0) {
				sb.append(",");
			}
			InvoiceInfo info = (InvoiceInfo) list.get(i);
			// Builds one object per invoiced shop, for example
			// {"7":{"type":"company","title":"Acme"}}; entries are joined by commas with none
			// before the first.
			sb.append("\"").append(info.shopId).append("\":").append("{\"type\":\"").append(info.type).append("\",\"title\":").append(JSONObject.quote(String.valueOf(info.title))).append("}");
			++i;
		}

		sb.append("}");
		return sb.toString();
	}

	private boolean collectInvoices(List list) {
		boolean flag = false;
		// Stops at the first shop whose invoice fails; the caller then discards the partly filled
		// list.
		for (int i = 0; i < shopList.size(); i++) {
			View view = shopContainer.getChildAt(i);
			String s = ((ConfirmGoodData) shopList.get(i)).getShop().getId();
			if (!addInvoice(view.findViewById(R.id.layout_invoice_container), list, s)) {
				return flag;
			}
		}

		flag = true;
		return flag;
	}

	private boolean addInvoice(View view, List list, String s) {
		boolean flag = false;
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_business_enabled);
		// A shop with invoicing off adds nothing and still passes.
		if (checkBox.isChecked()) {
			InvoiceInfo invoiceInfo = new InvoiceInfo(this);
			invoiceInfo.shopId = s;

			EditText editcompanyName = (EditText) view.findViewById(R.id.edttxt_invoice_title);
			// The title field being visible marks a company invoice, which needs a non-blank name;
			// otherwise the invoice is personal.
			if (editcompanyName.getVisibility() == View.VISIBLE) {
				String toast = editcompanyName.getText().toString();
				if (toast.trim().length() == 0) {
					Toast.makeText(this, "企业发票请填写完整的企业名称", Toast.LENGTH_LONG).show();
					return flag;
				}

				invoiceInfo.title = toast;
				invoiceInfo.type = "company";
			} else {
				invoiceInfo.type = "personal";
			}

			list.add(invoiceInfo);
		}
		flag = true;
		return flag;
	}

	@Override
	public void onRequestResult(ApiResponse apiresponse, int i) {
		if (this == null || isFinishing()) {
			return;
		}
		super.onRequestResult(apiresponse, i);
		switch (i) {
			case 2:
				if (apiresponse.isFailed()) {
					showToast(apiresponse.getMessage());
				} else {
					bindCheckout(apiresponse.getData());
				}
				// The flag is cleared whether the reply failed or succeeded, so the next reload
				// shows the loading dialog.
				if (refreshing) {
					refreshing = false;
				}
				break;

			case 3: {
				String s = apiresponse.getErrorCode();
				if ("SUCCESS".equalsIgnoreCase(s)) {
					ApiJsonObject json = apiresponse.getData();
					// Sets the shared source marker and caches the generated order under a fixed
					// key for the payment screen before it opens.
					AuthProviderHolder.fromType = 116;
					OrderGeneration generation = new OrderGeneration(json);
					LiziApplication.getInstance().getDataCache().put("LiziGenerationOrder_str", generation);
					Intent intent = new Intent(this, PayPatternActivity.class);
					startActivity(intent);

					reportOrder(generation);
					finish();
				} else if ("DO_NOT_NEED_PAY".equalsIgnoreCase(s)) {
					ApiJsonObject jsonobject = apiresponse.getData();
					Intent intent = new Intent(this, TradeDetailActivity.class);
					ApiJsonArray orderNums = jsonobject.getArray("orderNums");
					// Order numbers are appended to payOrderIds from the parent class and joined
					// with commas; the final comma is cut off below.
					for (int k = 0; k < orderNums.length(); k++) {
						String orderNum = (String) orderNums.get(k);
						payOrderIds = payOrderIds + orderNum + ",";
					}

					if (!TextUtils.isEmpty(payOrderIds)) {
						payOrderIds = payOrderIds.substring(0, payOrderIds.length() - 1);
					}
					intent.putExtra("tradeId", payOrderIds);
					intent.putExtra("payMoney", jsonobject.optString("payMoney", "0.0"));
					// No payment is due, so the trade screen opens as an already successful
					// cash-on-delivery result.
					intent.putExtra("intent_key_pay_channel", "COD");
					intent.putExtra("intent_key_pay_result", true);
					startActivity(intent);
					finish();
				} else if ("OBJECT_NON_EXISTENT".equalsIgnoreCase(s)) {
					showToast(R.string.confirm_order_object_non_existent);
					finish();
				} else if (TextUtils.isEmpty(s)) {
					showToast(R.string.confirm);
				} else {
					showToast(apiresponse.getMessage());
				}
				break;
			}
			default:
				break;
		}

	}

	private void reportOrder(OrderGeneration generation) {
		if (CartService.isEnabled() && generation.getOrderNums() != null) {
			int size = generation.getOrderNums().size();
			for (int i = 0; i < size; i++) {
				String orderNumberId = generation.getOrderNums().get(i);
				List list = new ArrayList();
				int total = 0;
				// Order number i is paired with shop i; when there are more order numbers than
				// shops, an empty item list and a total of 0 are reported.
				if (i < shopList.size()) {
					ConfirmGoodData goods = (ConfirmGoodData) shopList.get(i);
					// Money is truncated to a whole number for the report.
					total = (int) goods.getTotalMoney();
					List orderItems = goods.getOrderItems();
					if (orderItems != null) {
						for (Iterator iterator = orderItems.iterator(); iterator.hasNext();) {
							OrderItem2 orderItem = (OrderItem2) iterator.next();
							CartItem item = new CartItem();
							item.goodsId = orderItem.getGoodsId();
							item.count = orderItem.getCount();
							list.add(item);
						}

					}
				}
				CartService.getInstance().report(list, 3318, orderNumberId, total + "");
			}
		}
	}

	@Override
	public void onSelectCoupon(Intent intent, ConfirmShopView confirmShopView) {
		pendingShopView = confirmShopView;
		startActivityForResult(intent, 200);
	}

	private void recalcCouponDiscount() {
		// Rebuilt from scratch each time, so a coupon deselected in any shop stops counting.
		bonusDiscount = 0.0D;
		int childrenCount = shopContainer.getChildCount();
		for (int i = 0; i < childrenCount; i++) {
			ConfirmShopView confirmShopView = (ConfirmShopView) shopContainer.getChildAt(i);
			if (confirmShopView == pendingShopView) {
				// Only the view that opened the picker reloads its coupon choice; the sum below
				// then reads the flags from all shops.
				confirmShopView.updateCoupons();
			}
		}
		for (int i = 0; i < shopList.size(); i++) {
			List bonusCouponList = ((ConfirmGoodData) shopList.get(i)).getCoupons();
			for (int n = 0; n < bonusCouponList.size(); n++) {
				if (((BonusCoupon) bonusCouponList.get(n)).isSelected()) {
					bonusDiscount += ((BonusCoupon) ((ConfirmGoodData) shopList.get(i)).getCoupons().get(n)).getMoney();
				}
			}
		}
	}

}
