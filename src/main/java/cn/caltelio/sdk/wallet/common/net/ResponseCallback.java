package cn.caltelio.sdk.wallet.common.net;

/**
 * Outcome of a request sent through RequestManager, delivered on the main thread.
 */
public interface ResponseCallback<T> {
    /** The request gave up after its timeout. */
    void onCancel(ResponseError error);

    /** No usable answer: connection or HTTP error, or a body that is not JSON. */
    void onFailure(Throwable throwable, ResponseError error);

    /** The parsed body; error is null. */
    void onSuccess(T result, ResponseError error);
}
