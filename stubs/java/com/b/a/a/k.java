// Stand-in for the async-http client's request params under their obfuscated name: hands on to
// com.loopj.android.http.RequestParams (a = put, b = add).
package com.b.a.a;

import java.io.File;
import java.io.FileNotFoundException;

public class k extends com.loopj.android.http.RequestParams {

    public void a(String key, String value) {
        put(key, value);
    }

    public void a(String key, File file) throws FileNotFoundException {
        put(key, file);
    }

    public void b(String key, String value) {
        add(key, value);
    }
}
