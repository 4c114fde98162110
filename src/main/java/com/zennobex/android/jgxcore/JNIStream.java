/*
 * Loads a whole asset or file into memory, then serves it like a C file handle through read, seek
 * and tell; write does nothing and returns 0.
 */
package com.zennobex.android.jgxcore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JNIStream
{
	/**
	 * Whole content of the opened resource, or null after close or a failed load.
	 */
	private byte[] data = null;
	/**
	 * Index of the next byte to read; neither open nor close resets it.
	 */
	private int pos = 0;

  	public boolean open(JNIApp mainApp, String path)
  	{
   		if (path.startsWith("res://"))
   		{
   			// Load the asset content into memory.
   			InputStream in = null;
   			String file = "res/" + path.substring(6);
			try
			{
				in = mainApp.mAssetManager.open(file);
			}
			catch (IOException e)
			{
			}
			// An asset that cannot be opened falls through to return false.
			if (in != null)
			{
				try
				{
					byte[] buf = new byte[256];
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					int readCount = 0;
					while ((readCount = in.read(buf)) != -1)
					{
			            bs.write(buf, 0, readCount);
					}
					data = bs.toByteArray();
					bs.close();
					bs = null;
					in.close();
					in = null;
				}
				catch (IOException e)
				{
					return false;
				}
				return true;
			}
   		}
   		else
   		{
   			// Load the file content into memory.
   			File f = new File(path);
   			if (f.exists() && f.canRead()) 
	    	{
   				data = new byte[(int)f.length()];
   				FileInputStream fis = null;
   				try 
   				{
   					fis = new FileInputStream( f );
					fis.read(data);
					fis.close();
					fis = null;
				} 
   				catch (Exception e)
   				{
					data = null;
					return false;
				}
	    	}
   			return true;
   		}
      	return false;
  	}

	public void close()
  	{
  		data = null;
  	}

	public byte[] read( int size )
  	{
  		if (data==null)
  		{
  			return null;
  		}
  		// Reads are clamped to what is left: with 10 bytes and pos 8, read(5) returns 2 bytes and
  		// leaves pos at 10.
  		int remain = data.length - pos;
  		if (size > remain)
  		{
  			size = remain;
  		}
  		byte[] out = new byte[size];
  		System.arraycopy(data, pos, out, 0, size);
  		pos += size;
  		return out;
  	}

	public int write( byte[] data )
  	{
  		return 0;
  	}

	public int seek( int offset, int origin )
  	{
   		// SEEK_END ignores the offset and jumps to the end, an unknown origin leaves pos
   		// unchanged, and 0 is returned in every case.
   		switch( origin )
   		{
   			case 0: // SEEK_SET
   				pos = offset;
   				break;
   			case 1: // SEEK_CUR
   				pos += offset;
   				break;
   			case 2: // SEEK_END
   				pos = data==null ? 0 : data.length;
   				break;
   		}
  		return 0;
  	}

	public int tell()
  	{
  		return pos;
  	}
}
