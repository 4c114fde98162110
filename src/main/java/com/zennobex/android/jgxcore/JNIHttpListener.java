/*
 * Callbacks for one JNIHttpStub; FileLoad implements all four, returns 0 and finishes with null on
 * error or cancel.
 */
package com.zennobex.android.jgxcore;

/**
 * Receives the events of one request from JNIHttpHub.Update, on the thread that calls it.
 */
public interface JNIHttpListener {
	public int OnHttpOpen(JNIHttpStub oRequest);
	
	public int OnHttpDone(JNIHttpStub oRequest);
	
	public int OnHttpError(JNIHttpStub oRequest);
	
	public int OnHttpCancel(JNIHttpStub oRequest);
}
