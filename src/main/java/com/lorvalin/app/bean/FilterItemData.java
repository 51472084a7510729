/*
 * Carries one filter option between Android components as a Parcelable. writeToParcel writes the
 * id and then the name, and CREATOR reads them back in that same order.
 */
package com.lorvalin.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One option of a search filter (a price range or an effect): its id and the name shown. */
public class FilterItemData implements Parcelable {

	private final int id;
	private final String name;

	public FilterItemData(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the same id as getId, under a second name.
	 */
	public int getValue() {
		return id;
	}

	/**
	 * Returns the name, so an adapter that renders items through toString shows the option's
	 * label.
	 */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	public static final Creator<FilterItemData> CREATOR = new Creator<FilterItemData>() {
		@Override
		public FilterItemData createFromParcel(Parcel source) {
			return new FilterItemData(source.readInt(), source.readString());
		}

		@Override
		public FilterItemData[] newArray(int size) {
			return new FilterItemData[size];
		}
	};
}
