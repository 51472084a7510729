// Stand-in for the async-http client's request params under a second obfuscated name: the same
// params as k, handing on to com.loopj.android.http.RequestParams.
package com.b.a.a;

public class m extends k {
}
