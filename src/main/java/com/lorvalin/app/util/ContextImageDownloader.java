package com.lorvalin.app.util;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/** The image loader's downloader, also opening any other URI the context's content resolver can (e.g. android.resource://). */
public class ContextImageDownloader extends BaseImageDownloader {

	public ContextImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		// A null stream becomes an IOException, so the image loader treats it as a failed load.
		InputStream stream = context.getContentResolver().openInputStream(Uri.parse(imageUri));
		if (stream == null) {
			throw new IOException("Cannot open " + imageUri);
		}
		return stream;
	}
}
