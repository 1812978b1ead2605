/*
 * Runs the start menu. It shows the user's name, then fetches the best score from the server,
 * keeping play, ranking and game-shot disabled until that request reports success. Play and
 * ranking open their screens and finish this one. Logout asks the server to end the session and
 * then clears local state whatever the reply. The game-shot button captures its own view, frames
 * it with a border bitmap, saves it as a JPEG and shares it straight to Instagram when installed,
 * or through a chooser otherwise.
 */
package com.renvevik.watchIQ.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.managers.FacebookMgr;
import com.renvevik.watchIQ.managers.ServerMgr;
import com.renvevik.watchIQ.models.UserInfo;
import com.renvevik.watchIQ.web.Define;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGameEntry extends Activity
{
	TextView scoreView;
	
	View gameShot;
	View play;
	View ranking;
	View logout;
	
	/**
	 * Decoded once in onCreate and reused for every shot.
	 */
	private Bitmap shotBorder;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_game_entry);
		
		gameShot = findViewById(R.id.game_shot);
		play = findViewById(R.id.play);
		ranking = findViewById(R.id.ranking);
		logout = findViewById(R.id.logout);
		
		shotBorder = BitmapFactory.decodeResource(getResources(), R.drawable.border);
		
		TextView usernameView = (TextView) findViewById(R.id.username);
		usernameView.setText(Define.myUser.getActiveName());
		
		scoreView = (TextView) findViewById(R.id.score);
		
		gameShot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeGameShot();
			}
		});
		
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityGameEntry.this, ActivityGamePlay.class));
				finish();
			}
		});
		
		ranking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityGameEntry.this, ActivityGameRanking.class));
				finish();
			}
		});

		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("accessToken", Define.myUser.access_token);

				Define.beginWait(ActivityGameEntry.this, "Log out ...");
				// Both callbacks call logOut, so the local session is cleared even when the server
				// request fails.
				ServerMgr.runRequestTask(Define.WEBREST_LOGOUT, params, new ServerMgr.ResponseListener() {

					@Override
					public void onResponseOK(String result) {
						Define.endWait();
						logOut();
					}
					@Override
					public void onResponseErr() {
						Define.endWait();
						logOut();
					}
				});
			}
		});
		
		// Must run after the views are looked up, because onInit disables them and its callbacks
		// re-enable them.
		onInit();
	}
	
	/**
	 * Clears the score and disables all four buttons. Logout is re-enabled on any server reply,
	 * while the other three come back only when the response reports success and parses.
	 */
	private void onInit()
	{
		scoreView.setText("");
		
		gameShot.setEnabled(false);
		play.setEnabled(false);
		ranking.setEnabled(false);
		logout.setEnabled(false);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", Define.myUser.access_token);
		Define.beginWait(this, "Get score ...", false);
		ServerMgr.runRequestTask(Define.WEBREST_GetScore, params, new ServerMgr.ResponseListener() {

			@Override
			public void onResponseOK(String result) {
				Define.endWait();
				logout.setEnabled(true);
				
				try 
				{
					JSONObject jObj = new JSONObject(result);
					// The reply is expected as an object with "succeeded" holding "success" and
					// "message", plus "data" holding the score fields.
					JSONObject ret = jObj.getJSONObject("succeeded");
					boolean retcode = ret.getBoolean("success");
					if(!retcode)
					{
						String message = ret.getString("message");
						Toast.makeText(ActivityGameEntry.this, message, Toast.LENGTH_SHORT).show();
					}
					else
					{
						// setScore fills maxscore from the data object, and that value is shown as
						// the best score.
						Define.myUser.setScore(jObj.getJSONObject("data"));
						scoreView.setText(String.valueOf(Define.myUser.maxscore));
						
						gameShot.setEnabled(true);
						play.setEnabled(true);
						ranking.setEnabled(true);
					}
				} 
				catch (JSONException e) 
				{
					// Malformed JSON or a missing key lands here, leaving play, ranking and
					// game-shot disabled.
					e.printStackTrace();
					
					Toast.makeText(ActivityGameEntry.this, "DB error.", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onResponseErr() {
				Define.endWait();
				
				Toast.makeText(ActivityGameEntry.this, "Server error.", Toast.LENGTH_SHORT).show();
				logout.setEnabled(true);
			}
		});
		
	}


	private void logOut()
	{
		// Facebook users are also signed out of the Facebook session before local data is cleared.
		if(Define.myUser.type == UserInfo.FBUSER)
			FacebookMgr.instance().performLogout(); // fb logout
		
		// Preferences are cleared and the user reset before the login screen opens, so it starts
		// with no stored session.
		Define.myUser.clearPreferences(Define.preferences);
		Define.myUser.init();
		startActivity(new Intent(this, ActivityLoginWIQ.class));
		finish();
	}
	
	// draws the shot and the border over it, both scaled to 640x640
	private static Bitmap MergeShot(Bitmap base, Bitmap border)
	{
		// Both bitmaps are stretched to fill 640x640 regardless of aspect: a 320x480 capture is
		// scaled by 2 horizontally and about 1.33 vertically, and the border is drawn on top at
		// the same size.
		Rect dest = new Rect(0, 0, 640, 640);
		Rect src = new Rect();
		Bitmap merge = Bitmap.createBitmap(dest.width(), dest.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(merge);
		// Bitmap filtering and dithering smooth the scaling.
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		
		src.set(0, 0, base.getWidth(), base.getHeight());
		canvas.drawBitmap(base, src, dest, paint);
		
		src.set(0, 0, border.getWidth(), border.getHeight());
		canvas.drawBitmap(border, src, dest, paint);
		
		return merge;
	}
	
	void takeGameShot()
	{
		// The white cache background gives transparent areas of the view a solid colour, since
		// JPEG has no alpha channel.
		gameShot.setDrawingCacheEnabled(true);
		gameShot.setDrawingCacheBackgroundColor(0xFFFFFFFF);
		Bitmap shot = gameShot.getDrawingCache();
		shot = MergeShot(shot, shotBorder);
		String path = Define.getShotPath();

		try {
			// Each shot writes to the same path from Define, replacing the previous file.
			FileOutputStream fos = new FileOutputStream(path);      
			shot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			// When Instagram is installed, the intent is pinned to its package and started
			// directly; otherwise the user picks a target from a chooser.
			boolean instagram = verificaInstagram();
			if(instagram)
				share.setPackage(Define.instagram);


			File image = new File(path);

			Uri uri = Uri.fromFile(image); 

			share.putExtra(Intent.EXTRA_STREAM, uri);
			if(instagram)
				startActivity(share);
			else
				startActivity(Intent.createChooser(share, "Share via"));
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(ActivityGameEntry.this, "The file path to save capture image is wrong.", Toast.LENGTH_LONG).show();
		} 
		catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(ActivityGameEntry.this, "Saving capture image is failure.", Toast.LENGTH_LONG).show();
		}

	}
	// checks whether Instagram is installed
	private boolean verificaInstagram() {
		boolean instalado = false;

		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, which
			// marks Instagram as not installed.
			getPackageManager().getApplicationInfo(Define.instagram, 0);
			instalado = true;
		} catch (PackageManager.NameNotFoundException e1) {
			instalado = false;
		}

		return instalado;
	}
}
