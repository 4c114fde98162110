package com.zennobex.android.jgxcore;

/**
 * Offers ad controls, but every method, including the constructor, has an empty body.
 */
public class JNIAdSystem {

	public JNIAdSystem(JNIApp app) {
	}
	
	public void initAd() {
	}
	
	public void hideAd() {	
	}
	
	public void setAdType(int iType) {
	}
	
	public void showAd(int iTime) {
	}
	
	public void freeAd() {
	}
}
