/*
 * Serves each engine file request from an asset, a device file or an HTTP download, and queues
 * every finished FileLoad on mDoneList. Asset and file reads finish inside loadFile itself. HTTP
 * loads finish later through the FileLoad's listener callbacks, which also write successful
 * downloads to the cache and serve 304 answers from it. update() drains the queue and hands each
 * result to the native side, so nothing reaches the engine until update() runs. Cached entries sit
 * in two-digit slot folders under mCacheDir, each opening with the header writeCache writes.
 */
package com.zennobex.android.jgxcore;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Vector;

/*
 * Serves the engine's file loads from the assets, the device and HTTP, and keeps the downloads in
 * the cache. Results reach the engine only from update().
 */
public class JNIFileLoader
{
	private static final String CACHE_VERSION = "1";
	
	public File mTempDir = null;
	public File mCacheDir = null;
	public String mDKTPath = null;
	/**
	 * While set, this prefix goes into the cache file names made by TextKit.getURLCacheName, and
	 * clearmAppCache deletes only files named under the current value.
	 */
	public String mAppCache = null;
	
	private JNIApp mMainApp = null;
	/**
	 * Pairs of a glob filter and a server prefix, tried in the order they were added; the first
	 * match wins.
	 */
	private Vector<String[]> mHttpBatches = new Vector<String[]>();
	/**
	 * Finished loads waiting for update(); a Vector, so adds and removes are synchronized.
	 */
	private Vector<FileLoad> mDoneList = new Vector<FileLoad>();
	
	public JNIFileLoader(JNIApp app)
	{
		mMainApp = app;
		mTempDir = app.mMainActivity.getDir("temp", Context.MODE_PRIVATE);
		mCacheDir = app.mMainActivity.getDir("cache", Context.MODE_PRIVATE);
	}
	
	/*
	 Loads
	 */
	
	// nHost: the engine's handle of the load; nOffset, nSize: the byte range it gets (nSize <= 0: to the end); nFlag: nonzero loads past the cache; nParam: handed back with the result
	public Object loadFile(String url, int nHost, int nOffset, int nSize, int nFlag, int nParam)
	{
		return startLoad(url, new FileLoad(nHost, nOffset, nSize, nParam), nFlag, null);
	}
	
	// nContent: how many bytes of cData are posted
	public Object loadFileWithPost(String url, int nHost, int nOffset, int nSize, int nFlag, int nContent, byte[] cData)
	{
		return startLoad(url, new FileLoad(nHost, nOffset, nSize, 0), nFlag, Arrays.copyOf(cData, nContent));
	}
	
	private Object startLoad(String url, FileLoad load, int nFlag, byte[] post)
	{
		if (url.startsWith("res://") || url.startsWith("dkt://")) {
			String path = url.substring(6);
			String server = getBatchServer(path);
			if (server != null) {
				url = server + path;
			}
			else if (url.startsWith("dkt://")) {
				url = (mDKTPath != null ? mDKTPath : "res://") + path;
			}
		}
		
		if (url.startsWith("http://")) {
			load.mURL = url;
			// With nFlag 0, the date of the cached copy goes to the request, or 0 when there is no
			// cached copy, so a 304 answer can be served from the cache in OnHttpDone. A nonzero
			// nFlag always sends 0.
			long date = (nFlag == 0) ? readCacheDate(url) : 0;
			load.mStub = mMainApp.mHttpHub.request(url, load, date, true, 0);
			if (post != null) {
				load.mStub.setMethod(JNIHttpStub.JNIHTTP_POST);
				load.mStub.setRequestContent(post);
			}
		}
		else if (url.startsWith("res://")) {
			// Asset and file loads finish here, before loadFile returns, but still reach the
			// engine only at the next update().
			load.finish(readAsset(url.substring(6)));
		}
		else {
			load.finish(readFile(new File(url)));
		}
		return load;
	}
	
	/**
	 * Setting bCancelled makes any later finish() a no-op, and the removal drops a result already
	 * queued, so the engine hears nothing for a cancelled load.
	 */
	public void cancel(Object obj)
	{
		FileLoad load = (FileLoad)obj;
		load.bCancelled = true;
		mDoneList.removeElement(load);
		if (load.mStub != null) {
			load.mStub.cancel();
		}
	}
	
	public void update()
	{
		while (!mDoneList.isEmpty()) {
			FileLoad load = mDoneList.remove(0);
			if (load.aData != null) {
				nativeFileLoadDone(load.nHost, load.nParam, load.getRange());
			}
			else {
				nativeFileLoadError(load.nHost, load.nParam);
			}
		}
	}
	
	public native void nativeFileLoadDone(int nHost, int nParam, byte[] aData);
	public native void nativeFileLoadError(int nHost, int nParam);
	
	/*
	 Batches and caches
	 */
	
	public void setHttpBatch(String filter, String server)
	{
		mHttpBatches.addElement(new String[] { filter, server });
	}
	
	public void setmAppCache(String dir)
	{
		mAppCache = dir;
	}
	
	public void closemAppCache()
	{
		mAppCache = null;
	}
	
	public void clearmAppCache(String exceptions)
	{
		clearCache(exceptions, true);
	}
	
	public void clearSystemCache(String exceptions)
	{
		clearCache(exceptions, false);
	}
	
	/*
	 Local operations
	 */
	
	private String getBatchServer(String path)
	{
		for (String[] batch : mHttpBatches) {
			String regex = ("\\Q" + batch[0] + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
			if (path.matches(regex)) {
				return batch[1];
			}
		}
		return null;
	}
	
	private byte[] readAsset(String path)
	{
		// Cuts the path at the first "?", then ";", then "#", so "a.png?v=2#top" opens the asset
		// "res/a.png".
		for (String delim : new String[] { "?", ";", "#" }) {
			int index = path.indexOf(delim);
			if (index >= 0) {
				path = path.substring(0, index);
			}
		}
		try {
			return readAll(mMainApp.mAssetManager.open("res/" + path));
		}
		catch (Exception e) {
			return null;
		}
	}
	
	private byte[] readFile(File file)
	{
		try {
			return readAll(new FileInputStream(file));
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Closes the stream in every case, also when a read throws; the caller gets the exception.
	 */
	private static byte[] readAll(InputStream in) throws Exception
	{
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len = 0;
			while ((len = in.read(buffer)) > -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		}
		finally {
			in.close();
		}
	}
	
	private File getCacheFile(String url)
	{
		// A URL whose masked hash ends in 34 goes to slot folder "34"; the file name is the
		// 40-digit SHA-1 from TextKit.
		return new File(mCacheDir, String.format("%02d/%s", TextKit.getCacheSlotNum(url), TextKit.getURLCacheName(url, mAppCache)));
	}
	
	// the cache header: version, URL, server date, data size, header tag
	private void writeCache(String url, long date, byte[] data)
	{
		File file = getCacheFile(url);
		file.getParentFile().mkdirs();
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeUTF(CACHE_VERSION);
				out.writeUTF(url);
				out.writeLong(date);
				out.writeLong(data.length);
				out.writeInt(0);
				out.write(data);
			}
			finally {
				out.close();
			}
		}
		catch (Exception e) {
			// A partly written entry is deleted so that no truncated entry is left behind.
			file.delete();
		}
	}
	
	private long readCacheDate(String url)
	{
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(getCacheFile(url)));
			try {
				in.readUTF();
				in.readUTF();
				// Reads the header only up to the date; any failure, a missing file included,
				// gives 0.
				return in.readLong();
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			return 0;
		}
	}
	
	private byte[] readCache(String url)
	{
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(getCacheFile(url)));
			try {
				in.readUTF();
				in.readUTF();
				// Skips the date, size and tag, then returns everything after the header; the
				// stored size is not used.
				in.readLong();
				in.readLong();
				in.readInt();
				return readAll(in);
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			return null;
		}
	}
	
	private String readCacheURL(File file)
	{
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readUTF();
				return in.readUTF();
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			return null;
		}
	}
	
	// exceptions: the URLs to keep, separated by ';'
	private void clearCache(String exceptions, boolean bAppCacheOnly)
	{
		Vector<String> kept = new Vector<String>();
		if (exceptions != null) {
			// For example, "u1;u2" keeps both URLs; null keeps nothing.
			kept.addAll(Arrays.asList(exceptions.split(";")));
		}
		
		File[] slots = mCacheDir.listFiles();
		if (slots == null) {
			return;
		}
		for (File slot : slots) {
			// Only folders named with two digits are cache slots; other entries are skipped.
			File[] files = slot.getName().matches("\\d\\d") ? slot.listFiles() : null;
			if (files == null) {
				continue;
			}
			for (File file : files) {
				String url = readCacheURL(file);
				if (url != null && kept.contains(url)) {
					continue;
				}
				// With bAppCacheOnly, a file is deleted only if its name is the one its own stored
				// URL gets under the current mAppCache, and files whose URL can't be read are
				// kept. Otherwise every file not kept is deleted, unreadable ones included.
				if (!bAppCacheOnly || (url != null && file.getName().equals(TextKit.getURLCacheName(url, mAppCache)))) {
					file.delete();
				}
			}
		}
	}
	
	/*
	 One load, and the listener of its HTTP request
	 */
	
	private class FileLoad implements JNIHttpListener
	{
		public int nHost = 0;
		public int nOffset = 0;
		public int nSize = 0;
		public int nParam = 0;
		public String mURL = null;
		public JNIHttpStub mStub = null;
		public byte[] aData = null;
		public boolean bCancelled = false;
		public boolean bFinished = false;
		
		public FileLoad(int nHost, int nOffset, int nSize, int nParam)
		{
			this.nHost = nHost;
			this.nOffset = nOffset;
			this.nSize = nSize;
			this.nParam = nParam;
		}
		
		public void finish(byte[] data)
		{
			// Only the first call counts, and none counts after cancel, so a late HTTP callback
			// can't queue a load twice or revive a cancelled one.
			if (!bFinished && !bCancelled) {
				bFinished = true;
				aData = data;
				mDoneList.addElement(this);
			}
		}
		
		public byte[] getRange()
		{
			// The offset clamps to 0..length and the end to length. With 10 bytes, nOffset 4 and
			// nSize 3 give bytes 4–6, nSize 0 gives 4–9, and nOffset 20 gives an empty array.
			int from = Math.min(Math.max(nOffset, 0), aData.length);
			int to = (nSize > 0) ? Math.min(from + nSize, aData.length) : aData.length;
			return Arrays.copyOfRange(aData, from, to);
		}

		@Override
		public int OnHttpOpen(JNIHttpStub oRequest)
		{
			return 0;
		}

		@Override
		public int OnHttpDone(JNIHttpStub oRequest)
		{
			int iStatusCode = oRequest.getStatusCode();
			// A 304 is served from the cache; if the cached file is gone, readCache gives null and
			// the load fails.
			if (iStatusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				finish(readCache(mURL));
			}
			else if (iStatusCode >= 200 && iStatusCode < 300 && oRequest.getRespondContent() != null) {
				// A 2xx body is cached with the server's date before it is handed on; a 2xx with
				// no content fails.
				writeCache(mURL, oRequest.getDate(), oRequest.getRespondContent());
				finish(oRequest.getRespondContent());
			}
			else {
				finish(null);
			}
			return 0;
		}

		@Override
		public int OnHttpError(JNIHttpStub oRequest)
		{
			finish(null);
			return 0;
		}

		@Override
		public int OnHttpCancel(JNIHttpStub oRequest)
		{
			finish(null);
			return 0;
		}
	}
}
