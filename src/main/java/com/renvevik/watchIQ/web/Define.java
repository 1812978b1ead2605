/*
 * Holds app-wide constants and static shared state: server endpoint URLs, the preferences name,
 * one UserInfo and AdInfo instance, and a single progress dialog. It also has helpers for the
 * score screenshot path and for decoding an image file at reduced size. beginWait and endWait
 * share the waiter field, so at most one dialog that they opened is showing at any time.
 */
package com.renvevik.watchIQ.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renvevik.watchIQ.models.UserInfo;

import java.io.File;

public class Define {
	
	public static final String WEBSERVER_URL = "https://gameserver.example";
	
	public static final String WEBREST_API =   WEBSERVER_URL + "/index.php/api";
	public static final String WEBREST_PREFIX = WEBSERVER_URL;
	
	public static final String admob = "YOUR_ADMOB_AD_UNIT_ID";
	
	
	public static final String instagram = "com.instagram.android";
	public static final String appUrl = "https://play.google.com/store/apps/details?id=com.renvevik.watchIQ";
	
	
	
	/**
	 * Each endpoint is WEBREST_API plus a path, e.g. login resolves to WEBSERVER_URL +
	 * "/index.php/api/login".
	 */
	public static final String WEBREST_LOGIN_EMAIL =   WEBREST_API + "/login";
	
	public static final String WEBREST_LOGIN_FACEBOOK =   WEBREST_API + "/login/snetwork";
	
	public static final String WEBREST_LOGOUT =   WEBREST_API + "/logOut";
	
	public static final String WEBREST_SIGNUP_EMAIL =   WEBREST_API + "/registration";
	
	public static final String WEBREST_GetRandomPicture =   WEBREST_API + "/getRandomPicture";
	
	public static final String WEBREST_SetScore =   WEBREST_API + "/setScore";
	
	public static final String WEBREST_GetScore =   WEBREST_API + "/getScore";
	
	public static final String WEBREST_GetTopPlayersWithCurrentUser =   WEBREST_API + "/getTopPlayersWithCurrentUser";
	
	public static final String WEBREST_GetAdversting =   WEBREST_API + "/GetAdversting";
	
	
	
	public static final String PrefStore = "WatchIQ";
	/**
	 * Starts null and is not assigned anywhere in this class.
	 */
	public static SharedPreferences preferences = null;
	
	/**
	 * Single shared instances that any code can read or replace.
	 */
	public static UserInfo myUser = new UserInfo();
	public static AdInfo adInfo = new AdInfo();
    
    /**
     * Creates Pictures/WatchIQ if it is missing and returns null if that fails; otherwise it
     * returns a fixed file name, so each call points to the same file.
     */
    public static String getShotPath() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "WatchIQ");
        
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {        
                return null;
            }
        }
        return mediaStorageDir.getPath() + File.separator + "my_game_score.jpg";
    }    
    /**
     * Decodes at half size or smaller and returns null if decoding fails or throws anything other
     * than an out-of-memory error.
     */
    public static Bitmap loadImage(String fileName) {
    	Bitmap image = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// 2 decodes at half the width and height, a quarter of the pixels.
    	options.inSampleSize = 2;
		while (image == null) {
			try {
				image = BitmapFactory.decodeFile(fileName, options);
				// only an out-of-memory failure is retried with a smaller sample size
				break;
			} catch (java.lang.OutOfMemoryError e) {
				e.printStackTrace();
				// Doubles the factor on each retry, 2 to 4 to 8, until a decode fits in memory.
				options.inSampleSize *= 2;
			} catch (Exception e) {
				break;
			} catch (Error e) {
				break;
			}
		}
		
		return image;
    }
	private static ProgressDialog waiter = null;
	
	/**
	 * Dismisses any earlier dialog first, so a new call never leaves an old dialog stuck on
	 * screen.
	 */
	public static void beginWait(Context context, String info, boolean cancelable) {
		endWait();
		waiter = ProgressDialog.show(context, null, info, false, cancelable);
	}
	
	public static void beginWait(Context context, String info) {
		beginWait(context, info, true);
	}
	
	public static void endWait() {
		if (waiter != null) {
			waiter.dismiss();
			waiter = null;
		}
	}

}
