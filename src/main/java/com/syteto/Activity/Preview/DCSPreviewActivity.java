/*
 * Builds a preview of the incoming-call screen from AppState.dcsContact. onCreate finds the views,
 * reads the "is_ad" extra into showAd, binds the contact and then calls initInterstitial, which
 * needs showAd already set. Accepting swaps the button rows and starts the timer. Reject, end and
 * back all reset exitGuard and go to showInterstitial or finishCall. When an ad does show, the
 * screen closes later from onAdClosed.
 */
package com.syteto.Activity.Preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syteto.data.AppState;
import com.syteto.util.AdPreferences;
import com.syteto.util.ImageUtils;
import com.syteto.pipcallerid.R;
import com.syteto.view.CircleImageView;

/**
 * Preview of the caller screen with accept and reject buttons.
 */
public class DCSPreviewActivity extends Activity implements View.OnClickListener {
    TextView nameView, numberView, callingView;
    CircleImageView photoView;
    ImageView acceptButton, rejectButton, endButton;
    LinearLayout acceptRejectLayout, callAcceptedLayout;
    Chronometer timer;
    /**
     * Stays null unless all of initInterstitial's conditions hold; showInterstitial checks for
     * that.
     */
    InterstitialAd interstitialAd;
    boolean showAd = false;

    // finishCall only closes the screen while this is 0
    int exitGuard = 0;

    /**
     * Only valid once initInterstitial has created interstitialAd; both callers sit inside that
     * branch or its listener.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the ad only if it exists, has loaded and the store check passes; otherwise the screen
     * closes at once, so a slow or failed load never blocks leaving.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded() && ImageUtils.isInstalledFromStore(this)) {
            interstitialAd.show();
        } else {
            finishCall();
        }
    }

    private void initInterstitial() {

        AdPreferences adPreferences = AdPreferences.getInstance(DCSPreviewActivity.this);
        // Requires installation from the store, revenue ads enabled in AdPreferences and an ad
        // requested by the intent; otherwise no ad object is created.
        if (ImageUtils.isInstalledFromStore(this) && adPreferences.isRevenueAdEnabled() && showAd) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

            // On the ad path this listener is what ends the screen, since showInterstitial does
            // not call finishCall after show(); a new request is made before finishing.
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

    /**
     * AppState.dcsContact must be set before this activity starts, because its name, number and
     * photo are read here without a null check.
     */
    private void bindContactInfo() {
        nameView.setText(AppState.dcsContact.getName());
        numberView.setText(AppState.dcsContact.getNumber());
        Bitmap callerPhoto = AppState.dcsContact.getPhoto();
        // getDimension returns pixels as a float and the cast truncates, e.g. 165.75 becomes 165;
        // the photo is then scaled to that square regardless of its own aspect ratio.
        int photoDimention = (int) getResources().getDimension(R.dimen.dp_110);
        Bitmap resizedPhoto = Bitmap.createScaledBitmap(callerPhoto, photoDimention,
                photoDimention, true);
        photoView.setBorderWidth(15);
        photoView.setBorderColor(Color.WHITE);
        photoView.setImageBitmap(resizedPhoto);
    }

    @Override
    public void onBackPressed() {

        // Reset first so finishCall can close the screen on either branch.
        exitGuard = 0;
        if (ImageUtils.isInstalledFromStore(this) && showAd) {
            showInterstitial();
        } else {
            finishCall();
        }
    }

    @Override
    public void onClick(View v) {
        // Speaker, dialpad, mute and record clicks reach the default branch and do nothing.
        switch (v.getId()) {
            case R.id.img_call_end:
                exitGuard = 0;
                if (ImageUtils.isInstalledFromStore(this) && showAd) {
                    showInterstitial();
                } else {
                    finishCall();
                }
                break;

            case R.id.img_call_accept:
                acceptRejectLayout.setVisibility(View.GONE);
                callAcceptedLayout.setVisibility(View.VISIBLE);
                callingView.setVisibility(View.GONE);
                timer.setVisibility(View.VISIBLE);
                // Setting the base to now makes the chronometer count up from zero at the moment
                // of accepting.
                timer.setBase(SystemClock.elapsedRealtime());
                timer.start();

                break;

            case R.id.img_call_reject:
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
        setContentView(R.layout.activity_preview_dcs);
        nameView = (TextView) findViewById(R.id.txt_contact_name);
        numberView = (TextView) findViewById(R.id.txt_contact_number);
        photoView = (CircleImageView) findViewById(R.id.img_caller_photo);
        acceptButton = (ImageView) findViewById(R.id.img_call_accept);
        rejectButton = (ImageView) findViewById(R.id.img_call_reject);
        endButton = (ImageView) findViewById(R.id.img_call_end);
        acceptRejectLayout = (LinearLayout) findViewById(R.id.ll_accpet_reject);
        callAcceptedLayout = (LinearLayout) findViewById(R.id.ll_call_accepted);
        callingView = (TextView) findViewById(R.id.txt_calling);
        timer = (Chronometer) findViewById(R.id.chonometer);

        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        findViewById(R.id.btn_speaker).setOnClickListener(this);
        findViewById(R.id.btn_dialpad).setOnClickListener(this);
        findViewById(R.id.btn_mute).setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);

        // Read before initInterstitial, which creates no ad while this is false; a missing extra
        // also means false.
        showAd = getIntent().getBooleanExtra("is_ad", false);
        bindContactInfo();
        initInterstitial();
    }
}
