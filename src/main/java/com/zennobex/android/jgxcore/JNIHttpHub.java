/*
 * Puts HTTP requests as JNIHttpStub objects on a sync or async list, which JNIHttpThread workers
 * created by initThread serve. Every worker gets the shared iNotifyList, and Update drains it on
 * the caller's thread, calling each request's listener by its status. Requests made from native
 * code get iCommListener, which passes each event to a native method keyed by the stub's
 * iJNIPrivate handle. Reset cancels queued requests with callbacks and needs initThread to have
 * run first; freeThreads stops the workers and empties the lists without callbacks.
 */
package com.zennobex.android.jgxcore;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;

import java.util.Hashtable;
import java.util.Vector;

public class JNIHttpHub {
	
	private JNIApp			mMainApp = null;
	
	/**
	 * request and Reset lock each list on the list itself while changing it.
	 */
	private Vector<JNIHttpStub>		iSyncRequestList = new Vector<JNIHttpStub>();
	private Vector<JNIHttpStub>		iAsyncRequestList = new Vector<JNIHttpStub>();
	private Vector<JNIHttpStub>		iNotifyList = new Vector<JNIHttpStub>();
	private Vector<JNIHttpThread>	iAsyncThreads = new Vector<JNIHttpThread>();
	private JNIHttpThread			iSyncThread = null;

	/**
	 * A zero iJNIPrivate, as set by JNIHttpStub.cancel, skips the native call for that event.
	 */
	private class JNICommHttpListener implements JNIHttpListener {

		@Override
		public int OnHttpCancel(JNIHttpStub oRequest) {
			if (oRequest.iJNIPrivate != 0) {
				nativeHttpStubCancel(oRequest.iJNIPrivate);
			}
			return 0;
		}

		@Override
		public int OnHttpDone(JNIHttpStub oRequest) {
			if (oRequest.iJNIPrivate != 0) {
				nativeHttpStubDone(oRequest.iJNIPrivate);
			}
			return 0;
		}

		@Override
		public int OnHttpError(JNIHttpStub oRequest) {
			if (oRequest.iJNIPrivate != 0) {
				nativeHttpStubError(oRequest.iJNIPrivate);
			}
			return 0;
		}

		@Override
		public int OnHttpOpen(JNIHttpStub oRequest) {
			if (oRequest.iJNIPrivate != 0) {
				nativeHttpStubOpen(oRequest.iJNIPrivate);
			}
			return 0;
		}
		
	}
	
	private JNICommHttpListener	iCommListener = new JNICommHttpListener();
	
	private String		sProxy = null;
	
	public Hashtable<String, String>	htHostTable = new Hashtable<String, String>();
	public int		wmlCount = 0;
	public String	sPathProxy = null;
	
	public JNIHttpHub(JNIApp mainApp) {
		mMainApp = mainApp;
	}
	
	public void setProxy(String sDomain) {
		sProxy = sDomain;
	}
	
	/**
	 * A non-empty explicit proxy wins. Otherwise, Wi-Fi that is enabled and has connection info
	 * gives null, and failing that the system default is used: host h on port 8080 gives "h:8080",
	 * port 80 gives just "h", and no positive port gives null.
	 */
	public String getProxy() {
		if (this.sProxy != null && this.sProxy.length() > 0) return this.sProxy;
		WifiManager oWifiManager;
		oWifiManager = (WifiManager) this.mMainApp.mMainActivity.getSystemService(Context.WIFI_SERVICE);
		if (oWifiManager != null && oWifiManager.isWifiEnabled() && oWifiManager.getConnectionInfo() != null) return null;
		String sProxy = null;
		if (Proxy.getDefaultPort() > 0) {
			sProxy = Proxy.getDefaultHost();
			if (80 != Proxy.getDefaultPort()) sProxy += ":" + Proxy.getDefaultPort();
		}
		return sProxy;
	}
	
	/**
	 * Starts asyncThreadCount workers on the async list and one on the sync list; a count of 0
	 * still creates the sync worker.
	 */
	public void	initThread(int asyncThreadCount) {
		for (int i = 0; i < asyncThreadCount; i++) {
			JNIHttpThread newThread = new JNIHttpThread(this, iAsyncRequestList, iNotifyList);
			newThread.Start();
			iAsyncThreads.addElement(newThread);
		}
		
		this.iSyncThread = new JNIHttpThread(this, iSyncRequestList, iNotifyList);
		this.iSyncThread.Start();
	}
	
	public void freeThreads() {
		for (int i = 0, threadCount = iAsyncThreads.size(); i < threadCount; i++) {
			iAsyncThreads.elementAt(i).Stop();
		}
		if (this.iSyncThread != null) {
			this.iSyncThread.Stop();
		}
		this.iSyncThread = null;
		
		iSyncRequestList.removeAllElements();
		iAsyncRequestList.removeAllElements();
		iNotifyList.removeAllElements();
		iAsyncThreads.removeAllElements();
	}
	
	public JNIHttpStub	request(String sURL, JNIHttpListener oListener, long iDate, boolean bAsync, int iPriority) {
		JNIHttpStub oNewRequest = new JNIHttpStub();
		oNewRequest.setURL(sURL);
		oNewRequest.setDate(iDate);
		// Called with an argument, getListener stores the listener.
		oNewRequest.getListener(oListener);
		oNewRequest.setPriority(iPriority);
		
		if (bAsync) {
			synchronized (iAsyncRequestList) {
				iAsyncRequestList.addElement(oNewRequest);
			}
		} else {
			synchronized (iSyncRequestList) {
				iSyncRequestList.addElement(oNewRequest);
			}
		}
		
		// The returned stub is the very object queued, so a later cancel() on it affects the
		// queued request.
		return oNewRequest;
	}
	
	/**
	 * Stores the native handle in iJNIPrivate and sends nonzero isModify to the async list and
	 * zero to the sync list.
	 */
	public Object	request(String sURL, int iJNIPrivate, int isModify, int iPriority, int isSktPost) {
		JNIHttpStub oNewRequest = new JNIHttpStub();
		oNewRequest.setURL(sURL);
		oNewRequest.setDate(0);
		oNewRequest.getListener(this.iCommListener);
		oNewRequest.iJNIPrivate = iJNIPrivate;
		oNewRequest.setPriority(iPriority);
		
		if (isModify != 0) {
			synchronized (this.iAsyncRequestList) {
				this.iAsyncRequestList.addElement(oNewRequest);
			}
		} else {
			synchronized (this.iSyncRequestList) {
				this.iSyncRequestList.addElement(oNewRequest);
			}
		}
		
		return oNewRequest;
	}

	/**
	 * Each queued request gets OnHttpCancel before its list is emptied, then every worker is
	 * cancelled. iSyncThread must be non-null, so initThread must have run.
	 */
	public void Reset() {
		JNIHttpStub oRequest;

		synchronized (iSyncRequestList) {
			for (int i = 0; i < iSyncRequestList.size(); i++) {
				oRequest = iSyncRequestList.elementAt(i);
				if (oRequest.getListener() != null) {
					oRequest.getListener().OnHttpCancel(oRequest);
				}
			}
			iSyncRequestList.removeAllElements();
		}
		
		synchronized (iAsyncRequestList) {
			for (int i = 0; i < iAsyncRequestList.size(); i++) {
				oRequest = iAsyncRequestList.elementAt(i);
				if (oRequest.getListener() != null) {
					oRequest.getListener().OnHttpCancel(oRequest);
				}
			}
			iAsyncRequestList.removeAllElements();
		}
		
		for (int i = 0; i < iAsyncThreads.size(); i++) {
			this.iAsyncThreads.elementAt(i).cancel();
		}
		this.iSyncThread.cancel();
	}
	
	public native void	nativeHttpStubOpen(int iHandle);
	public native void	nativeHttpStubDone(int iHandle);
	public native void	nativeHttpStubCancel(int iHandle);
	public native void	nativeHttpStubError(int iHandle);
	
	public void Update() {
		JNIHttpStub oRequest;

		synchronized (iNotifyList) {
			int	size = iNotifyList.size();
			int	i = 0;
			try {
				for (; i < size; i++) {
					oRequest = iNotifyList.elementAt(i);
					if (oRequest == null) {
						continue;
					}
					// Called without arguments, setStatus returns the current status.
					switch (oRequest.setStatus()) {
					case JNIHttpStub.JNIHTTP_READY : {
						if (oRequest.getListener() != null) {
							oRequest.getListener().OnHttpOpen(oRequest);
						}
					} break;
					case JNIHttpStub.JGMSHTTP_DONE : {
						if (oRequest.getListener() != null) {
							oRequest.getListener().OnHttpDone(oRequest);
						}
					} break;
					case JNIHttpStub.JGMSHTTP_ERROR : {
						if (oRequest.getListener() != null) {
							oRequest.getListener().OnHttpError(oRequest);
						}
					} break;
					case JNIHttpStub.JGMSHTTP_USERCANCELED: {
						if (oRequest.getListener() != null) {
							oRequest.getListener().OnHttpCancel(oRequest);
						}
					} break;
					default : {
						;
					} break;
					}
					// Marks every request as handled, including those whose status matched no
					// case.
					oRequest.setNotified(1);
				}
				// Entries are removed only after the loop, so a failure part-way can drop just the
				// handled prefix.
				if (size > 0) {
					iNotifyList.removeAllElements();
				}
			} catch (Exception exc) {
				// drop the requests that were handled before the failure
				if (i < size) {
					// The entry that threw, at index i, becomes the head and is dispatched again
					// on the next Update.
					for (int j = 0; j < i; j++) {
						iNotifyList.removeElementAt(0);
					}
				}
			}
		}
	}
}
