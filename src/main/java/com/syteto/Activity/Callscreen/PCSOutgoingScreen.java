/*
 * Shows an outgoing-call screen as a WindowManager overlay filled from AppState.pcsContact, with
 * the same speaker, mute, record, dialpad and menu controls as the incoming screen. There is no
 * answer step: onCreate starts the timer at once through showConnected. viewKeeper re-adds the
 * overlay every 10 ms until the dialpad opens or the screen closes. A move to IDLE ends the call
 * through endCall after RINGING or OFFHOOK, and otherwise just finishes and removes the overlay.
 * endCall and onDestroy both turn off any recording, speaker or mute still active.
 */
package com.syteto.Activity.Callscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syteto.utils.AudioRecorder;
import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;
import com.syteto.view.SlideToAnswerCall;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Custom Outgoing Call screen
 *
 */
public class PCSOutgoingScreen extends Activity implements View.OnClickListener {

	// Data for custom call screen
	TextView contactName;
	TextView contactNumber;
	TextView callingText;
	ImageView callerPhoto;
	ImageView callEndButton;
	LinearLayout acceptButtons;
	Chronometer timer;
	SlideToAnswerCall slideToAnswer;
	/**
	 * Last state seen by the listener; it starts at 0, which equals CALL_STATE_IDLE, and this
	 * matters for the first callback.
	 */
	int callState;

	// Buttons for slider
	ImageView muteButton;
	ImageView recordButton;
	ImageView speakerButton;

	AudioRecorder recorder;
	/**
	 * Relative to external storage, so the toast prefixes it with that directory.
	 */
	String recordingPath;
	RelativeLayout blurBackground;
	View rootView;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;

	private AudioManager audioManager;
	
	boolean recording = false;
	boolean speakerOn = false;
	boolean muted = false;
	/**
	 * Once true, viewKeeper stops restoring the overlay for the rest of this screen's life.
	 */
	boolean dialing = false;
	/**
	 * Audio mode saved by the speaker toggle.
	 */
	int output;
	PhoneStateListener phoneStateListener;
	
	/**
	 * Bound to the main looper because the activity is constructed on it, so viewKeeper's view
	 * calls run on the UI thread.
	 */
	Handler handler = new Handler();

	// Re-adds the overlay whenever it was removed, unless the dialpad was opened
	Runnable viewKeeper = new Runnable() {

		@Override
		public void run() {

			// A null token means the overlay is currently detached.
			if (rootView.getWindowToken() == null) {
				if (dialing == false) {
					windowManager.addView(rootView, layoutParams);
				}
			}

			// Runs every 10 ms until removeCallbacks stops it.
			handler.postDelayed(viewKeeper, 10);
		}
	};

	/**
	 * Loading contact info on view
	 */
	private void loadContactInfo() {

		// Requires AppState.pcsContact to be set before launch. A photo file that cannot be
		// decoded gives a null bitmap and an empty image.
		contactName.setText(AppState.pcsContact.getName());
		contactNumber.setText(AppState.pcsContact.getNumber());

		// A file that cannot be decoded yields a null bitmap and an empty image.
		Bitmap image = BitmapFactory.decodeFile(AppState.pcsContact.getShapePath());
		callerPhoto.setImageBitmap(image);

		Bitmap blur = BitmapFactory.decodeFile(AppState.pcsContact.getBlurPath());
		blurBackground.setBackgroundDrawable(new BitmapDrawable(getResources(),
				blur));
	}

	/**
	 * Shows the call as connected and starts the timer
	 */
	public void showConnected() {
		// text to connected
		callingText.setVisibility(View.GONE);

		// Called only from onCreate, so the timer measures time since the screen opened rather
		// than since the other side answered.
		timer.setVisibility(View.VISIBLE);
		timer.setBase(SystemClock.elapsedRealtime());
		timer.start();
	}

	/**
	 * Used for aborting the call
	 */
	public void endCall(String endTrigger) {
		// Stopped before removeView so the overlay is not put back.
		handler.removeCallbacks(viewKeeper);
		timer.stop();
		timer.setVisibility(View.GONE);

		// The flag is cleared whether or not stop throws.
		if (recording) {
			try {
				recorder.stop();
				Toast.makeText(PCSOutgoingScreen.this,
						"Recording saved to : "
								+ Environment.getExternalStorageDirectory()
								+ "/" + recordingPath, Toast.LENGTH_LONG)
						.show();
				recording = false;
			} catch (IOException e) {
				e.printStackTrace();
			}

			recordButton.setImageResource(R.drawable.record_deselected);
			recording = false;
		}

		// Speaker and mute are reset to MODE_NORMAL here, not to the saved output mode.
		if (speakerOn) {
			speakerOn = false;
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
			speakerButton.setImageResource(R.drawable.speaker_deselected);
		}

		if (muted) {
			muted = false;
			muteButton.setImageResource(R.drawable.mute_deselected);
			audioManager.setMicrophoneMute(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}

		// Ends the call by reflection through the non-public getITelephony method. Any exception
		// is logged, and closing continues.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		try {
			Method m = tm.getClass().getDeclaredMethod("getITelephony");

			m.setAccessible(true);

			Object telephonyService = m.invoke(tm); // Get the internal
													// ITelephony object
			telephonyService.getClass().getDeclaredMethod("endCall")
					.invoke(telephonyService); // invoke endCall()

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error", "FATAL ERROR: could not connect to telephony subsystem");
			Log.e("Error", "Exception object: " + e);
		}

		// If the overlay is already detached, removeView throws IllegalArgumentException, which is
		// only logged.
		try {
			windowManager.removeView(rootView);
		} catch (IllegalArgumentException iae) {
			Log.e("WM", "view not found");
		}
		finish();

	}

	// ======================================================================//
	// ===========================CLICK LISTENERS============================//
	// ======================================================================//

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_menu:
			PopupMenu popup = new PopupMenu(PCSOutgoingScreen.this, v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.menu_dcs, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.action_exit:
						// The keeper is stopped first so it cannot re-add the overlay. removeView
						// runs before onDestroy, whose token check then skips a second removal.
						handler.removeCallbacks(viewKeeper);
						PCSOutgoingScreen.this.finish();
						windowManager.removeView(rootView);
						break;

					}
					// Returning false reports the item as not consumed.
					return false;
				}
			});
			popup.show();
			break;

		case R.id.btn_speaker:
			// The mode is captured when the speaker goes on. Turning the speaker off restores
			// it.
			if (speakerOn == false)
				output = audioManager.getMode();

			// Going on forces MODE_IN_CALL; going off restores the saved output mode.
			if (speakerOn == false) {
				speakerButton.setImageResource(R.drawable.dcs_speaker_selected);
				speakerOn = true;
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);
				Toast.makeText(PCSOutgoingScreen.this, "Speaker is on.",
						Toast.LENGTH_SHORT).show();
			} else {

				speakerButton
						.setImageResource(R.drawable.dcs_speaker_deselected);
				speakerOn = false;

				audioManager.setMode(output);
				audioManager.setSpeakerphoneOn(false);
				Toast.makeText(PCSOutgoingScreen.this, "Speaker is off.",
						Toast.LENGTH_SHORT).show();

			}
			break;
			
		case R.id.btn_dialpad:{

			// Only stops viewKeeper from re-adding the overlay; the overlay stays attached.
			dialing = true;
			Intent intent = new Intent(Intent.ACTION_DIAL);
			startActivity(intent);
		break;
		}

		case R.id.btn_mute:

			// Replaces the AudioManager obtained in onCreate.
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			// Flips the global microphone mute; both branches set MODE_IN_CALL.
			if (muted == false) {

				muted = true;
				muteButton.setImageResource(R.drawable.dcs_mute_selected);

				audioManager.setMicrophoneMute(true);
				audioManager.setMode(AudioManager.MODE_IN_CALL);

			} else {
				audioManager.setMicrophoneMute(false);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				muted = false;
				muteButton.setImageResource(R.drawable.dcs_mute_deselected);
			}
			break;

		case R.id.btn_record:

			if (recording == false) {

				recordButton.setImageResource(R.drawable.dcs_record_selected);
				recording = true;

				// mkdirs also creates the missing parent folder.
				File folder = new File(
						Environment.getExternalStorageDirectory() + "/"
								+ getString(R.string.app_name) + "/Recording/");
				if (!folder.exists()) {
					folder.mkdirs();
				}

				// A clock reading of 1234 ms gives <app name>/Recording/<name>_1234.
				recordingPath = getString(R.string.app_name)
						+ "/Recording/" + AppState.pcsContact.getName() + "_"
						+ System.currentTimeMillis();
				recorder = new AudioRecorder(recordingPath);
				try {
					recorder.start();
					Toast.makeText(PCSOutgoingScreen.this,
							"Recording start.", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed start restores the flag and icon so the button can be tried again.
					recording = false;
					recordButton.setImageResource(R.drawable.dcs_record_deselected);
				}

			} else {
				// The state is cleared before stop, so a failed stop still leaves it cleared.
				recordButton.setImageResource(R.drawable.dcs_record_deselected);
				recording = false;
				try {
					recorder.stop();
					Toast.makeText(
							PCSOutgoingScreen.this,
							"Recording saved to : "
									+ Environment
											.getExternalStorageDirectory()
									+ "/" + recordingPath, Toast.LENGTH_LONG)
							.show();
					recording = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.img_call_end:
			endCall("button end");
			break;
		}

	}

	// ======================================================================//
	// ==========================================================END CL LIST=//

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up the window layout
		layoutParams = new WindowManager.LayoutParams();
		// A system overlay type, so the screen is drawn above ordinary app windows.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.gravity = Gravity.TOP;
		// The overlay takes no key focus, passes outside touches to windows behind it and is laid
		// out in full-screen coordinates.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		// This LEFT|TOP value replaces the TOP gravity set above.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		rootView = layoutInflater.inflate(R.layout.activity_pcs_outgoing, null);
		// Everything visible lives in this overlay; the activity sets no content view of its own.
		windowManager.addView(rootView, layoutParams);

		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Looked up, but given no answer listener on this screen.
		slideToAnswer = (SlideToAnswerCall) rootView.findViewById(R.id.slidetoanswercall);
		blurBackground = (RelativeLayout) rootView.findViewById(R.id.rl_blur_photo);
		contactName = (TextView) rootView.findViewById(R.id.txt_contact_name);
		contactNumber = (TextView) rootView.findViewById(R.id.txt_contact_number);
		callerPhoto = (ImageView) rootView.findViewById(R.id.img_caller_photo);
		callEndButton = (ImageView) rootView.findViewById(R.id.img_call_end);
		acceptButtons = (LinearLayout) rootView.findViewById(R.id.ll_call_accept_btns);
		callingText = (TextView) rootView.findViewById(R.id.txt_calling);
		timer = (Chronometer) rootView.findViewById(R.id.chonometer);
		callEndButton.setOnClickListener(this);

		speakerButton = (ImageView) rootView.findViewById(R.id.btn_speaker);
		muteButton = (ImageView) rootView.findViewById(R.id.btn_mute);
		recordButton = (ImageView) rootView.findViewById(R.id.btn_record);

		rootView.findViewById(R.id.btn_speaker).setOnClickListener(this);
		rootView.findViewById(R.id.btn_dialpad).setOnClickListener(this);
		rootView.findViewById(R.id.btn_mute).setOnClickListener(this);
		rootView.findViewById(R.id.btn_record).setOnClickListener(this);
		rootView.findViewById(R.id.btn_menu).setOnClickListener(this);

		// Must run after the view lookups above.
		loadContactInfo();

		/*
		 * Listen for telephony actions
		 */
		phoneStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				// Only RINGING and OFFHOOK are remembered before IDLE is handled; any other state
				// leaves callState unchanged.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					callState = state;
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {

					// An IDLE report after RINGING or OFFHOOK ends the call through endCall.
					if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
						endCall("CALL_STATE_OFFHOOK");
					} else

					if (callState == TelephonyManager.CALL_STATE_RINGING) {
						endCall("CALL_STATE_RINGING");
					} else {
						// Reached when callState is still 0. If the line is already idle at
						// registration, the immediate first callback closes the screen without
						// calling endCall.
						handler.removeCallbacks(viewKeeper);
						PCSOutgoingScreen.this.finish();
						// The token check avoids removeView throwing on an already detached
						// overlay.
						if (rootView.getWindowToken() != null)
							windowManager.removeView(rootView);
					}
					// Stored last so the branches above see the previous state.
					callState = state;

				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					callState = state;
				}

				super.onCallStateChanged(state, incomingNumber);
			}

		};

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			// Registration triggers a callback with the current state.
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}

		// The keeper starts only after the listener is registered, and by then the overlay is
		// already attached.
		handler.postDelayed(viewKeeper, 10);

		// The timer starts as soon as the screen is built.
		showConnected();
	}

	/**
	 * However the screen closes (end, menu exit, back or the system), the keeper loop, the
	 * overlay, the call-state listener, a running recording and the device-wide mute and speaker
	 * go with it.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(viewKeeper);
		// The overlay may already be gone after endCall or the menu exit, so the token is checked
		// first.
		if (rootView.getWindowToken() != null)
			windowManager.removeView(rootView);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Covers closes that bypass endCall, such as back or the system destroying the activity.
		if (recording) {
			recording = false;
			try {
				recorder.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only the speaker and microphone flags are reverted; the audio mode is left as it is.
		if (speakerOn)
			audioManager.setSpeakerphoneOn(false);
		if (muted)
			audioManager.setMicrophoneMute(false);
		super.onDestroy();
	}
}
