/*
 * Holds one request's URL, method, body, response, listener and status, shared by the hub, its
 * workers and the listeners. Status starts at JNIHTTP_READY. JGMSHTTP_USERCANCELED, once set by
 * cancel, sticks because setStatus(int) ignores later changes, and cancel also zeroes iJNIPrivate
 * so the hub stops passing events to native code.
 */
package com.zennobex.android.jgxcore;

import java.net.HttpURLConnection;

public class JNIHttpStub {
	public static final String JNIHTTP_GET = "GET";
	public static final String JNIHTTP_POST = "POST";
	
	public static final int JNIHTTP_READY = 0;
	public static final int JGMSHTTP_DONE = 1;
	public static final int JGMSHTTP_ERROR = 2;
	public static final int JGMSHTTP_USERCANCELED = 3;
	
	private String	iMethod = JNIHTTP_GET;
	
	private	int		iNotified = 0;
	private	long	iDate = 0;
	private	String	sURL = null;
	private	JNIHttpListener	oListener = null;
	private	HttpURLConnection		oHttpConnection = null;
	
	public	int		iPriority = 0;
	private	boolean	sktPost = false;

	private int				iStatus = JNIHTTP_READY;
	
	private	byte []	aSendData;
	private int		iStatusCode;
	private String	sStatusMsg;
	private	byte []	aRecvData;
	
	/**
	 * Native handle used by the hub's native callbacks; 0 means none.
	 */
	public	int		iJNIPrivate = 0;
	
	public int getPriority() {
		return this.iPriority;
	}
	
	public void setPriority(int priority) {
		this.iPriority = priority;
	}
	
	public boolean isSocketPost() {
		return this.sktPost;
	}
	
	public void setSocketPost(boolean newSktPost) {
		this.sktPost = newSktPost;
	}
		
	public void cancel() {
		this.iStatus = JGMSHTTP_USERCANCELED;
		this.iJNIPrivate = 0;
	}
	
	public boolean	IsCancelled() {
		return	( this.iStatus == JGMSHTTP_USERCANCELED );
	}

	public String getURL() {
		return	this.sURL;
	}
	
	public void	setURL(String sNewURL) {
		this.sURL = sNewURL;
	}
	
	public String getMethod() {
		return this.iMethod;
	}
	
	/**
	 * Upper-cases the argument, so "post" becomes POST; a null argument throws
	 * NullPointerException.
	 */
	public void setMethod(String newMethod) {
		this.iMethod = newMethod.toUpperCase();
	}
	
	public	long	getDate() {
		return	this.iDate;
	}
	
	public	void	setDate(long iNewDate) {
		this.iDate = iNewDate;
	}
	
	/**
	 * Only works once setConnection has attached a connection; before that, or if the call throws,
	 * nothing happens.
	 */
	public	void	addRequestHeader(String sKey, String sValue) {
		if (this.oHttpConnection != null) {
			try {
				this.oHttpConnection.setRequestProperty(sKey, sValue);
			} catch (Exception exc) {
				
			}
		}
	}
	
	/**
	 * Returns null when there is no connection or the lookup throws.
	 */
	public	String	getRespondHeader(String sKey) {
		if (this.oHttpConnection != null) {
			try {
				return	this.oHttpConnection.getHeaderField(sKey);
			} catch (Exception exc) {
				
			}
		}
		
		return	null;
	}
	
	public	byte []	getRequestContent()	{
		return	this.aSendData;
	}
	
	public	void	setRequestContent(byte []	aNew) {
		this.aSendData = aNew;
	}
	
	public int	getStatusCode() {
		return this.iStatusCode;
	}
	
	public void setStatusCode(int newStatusCode) {
		this.iStatusCode = newStatusCode;
	}
	
	public	String	getStatusMsg() {
		return	this.sStatusMsg;
	}
	
	public	void	setStatusMsg(String newStatusMsg) {
		this.sStatusMsg = newStatusMsg;
	}
	
	public	byte []	getRespondContent() {
		return	this.aRecvData;
	}
	
	public	void	setRespondContent(byte []	aNew) {
		this.aRecvData = aNew;
	}
	
	public	JNIHttpListener	getListener() {
		return	this.oListener;
	}
	
	/**
	 * Despite its name, stores the listener.
	 */
	public	void	getListener(JNIHttpListener	oNew) {
		this.oListener = oNew;
	}
	
	public	int	getNotified() {
		return  this.iNotified;
	}
	
	public	void	setNotified(int newValue) {
		this.iNotified = newValue;
	}
	
	public	HttpURLConnection	getConnection() {
		return	this.oHttpConnection;
	}
	
	public	void	setConnection(HttpURLConnection oNew) {
		this.oHttpConnection = oNew;
	}
	
	/**
	 * Despite its name, returns the current status.
	 */
	public	int		setStatus() {
		return	this.iStatus;
	}
	
	/**
	 * Ignored once the request is cancelled, so a later done or error status cannot overwrite the
	 * cancel.
	 */
	public	void	setStatus(int	iNew) {
		if (this.iStatus != JGMSHTTP_USERCANCELED) {
			this.iStatus = iNew;
		}
	}
}
