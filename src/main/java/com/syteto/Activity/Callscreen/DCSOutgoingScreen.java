/*
 * Shows the screen for an outgoing call as a system overlay window attached through WindowManager,
 * filled from the shared AppState.dcsContact. onCreate builds the overlay, wires the in-call
 * buttons, registers a PhoneStateListener, starts a 10 ms keeper loop that re-attaches a detached
 * overlay until the dialpad opens, and starts the call timer at once. The end button goes through
 * endCall, as does the line going idle after ringing or off-hook. endCall clears recording,
 * speaker and mute, hangs up, removes the overlay and finishes. An idle report with no prior
 * ringing or off-hook state just closes the screen, and onDestroy repeats the teardown for other
 * exits.
 */
package com.syteto.Activity.Callscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import com.syteto.utils.AudioRecorder;
import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;
import com.syteto.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * This  class is used to show content on the outgoing call screen.
 */
public class DCSOutgoingScreen extends Activity implements View.OnClickListener {


    TextView contactNameView, contactNumberView, callingView;
    CircleImageView callerPhoto;

    ImageView endButton;
    ImageView speakerButton, muteButton, recordButton;

    LinearLayout acceptRejectLayout, callAcceptedLayout;

    Chronometer chronometer;

    WindowManager windowManager;

    /**
     * callState holds the last state the listener saw and starts at 0, which is CALL_STATE_IDLE.
     * That value decides whether an IDLE report hangs up or just closes.
     */
    int callState;
    View rootView;

    WindowManager.LayoutParams layoutParams;

    AudioRecorder recorder;
    String recordingPath;
    /**
     * Mirrors of the recorder and device audio state that the toggles and teardown undo.
     * dialpadOpened is never cleared here, so opening the dialpad ends the re-attach behaviour for
     * this screen.
     */
    boolean recording = false, speakerOn = false, muted = false, dialpadOpened = false;
    /**
     * Holds the audio mode from just before the speaker was turned on, and is used only by the
     * speaker-off branch.
     */
    int savedAudioMode;
    private AudioManager audioManager;
    PhoneStateListener callStateListener;

    Handler handler = new Handler();
    /**
     * Reschedules itself every 10 ms on the handler's main-thread looper without any exit, so it
     * runs until a removeCallbacks(attacher) call. A null window token means rootView is not
     * attached.
     */
    Runnable attacher = new Runnable() {
        @Override
        public void run() {
            if (rootView.getWindowToken() == null && !dialpadOpened)
                windowManager.addView(rootView, layoutParams);

            handler.postDelayed(attacher, 10);
        }
    };

    /**
     * Binds the contact information to the contact detail view.  i.e. number name etc.
     */
    @SuppressWarnings({"deprecation", "unused"})
    private void bindContactInfo() {

        // Expects AppState.dcsContact and a non-null photo before onCreate. The photo is
        // scaled to the pixel size of dp_110, for example 110dp at density 2.0 is 220x220.
        contactNameView.setText(AppState.dcsContact.getName());
        contactNumberView.setText(AppState.dcsContact.getNumber());

        Bitmap bitmap = AppState.dcsContact.getPhoto();

        int dimen = (int) getResources().getDimension(R.dimen.dp_110);
        // The result is always square, so a non-square photo is stretched to dimen by dimen.
        Bitmap bitmapNew = Bitmap.createScaledBitmap(bitmap, dimen, dimen, true);
        callerPhoto.setBorderWidth(15);
        callerPhoto.setBorderColor(Color.WHITE);

        callerPhoto.setImageBitmap(bitmapNew);


    }


    /**
     * Hides the calling label and counts from now. onCreate calls it directly, so for an outgoing
     * call the timer includes dialing and ringing time.
     */
    @SuppressWarnings("deprecation")
    public void startCallTimer() {
        callingView.setVisibility(View.GONE);
        chronometer.setVisibility(View.VISIBLE);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * This method  is used to end the call.
     */
    public void endCall(String state) {
        // The keeper must be stopped before removeView, or it would re-attach the overlay within
        // 10 ms. The state argument is not read.
        handler.removeCallbacks(attacher);
        chronometer.stop();
        chronometer.setVisibility(View.GONE);
        // A failed stop is only printed, and the flag and icon are still reset so the screen does
        // not stay in recording state.
        if (recording) {
            try {
                recorder.stop();
                Toast.makeText(this, "Recording saved to : " + Environment.getExternalStorageDirectory() + "/" + recordingPath, Toast.LENGTH_LONG).show();
                recording = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
            recordButton.setImageResource(R.drawable.record_deselected);
            recording = false;
        }


        if (speakerOn) {
            speakerOn = false;
            // Speaker off resets the mode to MODE_NORMAL, and so does unmuting below.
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

        // Hangs up through the hidden getITelephony method, reached by reflection. Any exception
        // is caught and logged, so the overlay is still removed and the activity still finishes.
        try {

            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Method m = tm.getClass().getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm);

            // Get the endCall method from ITelephony and invoke it
            telephonyService.getClass().getDeclaredMethod("endCall").invoke(telephonyService);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", "FATAL ERROR: could not connect to telephony subsystem");
            Log.e("Error", "Exception object: " + e);
        }

        // removeView throws IllegalArgumentException when rootView is not attached at the moment.
        // That case is only logged.
        try {
            windowManager.removeView(rootView);
        } catch (IllegalArgumentException e) {
            Log.e("WM", "view not found");
        }

        finish();
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:


                PopupMenu popup = new PopupMenu(DCSOutgoingScreen.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_dcs, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {


                            // The keeper is stopped before finishing. Otherwise it would keep
                            // re-adding the overlay every 10 ms after the activity is gone.
                            case R.id.action_exit:
                                handler.removeCallbacks(attacher);

                                finish();
                                windowManager.removeView(rootView);

                                break;
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                popup.show();
                break;

            case R.id.btn_speaker:
                // Captured when the speaker goes on, so turning off restores the mode from before.
                if (!speakerOn)
                    savedAudioMode = audioManager.getMode();

                if (!speakerOn) {
                    speakerButton.setImageResource(R.drawable.dcs_speaker_selected);
                    speakerOn = true;
                    // MODE_IN_CALL is set together with speakerphone. The matching off branch puts
                    // back savedAudioMode.
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(true);
                    Toast.makeText(this, "Speaker is on.", Toast.LENGTH_SHORT).show();
                } else {
                    speakerButton.setImageResource(R.drawable.dcs_speaker_deselected);
                    speakerOn = false;
                    audioManager.setMode(savedAudioMode);
                    audioManager.setSpeakerphoneOn(false);
                    Toast.makeText(this, "Speaker is off.", Toast.LENGTH_SHORT).show();

                }
                break;

            case R.id.btn_dialpad:

                // Marking the dialpad as opened stops the keeper from putting a detached overlay
                // back over the dialer.
                dialpadOpened = true;
                Intent openDialpad = new Intent(Intent.ACTION_DIAL);
                startActivity(openDialpad);

                break;
            case R.id.btn_mute:

                // The AudioManager is looked up again on every mute tap, and both branches leave
                // the mode at MODE_IN_CALL. endCall sets it back to MODE_NORMAL when mute is still
                // on.
                audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                if (!muted) {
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
                if (!recording) {
                    recordButton.setImageResource(R.drawable.dcs_record_selected);
                    // Flag and icon are set before start. If start throws, both are cleared again.
                    recording = true;
                    // Recordings go under <external storage root>/<app_name>/Recording/, and the
                    // folder and any missing parents are created first.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + "Recording" + "/");
                    if (!dir.exists())
                        dir.mkdirs();
                    // The path is relative to the external storage root, for example
                    // "<app_name>/Recording/Ann_" followed by the epoch milliseconds. The toasts
                    // show it with the root in front.
                    recordingPath = getString(R.string.app_name) + "/" + "Recording" + "/" + AppState.dcsContact.getName() + "_" + System.currentTimeMillis();

                    recorder = new AudioRecorder(recordingPath);
                    try {
                        recorder.start();
                        Toast.makeText(this, "Recording start.", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        recording = false;
                        recordButton.setImageResource(R.drawable.dcs_record_deselected);
                    }

                } else {
                    // The flag and icon are cleared before stop, so the button shows off even if
                    // stopping throws.
                    recordButton.setImageResource(R.drawable.dcs_record_deselected);

                    recording = false;
                    try {
                        recorder.stop();
                        Toast.makeText(this, "Recording saved to : " + Environment.getExternalStorageDirectory() + "/" + recordingPath, Toast.LENGTH_LONG).show();
                        recording = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.img_call_end:

                endCall("button end");


                break;


            case R.id.img_call_reject:

                endCall("button reject");


                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ERROR puts the overlay in a system window layer above normal app windows.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                // this is to enable the notification to recieve touch events
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                // Draws over status bar
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // Replaces the TOP gravity assigned above, so the window is anchored to the top-left.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflates the outgoing layout with no parent and attaches it at once. The window params
        // come only from layoutParams.
        rootView = inflater.inflate(R.layout.activity_dsc_outgoing, null);
        windowManager.addView(rootView, layoutParams);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        contactNameView = (TextView) rootView.findViewById(R.id.txt_contact_name);
        contactNumberView = (TextView) rootView.findViewById(R.id.txt_contact_number);
        callerPhoto = (CircleImageView) rootView.findViewById(R.id.img_caller_photo);

        endButton = (ImageView) rootView.findViewById(R.id.img_call_end);

        acceptRejectLayout = (LinearLayout) rootView.findViewById(R.id.ll_accpet_reject);
        callAcceptedLayout = (LinearLayout) rootView.findViewById(R.id.ll_call_accepted);

        callingView = (TextView) rootView.findViewById(R.id.txt_calling);

        chronometer = (Chronometer) rootView.findViewById(R.id.chonometer);

        endButton.setOnClickListener(this);

        speakerButton = (ImageView) rootView.findViewById(R.id.btn_speaker);
        muteButton = (ImageView) rootView.findViewById(R.id.btn_mute);
        recordButton = (ImageView) rootView.findViewById(R.id.btn_record);

        rootView.findViewById(R.id.btn_speaker).setOnClickListener(this);
        rootView.findViewById(R.id.btn_dialpad).setOnClickListener(this);
        rootView.findViewById(R.id.btn_mute).setOnClickListener(this);
        rootView.findViewById(R.id.btn_record).setOnClickListener(this);
        rootView.findViewById(R.id.btn_menu).setOnClickListener(this);
        // Must come after the view lookups, because it writes the contact name, number and photo
        // into them.
        bindContactInfo();

        // OFFHOOK or RINGING followed by IDLE goes through the full endCall teardown. Any other
        // IDLE, including the report that listen gives at registration while the line is still
        // idle, stops the keeper and closes the screen without hanging up.
        callStateListener = new PhoneStateListener() {
            @SuppressWarnings("deprecation")
            public void onCallStateChanged(int state, String incomingNumber) {

                if (state == TelephonyManager.CALL_STATE_RINGING) {//Phone is ringing

                    callState = state;
                }
                if (state == TelephonyManager.CALL_STATE_IDLE) {//Call ended or rejected

                    if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {//Call was in progress
                        endCall("CALL_STATE_OFFHOOK");
                    } else if (callState == TelephonyManager.CALL_STATE_RINGING) {
                        endCall("CALL_STATE_RINGING");
                    } else {
                        handler.removeCallbacks(attacher);

                        finish();
                        // The token check skips removeView when the overlay is detached, which
                        // would otherwise throw IllegalArgumentException.
                        if (rootView.getWindowToken() != null)
                            windowManager.removeView(rootView);
                    }

                    callState = state;
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {//Call is initiated
                    callState = state;
                }
                super.onCallStateChanged(state, incomingNumber);

            }
        };

        // Registering with LISTEN_CALL_STATE makes the listener receive the current state
        // immediately, then each later change.
        TelephonyManager callStateManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (callStateManager != null)
            callStateManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        handler.postDelayed(attacher, 10);
        // The timer starts as the screen opens, after the keeper has been scheduled.
        startCallTimer();

    }

    /**
     * However the screen closes (end, menu exit, back or the system), the keeper loop, the
     * overlay, the call-state listener, a running recording and the device-wide mute and speaker
     * go with it.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(attacher);
        // removeView is called only when the overlay has a window token, because removing a
        // detached view throws.
        if (rootView.getWindowToken() != null)
            windowManager.removeView(rootView);
        TelephonyManager callStateManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (callStateManager != null)
            callStateManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // Clearing the flag first means stop is attempted once, and a failure is only printed.
        if (recording) {
            recording = false;
            try {
                recorder.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only speakerphone and microphone mute are turned off here. The audio mode is not
        // changed.
        if (speakerOn)
            audioManager.setSpeakerphoneOn(false);
        if (muted)
            audioManager.setMicrophoneMute(false);
        super.onDestroy();
    }


}
