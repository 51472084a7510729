/*
 * Holds one brand's id, name, link and a selection flag, built from a JSON object, from an
 * ApiResponse, or from a bare name. Id, name and link are written to a Parcel, but the selection
 * flag is not, so a copy rebuilt from a Parcel starts unselected.
 */
package com.lorvalin.app.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvalin.app.net.api.ApiResponse;

import org.json.JSONObject;

public class BrandData implements Parcelable {

    private long id = 0;
    private String name;
    private String url;
    private boolean selected = false;

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public BrandData(JSONObject response, String url) {
        this.id = response.optLong("id", 0);
        this.name = response.optString("name", "");
        this.url = url;
    }

    public BrandData(ApiResponse response, String url) {
        this.id = response.optLong("id", 0);
        this.name = response.optString("name", "");
        this.url = url;

    }

    public BrandData(String name) {
        // An entry made from a name alone gets id -1 and a null link, unlike the response
        // constructors, whose id defaults to 0.
        this.id = -1;
        this.name = name;
        this.url = null;

    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public static final Parcelable.Creator CREATOR = new BrandDataCreator();

    /**
     * Fields are read in the same order writeToParcel writes them, so changing either order
     * without the other mixes up the values.
     */
    private BrandData(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.url = parcel.readString();

    }

    BrandData(Parcel parcel, byte b) {
        this(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.url);
    }
}
