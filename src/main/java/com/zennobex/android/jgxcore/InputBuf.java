/*
 * Reads little-endian values from a byte array. SetBuf wraps the array in a DataInputStream, and
 * the integer readers byte-swap its big-endian results. SetBuf must run before any read; each call
 * starts again from the array's first byte.
 */
package com.zennobex.android.jgxcore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class InputBuf {

	public void SetBuf(byte[] pData)
	{
		iByteBuf = new ByteArrayInputStream(pData);
		iInBuf = new DataInputStream(iByteBuf);
	}

	public void Reset() throws IOException
	{
		iInBuf.reset();
	}

	public int ReadByte() throws IOException
	{
		return iInBuf.read();
	}

	public void ReadData(byte[] pData) throws IOException
	{
		iInBuf.read(pData);
	}

	public int  ReadInt() throws IOException
	{		
		int i = iInBuf.readInt();					
		// Reverses the four bytes: stream bytes 01 02 03 04, read as 0x01020304, become
		// 0x04030201.
		return (i << 24) | ((i << 8) & 0x00ff0000) | ((i >> 8) & 0x0000ff00) | ((i >> 24) & 0x000000ff);
	}

	public long  ReadUInt32() throws IOException
	{		
		long i = iInBuf.readInt();
		// Applies the same swap in a long, masked to 32 bits, so bytes FF FF FF FF give 4294967295
		// rather than -1.
		return ((i << 24) | ((i << 8) & 0x00ff0000) | ((i >> 8) & 0x0000ff00) | ((i >> 24) & 0x000000ff)) & 0xffffffffL ;
	}

	public long  ReadLong() throws IOException
	{		
		// Unlike the other readers, this one is not swapped and stays big-endian.
		return iInBuf.readLong();
	}

	public int  ReadChar() throws IOException
	{		
		int i = iInBuf.readChar();
		return ((i << 8) & 0x0000ff00) | ((i >> 8) & 0x000000ff);
	}

	public short ReadShort() throws IOException
	{		
		short i = iInBuf.readShort();
		return (short)(((i << 8) & 0x0000ff00) | ((i >> 8) & 0x000000ff));
	}
	
	public String ReadStr() throws IOException
	{
		// An odd char count reads one extra char, so the bytes consumed stay a multiple of four.
		// For example, length 3 takes 4 + 6 + 2 bytes.
		int  len = ReadInt();
		char[] a = new char[len];
		for(int  i = 0; i < len; i++)
		{
			a[i] = (char)ReadChar();
		}

		if((len & 1) != 0)
			ReadChar();

		return new String(a);
	}
	
	public String ReadUTF8() throws IOException
	{
		int  len = ReadInt();
		// A length of 0 returns "", and a negative length returns null.
		if (len > 0)
		{
			byte[] a = new byte[len];			
			iInBuf.read(a);
			return new String(a, "UTF-8");
		}
		else if (len == 0)
		{			
			return "";
		}

		return null;
	}
	
	public void close()
	{
		try {
			iInBuf.close();
			iByteBuf.close();
		} catch (IOException e) {
		    
		}	    
	}
  
  	ByteArrayInputStream iByteBuf = null;
    DataInputStream iInBuf = null;
}
