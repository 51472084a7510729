// Stand-in for the image loader's StorageUtils under its obfuscated name: b(context) is the
// loader's own cache folder inside the app's cache directory (callers take its parent as the
// app cache).
package com.c.a.c;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public final class f {

    public static File b(Context context) {
        return StorageUtils.getIndividualCacheDirectory(context);
    }
}
