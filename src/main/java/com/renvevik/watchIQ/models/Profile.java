/*
 * Plain record of a player's account details and win counts; the constructor calls init, which
 * sets every field to an empty string or zero.
 */
package com.renvevik.watchIQ.models;

public class Profile {


	public String fbToken;
	
	public String userid;

	public String username;
	
	public String usermail;
	
	public String picurl;
	
	public String imagepath;
	
	public int uid;
	
	public int oneWins;
	public int groupWins;
	
	
	public Profile() {
		init();
	}

	public void init() {
		fbToken = "";
		userid = "";
		username = "";
		usermail = "";
		picurl = "";
		imagepath = "";
		uid = 0;
		
		oneWins = 0;
		groupWins = 0; 
	}
	
}
