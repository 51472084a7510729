// Stand-in for the image loader's StorageUtils under another obfuscated name: b(context) is the
// loader's own cache folder inside the app's cache directory.
package com.d.a.c;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public final class h {

    public static File b(Context context) {
        return StorageUtils.getIndividualCacheDirectory(context);
    }
}
