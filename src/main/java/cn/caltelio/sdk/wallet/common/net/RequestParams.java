package cn.caltelio.sdk.wallet.common.net;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: request type 2 posts the params and files as multipart/form-data, any other
 * type sends the params as the query of a GET.
 */
public class RequestParams {
    String url;
    /**
     * Milliseconds, used for both connect and read; left at 0, there is no limit.
     */
    int timeout;
    int requestType;
    /**
     * Linked maps keep insertion order, so query pairs and parts go out as added. Adding the same
     * name again replaces the earlier value.
     */
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> filePaths = new LinkedHashMap<>();
    final Map<String, byte[]> fileBytes = new LinkedHashMap<>();
    ResponseCallback<JSONObject> callback;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addFilePath(String name, String path) {
        filePaths.put(name, path);
    }

    public void addFileBytes(String name, byte[] bytes) {
        fileBytes.put(name, bytes);
    }

    public void setCallback(ResponseCallback<JSONObject> callback) {
        this.callback = callback;
    }
}
