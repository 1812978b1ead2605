/*
 * Runs a timed picture quiz about watches, from fetching the questions to reporting the final
 * score. onCreate starts an ad request and startQuiz, which fetches quiz data from the server and
 * hands it to downloadThreadLoop to download each image in turn. The first image to arrive shows
 * the options and starts the countdown. A click scores the remaining seconds when correct and
 * waits for the next image, while a miss, a timeout or running out of quizzes ends the game. The
 * download chain, the click handler's waiting thread and goActivity share currentQuiz,
 * downloadedQuiz and cancelDownload. endGame posts the score, and switchActivity waits for the ad
 * request before opening the next screen.
 */
package com.renvevik.watchIQ.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.managers.ServerMgr;
import com.renvevik.watchIQ.managers.StillMgr;
import com.renvevik.watchIQ.web.AdMgr;
import com.renvevik.watchIQ.web.Define;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGamePlay extends Activity {
	static final String TAG="ActivityGamePlay" ;
	
	/**
	 * When true, one request returns an array of quizzes played until a miss or the end of the
	 * list; when false, each request returns a single quiz and a hit fetches another.
	 */
	private boolean continuousQuiz = true;
	
	// quiz view
	TextView countDownView;
	TextView scoreView;
	ImageView clockView;

	ImageView watchView;
	TextView option1View;
	TextView option2View;
	TextView option3View;
	TextView option4View;
	
	///////////////////////////////////////////////////////////
	class QuizInfo
	{
		/**
		 * One question: four option texts, the 1-based index of the correct option, the image URL
		 * and the local path of the downloaded image.
		 */
		static final int OPTION_N = 4;
		String []option = new String[OPTION_N];
		int answer = 0;
		String imageUrl = "";
		String imagePath = ""; // loaded image path
		
		QuizInfo(JSONObject jdata) throws JSONException
		{
			setQuizInfo(jdata);
		}
		void setQuizInfo(JSONObject jdata) throws JSONException
		{
			// Spaces are percent-encoded so the address can be requested, e.g. "a b.png" becomes
			// "a%20b.png".
			imageUrl = jdata.getString("pictureAddress").replaceAll(" ", "%20");
			JSONObject choice = jdata.getJSONObject("answerChoice");
			option[0] = choice.getString("first");
			option[1] = choice.getString("second");
			option[2] = choice.getString("third");
			option[3] = choice.getString("fourth");
			String rightAnswer = choice.getString("rightAnsw");
			// Compared against getAnswerFromOptionView, which returns 1 to 4 for the four option
			// views.
			answer = Integer.valueOf(rightAnswer);
		}
	};
	
	ArrayList<QuizInfo> quizs = new ArrayList<QuizInfo>();
	/**
	 * Index in quizs of the quiz on screen.
	 */
	int currentQuiz = 0;
	/**
	 * Count of finished image downloads, which is also the index of the next one to fetch;
	 * volatile because the click handler's background thread polls it.
	 */
	volatile int downloadedQuiz = 0;
	
	// watch
	Bitmap watchImage;
	
	// clock
	Bitmap clockImage = null;
	/**
	 * Index of the clock frame now displayed, -1 when none is shown.
	 */
	int clockIdx = -1;
	int clockN = 0;

	/**
	 * Supplies the wait-clock frames read from the app's assets.
	 */
	StillMgr waitClock = new StillMgr();
	/**
	 * Seconds left on the current quiz, written by the timer animator through setCountDown.
	 */
	int countDown = 10;
	static final int countLimit = 10;
	static final int delay=200; //milli sec for delay task 
	static final int gifDuration = 300; // milli sec for one cycle of the wait clock
	/**
	 * Animates the "countDown" property from 10 to 0 over 10000 ms, so ObjectAnimator calls
	 * setCountDown with the falling value.
	 */
	ObjectAnimator timer = ObjectAnimator.ofFloat(this,"countDown",countLimit,0).setDuration(countLimit * 1000);
	/**
	 * Drives the wait-clock frames through its update listener, which reads the play time.
	 */
	ObjectAnimator Waiter=ObjectAnimator.ofFloat(this,"clock",0.0f,1.0f);
	
	// score
	int accScore = 0;
	/**
	 * Set when leaving or destroying the activity so the download chain and the next-quiz waiting
	 * thread stop.
	 */
	volatile boolean cancelDownload = false;
	
	/**
	 * Ad request started in onCreate; switchActivity polls it before moving on to the end screen.
	 */
	AdMgr curAd = null;
	
	//////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_play);
		
		countDownView = (TextView)this.findViewById(R.id.countdown);
		scoreView = (TextView)this.findViewById(R.id.score);
		clockView = (ImageView)this.findViewById(R.id.clocker);
		
		waitClock.setNaming("wait_clock/","png");
		
		// With gifDuration 300 and 18 frames, each frame lasts 300 / 18 = 16 ms (integer
		// division).
		clockN = 18;
		// Shows the first frame before the wait animation starts.
		Bitmap frame = waitClock.getBitmap(this.getAssets());
		if (frame != null) {
			clockIdx = 0;
			Bitmap old = setClockImage(frame);
			if (old != null) {
				old.recycle();
			}
		}
		
		watchView = (ImageView)this.findViewById(R.id.watch_view);
		option1View = (TextView)this.findViewById(R.id.option1);
		option2View = (TextView)this.findViewById(R.id.option2);
		option3View = (TextView)this.findViewById(R.id.option3);
		option4View = (TextView)this.findViewById(R.id.option4);
		
		option1View.setOnClickListener(onSelectOption);
		option2View.setOnClickListener(onSelectOption);
		option3View.setOnClickListener(onSelectOption);
		option4View.setOnClickListener(onSelectOption);
		
		timer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				onTimer(countDown);
			}
		});
		timer.addListener(new AnimatorListenerAdapter() {
			
			// cancel() also fires onAnimationEnd, so this flag keeps an answered quiz from being
			// treated as a timeout.
			boolean isCanceled = false;
			
			@Override
			public void onAnimationStart(Animator animation) {
				isCanceled = false;
				// Resets the count at the start of each quiz's timer, so startPlay alone restarts
				// the full 10 seconds.
				countDown = countLimit;
				onTimer(countDown);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!isCanceled) {
					if (countDown == 0) {
						enableOptions(false);
						onTimer(countDown);
						// A timeout calls endGame(true), so the score so far is still posted.
						beginWait("Timeout");
						endGame(true);
					}
				}
			}
		});

		Waiter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				onWaiter(animation.getCurrentPlayTime());
			}
		});
		Waiter.setDuration(gifDuration);
		// Loops until endWait cancels it; onWaiter turns the play time into a frame index.
		Waiter.setRepeatCount(ValueAnimator.INFINITE);
		
		
		// reset score and countdown
		accScore = 0;
		countDown = countLimit;
		countDownView.setText(String.valueOf(countDown));
		scoreView.setText(String.valueOf(accScore));

		watchView.setVisibility(View.INVISIBLE);
		option1View.setVisibility(View.INVISIBLE);
		option2View.setVisibility(View.INVISIBLE);
		option3View.setVisibility(View.INVISIBLE);
		option4View.setVisibility(View.INVISIBLE);
		
		Define.adInfo.prepareCurrent();
		curAd = new AdMgr(Define.myUser.access_token,this);
		// Runs alongside quiz loading; switchActivity waits for it to end when the game finishes
		// normally.
		curAd.adRequest();
		
		// Counters are reset before the first request so downloads start at index 0.
		cancelDownload = false;
		currentQuiz = 0;
		downloadedQuiz = 0;
		startQuiz();
	}
	
	@Override
	protected void onDestroy() {
		curAd.Cancel();
		// Makes pending download callbacks and the waiting thread stop before the bitmaps are
		// recycled.
		cancelDownload = true;
		free();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Saves the wait-clock position so beginWait can resume from it.
		endWait();
		super.onPause();
	}

	void onTimer (int countDown) {
		countDownView.setText(String.valueOf(countDown));
	}
	
	void onWaiter (long curTime) {
		// Avoids dividing by zero when no frames are set.
		if (clockN < 1) {
			return;
		}
		AssetManager assets = this.getAssets();
		// Maps play time to a frame, e.g. curTime 250 gives l 250, tFrame 16 and frame 15. A frame
		// is loaded only when the index changes, not on every update.
		long l = curTime % gifDuration;
		int tFrame = gifDuration / clockN;
		int iFrame = ((int)(l / tFrame));
		if (clockIdx != iFrame) {
			Bitmap frame = waitClock.getFrame(assets,iFrame);
			if (frame != null) {
				clockIdx = iFrame;
				
				// The view now holds the new bitmap, so recycling the old one cannot affect what
				// is drawn.
				Bitmap old = setClockImage(frame);
				if (old != null) {
					old.recycle();
				}
			}
		}
	}
	
	/**
	 * Clears both image views before recycling their former bitmaps, so no view is left holding a
	 * recycled bitmap.
	 */
	void free () {
		clockIdx = -1;
		{
			Bitmap old =setClockImage(null);
			if (old != null) {
				old.recycle();
			}
		}
		
		{
			Bitmap old = setWatchImage(null);
			if (old != null) {
				old.recycle();
			}
		}
	}

	/**
	 * ok false returns to the entry screen without posting; ok true sends the score and moves on
	 * only after the server reply.
	 */
	void endGame (boolean ok) {
		if (ok == false) {
			switchActivity(ok);
		} else {
			scoreView.setText(String.valueOf(accScore));
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", Define.myUser.access_token);
			params.put("score", String.valueOf(accScore));
			ServerMgr.runRequestTask(Define.WEBREST_SetScore, params, new ServerMgr.ResponseListener() {

				@Override
				public void onResponseOK(String result) {
					try {
						JSONObject jObj = new JSONObject(result);
						JSONObject ret = jObj.getJSONObject("succeeded");
						boolean retcode = ret.getBoolean("success");
						if (retcode == true) {
							Define.myUser.lastscore = accScore;
							// Computed before setScore, while maxscore still holds the previous
							// best.
							Define.myUser.isBestScore = Define.myUser.maxscore < accScore;
							Define.myUser.setScore(jObj.getJSONObject("data"));
							switchActivity(retcode);
						} else {
							String message = ret.getString("message");
							Toast.makeText(ActivityGamePlay.this, message, Toast.LENGTH_SHORT).show();
							switchActivity(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ActivityGamePlay.this, "DB error." , Toast.LENGTH_LONG).show();
						switchActivity(false);
					}

				}

				@Override
				public void onResponseErr() {
					Toast.makeText(ActivityGamePlay.this, "Server error." , Toast.LENGTH_LONG).show();
					switchActivity(false);
				}
			});
		}
	}
	/**
	 * After delay ms, a background thread either goes straight back to the entry screen (next
	 * false) or polls the ad request every 50 ms until it ends, copies the ad info if it
	 * succeeded, and then opens the end screen. Navigation always runs on the UI thread.
	 */
	private void switchActivity(final boolean next) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Thread adThread = new Thread (new Runnable () {
					@Override
					public void run() {
						if (next == false) {
							ActivityGamePlay.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									goActivity(next);
								}
							});
						} else {
							// wait until the ad request has finished
							while (true) {
								try {
									Thread.sleep(50);
								} catch (InterruptedException ie) {
									// An interrupted wait still navigates, skipping the ad info.
									ie.printStackTrace();
									ActivityGamePlay.this.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(ActivityGamePlay.this, "System Ad-thread error." , Toast.LENGTH_LONG).show();
											goActivity(next);
										}
									});
									return;
								}
								if (curAd.IsEnded()) {
									ActivityGamePlay.this.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(curAd.IsSuccess())
												curAd.GetAdInfo(Define.adInfo);
											goActivity(next);
										}
									});
									return;
								}
							}
						}

					}
				});
				adThread.start();
				
			}
		}, delay);
	}
	
	/**
	 * Stops downloads and the wait clock, then finishes this activity so it does not remain behind
	 * the new screen.
	 */
	private void goActivity (boolean next) {
		cancelDownload = true;
		endWait();
		if (next) {
			startActivity(new Intent(ActivityGamePlay.this, ActivityGameEnd2.class));
		} else {
			startActivity(new Intent(ActivityGamePlay.this, ActivityGameEntry.class));
		}
		ActivityGamePlay.this.finish();	
	}
	/**
	 * In single-quiz mode the counters restart at 0 because the list is cleared and refilled with
	 * one quiz at index 0. In continuous mode they keep the values set in onCreate. Success starts
	 * the image downloads; any error or rejection returns to the entry screen.
	 */
	private void startQuiz() {
		beginWait("Loading all quizes ...");
		// Mode captured here so the response is parsed the same way the request was prepared.
		final boolean f = continuousQuiz;
		if (!f) {
			currentQuiz = 0;
			downloadedQuiz = 0;
		}
		quizs.clear();
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", Define.myUser.access_token);
		
		ServerMgr.runRequestTask(Define.WEBREST_GetRandomPicture, params, new ServerMgr.ResponseListener() {
			
			@Override
			public void onResponseOK(String result) {
				try {
					JSONObject jObj = new JSONObject(result);
					JSONObject ret = jObj.getJSONObject("succeeded");
					boolean retcode = ret.getBoolean("success");
					if (retcode == true) {
						if (f) {
							JSONArray jArray = jObj.getJSONArray("data");
							for (int i=0; i<jArray.length(); i++) {
								JSONObject jdata = jArray.getJSONObject(i);
								quizs.add(new QuizInfo(jdata));
							}
						} else {
							JSONObject jdata = jObj.getJSONObject("data");
							quizs.add(new QuizInfo(jdata));
						}
						downloadThreadLoop();
					} else {
						String message = ret.getString("message");
						Toast.makeText(ActivityGamePlay.this, message, Toast.LENGTH_SHORT).show();
						endGame(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ActivityGamePlay.this, "DB error." , Toast.LENGTH_LONG).show();
					endGame(false);
				}
			}

			@Override
			public void onResponseErr() {
				Toast.makeText(ActivityGamePlay.this, "Server error." , Toast.LENGTH_LONG).show();
				endGame(false);
			}
		});
	}
	
	/**
	 * quizs.get throws IndexOutOfBoundsException for an index outside the list.
	 */
	private synchronized QuizInfo getQuiz (int index) {
		return quizs.get(index);
	}

	/**
	 * Always updates the view, and returns the previous bitmap only when it differs from the new
	 * one, so callers can recycle it without recycling the image now shown; otherwise returns
	 * null.
	 */
	private Bitmap setClockImage (Bitmap image) {
		clockView.setImageBitmap(image);
		Bitmap old = null;
		if (clockImage != image) {
			old = clockImage;
			clockImage = image;
		}
		return old;
	}
	
	private Bitmap setWatchImage (Bitmap watch) {
		watchView.setImageBitmap(watch);
		Bitmap old = null;
		if (watchImage != watch) {
			old = watchImage;
			watchImage = watch;
		}
		return old;
	}
	
	/**
	 * Each finished download starts the next, so images arrive one at a time in list order, saved
	 * as watiq-style files named by index. With three quizzes, index 0 is shown on arrival, then
	 * indexes 1 and 2 download, and the chain stops when downloadedQuiz reaches 3.
	 */
	private void downloadThreadLoop() {// downloads the quiz images one after another
		if (cancelDownload == true) {
			Log.v(TAG, "Download for quizes is canceled.\n") ;
			endWait();
		} else {
			final QuizInfo quiz = getQuiz(downloadedQuiz);
			final String url = Define.WEBSERVER_URL + quiz.imageUrl;
			String imagePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/watchiq_" + String.valueOf(downloadedQuiz) + ".png";
			
			ServerMgr.runDownloadFileTask(url, imagePath, new ServerMgr.DownloadFileListener() {
				
				@Override
				public void onComplete(String localPath) {
					if (cancelDownload == true) {
						Log.v(TAG, "Download for quizes is canceled.\n") ;
						endWait();
					} else {
						if (localPath == null) {
							Toast.makeText(ActivityGamePlay.this, "Failed to download quiz image from server." , Toast.LENGTH_LONG).show();
							endGame(false);
						} else {
							quiz.imagePath = localPath;
							// True for the first quiz of a request, which is shown as soon as its
							// image exists; later images are picked up by the click handler's
							// waiting thread.
							if (currentQuiz == downloadedQuiz) {
								// start game
								Bitmap watch = Define.loadImage(quiz.imagePath);
								if (watch != null) {
									Bitmap old = setWatchImage(watch);
									if (old != null) {
										old.recycle();
									}
								} else {
									Toast.makeText(ActivityGamePlay.this, "Excption with loading watch image from download." , Toast.LENGTH_LONG).show();
									endGame(false);
									return;
								}
								
								watchView.setVisibility(View.VISIBLE);
								option1View.setVisibility(View.VISIBLE);
								option2View.setVisibility(View.VISIBLE);
								option3View.setVisibility(View.VISIBLE);
								option4View.setVisibility(View.VISIBLE);
								preparePlayQuiz(quiz);
								startPlay();
								endWait();
							}
							// Incremented only after the image path is stored, so a waiting thread
							// that sees the new count can load the file.
							downloadedQuiz++;
							if ( downloadedQuiz < quizs.size()) {
								downloadThreadLoop();
							}
						}
					}
				}
			});
		}
	}
	
	void startPlay () {
		// Restarting the animator triggers onAnimationStart, which resets countDown to 10.
		timer.start();
	}
	
	/**
	 * Turns a 1-based answer into its option view; any other value gives null.
	 */
	View getOptionViewFromAnswer (int idx) {
		View option = null;
		switch (idx) {
		case 1:
			option = option1View;
			break;
		case 2:
			option = option2View;
			break;
		case 3:
			option = option3View;
			break;
		case 4:
			option = option4View;
			break;
		}
		
		return option;
	}
	/**
	 * Turns a view id into 1 to 4, or 0 for any other id.
	 */
	int getAnswerFromOptionView (int option) {
		int answer = 0;
		switch (option) {
		case R.id.option1:
			answer = 1;
			break;
		case R.id.option2:
			answer = 2;
			break;
		case R.id.option3:
			answer = 3;
			break;
		case R.id.option4:
			answer = 4;
			break;
		}
		return answer;
	}
	View.OnClickListener onSelectOption = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			boolean hit = false;
			// Disabled first so a second tap cannot score the same quiz twice.
			enableOptions(false);
			
			if (timer.isStarted()) {
				// Cancelling sets isCanceled, so the end listener does not treat this as a
				// timeout.
				timer.cancel();
			}
			QuizInfo quiz = getQuiz(currentQuiz);
			int answer = getAnswerFromOptionView(v.getId());
			if (answer == quiz.answer) {
				hit = true;
			}
			if (hit == true) {
				// Score is the seconds left, e.g. a correct answer with 7 seconds remaining adds
				// 7.
				accScore += countDown;
				scoreView.setText(String.valueOf(accScore));
			}
			
			if (hit == true) {
				v.setBackgroundResource(R.drawable.quiz_option_correct);
			} else {
				v.setBackgroundResource(R.drawable.quiz_option_wrong);
				View option = getOptionViewFromAnswer(quiz.answer);
				option.setBackgroundResource(R.drawable.quiz_option_correct);
			}
			
			beginWait("Preparing for next quiz ...");
			final int nextQuiz = currentQuiz + 1;
			if (hit == true && nextQuiz < quizs.size()) {
				
				Thread loopWaitForQuizDownloaded = new Thread (new Runnable() {
					
					@Override
					public void run() {
						// downloadedQuiz counts finished downloads, so the image for nextQuiz
						// exists once it exceeds nextQuiz, e.g. nextQuiz 2 waits for 3. Polls
						// every 50 ms and stops if downloads are cancelled.
						while (downloadedQuiz <= nextQuiz) {
							if (cancelDownload) {
								return;
							}
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
								ActivityGamePlay.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(ActivityGamePlay.this, "System thread error." , Toast.LENGTH_LONG).show();
										endGame(false);
									}
								});
								return;
							}
						}

						// This thread has no looper, so the next quiz is shown through the main
						// looper after delay ms.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								final QuizInfo quiz = getQuiz(nextQuiz);
								Bitmap watch = Define.loadImage(quiz.imagePath);
								if (watch != null) {
									Bitmap old = setWatchImage(watch);
									if (old != null) {
										old.recycle();
									}
									countDown = countLimit;
									countDownView.setText(String.valueOf(countDown));
									
									// Advanced only after the image loads, so a failure leaves
									// currentQuiz unchanged.
									currentQuiz = nextQuiz;
									preparePlayQuiz(quiz);
									startPlay();
									endWait();
								} else {
									Toast.makeText(ActivityGamePlay.this, "Excption with loading watch image to show next." , Toast.LENGTH_LONG).show();
									endGame(false);
									return;
								}
							}
						}, delay);
					}
				});
				loopWaitForQuizDownloaded.start();
			} else {
				// A miss or the last quiz ends the game with the score posted; in single-quiz mode
				// a hit fetches another quiz instead.
				if (continuousQuiz) {
					endGame(true);
				} else {
					if (hit == true) {
						startQuiz(); // restart quiz
					} else {
						endGame(true);
					}
				}
			}
		}
	};
	
	/**
	 * Restores the normal backgrounds that the previous answer's correct and wrong highlights
	 * replaced.
	 */
	void preparePlayQuiz (QuizInfo quiz) {
		enableOptions(true);
		
		option1View.setText(quiz.option[0]);
		option2View.setText(quiz.option[1]);
		option3View.setText(quiz.option[2]);
		option4View.setText(quiz.option[3]);
		
		option1View.setBackgroundResource(R.drawable.quiz_option_normal);
		option2View.setBackgroundResource(R.drawable.quiz_option_normal);
		option3View.setBackgroundResource(R.drawable.quiz_option_normal);
		option4View.setBackgroundResource(R.drawable.quiz_option_normal);
	}
	
	private void enableOptions(boolean enable) {
		option1View.setEnabled(enable);
		option2View.setEnabled(enable);
		option3View.setEnabled(enable);
		option4View.setEnabled(enable);
	}

	private void beginWait (String message) {
		// Resumes from waiterPos so the clock continues where endWait stopped it.
		if (!Waiter.isStarted()) {
			Waiter.start();
			Waiter.setCurrentPlayTime(waiterPos);
		}
	}
	
	private long waiterPos = 0;
	
	/**
	 * Saves the play time before cancelling, since a restarted animator begins at 0.
	 */
	private void endWait () {
		if (Waiter.isStarted()) {
			waiterPos = Waiter.getCurrentPlayTime();
			Waiter.cancel();
		}
	}
	
	public void setCountDown (float countDown) {
		// Rounds to the nearest whole second, e.g. 6.4 gives 6 and 6.5 gives 7.
		this.countDown = ((int)(countDown + 0.5));
	}
}
