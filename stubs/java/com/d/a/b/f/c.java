// Stand-in for the image loader's PauseOnScrollListener under another obfuscated name, given only
// the loader: pauses loading while the list flings, as the other callers ask.
package com.d.a.b.f;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class c extends PauseOnScrollListener {

    public c(ImageLoader imageLoader) {
        super(imageLoader, false, true);
    }
}
