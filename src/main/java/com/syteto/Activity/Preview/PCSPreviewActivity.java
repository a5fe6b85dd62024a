/*
 * Builds a preview of the incoming-call screen from AppState.pcsContact, using a face image and a
 * blurred background loaded from files. The SlideToAnswerCall view reports back through
 * onCallAnswered and onCallRejected, registered in onCreate. Rejecting, the end button and back
 * all reset exitGuard and go to showInterstitial or finishCall. When an ad shows, the screen
 * closes only from onAdClosed.
 */
package com.syteto.Activity.Preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syteto.data.AppState;
import com.syteto.util.AdPreferences;
import com.syteto.util.ImageUtils;
import com.syteto.pipcallerid.R;
import com.syteto.view.SlideToAnswerCall;

/**
 * Preview of the caller screen with slide-to-answer.
 */
public class PCSPreviewActivity extends Activity implements View.OnClickListener,
		SlideToAnswerCall.OnAnswerListener {
	TextView nameView, numberView, callingView;
	ImageView photoView, endButton;
	LinearLayout acceptButtons;
	Chronometer timer;
	RelativeLayout blurBackground;
	SlideToAnswerCall slideToAnswer;
	InterstitialAd interstitialAd;
	boolean showAd = false;

	// finishCall only closes the screen while this is 0
	int exitGuard = 0;

	private void loadAdRequest() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Closes at once when no ad was created or none has loaded yet, so leaving never waits on a
	 * load.
	 */
	private void showInterstitial() {
		if (interstitialAd != null && interstitialAd.isLoaded()
				&& ImageUtils.isInstalledFromStore(this)) {
			interstitialAd.show();
		} else {
			finishCall();
		}
	}

	private void initInterstitial() {

		AdPreferences adPreferences = AdPreferences
				.getInstance(PCSPreviewActivity.this);

		// An ad object exists only if the app came from the store, revenue ads are enabled and the
		// intent asked for one.
		if (ImageUtils.isInstalledFromStore(this)
				&& adPreferences.isRevenueAdEnabled() && showAd) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd
					.setAdUnitId(getString(R.string.admob_interstitial_id));

			// Closing the ad is what ends the screen on this path; a new ad is requested before
			// finishing.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					loadAdRequest();
					finishCall();
				}
			});
			// Load ads into Interstitial Ads
			loadAdRequest();
		}
	}

	private void finishCall() {
		if (exitGuard == 0) {
			finish();
		}
	}

	private void bindContactInfo() {
		nameView.setText(AppState.pcsContact.getName());
		numberView.setText(AppState.pcsContact.getNumber());
		// decodeFile returns null for a missing or undecodable file, and that null is passed on to
		// the view unchanged.
		Bitmap face = BitmapFactory.decodeFile(AppState.pcsContact.getShapePath());
		photoView.setImageBitmap(face);

		Bitmap blur = BitmapFactory.decodeFile(AppState.pcsContact.getBlurPath());
		blurBackground.setBackgroundDrawable(new BitmapDrawable(getResources(),
				blur));
	}

	@Override
	public void onCallAnswered() {
		// INVISIBLE keeps the slider's space in the layout, unlike the GONE used for the calling
		// label below.
		slideToAnswer.setVisibility(View.INVISIBLE);
		acceptButtons.setVisibility(View.VISIBLE);
		callingView.setVisibility(View.GONE);
		timer.setVisibility(View.VISIBLE);
		// The base is set to now, so the timer counts up from zero.
		timer.setBase(SystemClock.elapsedRealtime());
		timer.start();
	}

	@Override
	public void onCallRejected() {
		// Reset first so finishCall can close the screen on either branch.
		exitGuard = 0;
		if (ImageUtils.isInstalledFromStore(this) && showAd) {
			showInterstitial();
		} else {
			finishCall();
		}
	}

	@Override
	public void onBackPressed() {
		exitGuard = 0;
		if (ImageUtils.isInstalledFromStore(this) && showAd) {
			showInterstitial();
		} else {
			finishCall();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the end button acts; speaker, dialpad, mute and record clicks fall into default.
		switch (v.getId()) {
		case R.id.img_call_end:
			exitGuard = 0;
			if (ImageUtils.isInstalledFromStore(this) && showAd) {
				showInterstitial();
			} else {
				finishCall();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_pcs);
		blurBackground = (RelativeLayout) findViewById(R.id.rl_blur_photo);
		nameView = (TextView) findViewById(R.id.txt_contact_name);
		numberView = (TextView) findViewById(R.id.txt_contact_number);
		photoView = (ImageView) findViewById(R.id.img_caller_photo);
		slideToAnswer = (SlideToAnswerCall) findViewById(R.id.slidetoanswercall);
		slideToAnswer.setOnAnswerListener(this);
		endButton = (ImageView) findViewById(R.id.img_call_end);
		acceptButtons = (LinearLayout) findViewById(R.id.ll_call_accept_btns);
		callingView = (TextView) findViewById(R.id.txt_calling);
		timer = (Chronometer) findViewById(R.id.chonometer);

		endButton.setOnClickListener(this);
		findViewById(R.id.btn_speaker).setOnClickListener(this);
		findViewById(R.id.btn_dialpad).setOnClickListener(this);
		findViewById(R.id.btn_mute).setOnClickListener(this);
		findViewById(R.id.btn_record).setOnClickListener(this);

		// Read before initInterstitial, which needs it; a missing extra means no ad.
		showAd = getIntent().getBooleanExtra("is_ad", false);
		bindContactInfo();
		initInterstitial();
	}
}
