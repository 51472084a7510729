package cn.caltelio.sdk.wallet.common.util;

import android.content.Context;

import java.io.File;

public final class FileUtil {
    private FileUtil() {
    }

    /**
     * The app's own folder for captured pictures, on external storage when it is mounted.
     */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir("ocr");
        // This is null when external storage is unavailable, and internal storage is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "ocr");
        }
        // The result is ignored because mkdirs returns false when the folder already exists.
        dir.mkdirs();
        return dir;
    }
}
