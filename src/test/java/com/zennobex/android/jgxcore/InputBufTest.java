/*
 * Checks that InputBuf, once SetBuf has given it a byte array, reads values low byte first and
 * moves forward through the array with each read. Every read must therefore match the layout in
 * the order it was written.
 */
package com.zennobex.android.jgxcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class InputBufTest {
	@Test
	public void readsLittleEndianValuesAndStrings() throws Exception {
		InputBuf buf = new InputBuf();
		buf.SetBuf(new byte[] {
				4, 3, 2, 1,                 // int
				0, 0, 0, (byte) 0x80,       // unsigned int
				0x41, 0,                    // char
				(byte) 0xfe, (byte) 0xff,   // short
				3, 0, 0, 0, 'a', 0, 'b', 0, 'c', 0, 0, 0,   // string of 3 chars and a padding char
				3, 0, 0, 0, (byte) 0xc3, (byte) 0xa9, 'x',  // UTF-8 string
				0, 0, 0, 0,                 // empty UTF-8 string
				-1, -1, -1, -1});           // null UTF-8 string
		// Reading 4, 3, 2, 1 low byte first gives 0x01020304. The next four bytes have the top bit
		// set, and ReadUInt32 returns them as 2^31 in a long instead of a negative int.
		assertEquals(0x01020304, buf.ReadInt());
		assertEquals(2147483648L, buf.ReadUInt32());
		assertEquals('A', buf.ReadChar());
		assertEquals(-2, buf.ReadShort());
		// The count of 3 is in two-byte chars. The read must also move past the padding char, or
		// the next ReadUTF8 would start at the wrong byte.
		assertEquals("abc", buf.ReadStr());
		// A UTF-8 count is in bytes: three bytes give two chars here. A count of 0 gives the empty
		// string and -1 gives null.
		assertEquals("éx", buf.ReadUTF8());
		assertEquals("", buf.ReadUTF8());
		assertNull(buf.ReadUTF8());
	}
}
