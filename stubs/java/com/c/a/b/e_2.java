// Stand-in for the image loader's ImageLoaderConfiguration under its obfuscated name: its builder
// hands each setting on to the served com.nostra13.universalimageloader configuration builder.
package com.c.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public final class e_2 {

    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a_2 {

        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a_2 a(int threadPriority) {
            builder.threadPriority(threadPriority);
            return this;
        }

        public a_2 a(MemoryCache memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        public a_2 a(FileNameGenerator generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        public a_2 a(QueueProcessingType type) {
            builder.tasksProcessingOrder(type);
            return this;
        }

        public a_2 a(ImageDownloader downloader) {
            builder.imageDownloader(downloader);
            return this;
        }

        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
