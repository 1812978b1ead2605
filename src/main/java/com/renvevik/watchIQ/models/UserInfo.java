/*
 * Holds the current player's login state, identity and scores, and saves or loads them through
 * SharedPreferences. The setters fill in one login kind, Facebook or email, and always take the
 * access token from a server JSON reply. isInvalidUser decides from that token alone whether
 * anyone is logged in.
 */
package com.renvevik.watchIQ.models;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	
	/**
	 * Values for type; FBUSER selects the fb* fields in getActiveName, and any other value selects
	 * the e* fields.
	 */
	public static final int NOUSER = 0;
	
	public static final int FBUSER = 1;
	
	public static final int EUSER = 2;

	public int type;
	
	public String fbid;
	public String fbname;
	public String fbmail;
	
	public String ename;
	public String email;
	public String epwd;
	
	public String access_token = "";
	public String userid = "";
	
	public int lastscore;
	public int maxscore;
	public boolean isBestScore = false;
	
	public UserInfo() {
		init();
	}

	public void init() {
		type = NOUSER;
		
		fbid = "";
		fbname = "";
		fbmail = "";
		
		ename = "";
		email = "";
		epwd = "";
		lastscore = 0;
		maxscore = 0;
		isBestScore = false;
		
		access_token = "";
	}
	
	/**
	 * Treats null, empty or the literal text "null" (any case) as no login; org.json's getString
	 * turns a JSON null into "null".
	 */
	public boolean isInvalidUser() {
		return access_token == null || access_token.isEmpty() || access_token.equalsIgnoreCase("null");
	}
	
	/**
	 * Same reference, including both null, gives true; otherwise equals is used, and a null own
	 * token against a non-null one gives false. user must not be null.
	 */
	public boolean isEqualUser(UserInfo user) {
		return access_token == user.access_token ? true : (access_token != null ? (access_token.equals(user.access_token)) : false);
	}
	
	/**
	 * If "access_token" is missing, getString throws after type and the fb fields have already
	 * been changed.
	 */
	public void setFBInfo(String id, String name, String mail, JSONObject jdata) throws JSONException {
		type = FBUSER;
		
		fbid = id;
		fbname = name;
		fbmail = mail;
		
		access_token = jdata.getString("access_token");
	}

	public void setUserInfo(String name, String mail, String pwd, JSONObject jdata) throws JSONException {
		type = EUSER;
		
		ename = name;
		email = mail;
		epwd = pwd;
		
		access_token = jdata.getString("access_token");
	}

	/**
	 * Unlike the four-argument form, this one leaves email as it was.
	 */
	public void setUserInfo(String name, String pwd, JSONObject jdata) throws JSONException {
		type = EUSER;
		
		ename = name;
		epwd = pwd;
		
		access_token = jdata.getString("access_token");
	}
	
	/**
	 * Only maxscore changes; lastscore and isBestScore are not touched.
	 */
	public void setScore(JSONObject jdata) throws JSONException {
		maxscore = jdata.getInt("score");
	}
	
	public String getActiveName() {
		return type == FBUSER ? fbname : ename;
	}
	
	/**
	 * lastscore is read from the key "score"; isBestScore and userid are not stored and keep their
	 * in-memory values.
	 */
	public void ReadPreferences(SharedPreferences pref) {
		type = pref.getInt("type", NOUSER);
		
		fbid = pref.getString("fbid", "");
		fbname = pref.getString("fbname", "");
		fbmail = pref.getString("fbmail", "");
		
		ename = pref.getString("ename", "");
		email = pref.getString("email", "");
		epwd = pref.getString("epwd", "");
		lastscore = pref.getInt("score", 0);
		maxscore = pref.getInt("maxscore", 0);
		
		access_token = pref.getString("access_token", "");		
	}
	
	/**
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public boolean WritePreferences(SharedPreferences pref) {
		SharedPreferences.Editor edit = pref.edit();
		
		edit.putInt("type", type); 
		
		edit.putString("fbid", fbid);
		edit.putString("fbname", fbname);
		edit.putString("fbmail", fbmail);
		
		edit.putString("ename", ename);
		edit.putString("email", email);
		edit.putString("epwd", epwd);
		edit.putInt("score", lastscore);
		edit.putInt("maxscore", maxscore);
		
		edit.putString("access_token", access_token);
		
		return edit.commit();
	}
	
	/**
	 * Removes every key in this preferences file, but leaves the in-memory fields; call init to
	 * reset them.
	 */
	public boolean clearPreferences(SharedPreferences pref) {
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		return edit.commit();
	}
}
