/*
 * Fetches advertisement data for one access token and then downloads its picture to app storage,
 * both through ServerMgr callbacks. The caller starts the chain with adRequest, polls IsEnded, and
 * then copies the result out with GetAdInfo. isEnd becomes true on every outcome: cancel, server
 * error, JSON error, a failed "success" flag, or the end of the download. isSuccess becomes true
 * only when the image is saved.
 */
package com.renvevik.watchIQ.web;

import android.content.Context;
import android.widget.Toast;

import com.renvevik.watchIQ.managers.ServerMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMgr {

	private String accessToken = "";
	private String adLink = "";
	private String adPath = "";
	private String adUrl = "";
	
	/**
	 * Volatile because the callbacks write it and a poller reads it.
	 */
	private volatile boolean isEnd = false;
	
	private boolean isCancel = false;
	
	private boolean isSuccess = false;
	
	private Context context;

	public AdMgr() {
		
	}

	public AdMgr(String accessToken, Context ctx) {
		this.accessToken = accessToken;
		context = ctx;
	}
	
	/**
	 * Copies each string with new String, so the AdInfo gets its own objects.
	 */
	public void GetAdInfo(AdInfo info) {
		info.isLastSuccess = isSuccess;
		info.adLink = new String(adLink);
		info.adPath = new String(adPath);
		info.adUrl = new String(adUrl);
	}
	/**
	 * Takes effect only when the next callback runs; isEnd still turns true then.
	 */
	public void Cancel() {
		isCancel = true;
	}
	public boolean IsEnded() {
		return isEnd;
	}
	
	public boolean IsSuccess() {
		return isSuccess;
	}
	
	/**
	 * Resets all three flags, so IsEnded reads false from here until a callback finishes.
	 */
	public void adRequest() {
		isEnd = false;
		isCancel = false;
		isSuccess = false;
		
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
		ServerMgr.runRequestTask(Define.WEBREST_GetAdversting, params, new ServerMgr.ResponseListener() {
			@Override
			public void onResponseOK(String responseString) {
				// A reply that arrives after Cancel ends the request without parsing it or showing
				// a toast.
				if (isCancel) {
					isEnd = true;
					return;
				}
				
				try {
		            JSONObject jObj = new JSONObject(responseString);
		             
		            JSONObject ret = jObj.getJSONObject("succeeded");
		            boolean retcode = ret.getBoolean("success");
		         
		            if (retcode == true) {
		                JSONObject jdata = jObj.getJSONObject("data");

		                // Spaces become %20 before the server base URL is put in front, e.g.
		                // "/ads/my pic.png" becomes WEBSERVER_URL + "/ads/my%20pic.png".
		                adLink = jdata.getString("pictureAddress").replaceAll(" ", "%20");
		                adUrl = jdata.getString("urlOfAdversting").replaceAll(" ", "%20");
	                    adLink = Define.WEBSERVER_URL + adLink;

			            // The file name depends on the access token, so a second request with the
			            // same token overwrites the earlier image.
			            String localFileName = context.getFilesDir().getAbsolutePath() + "/watchiq_ad_" + accessToken + ".png";
		                
		                ServerMgr.runDownloadFileTask(adLink, localFileName, new ServerMgr.DownloadFileListener() {
							@Override
							public void onComplete(String localPath) {
								// After a cancel the downloaded path is dropped and isSuccess
								// stays false.
								if (isCancel == false) {
									if (localPath == null) {
										Toast.makeText(context, "Failed to download Ad image from server.", Toast.LENGTH_LONG).show();
									} else {
										adPath = localPath;
										isSuccess = true;
									}
									
								}
								// Set last, so a poller sees adPath and isSuccess filled in before
								// it sees the end.
								isEnd = true;
							}
		                });		                
		            } else {
		            	isEnd = true;
		                String message = ret.getString("message");
                		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		            }

		        } catch (JSONException e) {
		        	isEnd = true;
            		Toast.makeText(context, "DB error for Ad.", Toast.LENGTH_LONG).show();
		        }
			}
		
			@Override
			public void onResponseErr() {
				isEnd = true;
        		Toast.makeText(context, "Server error for Ad.", Toast.LENGTH_LONG).show();
			}
		});
	}
}
