// Stand-in for the image loader's QueueProcessingType under its obfuscated name: the served enum's
// values.
package com.c.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class g {

    public static final QueueProcessingType LIFO = QueueProcessingType.LIFO;
}
