// Stand-in for the afinal library's AjaxCallBack: the result callbacks of an HTTP request.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
