/*
 * Shows an incoming-call screen as a WindowManager overlay rather than in the activity's own
 * window, filled from AppState.pcsContact. onCreate inflates and adds the overlay, wires the
 * buttons, registers a PhoneStateListener and starts viewKeeper, which re-adds the overlay every
 * 10 ms whenever it has lost its window and the dialpad has not been opened. Sliding to answer
 * calls answerCall, which sends a headset-hook key event and starts the timer. Rejecting, the end
 * button or the line going idle call endCall. The speaker, mute and recording flags are shared by
 * the click handler, endCall and onDestroy, and both of those closing paths undo any that are
 * still on.
 */
package com.syteto.Activity.Callscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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

import com.syteto.Service.NotificationReceiverService;
import com.syteto.utils.AudioRecorder;
import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;
import com.syteto.view.SlideToAnswerCall;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Custom Incoming Call screen
 *
 */
@SuppressWarnings("deprecation")
public class PCSIncomingScreen extends Activity implements View.OnClickListener,
		SlideToAnswerCall.OnAnswerListener {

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
	 * Last state reported by the listener, read by the IDLE branch to tell a ringing end from an
	 * off-hook end; it starts at 0, the value of CALL_STATE_IDLE.
	 */
	int callState;
	/**
	 * Mapped from the launching intent's "state" extra to the matching CALL_STATE_ constant; any
	 * other string leaves it at 0.
	 */
	int initialState;

	// Buttons for slider
	ImageView muteButton;
	ImageView recordButton;
	ImageView speakerButton;

	AudioRecorder recorder;
	/**
	 * Path relative to external storage, in the form <app name>/Recording/<contact name>_<millis>,
	 * kept so the save toast can print the full location.
	 */
	String recordingPath;
	RelativeLayout blurBackground;
	View rootView;
	WindowManager windowManager;
	/**
	 * Kept as a field because viewKeeper re-adds the overlay with these same parameters.
	 */
	WindowManager.LayoutParams layoutParams;
	
    private AudioManager audioManager;

	boolean recording = false;
	boolean speakerOn = false;
	boolean muted = false;
	/**
	 * Set when the dialpad opens and never cleared in this class, so from then on viewKeeper stops
	 * re-adding the overlay.
	 */
	boolean dialing = false;
	/**
	 * Audio mode captured when the speaker goes on, restored when it goes off.
	 */
	int output;
	PhoneStateListener phoneStateListener;

	/**
	 * Built while the activity is constructed, so it is bound to the main looper and viewKeeper's
	 * addView runs on the UI thread.
	 */
	Handler handler = new Handler();

	// Re-adds the overlay whenever it was removed, unless the dialpad was opened
	Runnable viewKeeper = new Runnable() {

		@Override
		public void run() {

			// getWindowToken is null once the view is detached, for example after removeView.
			if (rootView.getWindowToken() == null) {
				if (dialing == false) {
					windowManager.addView(rootView, layoutParams);
				}
			}

			// Reschedules itself with no end of its own; endCall, the menu exit and onDestroy stop
			// it with removeCallbacks.
			handler.postDelayed(viewKeeper, 10);
		}
	};

	/**
	 * Loading contact info on view
	 */
	private void loadContactInfo() {

		// AppState.pcsContact must be set before this screen starts.
		contactName.setText(AppState.pcsContact.getName());
		contactNumber.setText(AppState.pcsContact.getNumber());

		// decodeFile returns null for a missing or undecodable file, which leaves the photo empty
		// instead of throwing.
		Bitmap image = BitmapFactory.decodeFile(AppState.pcsContact.getShapePath());
		callerPhoto.setImageBitmap(image);

		Bitmap blur = BitmapFactory.decodeFile(AppState.pcsContact.getBlurPath());
		blurBackground.setBackgroundDrawable(new BitmapDrawable(getResources(), blur));
	}

	/**
	 * Used for answer incoming call
	 */
	public void answerCall() {
		// answer the call
		callingText.setVisibility(View.GONE);
		// Swaps the ringing UI for the in-call controls before the call is actually picked up.
		acceptButtons.setVisibility(View.VISIBLE);
		slideToAnswer.setVisibility(View.GONE);
		timer.setVisibility(View.VISIBLE);

		// From Lollipop on, the key goes to the telecom media session. On older versions it is
		// injected on a background thread, so the blocking exec stays off the UI thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			dispatchHeadsetHook();

		} else {

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Runs the shell "input keyevent" command with the headset-hook key code.
						Runtime.getRuntime().exec(
								"input keyevent "
										+ Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
					} catch (IOException e) {

						// If exec throws IOException, a down event and then an up event are
						// broadcast instead, together forming one press.
						Intent headSetUnPluggedintent = new Intent(
								Intent.ACTION_MEDIA_BUTTON).putExtra(
								Intent.EXTRA_KEY_EVENT, new KeyEvent(
										KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
						Intent headSetUnPluggedintent2 = new Intent(
								Intent.ACTION_MEDIA_BUTTON).putExtra(
								Intent.EXTRA_KEY_EVENT, new KeyEvent(
										KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
						// Each broadcast reaches only receivers that hold CALL_PRIVILEGED.
						sendOrderedBroadcast(headSetUnPluggedintent,
								"android.permission.CALL_PRIVILEGED");
						sendOrderedBroadcast(headSetUnPluggedintent2,
								"android.permission.CALL_PRIVILEGED");
					}
				}
			});

			// Start the thread
			thread.start();

		}
		// The base is the answer moment, so the timer counts from 00:00.
		timer.setBase(SystemClock.elapsedRealtime());
		timer.start();
	}

	/**
	 * Used for aborting the incoming call
	 */
	public void endCall(String endTrigger) {
		// Stopped first so the keeper cannot re-add the overlay after it is removed below.
		handler.removeCallbacks(viewKeeper);
		timer.stop();
		timer.setVisibility(View.GONE);

		if (recording) {
			try {
				// The flag is cleared whether or not stop throws, and the icon is reset either
				// way.
				recorder.stop();
				Toast.makeText(
						PCSIncomingScreen.this,
						"Recording saved to : " + Environment.getExternalStorageDirectory() + "/" + recordingPath,
						Toast.LENGTH_LONG).show();
				recording = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
			recordButton.setImageResource(R.drawable.record_deselected);
			recording = false;
		}

		// Switches the speaker off and returns the audio mode to MODE_NORMAL, not to the saved
		// output mode.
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

		// Ends the call by reflection: the non-public getITelephony method is opened with
		// setAccessible and endCall is invoked on the object it returns. Any exception is logged,
		// and the screen still closes.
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

		try {
			// removeView throws IllegalArgumentException when the overlay is not attached, for
			// example when the keeper had not yet re-added it; that case is only logged.
			windowManager.removeView(rootView);
		} catch (IllegalArgumentException iae) {
			Log.e("WM", "view not found");
		}
		// finish leads to onDestroy, which finds the flags already cleared and the overlay already
		// gone.
		finish();

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	void dispatchHeadsetHook() {

		// getActiveSessions requires NotificationReceiverService to be an enabled notification
		// listener. Otherwise it throws SecurityException, which is swallowed, and no key is sent.
		MediaSessionManager mgr = (MediaSessionManager) getApplicationContext()
				.getSystemService(Context.MEDIA_SESSION_SERVICE);
		try {

			MediaController controller = null;
			List<MediaController> mcontrol = mgr
					.getActiveSessions(new ComponentName(
							getApplicationContext(),
							NotificationReceiverService.class));
			// pick the telecom session's controller
			for (MediaController m : mcontrol) {
				// Only a session owned by the telecom package is used; if none is active, nothing
				// is dispatched.
				if ("com.android.server.telecom".equals(m.getPackageName())) {
					controller = m;
					break;
				}
			}
			if (controller != null)
				controller.dispatchMediaButtonEvent(new KeyEvent(
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

		} catch (SecurityException e) {
			// no permission to enable notificationlistener
		}
	}

	// ======================================================================//
	// ===========================CLICK LISTENERS============================//
	// ======================================================================//

	@Override
	public void onCallAnswered() {
		answerCall();
	}

	@Override
	public void onCallRejected() {
		// The trigger string is passed to endCall, but the closing steps are the same for every
		// trigger.
		endCall("button reject");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_menu:
			PopupMenu popup = new PopupMenu(PCSIncomingScreen.this, v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.menu_dcs, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.action_exit:
						// The keeper is stopped before removeView so it cannot put the overlay
						// back. finish only queues destruction, so removeView still runs before
						// onDestroy, and the token check there then skips a second removal.
						handler.removeCallbacks(viewKeeper);
						PCSIncomingScreen.this.finish();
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
			// The mode is read when the speaker goes on. Turning the speaker off restores that
			// mode.
			if (speakerOn == false)
				output = audioManager.getMode();

			// Turning the speaker on forces MODE_IN_CALL; turning it off restores the mode saved
			// in output.
			if (speakerOn == false) {
				speakerButton.setImageResource(R.drawable.dcs_speaker_selected);
				speakerOn = true;
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);
				Toast.makeText(PCSIncomingScreen.this, "Speaker is on.",
						Toast.LENGTH_SHORT).show();
			} else {

				speakerButton
						.setImageResource(R.drawable.dcs_speaker_deselected);
				speakerOn = false;

				audioManager.setMode(output);
				audioManager.setSpeakerphoneOn(false);
				Toast.makeText(PCSIncomingScreen.this, "Speaker is off.",
						Toast.LENGTH_SHORT).show();

			}
			break;

			case R.id.btn_dialpad:{
			
				// From here on the overlay is no longer re-added if it loses its window, but it is
				// not removed here.
				dialing = true;
				Intent intent = new Intent(Intent.ACTION_DIAL);
				startActivity(intent);
			break;
			}
		

		case R.id.btn_mute:
			// Fetched again, replacing the instance from onCreate.
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			// Toggles the device-wide microphone mute and its icon; both branches leave the mode
			// at MODE_IN_CALL.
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

				// The folder sits at <external storage>/<app name>/Recording/, and mkdirs also
				// creates the app-name folder if it is missing.
				File folder = new File(Environment.getExternalStorageDirectory() + 
						"/" + getString(R.string.app_name) + "/Recording/");
				
				if (!folder.exists()) {
					folder.mkdirs();
				}

				// A timestamp of 1234 ms gives <app name>/Recording/<name>_1234, so repeated
				// recordings of one contact do not collide.
				recordingPath = getString(R.string.app_name) + "/Recording/" + AppState.pcsContact.getName() 
						+ "_" + System.currentTimeMillis();
				recorder = new AudioRecorder(recordingPath);
				try {
					recorder.start();
					Toast.makeText(PCSIncomingScreen.this, "Recording start.",
							Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					// On a failed start, the flag and icon are rolled back so the next tap tries
					// again.
					recording = false;
					recordButton.setImageResource(R.drawable.dcs_record_deselected);
				}

			} else {
				// The flag and icon are cleared before stop, so they stay cleared even if stop
				// throws.
				recordButton.setImageResource(R.drawable.dcs_record_deselected);
				recording = false;
				try {
					recorder.stop();
					Toast.makeText(
							PCSIncomingScreen.this,
							"Recording saved to : " + Environment.getExternalStorageDirectory() + "/" + recordingPath,
							Toast.LENGTH_LONG).show();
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
		// A system window type, so the overlay is drawn above ordinary app windows.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.gravity = Gravity.TOP;
		// NOT_FOCUSABLE keeps key input going to the window behind, NOT_TOUCH_MODAL passes touches
		// outside the view through, and LAYOUT_IN_SCREEN lays the view out in full-screen
		// coordinates.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		// Replaces the TOP gravity set above, so LEFT|TOP is the value that takes effect.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		rootView = layoutInflater.inflate(R.layout.activity_pcs_incoming, null);
		// The activity never calls setContentView, so every view below is looked up in this
		// overlay.
		windowManager.addView(rootView, layoutParams);

		Bundle extras = getIntent().getExtras();

		// get initial state
		if (extras != null) {
			// When extras exist, they are expected to carry a "state" string, which is compared
			// case-insensitively with the EXTRA_STATE_ values.
			String state = extras.getString("state");
			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				initialState = TelephonyManager.CALL_STATE_RINGING;
			} else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
				initialState = TelephonyManager.CALL_STATE_IDLE;
			} else if (state
					.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				initialState = TelephonyManager.CALL_STATE_OFFHOOK;
			}

		}
		
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		slideToAnswer = (SlideToAnswerCall) rootView.findViewById(R.id.slidetoanswercall);
		// Routes the slider's answer and reject gestures to onCallAnswered and onCallRejected.
		slideToAnswer.setOnAnswerListener(this);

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
		// Runs after the lookups, because it writes into those views.
		loadContactInfo();

		/*
		 * Listen for telephony actions
		 */
		phoneStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				// The screen closes only on a move into IDLE from RINGING or OFFHOOK. An IDLE
				// report while callState is still 0, such as the first callback after registering,
				// leaves it open.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					callState = state;

				} else if (state == TelephonyManager.CALL_STATE_IDLE) {

					if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
						endCall("CALL_STATE_OFFHOOK");
					}
					if (callState == TelephonyManager.CALL_STATE_RINGING) {
						endCall("CALL_STATE_RINGING");
					}
					// Recorded after the check, so the check compares against the previous state.
					callState = state;

				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					callState = state;
				}

				super.onCallStateChanged(state, incomingNumber);
			}

		};

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			// Registering delivers the current call state at once.
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}

		handler.postDelayed(viewKeeper, 10);
	}

	/**
	 * However the screen closes (end, menu exit, back or the system), the keeper loop, the
	 * overlay, the call-state listener, a running recording and the device-wide mute and speaker
	 * go with it.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(viewKeeper);
		// The token check avoids removeView throwing when endCall or the menu exit has already
		// removed the overlay.
		if (rootView.getWindowToken() != null)
			windowManager.removeView(rootView);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		if (recording) {
			recording = false;
			try {
				recorder.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only the speaker and mute flags are undone here; the audio mode is left as it is.
		if (speakerOn)
			audioManager.setSpeakerphoneOn(false);
		if (muted)
			audioManager.setMicrophoneMute(false);
		super.onDestroy();
	}
}
