package cn.caltelio.sdk.wallet.common.net;

public class ResponseError {
    /** HTTP status, or -1 when no response came. */
    public final int code;
    /**
     * Failure text, e.g. "HTTP 500" or "no answer in 15000 ms".
     */
    public final String message;

    public ResponseError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
