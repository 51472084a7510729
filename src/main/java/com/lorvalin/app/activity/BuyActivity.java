/*
 * Provides the shared buy and cart logic that goods screens extend. Purchase state such as itemId,
 * skuId, quantity, activityCode, canBuy and endTime is read from and written to intents so it can
 * pass between screens, and updateBuyButton shows canBuy on the buy button. Tapping buy sends a
 * logged-in user either to SkuActivity, when the goods have SKUs, or straight to addToCart, which
 * posts a cart/buy request with tag 2. A successful reply saves the cart id and count on the
 * application, plays the cart animation, updates a local cart and then calls the onAddToCart and
 * onBuySuccess hooks.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.listener.OnCartAddListener;
import com.lorvalin.app.util.CartManager;
import com.lorvalin.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买相关页面公用父类
 * 
 */
public abstract class BuyActivity extends BaseActivity implements OnCartAddListener{
	
	/**
	 * Default activity code, also used when the intent carries none.
	 */
	protected int activityCode = 5;
	protected int num = 1;
	protected boolean canBuy = true;
	/**
	 * Remaining time in the milliseconds that writeIntent subtracts from it; the value -1 selects
	 * the goods_time_end_hint_2 button text.
	 */
	protected long endTime = 0;
	protected String oldPrice = null;
	protected String skuId = "";
	protected String nalaPrice;
	protected boolean hasSku = false;
	
	protected Button buyButton;
	protected String itemId;
	private Animation cartAnim;
	protected ImageView cartIcon;
	protected int cartNum;
	protected TextView cartBadgeView;
	protected static final String addFavUrl = "favorite/addFav", removeFavUrl = "favorite/delete";
	/**
	 * Set in onCreate so writeIntent can subtract the time spent on this screen from endTime.
	 */
	private long startTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Needs buyButton from initViews. When buying is not allowed, the button is greyed and
	 * unclickable and shows buttonText, or the ended hint if endTime is -1; otherwise this
	 * activity becomes its click listener.
	 */
	protected void updateBuyButton(String buttonText) {
		if (!canBuy) {
			buyButton.setBackgroundResource(R.drawable.cart_disable);
			buyButton.setClickable(false); // 不可购买，不允许点击
			if (endTime == -1) {
				buyButton.setText(R.string.goods_time_end_hint_2);
			} else {
				buyButton.setText(buttonText);
			}
		} else {
			buyButton.setClickable(true);
			buyButton.setOnClickListener(this);
			buyButton.setBackgroundResource(R.drawable.lz_btn_states);// 加入购物车
			buyButton.setText(buttonText);
		}
	}
	
	void initViews(){
		initTitleBar();
		
		buyButton = (Button) findViewById(R.id.buy_button);
		cartBadgeView = (TextView) findViewById(R.id.cart_badge_tv);
	}

	/* The detail screens of other versions call these under their own names. */
	protected void setBuyButtonText(String text) {
		updateBuyButton(text);
	}

	protected void setBuyButtonState(boolean clickable) {
		buyButton.setClickable(clickable);
	}

	protected void initCartIcon() {
		initCartAnim();
	}

	protected void initCart() {
		initCartAnim();
		updateCartBadge();
	}

	protected void refreshCartNum() {
		updateCartBadge();
	}

	protected void addToCart() {
		addToCart(skuId, String.valueOf(num), String.valueOf(activityCode));
	}

	public void requestSkuInfo() {
	}

	/** Told after the cart accepted the goods. */
	protected void onAddToCart() {
	}

	protected void onBuySuccess() {
	}

	/** Told when the goods picture has flown into the cart. */
	protected void onCartHidden() {
	}
	
	/**
	 * 初始化加入购物车动画
	 */
	protected void initCartAnim() {
		loadCartAnimation(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The application holds one count shared by all screens, so it is re-read on each return
		// and the badge is redrawn only when it differs.
		final int badge = LiziApplication.getInstance().getBadgeCount();
		if (badge != cartNum) {
			cartNum = badge;
			updateCartBadge();
		}
	}

	/**
	 * 更新购物车徽章
	 */
	protected void updateCartBadge() {
		final int num = cartNum;
		if (num <= 0) {
			cartBadgeView.setVisibility(View.GONE);
		} else {
			cartBadgeView.setVisibility(View.VISIBLE);
			// Counts below 99 show as digits and 99 or more show an ellipsis: 42 shows "42", 120
			// shows "···".
			if (num < 99) {
				cartBadgeView.setText("" + num);
			} else {
				cartBadgeView.setText("···");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.buy_button:
		case R.id.add_to_cart:
			// With no saved token the user is sent to log in and nothing is added.
			if (TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken())) {
				startActivity(new Intent(this, LoginActivity.class));
				showToastById(R.string.please_login);
			} else {
				// Goods with SKUs need a choice first, so the whole purchase state is forwarded to
				// SkuActivity.
				if (hasSku) {
					Intent intent = new Intent(this, SkuActivity.class);
					writeIntent(intent);
					startActivity(intent);
				} else {
					if (TextUtils.isEmpty(skuId)) {
						showToastById(R.string.goods_sku_no_choice);
						return;
					}
					addToCart(skuId + "", num + "", String.valueOf(activityCode));
				}
			}
			break;
		case R.id.icon_menu:
			openCart();
			break;
		}
	}
	
	/**
	 * 获取数据
	 */
	protected void readIntent(Intent intent) {
		itemId = intent.getStringExtra("itemId");
		skuId = intent.getStringExtra("skuId");
		nalaPrice = intent.getStringExtra("nalaPrice");
		activityCode = intent.getIntExtra("activityCode", 5);
		canBuy = intent.getBooleanExtra("isCanBuy", true);	
		hasSku = intent.getBooleanExtra("hasSku", false);
		oldPrice = intent.getStringExtra("oldPrice");
		endTime = intent.getLongExtra("endTime", 0);
	}
	
	/**
	 * 传递数据
	 */
	protected void writeIntent(Intent intent) {
		intent.putExtra("itemId", itemId);
		intent.putExtra("skuId", skuId);
		intent.putExtra("nalaPrice", nalaPrice);
		intent.putExtra("activityCode", activityCode);
		intent.putExtra("isCanBuy", canBuy);
		intent.putExtra("hasSku", hasSku);
		intent.putExtra("oldPrice", oldPrice);
		// Only a positive endTime is forwarded, shortened by the time spent here: 60000 with 10000
		// ms elapsed becomes 50000. An endTime of 0 or -1 is not written, so the next screen reads
		// its default of 0.
		if(endTime > 0){
			intent.putExtra("endTime", endTime - (System.currentTimeMillis() - startTime));
		}
	}
	
	@Override
	public void addToCart(String skuId, String num, String type) {
		
		if (!NetworkUtils.checkNetwork(true)) {
			return;
		}
		
		showProgressDialog();
		// The dialog cannot be dismissed by touching outside while the cart request runs.
		progressDialog.setCanceledOnTouchOutside(false);
		
		RequestParams params = new RequestParams();
		params.put("cartId", LiziApplication.getInstance().getShopCartId());
		params.put("skuId", skuId);
		params.put("num", num);
		params.put("type", type);
		ApiClient.request("cart/buy", params, 2, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int tag) {
		if (this == null || isFinishing()) {
			return;
		}
		
		super.onRequestResult(response, tag);
		
		if (tag == 2) {
			if (response.hasError()) {
				showToast(response.getErrorMessage());
			} else {
				JsonObjectWrapper jsonResults = response.getJsonResult();
				JsonObjectWrapper data = jsonResults.optSafeJSONObject("data");
								
				LiziApplication application = (LiziApplication)getApplication();
				// A missing cartId is saved as "0".
				application.setShopCartId(String.valueOf(data.optLong("cartId", 0)));				
				cartNum = data.optInt("cartNum", 0);
				application.setBadgeCount(cartNum);
				// After the count is saved, the animation, the local cart update and the two hooks
				// run in that order.
				animateCartIcon();	
				addToLocalCart();
				onAddToCart();
				onBuySuccess();
			}
		}
	}
	
	protected void removeItem() {
		CartManager.getInstance().remove(itemId);
	}

	private void addToLocalCart() {
		if (!CartManager.isEnabled()) return;
		
		CartManager.CartItem item = new CartManager.CartItem();
		item.itemId = itemId;
		item.count = 1;
		List<CartManager.CartItem> items = new ArrayList<CartManager.CartItem>();
		items.add(item);
		CartManager.getInstance().add(items, 2854, nalaPrice);
	}
	
	/**
	 * 加入购物车动画
	 */
	private void animateCartIcon() {
		// Does nothing until a subclass assigns cartIcon; the animation plays only once
		// loadCartAnimation has been called.
		if (cartIcon != null) {
			cartIcon.setVisibility(View.VISIBLE);
			if (cartAnim != null) {
				cartIcon.startAnimation(cartAnim);
			}
		}
	}
	
	/**
	 * 购物车动画
	 */
	public void loadCartAnimation(boolean isFromBuy) {

		// true picks the upward animation; false picks the bottom one, which is the one
		// initCartAnim uses.
		if (isFromBuy) {
			cartAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.add_to_cart_anim_up);

		} else {
			cartAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.add_to_cart_anim_bottom);
		}
		cartAnim.setAnimationListener(new CartAnimListener(this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(cartAnim != null && !cartAnim.hasEnded()) {
			cartAnim.cancel();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cartAnim = null;
		
		if (cartIcon != null) {
			cartIcon.setImageDrawable(null);
			cartIcon = null;
		}
		
		if (buyButton != null) {
			// Detaching the background's callback drops the drawable's reference back to the
			// button.
			buyButton.getBackground().setCallback(null);
			buyButton = null;
		}
	}
	
	protected void openCart() {
		Intent intent = new Intent(getApplicationContext(), LiziFragmentActivity.class);
		intent.putExtra("fragment_type", 0);
		startActivity(intent);
	}

}
