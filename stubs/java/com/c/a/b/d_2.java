// Stand-in for the image loader's ImageLoader under its obfuscated name: a() is the shared loader,
// a(config) initialises the served com.nostra13.universalimageloader ImageLoader singleton.
package com.c.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {

    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    public void a(e_2 config) {
        ImageLoader.getInstance().init(config.configuration);
    }
}
