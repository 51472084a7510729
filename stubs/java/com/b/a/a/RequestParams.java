// Stand-in for the async-http client's RequestParams under the obfuscated package: the served
// com.loopj.android.http.RequestParams as is.
package com.b.a.a;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
