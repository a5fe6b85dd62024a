/*
 * Feeds a list view of contacts. Each row shows the name, a section letter for the first contact
 * of each letter, a photo or a random frame, and badges taken from the stored per-contact setting.
 * Tapping a row records its index, may load an interstitial ad depending on the shared
 * AppState.adCounter, and then opens MainSettingActivity with setting_type 0 and that index.
 * Drawing a row can also write back to RecordDao, which clears the photo flag when the contact
 * yields no photo.
 */
package com.syteto.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.syteto.Activity.MainSettingActivity;
import com.syteto.Database.RecordDao;
import com.syteto.Database.model.CallerSetting;
import com.syteto.data.AppState;
import com.syteto.data.ContactUtils;
import com.syteto.data.model.ContactRecord;
import com.syteto.pipcallerid.R;
import com.syteto.util.AdPreferences;
import com.syteto.util.ImageUtils;
import com.syteto.util.ResourceLists;
import com.syteto.view.CircleImageView;

import java.util.ArrayList;
import java.util.Random;

public class ContactListAdapter extends BaseAdapter{

	/**
	 * Picks a random placeholder frame for contacts without a photo, so a contact's frame can
	 * change each time its row is rebuilt.
	 */
	Random random = new Random();
	/**
	 * Index of the last tapped row, read from the row's tag and passed to the settings screen as
	 * "position".
	 */
	int selectedPosition;
	/**
	 * Gate for showSettings; this class only ever assigns it 0.
	 */
	int clickState = 0;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<ContactRecord> items;
	AdPreferences settings;
	public ContactListAdapter(Context context, ArrayList<ContactRecord> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
		settings = AdPreferences.getInstance(context);
	}
    

	/**
	 * Opens the settings screen for a contact (setting_type 0) at the tapped position, but only
	 * while clickState is 0.
	 */
	private void showSettings()
    {
        if((clickState == 0))
        {
        	Intent settingActivity = new Intent(context, MainSettingActivity.class);
            settingActivity.putExtra("setting_type", 0);
            settingActivity.putExtra("position", selectedPosition);
            context.startActivity(settingActivity);
        }
    }
	
	/**
	 * Builds and loads a new interstitial on each call, and only when both isInstalledFromStore
	 * and isRevenueAdEnabled hold. The ad is shown from the onAdLoaded callback rather than here,
	 * so it appears only once loading finishes.
	 */
	public void showInterstitialAd() {
		Log.e("fbfull",".....................");
		AdPreferences settings = AdPreferences.getInstance(context);

		if (ImageUtils.isInstalledFromStore(context)
				&& settings.isRevenueAdEnabled()) {
			final InterstitialAd interstitialAd = new InterstitialAd(context,
					context.getResources().getString(R.string.fb_interstitial));
			interstitialAd.setAdListener(new InterstitialAdListener() {

				@Override
				public void onInterstitialDisplayed(Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}

				@Override
				public void onError(Ad ad, AdError error) {
				}

				// Shows the interstitial once it has been loaded
				@Override
				public void onAdLoaded(Ad ad) {
					if (interstitialAd != null && interstitialAd.isAdLoaded()) {
						interstitialAd.show();
					}

				}
			});
			interstitialAd.loadAd();
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Uses the position as the id, so an id follows the row's place in the list and not the
		// contact.
		return i;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		
		// A new row is inflated on every call and the passed-in view is not reused, so no earlier
		// row's badge state can carry over.
		View result = inflater.inflate(R.layout.item_contactlist_adapter, null);
		ContactViewHolder holder = new ContactViewHolder();
		holder.sortKey = (TextView)result.findViewById(R.id.sort_key);
		holder.contactName = (TextView)result.findViewById(R.id.contact_name);
		holder.contactPic = (CircleImageView)result.findViewById(R.id.contact_pic);
		holder.viewLine = result.findViewById(R.id.view_line);
		holder.llContact = (LinearLayout)result.findViewById(R.id.ll_contact);
		holder.imgPhoto = (ImageView)result.findViewById(R.id.img_photo);
		holder.imgTheme = (ImageView)result.findViewById(R.id.img_theme);
		holder.imgWarning = (ImageView)result.findViewById(R.id.img_warning);
		
		ContactRecord item = items.get(index);
    	holder.contactName.setText(item.getName());
    	
    	// The first contact of each letter shows the section letter on the sort-key line; the
    	// others hide that line entirely.
    	if(!item.isRepeatedLetter())
    	{
    		holder.sortKey.setText(item.getSectionLetter());
    		holder.sortKey.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		holder.sortKey.setVisibility(View.GONE);
    	}
    	
    	// A null bitmap here selects the placeholder path, and later clears a stored photo flag
    	// that is set to "1".
    	Bitmap bitmap = ContactUtils.getContactPhoto(context, item.getPhotoId());
        if(bitmap == null)
        {
        	// Picks an index from 0 to length-1, for example 0 to 3 with four frames; an empty
        	// contactFrames array makes nextInt throw.
        	int frm = random.nextInt(ResourceLists.contactFrames.length);
        	Bitmap bitmpaMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask);
        	
        	if(frm != -1)
        	{
        		Bitmap bitmapOrg = BitmapFactory.decodeResource(context.getResources(), ResourceLists.contactFrames[frm]);
        		// Scales the frame to the mask's pixel size, so placeholders and real photos
        		// render at the same size.
        		bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, bitmpaMask.getWidth(), bitmpaMask.getHeight(), true);
        		holder.contactPic.setImageBitmap(bitmapOrg);
        	}
        	else
        	{
        		Bitmap bitmapOrg = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_1);
        		Bitmap bitmapResize = Bitmap.createScaledBitmap(bitmapOrg, bitmpaMask.getWidth(), bitmpaMask.getHeight(), true);
        		holder.contactPic.setImageBitmap(bitmapResize);
        	}
        }
		else
		{
			Bitmap bitmpaMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask);
			// Real photos are scaled to the same mask size as the placeholder frames.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmpaMask.getWidth(), bitmpaMask.getHeight(), true);
			holder.contactPic.setImageBitmap(bitmap);
		}
        
        // The row index is stored as the tag, and the click listener recovers it by parsing the
        // tag's text.
        holder.llContact.setTag(index);
        holder.llContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedPosition = Integer.parseInt(v.getTag().toString());
				clickState = 0;
				// Loads an ad when the counter is 1 or a multiple of 3: the values 0, 1, 3, 6 and
				// 9 trigger it, while 2, 4, 5 and 7 do not. The counter is a shared AppState
				// field, so taps in the group list advance the same count.
				if (AppState.adCounter == 1 || AppState.adCounter % 3 == 0) {
					showInterstitialAd();
				}
				showSettings();
				// The counter is incremented after the check, so the value tested is the count
				// before this tap.
				AppState.adCounter++;
			}
		});
        
        String contactId = item.getContactId();
        // The stored fields are "1"/"0" string flags: photoStatus is the photo flag, themeStatus the
        // theme badge, usedAndroid the android badge. None may be null, because equals is called on
        // each one.
        if(RecordDao.isContactExists(context, contactId))
        {
        	// Fetched only after isContactExists has returned true for the same id.
        	CallerSetting setting = RecordDao.getContact(context, contactId);
        	String isPhoto = setting.getPhotoStatus();
            if(isPhoto.equals("1"))
            {
            	holder.imgPhoto.setVisibility(View.VISIBLE);
            	// The stored photo is gone, so clear the photo flag
            	if(bitmap == null)
            	{
					// Copies the other five stored fields unchanged and writes "0" in the
					// photo-flag slot, so only that flag changes.
					String imgValues[] = {setting.getContactId(),"0",setting.getThemeStatus(),setting.getThemePackage(),
						setting.getThemeName(),setting.getUsedAndroid()};
        			RecordDao.updateContact(context, contactId, imgValues);
        			holder.imgPhoto.setVisibility(View.INVISIBLE);
            	}
            	
            }
            else
            {
				holder.imgPhoto.setVisibility(View.INVISIBLE);
            }
            
            if(setting.getThemeStatus().equals("1"))
            {
            	holder.imgTheme.setVisibility(View.VISIBLE);
            }
            else
            {
            	holder.imgTheme.setVisibility(View.INVISIBLE);
            }
            
            // A usedAndroid of "1" overrides the theme flag above and forces the theme badge to
            // show the android icon. If the photo flag is also "0", the photo badge is removed
            // from the layout.
            String imgCheck = setting.getUsedAndroid();
            if(imgCheck.equals("1"))
            {
				holder.imgTheme.setVisibility(View.VISIBLE);
                // Replaces this row's theme badge image with the android icon.
                holder.imgTheme.setImageResource(R.drawable.ic_android);

				if(isPhoto.equals("0"))
				{
					holder.imgPhoto.setVisibility(View.GONE);
				}
            }
            
            // The warning badge shows only when a theme package is named and isPackageInstalled
            // reports it missing; an empty package name never shows the warning.
            if(ContactUtils.isPackageInstalled(context, setting.getThemePackage())||
            		setting.getThemePackage().equals(""))
            {
            	holder.imgWarning.setVisibility(View.INVISIBLE);
            }
            else
            {
            	holder.imgWarning.setVisibility(View.VISIBLE);
            }
        }
        else
        {
        	// With no stored setting, the warning badge keeps its layout default, because this row
        	// was just inflated.
        	holder.imgPhoto.setVisibility(View.INVISIBLE);
            holder.imgTheme.setVisibility(View.INVISIBLE);
        }
		return result;
	}

	/**
	 * Filled once per getView call and never attached to the row as a tag, so it only groups the
	 * view lookups.
	 */
	private static class ContactViewHolder
	{
	    TextView sortKey, contactName;
	    CircleImageView contactPic;
	    ImageView imgPhoto, imgTheme, imgWarning;
	    View viewLine;
	    LinearLayout llContact;
	}

}
