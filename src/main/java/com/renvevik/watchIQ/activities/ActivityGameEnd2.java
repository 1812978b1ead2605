/*
 * Shows the end-of-game screen: the last score from Define.myUser and a "New Record!" label when
 * isBestScore is set. It also offers an invite button that shares the app link, and an ad image
 * that is wired up only when Define.adInfo.isLastSuccess is true. The start-menu button and the
 * back key both go through goToStartMenu, which advances the ad before opening ActivityGameEntry
 * and closing this screen.
 */
package com.renvevik.watchIQ.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.web.Define;

public class ActivityGameEnd2 extends Activity
{
	TextView newRecordView;
	TextView scoreView;
	ImageView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_game_end2);
		
		newRecordView = (TextView) findViewById(R.id.new_record);
		scoreView = (TextView) findViewById(R.id.score);
		
		newRecordView.setText( Define.myUser.isBestScore ? " New Record! " : "" );
		scoreView.setText(String.valueOf(Define.myUser.lastscore));
		
		findViewById(R.id.startmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToStartMenu();
			}
		});

		findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareAppLink();
			}
		});
		
		
		adView = (ImageView) findViewById(R.id.adv);
		
		// The flag is read once at creation; when it is false the ad view keeps its layout image
		// and gets no click listener.
		final boolean hasActiveAd = Define.adInfo.isLastSuccess;

		if(hasActiveAd)
		{
			adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = Define.adInfo.adUrl;
					if(url.isEmpty()) url = Define.appUrl;
					if (!url.startsWith("http://") && !url.startsWith("https://")) 
						url = "http://" + url;
		 
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			});
		
			Bitmap adImage = Define.loadImage(Define.adInfo.adPath);
			// A null bitmap leaves whatever image the layout already set.
			if(adImage != null) adView.setImageBitmap(adImage);
		}
		
	}
	
	void goToStartMenu()
	{
		// The next ad is prepared only when the previous one loaded, so a failed ad is not skipped
		// past.
		if(Define.adInfo.isLastSuccess)
			Define.adInfo.prepareNext();
		
		startActivity(new Intent(this, ActivityGameEntry.class));
		
		finish();
	}
	
	public void shareAppLink()
	{

	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");

	    String html = "";
        	html += "Download the WatchIQ app at : \n";
        	html += Define.appUrl;

	    String text="";
        	text += "Download the WatchIQ app at : \n";
        	text += Define.appUrl;
	    
	    intent.putExtra(Intent.EXTRA_SUBJECT, text);
	    // The subject and the body carry the same message, the body passed through Html.fromHtml.
	    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));

	    startActivity(Intent.createChooser(intent, "Share via"));
	}
	

	@Override
	public void onBackPressed() {
		// back returns to the start menu
		goToStartMenu();
	}
}
