/*
 * Settings screen with one checkbox that mirrors and writes the caller-screen flag in
 * AppPreferences, plus a native ad shown only under store and preference conditions.
 */
package com.syteto.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.syteto.pipcallerid.R;
import com.syteto.util.AdPreferences;
import com.syteto.util.AppPreferences;
import com.syteto.util.ImageUtils;

public class SettingActivity extends Activity {
	AppPreferences prefs;
	CheckBox callerScreenCheckBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		prefs = AppPreferences.getInstance(this);
		
		callerScreenCheckBox = (CheckBox) findViewById(R.id.chkCallerScreen);
		// Every toggle writes the new state straight to preferences.
		callerScreenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					prefs.setCallerIdEnabled(true);
				else
					prefs.setCallerIdEnabled(false);
			}
		});
		
		// The listener is attached first, so restoring the saved state may fire it and write the
		// same value back.
		if(prefs.isCallerIdEnabled())
			callerScreenCheckBox.setChecked(true);
		else
			callerScreenCheckBox.setChecked(false);
		// load Ad...
		loadAd();
	}

	private void loadAd() {
    	AdPreferences adPreferences = AdPreferences.getInstance(this);

		// The ad loads only when the app was installed from the store and revenue ads are enabled;
		// otherwise the ad view is hidden and takes no space.
		if(ImageUtils.isInstalledFromStore(SettingActivity.this) && adPreferences.isRevenueAdEnabled()){
			NativeExpressAdView adView = (NativeExpressAdView)findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder()
					.build();

			adView.loadAd(adRequest);
		} else {
			NativeExpressAdView adView = (NativeExpressAdView)findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		}
    }
}
