/*
 * The slot is the URL's hash, sign bit cleared, mod 100; the name is the SHA-1 of the URL,
 * prefixed by appCache and a newline when set.
 */
package com.zennobex.android.jgxcore;

/*
 * Names of the files that downloads are cached in
 */
public class TextKit
{
	public static String getURLCacheName(String url, String appCache)
	{
		if (appCache == null) {
			return SHACode.getCode(url);
		}
		return SHACode.getCode(appCache + "\n" + url);
	}
	
	public static int getCacheSlotNum(String url)
	{
		return (url.hashCode() & 0x7fffffff) % 100;
	}
}
