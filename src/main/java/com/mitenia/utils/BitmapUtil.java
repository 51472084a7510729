/*
 * Bitmap helpers: decoding a file, encoding to PNG bytes, drawing any drawable into a bitmap,
 * choosing a decode sample size, and saving a JPEG under external storage.
 */
package com.mitenia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	public static Bitmap loadBitmapFromSDCard(String path) {
		// BitmapFactory returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}

	public static byte[] bitampToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Bitmap drawables hand back their own bitmap instead of a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn into a new ARGB_8888 bitmap. max(1, …) covers an intrinsic
		// size of -1, as with a colour drawable, giving a 1 x 1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** 不小于 reqWidth x reqHeight 的最大 2 的幂缩小倍数 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles while the next halving still meets both limits. For example, 4000x3000 against
		// 1000x700 gives 2000x1500 at 2 and 1000x750 at 4. At 8 the width would be 500, which is
		// too small, so the result is 4.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** 存为 /xnlocalstorage/compressedpic/名字.jpg，返回其路径 */
	public static String saveImg(Bitmap bitmap, String name) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "/xnlocalstorage/compressedpic/");
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Saved as JPEG at quality 80. The stream is closed even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
