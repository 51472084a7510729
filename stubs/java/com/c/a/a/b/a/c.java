// Stand-in for an image-loader memory cache under its obfuscated name: the served WeakMemoryCache.
package com.c.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class c extends WeakMemoryCache {
}
