// Stand-in for the image loader's PauseOnScrollListener under another obfuscated name: the served
// one.
package com.d.a.b.f;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class c_2 extends PauseOnScrollListener {

    public c_2(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
    }
}
