/*
 * Plays one music track at a time with MediaPlayer, either from a packaged asset under res/ or
 * from a downloaded cache file whose header is skipped. Starting a track first stops and releases
 * the previous player. The MediaPlayer completion callback counts down the loop count and only
 * sets a flag when playback is over. Native code learns that a track ended only when checkDone is
 * polled. Volume is kept on a 0 to 256 scale and applied to the player as 0 to 1.
 */
package com.zennobex.android.jgxcore;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class JNIMusicPlayer implements MediaPlayer.OnCompletionListener
{
// Music Player in Java  

	public JNIMusicPlayer(JNIApp mainApp) 
	{
		mMainApp = mainApp;
	}

	/**
	 * Mutes without touching mVolume, so onResume restores the stored level.
	 */
	public void onPause()
	{
		try {
			if (mPlayer != null)
				mPlayer.setVolume(0, 0);
		} catch (Exception e) {
		}
	}
	public void onResume()
	{
		setVolume(mVolume);
	}
	private MediaPlayer mPlayer = null;
	private String mURL = "";
	/**
	 * 256 is full volume: setVolume divides by 256, so 128 gives 0.5.
	 */
	private int mVolume = 256;
	private boolean mPlayDone = false;
	
	/**
	 * Number of extra plays, where a negative value hands looping to MediaPlayer. With 1, the
	 * first completion drops it to 0 and replays, and the second drops it to -1 and ends, so the
	 * track plays twice.
	 */
	private int mLoopCount = 1;
	private JNIApp mMainApp = null;

	public int play( String url, int loopCount )
	{
		// Releases any current player so only one track plays at a time.
		stop();
		mURL = url;
		mLoopCount = loopCount;
		
		String szDKTPrefix = "dkt://";  
		if ( url.startsWith( szDKTPrefix ) )
		{
			if ( mMainApp.mFileLoader.mDKTPath != null )
			{
				url = mMainApp.mFileLoader.mDKTPath + url.substring( szDKTPrefix.length() );
			}
			else
			{
				url = "res://" + url.substring( szDKTPrefix.length() );
			}
		}

		String szAssetPrefix = "res://";  
		if ( url.startsWith( szAssetPrefix ) )
		{
			// Play sound from asset
			String sound = url.substring( szAssetPrefix.length() );
			int iDelimIndex = sound.indexOf( "?" );
			if( iDelimIndex >=0 )
				sound = sound.substring( 0, iDelimIndex );

			iDelimIndex = sound.indexOf( ";" );
			if( iDelimIndex >=0 )
				sound = sound.substring( 0, iDelimIndex );

			iDelimIndex = sound.indexOf( "#" );
			if( iDelimIndex >=0 )
				sound = sound.substring( 0, iDelimIndex );
			
			try
			{
				AssetFileDescriptor afd = mMainApp.mAssetManager.openFd( "res/"+sound ); 
				
				// create a new music instance.
				mPlayer = new MediaPlayer();
				mPlayer.reset();
				mPlayer.setOnCompletionListener( JNIMusicPlayer.this );
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mPlayer.prepare();
				if ( mLoopCount < 0 )
					mPlayer.setLooping( true );
				setVolume(mVolume);
				mPlayer.start();
			}
			catch (Exception e)
			{
				// Failure returns 1, while success and an unreadable cache file both return 0.
				return 1;
			}
		}
		else
		{	
			// Play sound from app cache.
			if ( mMainApp.mFileLoader.mCacheDir != null )
			{
			    DataInputStream dis = null; 
			    FileInputStream fis = null;
			    try 
			    { 
					String prefixName = TextKit.getURLCacheName( url, mMainApp.mFileLoader.mAppCache );
					// Cache files sit in a two-digit slot folder, so slot 7 gives "07/" followed
					// by the cache name.
					String filePath = String.format("%02d/%s",TextKit.getCacheSlotNum(url),prefixName);
					File streamFile = new File( mMainApp.mFileLoader.mCacheDir, filePath );
					if ( streamFile.canRead() ) 
					{ 
						fis = new FileInputStream( streamFile ); 
						dis = new DataInputStream( fis ); 
						// The bytes available before the header reads count the whole file, and
						// the amount the reads consume is the header length, so playback starts
						// right after the header.
						int totalSize = dis.available(); 
						int headSize; 
						// skip the cache file header
						String version = dis.readUTF(); 
						version =  dis.readUTF(); 
						long fileSize =  dis.readLong(); 
						long dataSize = dis.readLong(); 
						int headTag = dis.readInt(); 
						headSize = totalSize - dis.available();

						// create a new music instance.
						mPlayer = new MediaPlayer();
						mPlayer.reset();
						mPlayer.setOnCompletionListener( JNIMusicPlayer.this );
						mPlayer.setDataSource( fis.getFD(), headSize, totalSize - headSize );
						mPlayer.prepare();
						if ( mLoopCount < 0 )
							mPlayer.setLooping( true );
						setVolume(mVolume);
						mPlayer.start();
					}
			    } 
			    catch ( Exception e ) 
			    { 
			    	return 1;
			    }
			    finally 
			    { 
			        try 
			        { 
			            dis.close(); 
			        } 
			        catch (Exception ef) 
			        { 
			        } 
			        try 
			        { 
			        	fis.close();
			        } 
			        catch (Exception ef) 
			        { 
			        } 
			    } 
			}
		}
		return 0;
	}
	
	public void stop()
	{
		try {
			if (mPlayer != null)
			{
				mPlayer.stop();
				mPlayer.reset();
			}
		} catch (Exception e) {
		}
		try {
			if (mPlayer != null)
				mPlayer.release();
		} catch (Exception e) {
		}
		mPlayer = null;
	}
	public void pause()
	{
		try {
			if (mPlayer != null)
				mPlayer.pause();
		} catch (Exception e) {
		}
	}
	public void resume()
	{
		try {
			if (mPlayer != null)
				mPlayer.start();
		} catch (Exception e) {
		}
	}
	public void setVolume(int volume)
	{
		try {
			mVolume = volume;
			float v = mVolume/256.0f;
			if (mPlayer != null)
				mPlayer.setVolume(v, v);
		} catch (Exception e) {
		}
	}
	/**
	 * Runs the native callback on the caller's thread, since onCompletion only sets the flag.
	 */
	public void checkDone()
	{
		if ( mPlayDone )
		{
			nativeMusicPlayDone(mURL);
			mPlayDone = false;
		}
	}
	

	public void onCompletion( MediaPlayer mp ) 
	{
		// Each completion uses up one replay, and going below 0 ends playback.
		if( --mLoopCount < 0 )
		{
			mPlayDone = true;
			if ( mPlayer != null )
			{
				mPlayer.release();
				mPlayer = null;
			}
		} 
		else
		{
			try
			{
				if ( mPlayer != null )
				{
					mPlayer.seekTo(0);
					mPlayer.start();
				}
			}
			catch( Exception e)
			{
				// A failed restart ends playback as if the replays were used up.
				mPlayDone = true;
				if ( mPlayer != null )
				{
					mPlayer.release();
					mPlayer = null;
				}
			}
		}

	}
 
	private native void nativeMusicPlayDone(String path);
}
