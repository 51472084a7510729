/*
 * Represents one row of the flattened cart list: a shop header, a good, a gift tier, a full-gift
 * or full-reduce promotion block, or an ActivityInfo row. Each constructor fixes the row's type
 * and fills exactly one payload field, leaving the others null, so callers read the getter that
 * matches getType. The key identifies the row, while quantity, checked and position are display
 * state set after construction.
 */
package com.lorvalin.app.bean;

public class CartEntry {
	/**
	 * SHOP, GOOD, FULLGIFT, GOOD_GIFT, FULLREDUCE and NYNJ each have a dedicated constructor;
	 * GOOD_ACTIVITY is reachable only through the constructor that takes an explicit type.
	 */
	public enum EntryType {
		SHOP, GOOD, GOOD_ACTIVITY, GOOD_GIFT, FULLGIFT, FULLREDUCE, NYNJ,
	}

	private Store shop;
	private CartItem good;
	private FullGiftPromotion fullGift;
	private FullGiftPromotion.GiftCondition goodGift;
	private FullReducePromotion fullReduce;
	private ActivityInfo nynjItem;
	/**
	 * type and key are final, so a row never changes kind or identity; only quantity, checked and
	 * position can change after construction.
	 */
	private final EntryType type;
	private final String key;
	private int quantity;
	private boolean checked;
	private int position;

	/**
	 * The key is the store's id, so shop must be non-null here.
	 */
	public CartEntry(Store shop) {
		this.shop = shop;
		this.type = EntryType.SHOP;
		this.key = shop.getId();
	}

	public CartEntry(CartItem good, String key) {
		this.good = good;
		this.type = EntryType.GOOD;
		this.key = key;
	}

	public CartEntry(CartItem good, String key, EntryType type) {
		this.good = good;
		this.type = type;
		this.key = key;
	}

	public CartEntry(FullGiftPromotion fullGift, String key) {
		this.fullGift = fullGift;
		this.type = EntryType.FULLGIFT;
		this.key = key;
	}

	public CartEntry(FullGiftPromotion.GiftCondition goodGift, String key) {
		this.goodGift = goodGift;
		this.type = EntryType.GOOD_GIFT;
		this.key = key;
	}

	public CartEntry(FullReducePromotion fullReduce, String key) {
		this.fullReduce = fullReduce;
		this.type = EntryType.FULLREDUCE;
		this.key = key;
	}

	public CartEntry(ActivityInfo nynjItem, String key) {
		this.nynjItem = nynjItem;
		this.type = EntryType.NYNJ;
		this.key = key;
	}

	public Store getShop() {
		return shop;
	}

	public CartItem getGood() {
		return good;
	}

	public FullGiftPromotion getFullGift() {
		return fullGift;
	}

	public FullGiftPromotion.GiftCondition getGoodGift() {
		return goodGift;
	}

	public FullReducePromotion getFullReduce() {
		return fullReduce;
	}

	public ActivityInfo getNynjItem() {
		return nynjItem;
	}

	public EntryType getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Plain and activity goods both count, so code that treats them alike should call this rather
	 * than compare type with GOOD.
	 */
	public boolean isGood() {
		return type == EntryType.GOOD || type == EntryType.GOOD_ACTIVITY;
	}

	public boolean isShop() {
		return type == EntryType.SHOP;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/* The same rows under the names the cart screen uses. */
	public Store getStore() {
		return shop;
	}

	public CartItem getItem() {
		return good;
	}

	public ActivityInfo getActivityInfo() {
		return nynjItem;
	}

	/**
	 * Returns the key for every row type; it equals a store id only for rows built from a Store.
	 */
	public String getStoreId() {
		return key;
	}

	public boolean isStore() {
		return isShop();
	}

	/** The first plain good of its shop (after the shop's promotion blocks) shows a divider above it. */
	public void setFirst(boolean first) {
		checked = first;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
