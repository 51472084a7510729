// Stand-in for the Baidu location SDK's LocationClientOption: the options are taken but change
// nothing, since the stand-in client only reports the fix a test set.
package com.baidu.location;

public class LocationClientOption {

    public static final int NetWorkFirst = 2;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setServiceName(String serviceName) {
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
    }

    public void setPoiNumber(int poiNumber) {
    }

    public void setAddrType(String addrType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setPriority(int priority) {
    }

    public void disableCache(boolean disable) {
    }
}
