/*
 * Holds one postal address, filled either through setters or by parseFrom from an org.json object.
 * Text fields default to empty strings when the JSON lacks them. street and receiver are passed
 * through NetworkUtils.decodeText before they are stored. equals compares every field, while
 * hashCode mixes in every field except id.
 */
package com.lorvalin.app.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.lorvalin.app.util.NetworkUtils;

public class AddressInfo implements Serializable {
    private String id;

    private String province;

    private String city;

    private String area;

    private String street;

    private String phone;

    /**
     * Stays 0 unless it is parsed or set, and it takes part in both equals and hashCode.
     */
    private int sequence = 0;

    private String receiver;

    /**
     * Compared by equals and mixed into hashCode through the constant pair 1231/1237, the same
     * pair Boolean.hashCode uses.
     */
    private boolean defaultFlag = false;

    public AddressInfo() {
        super();
    }

    /**
     * isCapitalP selects which JSON key supplies the province; parseFrom makes the choice.
     */
    public AddressInfo(JSONObject object, boolean isCapitalP) {
        super();
        parseFrom(object, isCapitalP);
    }

    /**
     * Fills every field except defaultFlag from the JSON object. A missing key gives an empty
     * string, or a sequence of 0.
     */
    private void parseFrom(JSONObject object, boolean isCapitalP) {
        this.id = object.optString("id", "");
        this.city = object.optString("city", "");
        this.area = object.optString("area", "");
        // The raw text is decoded before it is stored, so getStreet, equals and hashCode all work
        // on the decoded form; receiver below is handled the same way.
        this.street = NetworkUtils.decodeText(object.optString("street", ""));
        this.phone = object.optString("phone", "");
        this.sequence = object.optInt("sequence", 0);
        this.receiver = NetworkUtils.decodeText(object.optString("receiver", ""));

        // When isCapitalP is true the province is read from the key priovince instead of province.
        // Only one key is consulted, so an object that carries just the other key yields an empty
        // province.
        if (!isCapitalP) {
            this.province = object.optString("province", "");
        } else {
            this.province = object.optString("priovince", "");
        }
    }

    @Override
    public int hashCode() {
        // This is a 31-based fold: result starts at 1 and each field adds in as result = 31 *
        // result + fieldHash, with null contributing 0. Leaving id out still keeps the
        // equals/hashCode contract, because equal objects also match on every field hashed here.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((area == null) ? 0 : area.hashCode());
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result + (defaultFlag ? 1231 : 1237);
        result = prime * result + ((phone == null) ? 0 : phone.hashCode());
        result = prime * result + ((province == null) ? 0 : province.hashCode());
        result = prime * result + ((receiver == null) ? 0 : receiver.hashCode());
        result = prime * result + sequence;
        result = prime * result + ((street == null) ? 0 : street.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain AddressInfo.
        if (getClass() != obj.getClass())
            return false;
        // Each field gets a null-safe check: two nulls match, a null and a non-null differ, and
        // otherwise String.equals decides.
        AddressInfo other = (AddressInfo) obj;
        if (area == null) {
            if (other.area != null)
                return false;
        } else if (!area.equals(other.area))
            return false;
        if (city == null) {
            if (other.city != null)
                return false;
        } else if (!city.equals(other.city))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (defaultFlag != other.defaultFlag)
            return false;
        if (phone == null) {
            if (other.phone != null)
                return false;
        } else if (!phone.equals(other.phone))
            return false;
        if (province == null) {
            if (other.province != null)
                return false;
        } else if (!province.equals(other.province))
            return false;
        if (receiver == null) {
            if (other.receiver != null)
                return false;
        } else if (!receiver.equals(other.receiver))
            return false;
        if (sequence != other.sequence)
            return false;
        if (street == null) {
            if (other.street != null)
                return false;
        } else if (!street.equals(other.street))
            return false;
        return true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

}
