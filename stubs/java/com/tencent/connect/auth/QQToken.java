// Stand-in for the QQ connect SDK's QQToken: never signed in here.
package com.tencent.connect.auth;

public class QQToken {
}
