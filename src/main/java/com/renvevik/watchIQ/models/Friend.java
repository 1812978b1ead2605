/*
 * Plain data holder for one friend entry: list position, user id and name, playable flag, picture
 * URL, local path and bitmap.
 */
package com.renvevik.watchIQ.models;

import android.graphics.Bitmap;

public class Friend {

	public int index;
	
	public String userid;

	public String username;
	
	public Boolean playable;
	
	public String picurl;
	
	public String picpath;
	

	public Bitmap photoBmp;
	
	public Friend(int tindex, String uid, String uname, Boolean playable) {
		this.index = tindex;
		this.userid = uid;
		this.username = uname;
		this.playable = playable;
	}

	
}
