/*
 * Drives each of the four call screens through Robolectric and checks what the user can do on them
 * and how each one closes. Every screen is built by start, which delivers a ringing-call intent
 * and runs the full setup lifecycle. Tests then tap views inside rootView, the view each screen
 * places as an overlay. The helpers read the drawable an icon was created from, the MediaRecorder
 * behind an AudioRecorder, and push call states into the shadow TelephonyManager. The contacts in
 * AppState are static and shared, so each test sets the fields it depends on before opening a
 * screen.
 */
package com.syteto.Activity.Callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.syteto.TestSupport;
import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;
import com.syteto.utils.AudioRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

/** The call screens' controls, and how each screen closes and takes its overlay along. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the controller rather than the activity so that a test can drive the later lifecycle
     * steps itself, as the mid-call test does with pause, stop and destroy; setup() has already
     * run create, start and resume.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return start(screen).get();
    }

    /**
     * Compares resource ids rather than drawables, because the shadow records which resource each
     * drawable was created from; a selected or deselected state therefore shows up as a different
     * id.
     */
    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the private recorder field each time it is called, so calling it again after a new
     * recording starts returns the newer MediaRecorder, not the one already released.
     */
    private static ShadowMediaRecorder recorder(AudioRecorder audio) {
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(audio, "recorder"));
    }

    private static void callState(Activity screen, int state) {
        // The shadow passes the new state to the listeners the screen registered, which is how the
        // tests simulate the phone side of a call.
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    /** The answered call's timer counts (the host shows the overlay window, as a phone does). */
    private static void assertTimerRuns(View root) {
        // A Chronometer only ticks while its window is visible, and an overlay attached without an
        // activity window never gets that signal by itself, so the view root (the root's parent)
        // is told directly.
        ReflectionHelpers.callInstanceMethod(root.getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        TestSupport.idle(2100);
        // 2100 ms covers two whole one-second ticks with 100 ms to spare, so the text reads 00:02
        // rather than 00:01 or 00:03.
        assertEquals("00:02", ((TextView) root.findViewById(R.id.chonometer)).getText().toString());
    }

    /** The overlay stays off the window manager (the keeper loop must not bring it back). */
    private static void assertClosed(Activity screen, View root) {
        // The short idle gives any queued re-attach a chance to run before checking that the
        // overlay is really gone.
        TestSupport.idle(100);
        assertTrue(screen.isFinishing());
        assertFalse(root.isAttachedToWindow());
    }

    @Test
    public void incomingDefaultScreenControls() {
        AppState.dcsContact.setName("Alice Walker");
        AppState.dcsContact.setNumber("+1 555-0101");
        // A photo is set because the screen shows the contact's picture; a 60x60 bitmap is enough
        // to satisfy that path.
        AppState.dcsContact.setPhoto(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        DCSIncomingScreen screen = open(DCSIncomingScreen.class);
        View root = screen.rootView;
        // The overlay is attached through the main looper, so a short idle is needed before
        // isAttachedToWindow can be true.
        TestSupport.idle(50);
        assertTrue(root.isAttachedToWindow());
        assertEquals("Alice Walker", ((TextView) root.findViewById(R.id.txt_contact_name)).getText().toString());

        // Answering swaps the accept/reject row for the in-call row and shows the timer, which the
        // next three checks confirm.
        root.findViewById(R.id.img_call_accept).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_call_accepted).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_accpet_reject).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.chonometer).getVisibility());
        assertTimerRuns(root);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each of the speaker and mute buttons is tapped twice to prove that it toggles: the first
        // tap turns the AudioManager state and the selected icon on, and the second turns both
        // back off.
        root.findViewById(R.id.btn_speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.dcs_speaker_selected, icon(root, R.id.btn_speaker));
        root.findViewById(R.id.btn_speaker).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.dcs_speaker_deselected, icon(root, R.id.btn_speaker));
        root.findViewById(R.id.btn_mute).performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.drawable.dcs_mute_selected, icon(root, R.id.btn_mute));
        root.findViewById(R.id.btn_mute).performClick();
        assertFalse(audio.isMicrophoneMute());
        assertEquals(R.drawable.dcs_mute_deselected, icon(root, R.id.btn_mute));

        // Record, stop on the next tap, record again: the call's end stops the second one.
        root.findViewById(R.id.btn_record).performClick();
        // Taken after the first tap, because that tap is what creates the MediaRecorder that the
        // shadow wraps.
        ShadowMediaRecorder first = recorder(screen.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, first.getState());
        String dir = Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_name) + "/Recording/";
        // The file goes under the app-named folder on external storage, in Recording, and its name
        // begins with the contact's name and an underscore.
        assertTrue(first.getOutputPath().startsWith(dir + "Alice Walker_"));
        assertEquals(R.drawable.dcs_record_selected, icon(root, R.id.btn_record));
        root.findViewById(R.id.btn_record).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
        assertEquals(R.drawable.dcs_record_deselected, icon(root, R.id.btn_record));
        root.findViewById(R.id.btn_record).performClick();
        // Read again because the third tap started a fresh MediaRecorder; first is already
        // released.
        ShadowMediaRecorder second = recorder(screen.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, second.getState());

        root.findViewById(R.id.btn_dialpad).performClick();
        // The dialpad button opens the system dialer through an ACTION_DIAL intent rather than any
        // screen of the app.
        assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());

        root.findViewById(R.id.img_call_end).performClick();
        // Ending the call must release a recording that is still running, not just hide the
        // controls.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, second.getState());
        assertClosed(screen, root);
    }

    @Test
    public void screensCloseOnMenuExitAndOnIdleAfterACall() {
        AppState.dcsContact.setPhoto(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        AppState.pcsContact.setName("Bob Martin");

        // A missed call: RINGING then IDLE.
        DCSIncomingScreen dcsIn = open(DCSIncomingScreen.class);
        TestSupport.idle(50);
        // Ringing alone must leave the screen open; only the later IDLE, with no answer in
        // between, counts as a missed call and closes it.
        callState(dcsIn, TelephonyManager.CALL_STATE_RINGING);
        assertFalse(dcsIn.isFinishing());
        callState(dcsIn, TelephonyManager.CALL_STATE_IDLE);
        assertClosed(dcsIn, dcsIn.rootView);

        // Answered by sliding right, recorded, hung up elsewhere: OFFHOOK then IDLE.
        PCSIncomingScreen pcsIn = open(PCSIncomingScreen.class);
        TestSupport.idle(50);
        View slider = pcsIn.rootView.findViewById(R.id.slidetoanswercall);
        long t = SystemClock.uptimeMillis();
        // Down at x=0 and up at x=5000 on the same row is a drag far past the slider's width,
        // which the slider treats as a full slide to the right.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5000, 10, 0));
        assertEquals(View.VISIBLE, pcsIn.rootView.findViewById(R.id.ll_call_accept_btns).getVisibility());
        assertEquals(View.GONE, slider.getVisibility());
        assertTimerRuns(pcsIn.rootView);
        pcsIn.rootView.findViewById(R.id.btn_record).performClick();
        pcsIn.rootView.findViewById(R.id.btn_mute).performClick();
        ShadowMediaRecorder rec = recorder(pcsIn.recorder);
        assertTrue(rec.getOutputPath().contains("/Recording/Bob Martin_"));
        // The call is ended from outside the app: OFFHOOK then IDLE has to release the recorder,
        // clear mute and restore MODE_NORMAL, not only close the screen.
        callState(pcsIn, TelephonyManager.CALL_STATE_OFFHOOK);
        callState(pcsIn, TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audio.isMicrophoneMute());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertClosed(pcsIn, pcsIn.rootView);

        // Outgoing screens: menu exit, and the end button.
        DCSOutgoingScreen dcsOut = open(DCSOutgoingScreen.class);
        TestSupport.idle(50);
        dcsOut.rootView.findViewById(R.id.btn_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is invoked directly with the exit item, because the shadow popup records
        // the menu but does not dispatch taps on it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_exit));
        assertClosed(dcsOut, dcsOut.rootView);

        PCSOutgoingScreen pcsOut = open(PCSOutgoingScreen.class);
        TestSupport.idle(50);
        pcsOut.rootView.findViewById(R.id.img_call_end).performClick();
        assertClosed(pcsOut, pcsOut.rootView);
    }

    /** Left mid-call by back or the system: the overlay, listener, recording, mute and speaker go too. */
    @Test
    public void screensLeftMidCallReleaseWhatTheyHold() {
        AppState.dcsContact.setPhoto(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The same checks run on every screen class, so a screen that leaks on destroy is named in
        // the failure message through getSimpleName.
        for (Class<? extends Activity> type : Arrays.asList(DCSIncomingScreen.class, DCSOutgoingScreen.class,
                PCSIncomingScreen.class, PCSOutgoingScreen.class)) {
            ActivityController<? extends Activity> controller = start(type);
            Activity screen = controller.get();
            // Fields are read by reflection because the loop only knows each screen as Activity.
            View root = ReflectionHelpers.getField(screen, "rootView");
            TestSupport.idle(50);
            root.findViewById(R.id.btn_record).performClick();
            root.findViewById(R.id.btn_mute).performClick();
            root.findViewById(R.id.btn_speaker).performClick();
            ShadowMediaRecorder rec = recorder(ReflectionHelpers.getField(screen, "recorder"));

            // The screen is torn down by the lifecycle alone, as back or the system would do,
            // without pressing end, so each release has to come from the destroy path.
            controller.pause().stop().destroy();
            TestSupport.idle(100);
            assertFalse(type.getSimpleName(), root.isAttachedToWindow());
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
            assertFalse(audio.isMicrophoneMute());
            assertFalse(audio.isSpeakerphoneOn());
            TelephonyManager tm = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
            // An empty registration map in the shadow means every phone-state listener the screen
            // registered was removed again.
            assertTrue(((Map<?, ?>) ReflectionHelpers.getField(shadowOf(tm), "phoneStateRegistrations")).isEmpty());
        }
    }
}
