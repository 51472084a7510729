/*
 * Holds one choice of a goods, filled from a JSON entry, through its setters, or from a Parcel,
 * and is itself Parcelable so it can be passed between Android components. writeToParcel and
 * CREATOR must keep the same field order: id, description, stock, price.
 */
package com.lorvalin.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One choice of a goods (a SKU, or a label keyed by an id): its id, description, stock and price.
 */
public class SkuData implements Parcelable {

	private String skuId;
	private String skuDesc;
	private int stock;
	private double price;

	public SkuData() {
	}

	public SkuData(String skuId, String skuDesc) {
		this.skuId = skuId;
		this.skuDesc = skuDesc;
	}

	/** An entry of item/newSkuInfo: skuId, skuDesc, skuStorge (stock), price. */
	public SkuData(JSONObject object) {
		// optString gives an empty string, not null, when the key is missing.
		skuId = object.optString("skuId");
		skuDesc = object.optString("skuDesc");
		// The server's key is spelled "skuStorge"; a missing key gives a stock of 0.
		stock = object.optInt("skuStorge");
		// A missing or non-numeric price gives 0.
		price = object.optDouble("price", 0);
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getSkuDesc() {
		return skuDesc;
	}

	public void setSkuDesc(String skuDesc) {
		this.skuDesc = skuDesc;
	}

	public int getStock() {
		return stock;
	}

	/**
	 * The setter's name differs from getStock, but both use the same field.
	 */
	public void setSkuStorage(int stock) {
		this.stock = stock;
	}

	public double getPrice() {
		return price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(skuId);
		out.writeString(skuDesc);
		out.writeInt(stock);
		out.writeDouble(price);
	}

	public static final Creator<SkuData> CREATOR = new Creator<SkuData>() {
		@Override
		public SkuData createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readString is the id and the
			// second is the description, as written.
			SkuData data = new SkuData(in.readString(), in.readString());
			data.stock = in.readInt();
			data.price = in.readDouble();
			return data;
		}

		@Override
		public SkuData[] newArray(int size) {
			return new SkuData[size];
		}
	};
}
