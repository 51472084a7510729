// Stand-in for the Baidu location SDK's BDLocation: a fix a test hands to LocationClient.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String province;
    private final String city;
    private final String district;
    private final String addrStr;

    /**
     * Values are fixed at construction in this stub; the SDK's location client fills its
     * BDLocation instead.
     */
    public BDLocation(int locType, String province, String city, String district, String addrStr) {
        this.locType = locType;
        this.province = province;
        this.city = city;
        this.district = district;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
