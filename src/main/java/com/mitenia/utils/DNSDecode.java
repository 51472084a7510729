/*
 * Wraps an InetAddress lookup, which blocks until the name resolves or fails.
 */
package com.mitenia.utils;

import java.net.InetAddress;

/** 解析域名，用来判断网络是否已恢复 */
public class DNSDecode {
	/** 域名的 IP，解析不了时为 null */
	public static String decodeDNS(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
