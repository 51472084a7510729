// Stand-in for the async-http client's request params under their obfuscated name: hands on to
// com.loopj.android.http.RequestParams (callers use its put and add).
package com.b.a.a;

public class k extends com.loopj.android.http.RequestParams {
}
