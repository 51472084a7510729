// Stand-in for the image loader's RoundedBitmapDisplayer under its obfuscated name: the served one.
package com.c.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class c extends RoundedBitmapDisplayer {

    public c(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
