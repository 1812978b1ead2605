/*
 * Holds an advertisement result that AdMgr.GetAdInfo copies in; prepareCurrent clears the link,
 * paths and success flag.
 */
package com.renvevik.watchIQ.web;

public class AdInfo {

	int reqAd = 0;
	
	public AdInfo() {
		prepareCurrent();
	}
	
	public void prepareCurrent() {
		adLink = "";
		adPath = "";
		adUrl = "";
		
		isLastSuccess = false;
	}
	
	public void prepareNext() {
		reqAd ++;
	}
	
	public String adLink = "";
	public String adPath = "";
	public String adUrl = "";
	
	public boolean isLastSuccess = false;
	
}
