/*
 * Shows one full-screen ad, either a still or GIF image or a video, and reports prints, clicks,
 * skips and full views through AnalyticsTracker. Callers use showForResult or show, which set a
 * static listener and an IS_STARTUP flag. onCreate takes the ad from a different source depending
 * on that flag, then branches on its class into setupImage or setupVideo. For video, a
 * VideoProgressTask polls the player and drives the progress bar and countdown, while
 * getRemainingMillis decides when closing is allowed. finish stops that task, which marks the
 * video ad dismissed, and then fires the listener's onAdClosed.
 */
package com.pelrotia.app.francais4e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrotia.app.francais4e.dao.BannerAdDao;
import com.pelrotia.app.francais4e.dao.ItemPicker;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.Advertisement;
import com.pelrotia.app.francais4e.model.InterstitialAd2;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.model.StartupAd;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.ImageUtils;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.widget.GifWebView;
import com.google.android.gms.ads.AdListener;

public class InterstitialAdActivity extends Activity
		implements MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener {

	VideoView videoView;
	
	/**
	 * Folder of this campaign's downloaded media, set in onCreate; media file names are appended
	 * to it directly.
	 */
	private String adPath = null;
	private View closeButton;
	private boolean startup;
	private Advertisement ad;
	private Promotion adRecord;
	private ImageView adImage;
	private ImageButton volumeButton;
	private AudioManager audioManager;
	private ProgressBar progressBar;
	/**
	 * Set by onCompletion; once true, getRemainingMillis reports 0 for ads pending dismissal.
	 */
	private boolean videoFinished = false;
	private TextView timeLeftText;
	/**
	 * Created only in setupVideo, so for image ads it stays null and the lifecycle hooks and
	 * finish skip it.
	 */
	private VideoProgressTask progressTask;
	private ImageButton closeOrWaitButton;

	/**
	 * Static so the caller can hand it over before the activity exists; it is shared by every
	 * instance, reset by showForResult and cleared in finish.
	 */
	private static AdListener adListener;

	/**
	 * The flag is stored as IS_STARTUP and read back in onCreate, where it selects the source
	 * createAd uses.
	 */
	private static Intent createIntent(Context caller, boolean show) {
		Intent intent = new Intent(caller, InterstitialAdActivity.class);
		intent.putExtra("IS_STARTUP", show);
		return intent;
	}

	/**
	 * Startup launches take the next banner from BannerAdDao, other launches take
	 * ItemPicker.pickNext; the class of the returned ad then decides between image and video
	 * layout.
	 */
	private Advertisement createAd() {
		return !startup
				? new ItemPicker(this).pickNext()
				: new BannerAdDao(this).findNextBanner();
	}

	/**
	 * This path is always a startup launch and never has a listener, so any listener left from an
	 * earlier show is dropped first.
	 */
	public static void showForResult(Fragment fragment, int requestCode) {
		adListener = null;
		Intent intent = createIntent(fragment.getActivity(), true);
		fragment.startActivityForResult(intent, requestCode);
		(fragment.getActivity()).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
	}

	/**
	 * The zoom transition is applied only when the caller is an Activity, since
	 * overridePendingTransition needs one.
	 */
	public static void show(Context caller, AdListener listener) {
		adListener = listener;
		Intent intent = createIntent(caller, false);
		caller.startActivity(intent);
		if (caller instanceof Activity)
			((Activity) caller).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
	}

	/**
	 * Unmuting also sets the music stream to a third of its maximum by integer division, e.g. a
	 * maximum of 15 gives 5.
	 */
	private void setMuted(boolean set) {
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, set);
		if (!set) {
			int targetVolume = Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
		}
		updateVolumeIcon();
	}

	/**
	 * Hides the image, swaps the image close button for the wait/close button and hands playback
	 * to the progress task.
	 */
	private void setupVideo() {
		adImage.setVisibility(View.GONE);
		closeOrWaitButton = (ImageButton) findViewById(R.id.btnVideoWaitOrClose);
		volumeButton = (ImageButton) findViewById(R.id.btnVideoAdVolume);
		timeLeftText = (TextView) findViewById(R.id.txtTimeLeft);
		closeOrWaitButton.setOnClickListener(this);
		closeButton.setVisibility(View.GONE);
		volumeButton.setOnClickListener(this);

		setMuted(false);

		StartupAd advert = (StartupAd) ad;
		String videoFile = adPath + advert.getImageMedium();
		videoView.setOnCompletionListener(this);
		videoView.setVideoPath(videoFile);

		// Playback itself starts inside the task's doInBackground, not here.
		progressTask = new VideoProgressTask();
		progressTask.execute();

		AnalyticsTracker.sendCampaignEvent(this, adRecord, "Video prints");
	}

	/**
	 * Hides the video area and centres the ad, sized from the decoded bitmap and the ad's density.
	 */
	private void setupImage() {
		findViewById(R.id.videoAd).setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);

		InterstitialAd2 advert = (InterstitialAd2) ad;
		String adFile = adPath + advert.getImageForDevice();

		// The bitmap is decoded in both branches; for a GIF it only serves to compute the size.
		Bitmap scaledBitmap = BitmapFactory.decodeFile(adFile);
		double adDensity = advert.getDensity();

		Point size = ImageUtils.scaledSize(scaledBitmap, adDensity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x, size.y);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		if (adFile.endsWith(".gif")) {
			GifWebView adWebView = new GifWebView(this);
			// onClick matches this fixed id to treat a tap on the GIF like a tap on the image.
			final int GIF_VIEW_ID = -5132809;
			adWebView.setId(GIF_VIEW_ID);
			((ViewGroup) findViewById(R.id.RelativeLayout1)).addView(adWebView);
			adWebView.setFilePath(adFile);
			adWebView.setLayoutParams(params);
			adWebView.setOnClickListener(this);
		} else {
			adImage.setLayoutParams(params);
			adImage.setScaleType(ImageView.ScaleType.FIT_XY);
			adImage.setImageBitmap(scaledBitmap);
			adImage.setOnClickListener(this);
		}

		AnalyticsTracker.sendCampaignEvent(this, adRecord, "Interstitial prints");
	}

	/**
	 * Opens the ad URL with ACTION_VIEW and counts the click under an image or video tag,
	 * depending on the ad class.
	 */
	private void openAdLink() {
		Uri adUri = Uri.parse(ad.getUrl());
		startActivity(new Intent(Intent.ACTION_VIEW, adUri));

		String eventTag = ad instanceof InterstitialAd2
					? "Interstitial clicks"
					: "Video clicks";
		AnalyticsTracker.sendCampaignEvent(this, adRecord, eventTag);
	}

	/**
	 * Image ads can close at any time; video ads only once getRemainingMillis reaches 0.
	 */
	private boolean canClose() {
		return  !(ad instanceof StartupAd) || getRemainingMillis() == 0;
	}

	/**
	 * Ads pending dismissal must play to the end, so the time left is duration minus position
	 * until onCompletion. Other video ads are limited by the minimum playback in seconds: 5 s at
	 * position 3200 ms leaves 1800 ms, and a negative result stays 0. Non-video ads always get 0.
	 */
	private int getRemainingMillis() {
		int timeLeft = 0;
		if (ad instanceof StartupAd) {
			StartupAd videoAd = (StartupAd) ad;

			if (videoAd.isPendingDismissal()) {
				timeLeft = videoFinished
						? 0
						: videoView.getDuration() - videoView.getCurrentPosition();
			} else {
				int timePassed = 1000*videoAd.getMinimumPlayback() - videoView.getCurrentPosition();
				if (timePassed > 0)
					timeLeft = timePassed;
			}
		}
		return timeLeft;
	}

	/**
	 * The icon follows the actual stream volume, so a volume of 0 shows sound-off whatever changed
	 * it.
	 */
	private void updateVolumeIcon() {
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeButton.setImageResource(volume == 0
				? R.drawable.button_sound_off
				: R.drawable.button_sound_on
		);
	}

	@Override
	public void finish() {
		super.finish();
		if (progressTask != null)
			progressTask.stopEarly();
		if (adListener != null)
			adListener.onAdClosed();
		adListener = null;
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored while a video must still play.
		if (canClose()) {
			// The base class finishes the activity, once.
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the image, GIF view or video open the ad link; close buttons are honoured only
		// when canClose allows.
		switch (v.getId()) {

			case R.id.btnCloseImageInterstitial:
			case R.id.btnVideoWaitOrClose:
				if (canClose()) {
					finish();
				}
				break;

			case R.id.btnVideoAdVolume:
				// A non-zero volume means the sound is on, so the tap mutes it; at 0 the tap
				// unmutes.
				boolean audioOn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0;
				setMuted(audioOn);
				break;

			case -5132809: // this is a gif
			case R.id.imageView:
			case R.id.videoView:
				openAdLink();
				break;

			default: break;
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Forcing progress to 100 makes the polling loop in VideoProgressTask return, after which
		// onPostExecute shows the close state.
		videoFinished = true;
		progressBar.setProgress(100);
		AnalyticsTracker.sendCampaignEvent(this, adRecord, "Video full view");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NetworkUtils.configure(this);

		super.onCreate(savedInstanceState);
		// Without extras, startup stays false and the ad comes from ItemPicker.
		if (getIntent() != null && getIntent().getExtras() != null)
			startup = getIntent().getExtras().getBoolean("IS_STARTUP");

		ad = createAd();
		// This campaign record is the object passed with every analytics event.
		adRecord = new SessionDao(this).get(ad.getCampaignId());

		ScreenUtils.setFullScreenMode(this, true, ad instanceof InterstitialAd2);
		setContentView(R.layout.activity_full_screen_ad);

		adPath = FileUtils.getAdSubPath(this, String.valueOf(ad.getCampaignId()));

		closeButton = findViewById(R.id.btnCloseImageInterstitial);
		adImage = (ImageView) findViewById(R.id.imageView);
		adImage.setOnClickListener(this);
		videoView = (VideoView) findViewById(R.id.videoView);
		// The video view gets a touch listener rather than a click listener; onTouch forwards to
		// onClick.
		videoView.setOnTouchListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBarVideo);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		if (ad instanceof InterstitialAd2) {
			setupImage();
		} else {
			setupVideo();
		}

		// The listener hears that the ad loaded only after the layout branch has run.
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the task also pauses the player and makes the polling loop idle.
		if (progressTask != null)
			progressTask.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (progressTask != null)
			progressTask.resume();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch event on the view is forwarded, and returning false leaves the event
		// unconsumed.
		onClick(v);
		return false;
	}

	/**
	 * Background poller for video playback. It starts the player, publishes percentage progress
	 * and returns when the bar reaches 100; stopEarly ends it from finish.
	 */
	class VideoProgressTask extends AsyncTask<Void, Integer, Void> {

		private boolean paused = false;
		private boolean finished = false;
		
		/**
		 * Stays 0 until assigned; VideoDurationListener receives this task in doInBackground.
		 */
		int duration = 0;
		/**
		 * Last polled playback position in ms, which resume seeks back to.
		 */
		int position = 0;

		private final String logTag = VideoProgressTask.class.getSimpleName();

		private void showCloseState() {
			closeOrWaitButton.setImageResource(R.drawable.button_cross);
			timeLeftText.setText("");
		}

		@Override
		protected Void doInBackground(Void... params) {
			videoView.seekTo(position);
			videoView.start();
			videoView.setOnPreparedListener(new VideoDurationListener(this));
			// While paused, each pass sleeps one second; otherwise the loop polls without waiting.
			do {
				if (this.paused) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Logger.warning(logTag, "Can't sleep " + e.getMessage());
					}
				} else {
					position = videoView.getCurrentPosition();
					if (position > 0) {
						try {
							// Percent played, e.g. 4500 ms of 15000 ms gives 30. While duration is
							// still 0 the division throws, the catch logs it and the loop keeps
							// polling.
							publishProgress(100 * position / duration);
							if (progressBar.getProgress() >= 100) {
								return null;
							}
						} catch (Exception ex) {
							Logger.warning(logTag, "Error publishing progress " + ex.getMessage());
						}
					}
					if (progressBar.getProgress() > 100 || finished)
						break;
				}
			} while (!finished);
			return null;
		}

		protected void pause() {
			if (videoView.canPause())
				videoView.pause();
			paused = true;
		}

		@Override
 		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs after a normal return but not after stopEarly's cancel(true), so the close
			// cross appears only once playback has completed.
			progressBar.setProgress(100);
			showCloseState();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressBar.setProgress(values[0]);

			if (getRemainingMillis() == 0) {
				showCloseState();
			} else {
				// Shows whole seconds by integer division plus one, e.g. 1800 ms shows 2.
				timeLeftText.setText(Integer.toString(Math.round(getRemainingMillis() / 1000 + 1)));
			}
		}

		/**
		 * Seeks back to the last polled position and restarts the player before the loop polls
		 * again.
		 */
		protected void resume() {
			videoView.seekTo(position);
			videoView.start();
			paused = false;
		}

		/**
		 * Called only from finish, and only for video ads since the task exists only for them;
		 * cancel(true) keeps onPostExecute from running.
		 */
		protected void stopEarly() {

			// Progress below 51 percent counts as a skip.
			if (progressBar.getProgress() < 51) {
				// abandoned before the halfway point
				AnalyticsTracker.sendCampaignEvent(InterstitialAdActivity.this, adRecord, "Video skips");
			}
			// Marks the ad dismissed and saves it through BannerAdDao, then unmutes the music
			// stream.
			StartupAd dismissedAd = (StartupAd) ad;
			dismissedAd.setDismissed(true);
			BannerAdDao dao = new BannerAdDao(InterstitialAdActivity.this);
			dao.update(dismissedAd);

			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

			paused = false;
			finished = true;
			cancel(true);
		}
	}
}
