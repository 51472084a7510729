/*
 * Parcel uses this creator to rebuild single BrandData objects and arrays of them.
 */
package com.lorvalin.app.mode;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a {@link BrandData} from its parcel. */
class BrandDataCreator implements Parcelable.Creator<BrandData> {

	@Override
	public BrandData createFromParcel(Parcel source) {
		// The extra (byte) 0 picks BrandData's parcel-reading constructor.
		return new BrandData(source, (byte) 0);
	}

	@Override
	public BrandData[] newArray(int size) {
		// The new array holds only nulls until it is filled.
		return new BrandData[size];
	}
}
