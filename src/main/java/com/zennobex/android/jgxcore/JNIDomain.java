/*
 * Keeps a cookie table keyed by name, loaded from a file at construction and rewritten whole by
 * saveCookie after each setCookie. The file holds an int count, then for each cookie a UTF key,
 * UTF value, long expiry in epoch milliseconds and a boolean local flag. An empty key marks a
 * record with nothing after it. An expiry of 0 means the cookie never expires; other cookies are
 * dropped on load once past their expiry and are filtered out on read. getCookieURI joins the
 * non-local name=value pairs, percent-encoding each value as UTF-8 through encode.
 */
package com.zennobex.android.jgxcore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class JNIDomain {
	public class Cookie {
		public String sKey;

		public String sVal;

		public long iExpire = 0;

		public boolean iLocal = false;

		public Cookie() {
		};

		public void read(DataInputStream in) {
			try {
				sKey = in.readUTF();
				// An empty key is written alone by write(), so no value, expiry or flag follows it
				// in the stream.
				if (sKey.length() <= 0) {
					sVal = null;
					iExpire = 0;
					iLocal = true;
					return;
				}
				sVal = in.readUTF();
				iExpire = in.readLong();
				iLocal = in.readBoolean();
			} catch (IOException e) {
				iExpire = 0;
			}
		}

		public void write(DataOutputStream out) {
			try {
				// A cookie lacking key or value is still written as one empty-key record, so the
				// record count written by saveCookie stays in step with what a load reads.
				if (sVal == null || sKey == null) {
					out.writeUTF("");
					return;
				}
				out.writeUTF(sKey);
				out.writeUTF(sVal);
				out.writeLong(iExpire);
				out.writeBoolean(iLocal);
			} catch (IOException e) {
				// saveCookie stops at the failed write.
				throw new RuntimeException(e);
			}
		}
	}

	private File mFile = null;

	private Hashtable<String, Cookie> htCookies = new Hashtable<String, Cookie>();

	public JNIDomain(File file) {
		DataInputStream in = null;
		FileInputStream is = null;
		mFile = file;
		try {
			// A missing or unreadable file leaves the table empty.
			if (mFile.canRead()) {
				is = new FileInputStream(mFile);
				in = new DataInputStream(is);
			}

			if (in != null) {
				long iCurTime = System.currentTimeMillis();

				final int iCookies = in.readInt();
				for (int i = 0; i < iCookies; i++) {
					Cookie oCookie = new Cookie();
					oCookie.read(in);

					// Keeps cookies that have not expired yet or that never expire (expiry 0).
					if (oCookie.iExpire > iCurTime || oCookie.iExpire == 0) {
						htCookies.put(oCookie.sKey, oCookie);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void saveCookie() {
		DataOutputStream out = null;
		try {
			if (mFile != null) {
				// FileOutputStream truncates the file, so each save replaces the previous
				// contents.
				out = new DataOutputStream(new FileOutputStream(mFile));
			}
		} catch (Exception e) {
			// The file open failed. I'll set it to null and simply not save the
			// cookies anymore.
			mFile = null;
			return;
		}

		// With no cookies the file is emptied and closed with nothing written, so the next load
		// finds no count and loads nothing.
		int iCookies = htCookies.size();
		if (iCookies > 0) {
			try {
				out.writeInt(iCookies);
				// Hashtable order, so cookies may be written in a different order from the one
				// they were set in.
				for (Enumeration<String> e = htCookies.keys(); e
						.hasMoreElements();) {
					String oKey = e.nextElement();
					Cookie cookie = htCookies.get(oKey);
					cookie.write(out);
				}
				out.close();
			} catch (Exception e) {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ioe) {
					}
				}
			}
		} else if (out != null) {
			try {
				out.close();
			} catch (IOException ioe) {
			}
		}
	}

	/*
	 * If the cookies are valid, return it. If not return null.
	 */
	public String getCookie(String sKey) {
		Cookie oCookie = htCookies.get(sKey);
		if (oCookie != null
				&& (oCookie.iExpire > System.currentTimeMillis() || oCookie.iExpire == 0)) {
			return oCookie.sVal;
		}
		return null;
	}

	public void setCookie(String sKey, String sCookie, long iExpire,
			boolean isLocalCookie) {
		Cookie oCookie = htCookies.get(sKey);
		if (oCookie != null) {
			oCookie.sVal = sCookie;
			// iExpire is a lifetime relative to now: 60000 stores now + 60000 ms, while 0 stays 0
			// and never expires.
			oCookie.iExpire = iExpire == 0 ? 0 : (System.currentTimeMillis() + iExpire);
			oCookie.iLocal = isLocalCookie;
			saveCookie();
		} else {
			oCookie = new Cookie();
			oCookie.sKey = sKey;
			oCookie.sVal = sCookie;
			oCookie.iExpire = iExpire == 0 ? 0 : (System.currentTimeMillis() + iExpire);
			oCookie.iLocal = isLocalCookie;
			htCookies.put(oCookie.sKey, oCookie);
			saveCookie();
		}
	}

	public void clearCookies() {
		// Only the in-memory table is cleared; the file keeps the old cookies until the next
		// saveCookie.
		htCookies.clear();
	}

	private final String URI_DECODE_RESERVED = ";/?:@&=+$,#";

	public String getCookieURI(String sEnd) {
		long iCurTime = System.currentTimeMillis();
		Enumeration<Cookie> e = htCookies.elements();

		StringBuffer buf = new StringBuffer();

		while (e.hasMoreElements()) {
			Cookie oCookie = e.nextElement();
			// Cookies with a null or empty value are left out of the string.
			if (oCookie.sVal == null || oCookie.sVal.length() <= 0) {
				continue;
			}
			if (oCookie.iExpire > iCurTime || oCookie.iExpire == 0) {
				if (oCookie.iLocal == false) { // Skip local cookies.
					buf.append(oCookie.sKey);
					buf.append("=");
					buf.append(encode(oCookie.sVal, false));
					buf.append(sEnd);
				}
			}
		}

		// Drops the last character of the trailing separator; with sEnd ";" the text "a=1;b=2;"
		// becomes "a=1;b=2". An empty buffer is left as is.
		if (buf.length() > 1) {
			buf.deleteCharAt(buf.length() - 1);
		}
		return buf.toString();
	}

	private String encode(String in, boolean uriReserved) {
		StringBuffer out = null;
		final int length = in.length();
		int inputChar;
		int ucs4Char;
		int i;
		int n;
		byte outputBuffer[] = null;

		for (i = 0; i != length; i++) {
			inputChar = in.charAt(i);

			if (encodeUnescaped((char) inputChar, uriReserved)) {
				if (out != null)
					out.append((char) inputChar);
			} else {
				// The output buffer is made only at the first character that needs escaping: all
				// of in is appended and then cut back to the i characters already checked. A
				// string needing no escapes is returned as the same object.
				if (out == null) {
					out = new StringBuffer(length + 3);
					out.append(in);
					out.setLength(i);

					outputBuffer = new byte[6];
				}

				ucs4Char = inputChar;
				// A high surrogate is joined with the next char into one code point; D83D DE00
				// gives (0x3D << 10) + 0x200 + 0x10000 = 0x1F600.
				if (ucs4Char >= 0xD800 && ucs4Char <= 0xDBFF) {
					++i;
					ucs4Char = ((ucs4Char - 0xD800) << 10)
							+ (in.charAt(i) - 0xDC00) + 0x10000;
				}
				n = oneUcs4ToUtf8Char(outputBuffer, ucs4Char);
				for (int j = 0; j < n; j++) {
					// Masks the signed byte to 0..255 before splitting it into two lowercase hex
					// digits, so U+00E9 becomes "%c3%a9".
					int nOutputByte = outputBuffer[j] & 0x0FF;
					out.append('%');
					out.append(toHexChar(nOutputByte >>> 4));
					out.append(toHexChar(nOutputByte & 0x0F));
				}
			}
		}

		if (out != null) {
			return out.toString();
		} else {
			return in;
		}
	}

	private boolean encodeUnescaped(char c, boolean uriReserved) {
		if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')
				|| ('0' <= c && c <= '9')) {
			return true;
		}

		if ("-_.!~*'()".indexOf(c) >= 0) {
			return true;
		}

		// getCookieURI passes false, so reserved characters such as ';' are escaped there (';'
		// becomes "%3b").
		if (uriReserved) {
			return (URI_DECODE_RESERVED.indexOf(c) >= 0);
		}

		return false;
	}

	private int oneUcs4ToUtf8Char(byte[] utf8Buffer, int ucs4Char) {
		int utf8Length = 1;

		// Code points from 0x80 up need at least two bytes, plus one more byte for each further 5
		// bits above bit 11. For 0x20AC, 0x20AC >>> 11 = 4 is non-zero, which gives 3 bytes.
		if ((ucs4Char & 0xFFFFFF80) != 0) {
			int ucs4Temp = ucs4Char >>> 11;
			for (utf8Length = 2; ucs4Temp != 0; utf8Length++) {
				ucs4Temp >>>= 5;
			}

			// Fills the continuation bytes from the end, six bits each. For 0xE9 this gives (0x29
			// | 0x80) = 0xA9 and leaves 3, so the lead byte is 0xC0 + 3 = 0xC3.
			for (int i = utf8Length; --i > 0;) {
				utf8Buffer[i] = (byte) ((ucs4Char & 0x3F) | 0x80);
				ucs4Char >>>= 6;
			}
			utf8Buffer[0] = (byte) ((0x100 - (1 << (8 - utf8Length))) + ucs4Char);
		} else {
			utf8Buffer[0] = (byte) ucs4Char;
		}

		return utf8Length;
	}

	private char toHexChar(int i) {
		if (i < 10) {
			// Digits 10 to 15 map to lowercase 'a' to 'f'.
			return (char) (i + 0x30); // 0x30 == '0'
		} else {
			return (char) (i - 10 + 0x61); // 0x61 == 'a'
		}
	}
}
