/*
 * Shows a caller screen for an incoming call. onReceive records the call state in a static field
 * and the number in an instance field. On RINGING it posts a runnable 200 ms later, which shows a
 * screen only if the state still reads RINGING and caller ID is enabled. showIncomingScreen and
 * showScreenForGroup choose among a contact's stored setting and photo, its group, and the "-100"
 * group. They end in the default screen, the pci screen, a theme package's ThemeIncomingScreen, or
 * nothing. Each launch passes the current state as the "state" extra, and the built-in screens
 * also read the static AppState objects.
 */
package com.syteto.Receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syteto.Activity.Callscreen.DCSIncomingScreen;
import com.syteto.Activity.Callscreen.PCSIncomingScreen;
import com.syteto.Database.RecordDao;
import com.syteto.Database.model.CallerSetting;
import com.syteto.Database.model.GroupSetting;
import com.syteto.data.AppState;
import com.syteto.data.ContactUtils;
import com.syteto.data.model.CallerInfo;
import com.syteto.util.AppPreferences;
import com.syteto.util.ImageUtils;
import com.syteto.util.ResourceLists;

import java.util.Random;

public class PhoneStateReceiver extends BroadcastReceiver {

	/**
	 * Set from EXTRA_INCOMING_NUMBER in onReceive and read only when the delayed runnable runs.
	 */
	String incomingNumber;
	// Shared by every receiver instance, so a screen posted on RINGING sees a later IDLE or
	// OFFHOOK that another instance received.
	static String state;
	Random random = new Random();
	Context context;
	CallerInfo callInfo;

	AppPreferences settings;


	/*
	 * this function makes a request to the contacts database to
	 * fetch contact data for the currently receiving call. then
	 * it displays the caller screen based on the contact preference
	 */
	private void showIncomingScreen() {
		// Kept in a field so that showScreenForGroup can read the name and number when is_auto is
		// true.
		callInfo = ContactUtils.findContactRecord(context, incomingNumber);


		// An empty key means the number matched no contact; that case goes to the "-10" group.
		String key = callInfo.getKey();
        if(!key.equals("")){
            // groupKey is tried when the contact has no photo or no stored setting.
            String groupKey = ContactUtils.getContactGroupId(context, key);
            if (RecordDao.isContactExists(context, key))
            {
                CallerSetting settings = RecordDao.getContact(context, key);
                // A contact whose usedAndroid is "1" gets no screen at all.
                if (settings.getUsedAndroid().equals("1")){

                }
                else{
                    // "Default" and "pci" select the built-in screens; any other value is treated
                    // as a theme whose package is pName.
                    String template_mode = settings.getThemeName();
                    String pName = settings.getThemePackage();
                    // Without a contact photo the stored setting is set aside and the group path
                    // decides the screen.
                    Bitmap bmp = ContactUtils.getContactPhoto(context, key);
                    if (bmp != null){
                        if (template_mode.equals("Default"))
                        {
                            launchDefaultScreen(callInfo.getName(), callInfo.getNumber(), bmp);

                        }
                        else if (template_mode.equals("pci"))
                        {
                            // The pci images sit under a sub-name of "pci" plus the contact key,
                            // e.g. key 15 gives pci15 with the files blur.info and shape.info.
                            String cgid = "pci" + key;
                            String blurImage = ImageUtils.getAppSubFilePath(context, cgid, "blur.info");
                            String illuImage = ImageUtils.getAppSubFilePath(context, cgid, "shape.info");
                            launchPciScreen(callInfo.getName(), callInfo.getNumber(), blurImage, illuImage);

                        }
                        else
                        {
                            if (ContactUtils.isPackageInstalled(context, pName))
                            {
                                // The theme activity class is the theme package name plus
                                // ".ThemeIncomingScreen". An uninstalled theme, or a record
                                // without a package, falls back to the default screen.
                                String ActivityToStart = pName + ".ThemeIncomingScreen";
                                Intent launchIntent = new Intent();
                                launchIntent.putExtra("cgid", key);
                                launchIntent.putExtra("name", callInfo.getName());
                                launchIntent.putExtra("number", callInfo.getNumber());
                                launchIntent.putExtra("type", "contact");
                                // Passes the same static state that the runnable just checked, so
                                // the theme sees the ringing state.
                                launchIntent.putExtra("state", state);

                                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is
                                // not an activity; REORDER_TO_FRONT brings an already running
                                // instance forward.
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                launchIntent.setComponent(new ComponentName(pName, ActivityToStart));
                                context.startActivity(launchIntent);
                            }
                            else
                            {
                                launchDefaultScreen(callInfo.getName(), callInfo.getNumber(), bmp);
                            }

                        }
                    }
                    else
                    {
                        showScreenForGroup(groupKey, true);
                    }
                }
            }
            else
            {
                // A contact with no stored setting but with a photo gets the default screen with
                // that photo.
                Bitmap bmp = ContactUtils.getContactPhoto(context , key);
                if (bmp != null){
                    launchDefaultScreen(callInfo.getName(), callInfo.getNumber(), bmp);
                }
                else
                {
                    showScreenForGroup(groupKey, true);
                }


            }
        }
        else
        {
            // "-10" is the key tried for numbers with no contact; if no group is stored under it,
            // showScreenForGroup goes to the random-frame default screen without retrying "-100".
            showScreenForGroup("-10", true);
        }
		

	}

	private void launchDefaultScreen(String Name, String number, Bitmap bitmap) {

		// Without overlay permission on Android M or later the screen is skipped silently and
		// AppState is left unchanged.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)){
			return;
		}
		else
		{
			// The screen's name, number and photo travel only through this shared static object,
			// so it is filled before startActivity; the next call overwrites it.
			AppState.dcsContact.setName(Name);
			AppState.dcsContact.setNumber(number);
			AppState.dcsContact.setPhoto(bitmap);

			Intent sIntent = new Intent(context , DCSIncomingScreen.class);
			// The intent carries only the call state; the caller data comes from AppState.
			sIntent.putExtra("state", state);
			sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(sIntent);
		}
	}

	private void launchPciScreen(String Name, String number, String blur, String illu) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)){
			return;
		}
		else
		{
			AppState.pcsContact.setName(Name);
			AppState.pcsContact.setNumber(number);
			AppState.pcsContact.setBlurPath(blur);
			AppState.pcsContact.setShapePath(illu);

			Intent sIntent = new Intent(context , PCSIncomingScreen.class);
			sIntent.putExtra("state", state);
			sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(sIntent);
		}

	}


	/**
	 * nextInt(length) yields an index from 0 to length - 1, so every frame in
	 * ResourceLists.contactFrames can be chosen; the list must not be empty.
	 */
	private Bitmap pickRandomBitmap() {
		return BitmapFactory.decodeResource(context.getResources(), ResourceLists.contactFrames[random.nextInt(
				ResourceLists.contactFrames.length)]);
	}
	/**
	 * With is_auto true the name and number come from callInfo, which showIncomingScreen must
	 * already have set; with false they stay empty strings.
	 */
	public void showScreenForGroup(String cgkey, boolean is_auto) {
		if(cgkey.equals("")) cgkey = "-100";
		String contact_name = "";
		String contact_number = "";
		if(is_auto){
			contact_name = callInfo.getName();
			contact_number = callInfo.getNumber();
		}

		if (RecordDao.isGroupExists(context, cgkey))
		{
			GroupSetting settings = RecordDao.getGroup(context, cgkey);
			String template_mode = settings.getThemeName();
			String pName = settings.getThemePackage();
			String cgid = "";
			String picPath = "";
			// Group type "2" uses a picture named after the group key, "1" and "0" fixed files;
			// any other type leaves cgid and picPath empty.
			if (settings.getGroupType().equals("2")) {
				cgid = cgkey;
				picPath = cgkey + ".info";
			}
			else if (settings.getGroupType().equals("1")) {
				cgid = "pwc";
				picPath = "pwc.info";
			}
			else if (settings.getGroupType().equals("0")) {
				cgid = "unknow";
				picPath = "unknow.info";
			}
			// decodeFile returns null when the file is missing or cannot be decoded, which leads
			// to the random-frame default screen.
			Bitmap bmp = BitmapFactory.decodeFile(ImageUtils.getAppFilePath(context, picPath));
			if (bmp != null)
			{
				if (template_mode.equals("Default"))
				{
					launchDefaultScreen(contact_name, contact_number, bmp);

				}
				else if (template_mode.equals("pci"))
				{
					String s_cgid = "pci" + cgid;
					launchPciScreen(contact_name, contact_number,
							ImageUtils.getAppSubFilePath(context, s_cgid, "blur.info"),
							ImageUtils.getAppSubFilePath(context, s_cgid, "shape.info"));

				}
				else
				{
					if (ContactUtils.isPackageInstalled(context, pName))
					{

						String ActivityToStart = pName + ".ThemeIncomingScreen";
						Intent launchIntent = new Intent();
						// The theme receives the group key itself, not the cgid used for the pci
						// images.
						launchIntent.putExtra("cgid", cgkey);
						launchIntent.putExtra("name", contact_name);
						launchIntent.putExtra("number", contact_number);
						launchIntent.putExtra("type", "group");
						launchIntent.putExtra("state", state);

						launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						launchIntent.setComponent(new ComponentName(pName, ActivityToStart));
						context.startActivity(launchIntent);
					}
					else
					{
						launchDefaultScreen(contact_name, contact_number, bmp);
					}

				}
			}
			else
			{
				launchDefaultScreen(contact_name, contact_number, pickRandomBitmap());
			}

		}
		else
		{
			// A missing group is retried once as "-100"; the retry cannot loop because "-100" and
			// "-10" are excluded. Example: key 5 missing, then "-100" missing, ends in the
			// random-frame default screen.
			if (!cgkey.equals("-100") && !cgkey.equals("-10") && (is_auto))
			{
				showScreenForGroup("-100", true);

			}
			else
			{
				launchDefaultScreen(contact_name, contact_number, pickRandomBitmap());
			}
		}


	}


	@Override
	public void onReceive(Context c, Intent intent) {


		this.context = c;

		settings = AppPreferences.getInstance(this.context);
		try {
			// getExtras returns null for an intent without extras, and a missing EXTRA_STATE
			// leaves state null; either makes a call below throw NullPointerException, which the
			// catch only logs.
			Bundle bundle = intent.getExtras();

			// Written before any check so that a runnable still pending from an earlier RINGING
			// broadcast reads this newer state when it fires.
			state = bundle.getString(TelephonyManager.EXTRA_STATE);
			incomingNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
			Log.e("Phone Receive Error",  " is recived ......................." + state+ " : " + incomingNumber);
			// The Handler is bound to the calling thread's looper, so the runnable runs on that
			// thread after the delay.
			final Handler handler = new Handler();

			final Runnable r = new Runnable()
			{
				public void run()
				{
					// Both conditions are checked when the runnable fires: if an IDLE or OFFHOOK
					// broadcast arrived within the 200 ms, state no longer reads RINGING and no
					// screen is shown.
					if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING) && settings.isCallerIdEnabled()) showIncomingScreen();
				}
			};

			if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
			{
				handler.postDelayed(r, 200L);
			}
			if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE))
			{
				// removeCallbacks is given the r built in this call; a screen posted by an earlier
				// RINGING broadcast is held back by the state check in run.
				handler.removeCallbacks(r);
			}
			if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK))
			{
				handler.removeCallbacks(r);
			}
		}
		catch(Exception e) {
			// Any exception thrown above, such as from missing extras, is only logged.
			Log.e(" Receive Error",  " " + e);
		}
	}
}
