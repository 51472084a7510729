// Stand-in for the Weibo SDK's IWeiboHandler: the share screen declares its Response; no Weibo
// response ever arrives here.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
    }
}
