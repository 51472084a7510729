// Stand-in for the Weibo SDK's response handler interface under its obfuscated name: the share
// screen declares it; no Weibo response ever arrives here.
package com.sina.weibo.sdk.api.a;

public interface f {

    interface a_2 {
    }
}
