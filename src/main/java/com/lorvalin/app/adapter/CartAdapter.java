/*
 * Renders a shopping cart as one flat list in which shop headers, promotion progress rows
 * (full-gift, full-reduce and NYNJ) and goods rows are interleaved, and each entry's type picks
 * its layout and view holder. createItemView inflates a layout per type and stores a holder in the
 * root's tag, and bindItemView fills that holder and tags every clickable child with its
 * CartEntry. The adapter itself is the single click listener, so onClick reads that tag back and
 * dispatches on the view id. Selection toggles change Store and CartItem flags in place and then
 * refresh the list. Quantity changes are only reported to the CartListener.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.GoodDetailActivity;
import com.lorvalin.app.activity.ShopActivity;
import com.lorvalin.app.activity.WebViewActivity;
import com.lorvalin.app.bean.ActivityInfo;
import com.lorvalin.app.bean.CartEntry;
import com.lorvalin.app.bean.CartEntry.EntryType;
import com.lorvalin.app.bean.CartItem;
import com.lorvalin.app.bean.FullGiftPromotion;
import com.lorvalin.app.bean.FullReducePromotion;
import com.lorvalin.app.bean.Store;
import com.lorvalin.app.dialog.CommSelSheet;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.util.TimeFormatter;
import com.lorvalin.app.views.IndentSpan;

import java.util.List;

/**
 * Entries that belong to one shop share a key, compared without regard to case, and the selection
 * logic groups the shop header with its goods through that key.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class CartAdapter extends ItemAdapter<CartEntry> implements View.OnClickListener {

	// When true, goods rows always show their select box, and goods of any status can be
	// toggled.
	private boolean selectLocked;
	// Receives selection, quantity and coupon events. While it is null, quantity requests and
	// coupon clicks are dropped without any feedback.
	private CartListener listener;
	
	// The context is handed to ItemAdapter, and this class later reads it as the inherited context
	// field for strings, colors and activity starts.
	public CartAdapter(Context c){
		super(c);
	}

	// Builds a fresh row for one entry and stores its holder in the root's tag. bindItemView casts
	// that tag by entry type, so the holder class chosen here must match the switch there.
	@Override
	protected View createItemView(LayoutInflater inflater, CartEntry item, int position) {
		
		View root = null;
		
		EntryType entryType = item.getType();
		
		switch(entryType){
			
		case SHOP:
			final ShopHolder shopHolder = new ShopHolder();
			// Inflating with a null parent means the row's root layout params are not resolved
			// against the list.
			root = layoutInflater.inflate(R.layout.item_cart_shop, null);
			
			shopHolder.selectBox = (ImageView) root.findViewById(R.id.item_shop_select);
			shopHolder.name = (TextView) root.findViewById(R.id.item_shop_name);
			shopHolder.image = (ImageView) root.findViewById(R.id.item_shop_image);
			shopHolder.divider = root.findViewById(R.id.item_shop_top_divider);
			shopHolder.coupon = (TextView) root.findViewById(R.id.item_shop_coupon);
			shopHolder.shopContainer = (RelativeLayout) root.findViewById(R.id.item_shop);
			root.setTag(shopHolder);
			break;
			
		// FULLGIFT, FULLREDUCE and NYNJ all inflate the same activity layout with an
		// ActivityHolder. Only the icon and text set at bind time tell them apart.
		case FULLGIFT:
			final ActivityHolder fullGiftHolder = new ActivityHolder();
			root = layoutInflater.inflate(R.layout.item_cart_activity, null);
			
			fullGiftHolder.icon = (ImageView) root.findViewById(R.id.activity_icon);
			fullGiftHolder.text = (TextView) root.findViewById(R.id.activity_text);
			fullGiftHolder.right = (TextView) root.findViewById(R.id.activity_right);
			fullGiftHolder.container = (RelativeLayout) root.findViewById(R.id.item_activity);			
			
			root.setTag(fullGiftHolder);
			break;
			
		case FULLREDUCE:
			final ActivityHolder fullReduceHolder = new ActivityHolder();
			root = layoutInflater.inflate(R.layout.item_cart_activity, null);
			
			fullReduceHolder.icon = (ImageView) root.findViewById(R.id.activity_icon);
			fullReduceHolder.text = (TextView) root.findViewById(R.id.activity_text);
			fullReduceHolder.right = (TextView) root.findViewById(R.id.activity_right);
			fullReduceHolder.container = (RelativeLayout) root.findViewById(R.id.item_activity);	
			root.setTag(fullReduceHolder);
			
			break;
			
		case NYNJ:
			final ActivityHolder nynjHolder = new ActivityHolder();
			root = layoutInflater.inflate(R.layout.item_cart_activity, null);
			
			nynjHolder.icon = (ImageView) root.findViewById(R.id.activity_icon);
			nynjHolder.text = (TextView) root.findViewById(R.id.activity_text);
			nynjHolder.right = (TextView) root.findViewById(R.id.activity_right);
			nynjHolder.container = (RelativeLayout) root.findViewById(R.id.item_activity);	
			root.setTag(nynjHolder);
			
			break;
			
		// GOOD and GOOD_GIFT both fall through to here, and both use the goods layout and
		// GoodHolder.
		default:
			final GoodHolder goodHolder = new GoodHolder();	
			
			root = layoutInflater.inflate(R.layout.item_cart, null);
			
			goodHolder.lower = (ImageView)root.findViewById(R.id.item_good_number_lower);
			goodHolder.changeNumber = (TextView) root.findViewById(R.id.item_good_number_change);
			goodHolder.addNumber = (ImageView) root.findViewById(R.id.item_good_number_add);
			goodHolder.time = (TextView) root.findViewById(R.id.item_good_time);
			goodHolder.money = (TextView)root.findViewById(R.id.item_good_money);
			goodHolder.noChange = (TextView) root.findViewById(R.id.item_good_nochange);
			goodHolder.select = (ImageView) root.findViewById(R.id.item_good_select);
			goodHolder.image = (ImageView)root.findViewById(R.id.item_good_image);
			goodHolder.tag = (TextView) root.findViewById(R.id.item_good_tag);
			goodHolder.name = (TextView) root.findViewById(R.id.item_good_name);
			goodHolder.markImage = (ImageView) root.findViewById(R.id.mark_imageview);
			goodHolder.eventImage = (ImageView) root.findViewById(R.id.event_image);
			goodHolder.type = (TextView) root.findViewById(R.id.item_good_type);
			goodHolder.container = (RelativeLayout) root.findViewById(R.id.item_good);
			goodHolder.topDivider = root.findViewById(R.id.item_top_divider);
			
			root.setTag(goodHolder);

			break;
		}
		
		return root;
	}

	// Fills a recycled or new row, with a branch per entry type. Every visibility and listener is
	// set again on each bind because the row view may have shown another entry of the same view
	// type before.
	@Override
	protected void bindItemView(View rootView, CartEntry item, int position) {
		
		final EntryType type = item.getType();
		
		switch(type){
			
		case SHOP:
			
			ShopHolder shopHolder = (ShopHolder) rootView.getTag();
			
			// The top divider of the first shop header is hidden so the list does not open with a
			// divider line.
			shopHolder.divider.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
			Store shop = item.getShop();
			shopHolder.selectBox.setSelected(shop.isSelected());
			ImageLoader.loadImage(shop.getLogoUrl(), shopHolder.image,-1);
			shopHolder.name.setText(shop.getStoreName());
			
			// The entry goes into the view's tag so that onClick can find which shop was tapped.
			shopHolder.selectBox.setOnClickListener(this);
			shopHolder.selectBox.setTag(item);
			
			shopHolder.shopContainer.setOnClickListener(this);
			shopHolder.shopContainer.setTag(item);
			
			shopHolder.coupon.setVisibility(shop.hasCoupon() ? View.VISIBLE : View.GONE);
			shopHolder.coupon.setOnClickListener(this);
			shopHolder.coupon.setTag(item);
			
			break;
			
		case FULLGIFT:
			
			ActivityHolder fullGiftHolder = (ActivityHolder) rootView.getTag();
			
			fullGiftHolder.icon.setImageResource(R.drawable.icon_full_gift);
			FullGiftPromotion fullGift = item.getFullGift();
			// The outcome depends on which of the best reached tier (best) and the next unreached
			// tier (next) exist: no tier reached yet, top tier reached, or somewhere between
			// tiers.
			FullGiftPromotion.GiftCondition best = fullGift.findBestCondition();
			FullGiftPromotion.GiftCondition next = fullGift.findNextCondition();
			double money = fullGift.getTotal();
			
			if (best == null){ //不在活动范围内
				
				// Fulfill thresholds are strings parsed as doubles, so a non-numeric value throws
				// NumberFormatException. For example, a first tier of "200" with a total of 150
				// gives a shortfall of 50.
				double gap = Double.parseDouble(next.getFulfill()) - money;
				fullGiftHolder.text.setText(Html.fromHtml("购满<font color='#FF666B'>"+next.getFulfill()+"元</font>，即享赠品，还差<font color='#FF666B'>"+PriceFormatter.formatPrice(gap)+"元</font>"));
				fullGiftHolder.right.setText("去凑单");
				
				
			} else if (next == null){ //最高级持赠品
				
				fullGiftHolder.text.setText(Html.fromHtml("已购满<font color='#FF666B'>"+best.getFulfill()+"元</font>，获得赠品一份"));
				fullGiftHolder.right.setText("");
				
			} else { //其他情况
				
				// For example, with the next tier at "300" and a total of 220, the row asks for 80
				// more to change the gift.
				double gap = Double.parseDouble(next.getFulfill()) - money;
				fullGiftHolder.text.setText(Html.fromHtml("再购满<font color='#FF666B'>"+PriceFormatter.formatPrice(gap)+"元</font>，更换赠品"));
				fullGiftHolder.right.setText("去凑单");
			}
			
			// The whole promotion row is clickable, and onClick opens the promotion's web page for
			// it.
			fullGiftHolder.container.setOnClickListener(this);
			fullGiftHolder.container.setTag(item);
			
			break;
			
		case FULLREDUCE:
			
			ActivityHolder fullReduceHolder = (ActivityHolder) rootView.getTag();
			
			fullReduceHolder.icon.setImageResource(R.drawable.icon_full_reduce);
			FullReducePromotion fullReduce = item.getFullReduce();
			FullReducePromotion.ReduceCondition bestRe = fullReduce.findBestCondition();
			FullReducePromotion.ReduceCondition nextRe = fullReduce.findNextCondition();
			double moneyRe = fullReduce.getTotal();
			
			if (bestRe == null){ //不在活动范围内
				
				// For example, with a first tier of "100" and a total of 60, the row shows the 100
				// threshold and a shortfall of 40.
				double gap = Double.parseDouble(nextRe.getFulfill()) - moneyRe;
				fullReduceHolder.text.setText(Html.fromHtml("购满<font color='#FF666B'>"+nextRe.getFulfill()+"元</font>，即享满减优惠，还差<font color='#FF666B'>"+PriceFormatter.formatPrice(gap)+"元</font>"));
				fullReduceHolder.right.setText("去凑单");
				
				
			} else if (nextRe == null){ //已达最高级满减
				
				fullReduceHolder.text.setText(Html.fromHtml("已购满<font color='#FF666B'>"+bestRe.getFulfill()+"元</font>，已减<font color='#FF666B'>"+bestRe.getReduce()+"元</font>"));
				fullReduceHolder.right.setText("");
				
			} else { //其他情况
				
				// For example, with best at 100 off 10, next at 200 off 30 and a total of 150, the
				// text shows 10 already saved, 50 more to spend, and then 30 off.
				double gap = Double.parseDouble(nextRe.getFulfill()) - moneyRe;
				fullReduceHolder.text.setText(Html.fromHtml("已优惠<font color='#FF666B'>"+bestRe.getReduce()+"元</font>，再购<font color='#FF666B'>"+
				PriceFormatter.formatPrice(gap)+"元</font>即减<font color='#FF666B'>"+nextRe.getReduce()+"元</font>"));
				fullReduceHolder.right.setText("去凑单");
			}
			
			fullReduceHolder.container.setOnClickListener(this);
			fullReduceHolder.container.setTag(item);
			
			break;
			
		case NYNJ:
			
			ActivityHolder nynjHolder = (ActivityHolder) rootView.getTag();	
			nynjHolder.icon.setImageResource(R.drawable.icon_nynj);
			
			ActivityInfo activity = item.getNynjItem();
			// Only goods that are selected and have status NORMAL count toward the NYNJ threshold,
			// and each adds its quantity rather than 1.
			int count = 0;
			
			for(CartItem i : activity.getItems()){
				count = i.isSelected() && i.getStatus().equals("NORMAL") ? count+i.getCount() : count;
			}
			
			int limitCount = activity.getItemCount();
			
			// When limitCount is zero or negative, this branch always wins, so the modulo below
			// never divides by zero.
			if (count >= limitCount){
				
				nynjHolder.text.setText(context.getString(R.string.nynj_count_enough, item.getNynjItem().getActivityName()));
				nynjHolder.right.setText("");
				
			} else {
				
				// Here count is below limitCount, so count % limitCount equals count. For example,
				// a limit of 3 and a count of 2 gives a gap of 1.
				int gap = limitCount - (count % limitCount);
				nynjHolder.text.setText(context.getString(R.string.nynj_count_not_enough, gap, item.getNynjItem().getActivityName()));
				nynjHolder.right.setText("去凑单");
			}
			
			nynjHolder.container.setOnClickListener(this);
			nynjHolder.container.setTag(item);
			
			break;
			
		default:
			
			GoodHolder goodHolder = (GoodHolder) rootView.getTag();
			CartItem good;
			
			// The top divider appears only on plain goods whose entry reports isChecked, never on
			// gift rows.
			if(type == EntryType.GOOD && item.isChecked()) goodHolder.topDivider.setVisibility(View.VISIBLE);
			else goodHolder.topDivider.setVisibility(View.GONE);
			
			// Gift rows carry their goods data in getGoodGift, and all other goods rows carry it
			// in getGood.
			if (type == EntryType.GOOD_GIFT) good = item.getGoodGift();
			else good = item.getGood();
			
			ImageLoader.loadImage(good.getPicUrl(), goodHolder.image,-1);
			
			// FULLREDUCE and FULLGIFT match by substring and the rest match exactly. The if-chain
			// below takes the first true flag in the order normal, sixty, full-reduce, full-gift,
			// discount, app-treat, lottery, enter-buy, so a type string that matches several takes
			// the earliest branch.
			boolean normal = good.getActivityType().equals("NORMAL"),
					lottery = good.getActivityType().equals("LOTTERY"),
					sixty = good.getActivityType().equals("SIXTYKILL"),
					isFullReduce = good.getActivityType().contains("FULLREDUCE"),
					isFullGift = good.getActivityType().contains("FULLGIFT"),
					discount = good.getActivityType().equals("DISCOUNT"),
					appTreat = good.getActivityType().equals("APPTREAT"),
					enterBuy = good.getActivityType().equals("ENTERBUY");
			
			// A NORMAL activity type shows no tag, keeps the quantity editor, and leaves the
			// status row to setStatus.
			if (normal){
				
				goodHolder.tag.setVisibility(View.GONE);
				goodHolder.noChange.setVisibility(View.GONE);
				goodHolder.changeNumber.setVisibility(View.VISIBLE);
				goodHolder.addNumber.setVisibility(View.VISIBLE);
				goodHolder.lower.setVisibility(View.VISIBLE);
				
				goodHolder.time.setVisibility(View.GONE);
				
				goodHolder.setStatus(good.getStatus());
				
			} else if(sixty){
				
				// The plus and minus buttons go INVISIBLE rather than GONE, so they keep their
				// space while the quantity is shown read-only.
				goodHolder.tag.setVisibility(View.VISIBLE);
				goodHolder.tag.setText("60秒闪购");
				goodHolder.tag.setTextColor(context.getResources().getColor(R.color.white));
				goodHolder.noChange.setVisibility(View.VISIBLE); //仅显示数量
				goodHolder.changeNumber.setVisibility(View.GONE);
				goodHolder.addNumber.setVisibility(View.INVISIBLE);
				goodHolder.lower.setVisibility(View.INVISIBLE);
				
				// For a NORMAL status, setStatus is skipped and the time view stays visible for
				// countdown text written by setTimeText. Any other status hides the select box and
				// shows the status label instead.
				if (good.getStatus().equals("NORMAL")){
					
					goodHolder.time.setVisibility(View.VISIBLE);
					goodHolder.select.setVisibility(View.VISIBLE);
				}else goodHolder.setStatus(good.getStatus());
				
			} else if(isFullReduce){
				
				goodHolder.tag.setVisibility(View.VISIBLE);
				goodHolder.tag.setText("满减");
				goodHolder.tag.setTextColor(context.getResources().getColor(R.color.white));
				goodHolder.noChange.setVisibility(View.GONE);
				goodHolder.changeNumber.setVisibility(View.VISIBLE);
				goodHolder.addNumber.setVisibility(View.VISIBLE);
				goodHolder.lower.setVisibility(View.VISIBLE);
				goodHolder.time.setVisibility(View.GONE);
				goodHolder.setStatus(good.getStatus());
				
			} else if(isFullGift){
				
				goodHolder.tag.setVisibility(View.VISIBLE);
				goodHolder.tag.setText("满赠");
				goodHolder.tag.setTextColor(context.getResources().getColor(R.color.white));
				goodHolder.noChange.setVisibility(View.GONE);
				goodHolder.changeNumber.setVisibility(View.VISIBLE);
				goodHolder.addNumber.setVisibility(View.VISIBLE);
				goodHolder.lower.setVisibility(View.VISIBLE);
				goodHolder.time.setVisibility(View.GONE);
				goodHolder.setStatus(good.getStatus());
				
			} else if(discount){
				
				goodHolder.tag.setVisibility(View.VISIBLE);
				goodHolder.tag.setText("限时折扣");
				goodHolder.tag.setTextColor(context.getResources().getColor(R.color.white));
				goodHolder.noChange.setVisibility(View.GONE);
				goodHolder.changeNumber.setVisibility(View.VISIBLE);
				goodHolder.addNumber.setVisibility(View.VISIBLE);
				goodHolder.lower.setVisibility(View.VISIBLE);
				// Discount goods show the countdown just like flash-sale goods, but they keep the
				// quantity editor.
				if (good.getStatus().equals("NORMAL")){
					goodHolder.time.setVisibility(View.VISIBLE);
					goodHolder.select.setVisibility(View.VISIBLE);
				}else goodHolder.setStatus(good.getStatus());
				
				
			} else if(appTreat){
				
				goodHolder.tag.setVisibility(View.VISIBLE);
				goodHolder.tag.setText("app专享");
				goodHolder.tag.setTextColor(context.getResources().getColor(R.color.white));
				goodHolder.noChange.setVisibility(View.GONE);
				goodHolder.changeNumber.setVisibility(View.VISIBLE);
				goodHolder.addNumber.setVisibility(View.VISIBLE);
				goodHolder.lower.setVisibility(View.VISIBLE);
				goodHolder.time.setVisibility(View.GONE);
				goodHolder.setStatus(good.getStatus());
				
			} else if (lottery){
				
				goodHolder.tag.setVisibility(View.VISIBLE);
				goodHolder.tag.setText("抽奖活动");
				goodHolder.tag.setTextColor(context.getResources().getColor(R.color.white));
				goodHolder.noChange.setVisibility(View.VISIBLE);
				goodHolder.changeNumber.setVisibility(View.GONE);
				goodHolder.addNumber.setVisibility(View.INVISIBLE);
				goodHolder.lower.setVisibility(View.INVISIBLE);
				goodHolder.time.setVisibility(View.GONE);
				goodHolder.setStatus(good.getStatus());
				
			} else if (enterBuy){
				
				goodHolder.tag.setVisibility(View.VISIBLE);
				goodHolder.tag.setText("企业内购");
				goodHolder.tag.setTextColor(context.getResources().getColor(R.color.white));
				goodHolder.noChange.setVisibility(View.GONE);
				goodHolder.changeNumber.setVisibility(View.VISIBLE);
				goodHolder.addNumber.setVisibility(View.VISIBLE);
				goodHolder.lower.setVisibility(View.VISIBLE);
				if (good.getStatus().equals("NORMAL")){
					goodHolder.time.setVisibility(View.VISIBLE);
					goodHolder.select.setVisibility(View.VISIBLE);
				}else goodHolder.setStatus(good.getStatus());
				
			} else {
				
				// Activity types that match no known value show no tag but can still have their
				// quantity edited.
				goodHolder.noChange.setVisibility(View.GONE);
				goodHolder.changeNumber.setVisibility(View.VISIBLE);
				goodHolder.addNumber.setVisibility(View.VISIBLE);
				goodHolder.lower.setVisibility(View.VISIBLE);
				
				goodHolder.tag.setVisibility(View.GONE);
				goodHolder.time.setVisibility(View.GONE);
				
				goodHolder.setStatus(good.getStatus());
			}
			
			// Gift rows override whatever the activity branch set. The quantity is read-only, the
			// select box is INVISIBLE, and the tag shows the gift condition's activity name.
			if(type == EntryType.GOOD_GIFT){
				
				goodHolder.noChange.setVisibility(View.VISIBLE); //赠品仅显示数量
				goodHolder.changeNumber.setVisibility(View.GONE);
				goodHolder.addNumber.setVisibility(View.GONE);
				goodHolder.lower.setVisibility(View.GONE);
				goodHolder.select.setVisibility(View.INVISIBLE);
				FullGiftPromotion.GiftCondition promotion = item.getGoodGift().getPromotion();
				
				goodHolder.tag.setVisibility(View.VISIBLE);
				goodHolder.tag.setText(promotion.getActivityName());
				goodHolder.tag.setTextColor(context.getResources().getColor(R.color.white));
			}
			
			// Builds the variant line from color and specification and leaves out empty values and
			// the placeholder compared against here. For example, a color of red and a
			// specification of L give "颜色：红 / 规格：L", with the separator added only when both are
			// present.
			String content = "";
			
			if (!good.getColor().equals("无") && !TextUtils.isEmpty(good.getColor())) 
				content += ("颜色：" + good.getColor());
			
			if (!good.getSpecification().equals("无") && !TextUtils.isEmpty(good.getSpecification())) 
				content += ((TextUtils.isEmpty(content) ? "" : " / ") + ("规格：" + good.getSpecification()));
			
			goodHolder.type.setText(content);
			
			// Both quantity views receive the same text, because the activity branch above decides
			// which one is visible.
			goodHolder.changeNumber.setText(String.valueOf(good.getCount()));
			goodHolder.noChange.setText(String.valueOf(good.getCount()));
			setEventText(goodHolder.name, goodHolder.eventImage, good.getTitle(), good.getTagUrl());
			// The mark image is hidden on every bind.
			goodHolder.markImage.setVisibility(View.INVISIBLE);
			goodHolder.money.setText("¥ " + good.getPrice());
			
			// In locked mode every non-gift row shows its select box, overriding the INVISIBLE
			// that setStatus sets for expired or unavailable goods.
			boolean canSelect = selectLocked && item.getType() != EntryType.GOOD_GIFT;
			
			if(canSelect) goodHolder.select.setVisibility(View.VISIBLE);
			
			// The select box's selected state mirrors the good's flag, and its drawable state
			// shows the tick.
			goodHolder.select.setSelected(good.isSelected());
			
			// Each clickable child carries the same entry in its tag, and onClick tells the
			// actions apart by view id.
			goodHolder.select.setOnClickListener(this);
			goodHolder.select.setTag(item);
			
			goodHolder.container.setOnClickListener(this);
			goodHolder.container.setTag(item);
			
			goodHolder.lower.setOnClickListener(this);
			goodHolder.lower.setTag(item);
			
			goodHolder.addNumber.setOnClickListener(this);
			goodHolder.addNumber.setTag(item);
			
			goodHolder.changeNumber.setOnClickListener(this);
			goodHolder.changeNumber.setTag(item);
			
			break;
		}
	}
	
	// Shows the title with an optional event icon over its start. When a tag URL is present, the
	// text is indented so the icon does not cover the first characters.
	private void setEventText(TextView view, ImageView img, String text, String eventUrl) {
		if (eventUrl != null && eventUrl.length() > 0) {
			img.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(eventUrl, img,-1);
			SpannableString ss1 = new SpannableString(text);// 创建一个SpanableString对象
			// The indent equals the event icon width plus 3 dp of spacing. It covers the whole
			// text range, and IndentSpan decides which lines are offset.
			ss1.setSpan(new IndentSpan(((int) context.getResources().getDimension(
					R.dimen.event_icon_width)) + NetworkUtils.dipToPx(context, 3)), 0, ss1.length(), 0);// 首行缩进，给活动图标留出位置
			view.setText(ss1);
		} else {
			img.setVisibility(View.GONE);
			view.setText(text);
		}
	}

	// This must equal the number of distinct indices that getItemTypeIndex returns, which are 0
	// through 4. A larger index would break view recycling.
	@Override
	public int getViewTypeCount() {
		
		return 5;
	}

	// The recycler hands back only rows of the same index, which keeps the holder casts in
	// bindItemView valid.
	@Override
	public int getItemViewType(int position) {
		
		CartEntry item = getItems().get(position);
		return getItemTypeIndex(item.getType());
	}
	
	// Maps entry types to view-type indices. GOOD and GOOD_GIFT share index 1 because they share a
	// layout, and any type not listed also falls back to 1.
	private int getItemTypeIndex(EntryType type){
		
		int index = 1;
		
		switch(type){
		
		case SHOP:
			index = 0;
			break;
			
		case GOOD: case GOOD_GIFT:
			index = 1;
			break;
			
		case FULLGIFT:
			index = 2;
			break;
			
		case FULLREDUCE:
			index = 3;
			break;
			
		case NYNJ:
			index = 4;
			break;
		}
		
		return index;
	}

	// Handles clicks for every tagged child view. A view whose tag is missing or is not a
	// CartEntry is ignored, and the action then depends only on the view's id.
	@Override
	public void onClick(View rootView) {
		
		Object tag = rootView.getTag();
		CartEntry item;
		
		if(tag == null || !(tag instanceof CartEntry)) return;
		
		item = (CartEntry) tag;
		EntryType type = item.getType();
		
		switch(rootView.getId()){
		
		case R.id.item_shop_select:
			toggleShop(item);
			break;
			
		case R.id.item_shop:
			
			Intent shopIntent = new Intent(context, ShopActivity.class);
			// The shop id goes out under the extra key "shopIdStr". NEW_TASK is added because the
			// start goes through the adapter's context, which may not be an activity.
			shopIntent.putExtra("shopIdStr", item.getShop().getId());
			shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(shopIntent);
			
			break;
		
		case R.id.item_shop_coupon:
			
			// The coupon tap is forwarded only for shop entries and only when a listener is set.
			if (type == EntryType.SHOP) if(listener != null) listener.onCouponClick(item.getShop());
			break;
			
		case R.id.item_good_select:
					
			// A good can be toggled when its status is NORMAL or when selection is locked.
			// Otherwise a toast explains the status: STOCKOUT and SOLDOUT share the same message,
			// and any other status does nothing.
			if (!item.getGood().getStatus().equals("NORMAL") && !selectLocked){
				
				if(item.getGood().getStatus().equals("EXPIRED")){
					
					NetworkUtils.showToast("对不起，该商品已失效");
					
				} else if (item.getGood().getStatus().equals("STOCKOUT")){
					
					NetworkUtils.showToast("对不起，该商品缺货中");
					
				} else if (item.getGood().getStatus().equals("SOLDOUT")){
					
					NetworkUtils.showToast("对不起，该商品缺货中");
				}
					
			} else toggleSelect(item);
			break;
			
		// The minus, plus and number views all end in a listener request through
		// notifyQuantityChanged, and the adapter never writes the count itself.
		case R.id.item_good_number_lower:
			decreaseQuantity(item);
			break;
			
		case R.id.item_good_number_add:
			increaseQuantity(item);
			break;
			
		case R.id.item_good_number_change:
			editQuantity(item);
			break;
			
		// Promotion rows open their web page in WebViewActivity with load_type 3. The url and name
		// come from whichever promotion object matches the entry type.
		case R.id.item_activity:
			
			Intent activityIntent = new Intent(context, WebViewActivity.class);
			activityIntent.putExtra("load_type", 3);
		
			String url = "";
			String name = "";
			
			if (type == EntryType.FULLGIFT){
				
				FullGiftPromotion promotion = item.getFullGift();
				url = promotion.getWapUrl();
				name = promotion.getName();
				
			} else if (type == EntryType.FULLREDUCE){
				
				FullReducePromotion promotion = item.getFullReduce();
				url = promotion.getWapUrl();
				name = promotion.getName();
			} else if (type == EntryType.NYNJ){
				
				ActivityInfo activity = item.getNynjItem();
				name = activity.getActivityName();
				url = activity.getWapUrl();
			}
			
			// When there is no url, the tap does nothing and no activity is started.
			if (TextUtils.isEmpty(url)) break;
			
			activityIntent.putExtra("name", name);
			activityIntent.putExtra("url", url);
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(activityIntent);
			
			break;
			
		// The detail page is opened with the SKU id of the gift or the ordinary good, sent as
		// "itemId".
		case R.id.item_good:
			
			Intent intent = new Intent(context, GoodDetailActivity.class);
			
			if (type == EntryType.GOOD_GIFT) intent.putExtra("itemId", item.getGoodGift().getSkuId());
			else intent.putExtra("itemId", item.getGood().getSkuId());
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
			break;
			
		default:
			break;
		}
	}
	
	// Flips the good's selection and then rechecks its shop's selection. The scan stops at the
	// first unselected good with the same key, so targetShop is found only if that shop's header
	// comes before the stopping point in list order.
	private void toggleSelect(CartEntry item){
		
		CartItem good = item.getGood();
		good.setSelected(!good.isSelected());
		
		boolean allChecked = true;
		List<CartEntry> entries = getItems();
		Store targetShop = null;
		
		//同一店铺下，若有商品未勾选，店铺取消勾选；否则店铺勾选
		O : for(CartEntry cartItem : entries){
			
			if(cartItem.getKey().equalsIgnoreCase(item.getKey())){
				
				if(cartItem.isGood() && !cartItem.getGood().isSelected()){
					
					allChecked = false; break O;
				}
				
				if(cartItem.isShop()){
					
					targetShop = cartItem.getShop();
				}
			}
		}
		
		// The shop is marked selected only when every good under the same key is selected.
		targetShop.setSelected(allChecked);
		
		// The listener is told before the list redraws, so it sees the new flags first, for
		// example to recompute totals.
		if(listener != null) listener.onDataChanged();
		
		notifyDataSetChanged();
	}
	
	// Sets the shop and every good with its key to the shop's new state, whatever each good's
	// status. This differs from the per-item toggle, which refuses goods that are not NORMAL
	// unless selection is locked.
	private void toggleShop(CartEntry item){
		
		Store shop = item.getShop();
		
		boolean targetStatus = !shop.isSelected();
		shop.setSelected(targetStatus);
		
		for(CartEntry e : getItems()){
			
			if(e.isGood() && e.getKey().equalsIgnoreCase(item.getKey())) e.getGood().setSelected(targetStatus);
		}
		
		if(listener != null) listener.onDataChanged();
		
		notifyDataSetChanged();
	}
	
	// The quantity never goes below 1. A count of 1 shows a toast instead of requesting 0.
	private void decreaseQuantity(CartEntry item){
		
		CartItem good = item.getGood();
		int quantity = good.getCount();
		
		if (quantity > 1){
			
			notifyQuantityChanged(quantity-1, item);
			
		} else NetworkUtils.showToast("对不起，该商品数量不能再减了哦");
	}
	
	// The quantity is capped by the good's storage. For example, with a storage of 5 and a count
	// of 5, the new quantity 6 exceeds 5 and a toast is shown.
	private void increaseQuantity(CartEntry item){
		CartItem good = item.getGood();
		
		int store = good.getStorage();
		
		int newQuantity = good.getCount() + 1;
		
		if (store >= newQuantity) notifyQuantityChanged(newQuantity, item);
		
		else NetworkUtils.showToast("对不起，该商品库存不够，不可以再增加了哦");
	}
	
	// Opens a wheel with the choices 1 to storage. A storage of 0 or less only shows a toast,
	// which also keeps the array size from being negative.
	private void editQuantity(final CartEntry item){
		CartItem good = item.getGood();
		
		int store = good.getStorage();
		
		if (store <= 0) NetworkUtils.showToast("对不起，该商品库存为0，数量不能再变了哦");
		else {
			
			int currentQuantity = good.getCount();
			String[] data = new String[store];
			
			for(int i=0;i<data.length;i++) data[i] = String.valueOf(i+1);
			
			// The wheel's starting index is count - 1, because entry i holds the quantity i+1. For
			// example, with a storage of 3 the choices are "1", "2", "3", and a count of 2 starts
			// at index 1.
			CommSelSheet sheet = new CommSelSheet(context, "", data, --currentQuantity);
			
			sheet.setOnWheelSelectListener(new CommSelSheet.OnWheelSelectListener() {
				
				@Override
				public void onItemSelected(int id) {
					
					// The selected index is turned back into a quantity by adding 1, so index 2
					// requests 3.
					notifyQuantityChanged(id+1, item);
				}
			});
			
			sheet.show();
		}
	}
	
	// This only forwards the request. Without a listener, the change is dropped and the row keeps
	// its old count.
	private void notifyQuantityChanged(int newQuantity, CartEntry item){
		
		if (listener != null) listener.onQuantityChanged(newQuantity, item);
	}
	
	public void setListener(CartListener listener){
		
		this.listener = listener;
	}
	
	// No refresh happens here, so the new mode shows on the next bind, for example after
	// notifyDataSetChanged.
	public void setSelectLocked(boolean locked){
		
		selectLocked = locked;
	}
	
	// Callbacks for the cart's owner: flags changed in place, a quantity change requested for an
	// entry, and a shop's coupon tapped.
	public interface CartListener{
		
		void onDataChanged();
		
		void onQuantityChanged(int newCount, CartEntry item);
		
		void onCouponClick(Store shop);
	}
	
	// Updates the countdown text of a visible goods row and does nothing when the item's time is
	// below 1000. It uses the GoodHolder in the tag when there is one and otherwise looks up the
	// time view by id.
	public void setTimeText(View rootView, CartItem item){
		
		if (item.getTime() >= 1000 && rootView != null) {
			if(rootView.getTag() != null && rootView.getTag() instanceof GoodHolder) 
				((GoodHolder) rootView.getTag()).time.setText(TimeFormatter.formatTime(item.getTime()));
			
			else{
				TextView timeTv = (TextView) rootView.findViewById(R.id.item_good_time);
				if(timeTv != null) timeTv.setText(TimeFormatter.formatTime(item.getTime()));
			}
		}
	}
	
	// Views of a shop header row, kept in the root's tag by createItemView.
	public class ShopHolder{
		
		private ImageView selectBox;
		private TextView name;
		private ImageView image;
		private View divider;
		private TextView coupon;
		private RelativeLayout shopContainer;
	}
	
	// Views shared by all three promotion row types, where right holds the call-to-action text, or
	// is empty once the top tier is reached.
	public class ActivityHolder {
		
		private ImageView icon;
		private TextView text;
		private TextView right;
		private RelativeLayout container;
	}
	
	public class GoodHolder {
		
		/**
		 * Maps a status to the select box and the status label. NORMAL shows the select box and
		 * hides the label. EXPIRED, STOCKOUT and SOLDOUT hide the select box but keep its space,
		 * and show a gray label. Any other status leaves the views as they were.
		 */
		@SuppressWarnings("unused")
		public void setStatus(String status){
			
			if (status.equals("NORMAL")){
				select.setVisibility(View.VISIBLE);
				time.setVisibility(View.GONE);
				time.setTextColor(context.getResources().getColor(R.color.app_style_color));
			} else if (status.equals("EXPIRED")){
				select.setVisibility(View.INVISIBLE);
				time.setVisibility(View.VISIBLE);
				time.setText("已失效");
				time.setTextColor(context.getResources().getColor(R.color.text_c6));
			} else if (status.equals("STOCKOUT")){
				select.setVisibility(View.INVISIBLE);
				time.setText("缺货中");
				time.setVisibility(View.VISIBLE);
				time.setTextColor(context.getResources().getColor(R.color.text_c6));
			}  else if (status.equals("SOLDOUT")){
				select.setVisibility(View.INVISIBLE);
				time.setText("已下架");
				time.setVisibility(View.VISIBLE);
				time.setTextColor(context.getResources().getColor(R.color.text_c6));
			}
		}
		
		/**
		 * These are filled once in createItemView and reused on every later bind of the row.
		 */
		private ImageView lower;
		private TextView changeNumber;
		private ImageView addNumber;
		private TextView time;
		private TextView money;
		private TextView noChange;
		private ImageView select;		
		private ImageView image;
		private TextView tag;
		private TextView name;
		private ImageView markImage;
		private ImageView eventImage;
		private TextView type;
		private RelativeLayout container;
		private View topDivider;
	}
}
