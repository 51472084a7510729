/*
 * Parses one shop's checkout data from JSON (coupons, purchased goods, full-gift and full-reduce
 * activities, the nynj activity, shop, postage and postcard) and builds a flat list of CartEntry
 * rows from it. The total getters compute amounts from these parsed parts; getTotalAmount sums the
 * good entries and subtracts getReduceTotal and getNynjDiscount. A coupon is matched by SKU id,
 * first against nynj units left outside the full groups of n, then against ordinary goods that are
 * not SIXTYKILL or ENTERBUY. selectCoupon stores the match in selected, getSelectedDiscount reads
 * it and clearSelected resets it.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车订单优惠的实体类,里面包含了该用户拥有的优惠券，购买的商品goods，以及各种活动信息
 */
public class OrderPromotions {
	private ActivityInfo nynjActivity;// 满n元n件活动
	private ExchangeTicket selected;// 选择的优惠券
	private Store store;
	/**
	 * Stays empty when the coupons key is absent or JSON null; each parsed coupon is added as a
	 * BonusCoupon.
	 */
	private List<Coupon> coupons = new ArrayList<Coupon>();// 优惠券
	private List<CartItem> goods;
	private List<FullGiftPromotion> giftActivities;
	private List<FullReducePromotion> reduceActivities;
	private PostageInfo postage;// 邮费信息
	private Postcard postcard;// 明信片
	private List<CartEntry> items;// 所有的购物车条目列表

	/**
	 * Each section is read only when its key exists and is not JSON null; the goods, gift and
	 * reduce lists are always created, while nynjActivity, store, postage and postcard stay null
	 * otherwise.
	 */
	public OrderPromotions(JsonObjectWrapper payListJson) {
		// 1.用户拥有的优惠券优惠券
		if (payListJson.has("coupons") && !payListJson.isNull("coupons")) {
			SafeJsonArray couponJsonArray = payListJson
					.getJSONArray("coupons");
			int couponSize = couponJsonArray.length();
			for (int i = 0; i < couponSize; i++) {
				JsonObjectWrapper couponJson = couponJsonArray
						.getSafeJSONObject(i);
				coupons.add(new BonusCoupon(couponJson));
			}
		}

		// 2.商品购买列表
		goods = new ArrayList<CartItem>();
		if (payListJson.has("detail4AppList")
				&& !payListJson.isNull("detail4AppList")) {
			SafeJsonArray goodJsonArray = payListJson
					.getJSONArray("detail4AppList");
			int goodSize = goodJsonArray.length();
			for (int i = 0; i < goodSize; i++) {
				JsonObjectWrapper goodJson = goodJsonArray.getSafeJSONObject(i);
				goods.add(new CartItem(goodJson));
			}
		}

		//3.全场赠送列表
		giftActivities = new ArrayList<FullGiftPromotion>();
		if (payListJson.has("fullGiftActivities")
				&& !payListJson.isNull("fullGiftActivities")) {
			SafeJsonArray fullGiftActivitiesArray = payListJson
					.getJSONArray("fullGiftActivities");
			int gaSize = fullGiftActivitiesArray.length();
			for (int i = 0; i < gaSize; i++) {
				giftActivities.add(new FullGiftPromotion(
						fullGiftActivitiesArray.getSafeJSONObject(i)));
			}
		}

		//4.全场满减列表
		reduceActivities = new ArrayList<FullReducePromotion>();
		if (payListJson.has("fullReduceActivities")
				&& !payListJson.isNull("fullReduceActivities")) {
			SafeJsonArray fullReduceArray = payListJson
					.getJSONArray("fullReduceActivities");
			int frSize = fullReduceArray.length();
			for (int i = 0; i < frSize; i++) {
				reduceActivities.add(new FullReducePromotion(fullReduceArray
						.getSafeJSONObject(i)));
			}
		}

		//5.满n元n件活动
		if (payListJson.has("nynjActivity")
				&& !payListJson.isNull("nynjActivity")) {
			nynjActivity = new ActivityInfo(
					payListJson.getJSONObject("nynjActivity"));
		}

		//6.店铺
		if (payListJson.has("store") && !payListJson.isNull("store")) {
			store = new Store(payListJson.getJSONObject("store"));
		}

		//7.邮费信息
		if (payListJson.has("postageVo") && !payListJson.isNull("postageVo")) {
			postage = new PostageInfo(payListJson.getJSONObject("postageVo"));
		}

		//8.明信片
		if (payListJson.has("postcard") && !payListJson.isNull("postcard")) {
			postcard = new Postcard(payListJson.getJSONObject("postcard"),
					Postcard.PostcardState.current.name());
		}

		//9.添加所有的购物车条目列表
		items = new ArrayList<CartEntry>();

		// Entries are appended in a fixed order: each gift activity followed by its goods and its
		// gift, then each reduce activity and its goods, then the nynj activity and its goods,
		// then the ordinary goods. Each of these appends reads the store id, so a store must have
		// been parsed whenever any of these groups is non-empty.
		List<FullGiftPromotion> giftActivities = getGiftActivities();
		if (giftActivities != null && giftActivities.size() > 0) {// 设置全场赠送条目
			for (FullGiftPromotion ga : giftActivities) {
				items.add(new CartEntry(ga, getStore().getId()));
				// 设置全场赠送项目条目
				for (CartItem ag : ga.getDetails()) {
					items.add(new CartEntry(ag, getStore().getId(),
							CartEntry.EntryType.GOOD_ACTIVITY));
				}

				// 设置全场赠送赠品条目
				FullGiftPromotion.GiftCondition gift = ga.getGift();
				if (gift != null) {
					items.add(new CartEntry(gift, getStore().getId()));
				}
			}
		}

		List<FullReducePromotion> reduceActivities = getReduceActivities();
		if (reduceActivities != null && reduceActivities.size() > 0) {// 设置全场满减条目
			for (FullReducePromotion ra : reduceActivities) {
				items.add(new CartEntry(ra, getStore().getId()));
				// 设置全场满减项目赠送条目
				for (CartItem aa : ra.getDetails()) {
					items.add(new CartEntry(aa, getStore().getId(),
							CartEntry.EntryType.GOOD_ACTIVITY));
				}
			}
		}

		ActivityInfo nynjActivity = getNynjActivity();
		// 设置nynj活动条目
		if (nynjActivity != null) {
			items.add(new CartEntry(nynjActivity, getStore().getId()));
			// 设置nynj活动商品条目
			for (CartItem sgood : nynjActivity.getItems()) {
				items.add(new CartEntry(sgood, getStore().getId(),
						CartEntry.EntryType.GOOD_ACTIVITY));
			}
		}

		// 设置非活动商品的条目
		int indicator = 0;
		for (CartItem ngood : getGoods()) {
			CartEntry ncartEntry = new CartEntry(ngood, getStore().getId());
			// Only the first ordinary good starts checked, because indicator is 0 just for it;
			// with three goods the flags are true, false, false.
			ncartEntry.setChecked(indicator == 0);
			indicator++;
			items.add(ncartEntry);
		}
	}

	/**
	 * Sums the reduce amount of each reduce activity that has a reduce condition, parsing each
	 * amount as a double; with no such activities the result is 0.
	 */
	public double getReduceTotal() {
		double total = 0;
		List<FullReducePromotion> reduceActivities = getReduceActivities();
		if (reduceActivities != null && reduceActivities.size() > 0) {
			total = 0;
			for (FullReducePromotion reduce : reduceActivities) {
				if (reduce.getReduce() != null) {
					total += Double.parseDouble(reduce.getReduce().getReduceAmount());
				}
			}
		}
		return total;
	}

	/**
	 * The nynj saving is the items' total subtotal, minus the original price of the leftover units
	 * that do not fill a group of n, minus the activity price for each full group. Example: n = 3,
	 * activity price 20, two units at 10 with subtotal 20 and two units at 5 with subtotal 10; of
	 * the 4 units, one leftover is taken from the last item at 5, so the discount is 30 - 5 - 20 =
	 * 5.
	 */
	public double getNynjDiscount() {
		double discount = 0;
		ActivityInfo nynj = getNynjActivity();
		if (nynj != null) {
			// 1.先计算分子，即总量
			int totalCount = 0;
			double totalPrice = 0;
			for (CartItem sg : nynj.getItems()) {// 满n元的商品中的CartItem也是按从大到小
													// 排序的
				totalCount += sg.getCount();
				totalPrice += sg.getSubtotal();
			}
			int n = nynj.getItemCount();

			// 2.按从小到大，求不足n件的零头部分商品的原价金额
			double ePrice = 0;
			// Leftover units are taken from the end of the list, which is sorted from dearest to
			// cheapest, so the cheapest units are counted as leftovers first.
			int sgrowIndex = nynj.getItems().size() - 1;// nynj
														// 中商品项目的从大到小排序对于从小到大排序来说，就是索引由大到小排序，即从后往前排序
			int count = 0;
			int eCount = totalCount;
			// n must be non-zero, since eCount % n divides by it; count tracks the units taken
			// from the current item and moves on to the previous item once it reaches that item's
			// count.
			while (eCount % n != 0 && sgrowIndex >= 0) {
				CartItem sgrow = nynj.getItems().get(sgrowIndex);
				ePrice += Double.parseDouble(sgrow.getPrice());
				eCount--;
				count++;
				if (count >= sgrow.getCount()) {
					sgrowIndex--;
					count = 0;
				}
			}
			// eCount / n is integer division, giving the number of full groups, which is then
			// multiplied by the activity price.
			double nynjTotalPrice = eCount / n
					* Double.parseDouble(nynj.getNynjPrice());

			// 折扣金额 = 商品总价 - 零头部分原价 - 满n件部分的活动价
			discount = totalPrice - ePrice - nynjTotalPrice;
		}
		return discount;
	}

	/** 更换优惠券 */
	public void selectCoupon(ExchangeTicket coupon) {
		// The previous choice is cleared first, so if no item matches the SKU, selected stays null
		// and getSelectedDiscount returns 0.
		selected = null;

		// 1.先找满n元商品
		ActivityInfo nynjActivity = getNynjActivity();
		if (nynjActivity != null) {
			// 先计算将平分n件
			int totalCount = 0;
			for (CartItem sg : nynjActivity.getItems()) {
				totalCount += sg.getCount();
			}
			int n = nynjActivity.getItemCount();

			// 从大到小的顺序排列的商品列表，从后向前遍历，即按从小到大的顺序遍历
			int sgrowIndex = nynjActivity.getItems().size() - 1;
			int count = 0;
			int eCount = totalCount;
			// Walks the same leftover units as getNynjDiscount, cheapest first, and applies the
			// coupon to the first item whose SKU matches, ignoring case; items whose units all
			// fall inside full groups are not matched here.
			while (eCount % n != 0 && sgrowIndex >= 0) {
				CartItem sgrow = nynjActivity.getItems().get(sgrowIndex);
				if (coupon.skuId.equalsIgnoreCase(sgrow.getSkuId())) {
					applyCoupon(coupon, sgrow);
					return;
				}

				eCount--;
				count++;
				if (count >= sgrow.getCount()) {
					sgrowIndex--;
					count = 0;
				}
			}
		}

		// 2.然后找普通商品，不能是杀手级低价和秒杀
		for (CartItem sgrow : getGoods()) {
			// Goods of activity type SIXTYKILL or ENTERBUY are skipped, and the first remaining
			// good with a matching SKU wins.
			if ("SIXTYKILL".equalsIgnoreCase(sgrow.getActivityType())
					|| "ENTERBUY".equalsIgnoreCase(sgrow.getActivityType())) {
				continue;
			}
			if (coupon.skuId.equalsIgnoreCase(sgrow.getSkuId())) {
				applyCoupon(coupon, sgrow);
				return;
			}
		}
	}

	/**
	 * The deduction is the good's price minus the coupon's face value, both parsed from strings: a
	 * price of 30 and a face value of 25 give 5. The value goes to the coupon's setDeduction, and
	 * then the coupon is kept as selected.
	 */
	private void applyCoupon(ExchangeTicket coupon, CartItem good) {
		double deduction = Double.parseDouble(good.getPrice())
				- Double.parseDouble(coupon.faceValue);
		coupon.setDeduction(deduction);
		selected = coupon;
	}

	/**
	 * Returns the selected ticket's discount field, or 0 when nothing is selected.
	 */
	public double getSelectedDiscount() {
		return selected != null ? selected.discount : 0;
	}

	public void clearSelected() {
		selected = null;
	}

	/** 判断用户拥有的兑换券是否能够使用。兑换券的匹配方式：根据商品的sku id来进行匹配 */
	public boolean canUseCoupon(ExchangeTicket coupon) {
		 // 1.先找满n元商品
		ActivityInfo nynjActivity = getNynjActivity();
		// Runs the same two-stage search as selectCoupon but only reports whether a match exists,
		// leaving selected unchanged.
		if (nynjActivity != null) {
			// 先计算将平分n件
			int totalCount = 0;
			for (CartItem sg : nynjActivity.getItems()) {
				totalCount += sg.getCount();
			}
			int n = nynjActivity.getItemCount();

			// 从大到小的顺序排列的商品列表，从后向前遍历，即按从小到大的顺序遍历
			int sgrowIndex = nynjActivity.getItems().size() - 1;
			int count = 0;
			int eCount = totalCount;
			while (eCount % n != 0 && sgrowIndex >= 0) {
				CartItem sgrow = nynjActivity.getItems().get(sgrowIndex);
				if (coupon.skuId.equalsIgnoreCase(sgrow.getSkuId())) {
					return true;
				}
				eCount--;
			    count++;
				if (count >= sgrow.getCount()) {
					sgrowIndex--;
					count = 0;
				}
			}
		}

		 // 2.然后找非活动普通商品，不能是杀手级低价和秒杀
		boolean canUse = false;
		for (CartItem sgrow : getGoods()) {
			if ("SIXTYKILL".equalsIgnoreCase(sgrow.getActivityType())
					|| "ENTERBUY".equalsIgnoreCase(sgrow.getActivityType())) {
				continue;
			}
			if (coupon.skuId.equalsIgnoreCase(sgrow.getSkuId())) {
				canUse = true;
				break;
			}
		}
		return canUse;
	}

	/** 返回所有选择的商品总价 */
	public double getGoodsTotal() {
		// Adds the subtotals of every gift-activity good; then, for each reduce activity with a
		// reduce condition, adds its goods and subtracts its reduce amount; then adds the activity
		// price once per full group of n nynj units. Reduce activities without a condition add
		// nothing, nynj leftover units are not added, and ordinary goods are not included.
		double goodsTotal = 0;
		List<FullGiftPromotion> giftActivities = getGiftActivities();
		if (giftActivities != null && giftActivities.size() > 0) {
			goodsTotal = 0;
			for (FullGiftPromotion gift : giftActivities) {
				// 返回所有已购买的商品总价
				for (CartItem ga_good : gift.getDetails()) {
					goodsTotal += ga_good.getSubtotal();
				}
			}
		}

		List<FullReducePromotion> reduceActivities = getReduceActivities();
		if (reduceActivities != null && reduceActivities.size() > 0) {
			for (FullReducePromotion reduce : reduceActivities) {
				if (reduce.getReduce() != null) {
					for (CartItem reduce_agood : reduce.getDetails()) { 
						goodsTotal += reduce_agood.getSubtotal();
					}
					//全场满减，需要减去已减的总金额
				    goodsTotal -= Double.parseDouble(reduce.getReduce().getReduceAmount());
				}
			}
		}
		
		// 返回满n元商品的总价（已经满n元平分优惠减少）
		ActivityInfo nynjActivity = getNynjActivity();
		if (nynjActivity != null) {
			int totalCount = 0;
			for (CartItem sg : nynjActivity.getItems()) {
				totalCount += sg.getCount();
			}
			int n = nynjActivity.getItemCount();
			// Example: 7 units with n = 3 add twice the activity price, and fewer than n units add
			// nothing.
			if (totalCount >= n) {
				goodsTotal += (totalCount / n)
						* Double.parseDouble(nynjActivity.getNynjPrice());
			}
		}

		return goodsTotal;
	}

	/** 返回所有选择的商品的总量 */
	public int getSelectedCount() {
		// Counts units only over entries whose isGood returns true, so activity and gift header
		// entries do not add to it.
		int count = 0;
		for (CartEntry cartItem : getItems()) {
			if (cartItem.isGood()) {
				count += cartItem.getGood().getCount();
			}
		}
		return count;
	}

	/**
	 * 返回支付时，所有选择的最终商品总价(商品总价-满减活动优惠-满n元n件优惠，不含邮费,不含优惠券等抵扣)
	 * **/
	public double getTotalAmount() {
		// The good entries cover goods inside activities as well as ordinary goods; the reduce
		// total and the nynj discount are subtracted from their summed subtotals.
		double totalAmount = 0;
		for (CartEntry cartItem : getItems()) {
			if (cartItem.isGood()) {
				totalAmount += cartItem.getGood().getSubtotal();
			}
		}
		return totalAmount - getReduceTotal() - getNynjDiscount();
	}

	public List<CartItem> getGoods() {
		return goods;
	}

	public List<FullGiftPromotion> getGiftActivities() {
		return giftActivities;
	}

	public List<FullReducePromotion> getReduceActivities() {
		return reduceActivities;
	}

	public ActivityInfo getNynjActivity() {
		return nynjActivity;
	}

	public Store getStore() {
		return store;
	}

	public List<Coupon> getCoupons() {
		return coupons;
	}

	public PostageInfo getPostage() {
		return postage;
	}

	public Postcard getPostcard() {
		return postcard;
	}

	public List<CartEntry> getItems() {
		return items;
	}

	public ExchangeTicket getSelected() {
		return selected;
	}

	/* The cart checkout's screen calls the shop getShop. */
	public Store getShop() {
		// Same store as getStore, and null when the JSON had no usable store key.
		return store;
	}

}
