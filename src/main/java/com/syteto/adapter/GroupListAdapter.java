/*
 * Backs a RecyclerView of contact groups. Each row shows the title with its member count, the
 * account name, a picture loaded from an app file or a random frame, and badges from the stored
 * group setting. onCreateViewHolder hands off to createHolder, and onBindViewHolder hands off to
 * bindGroup, which also wires the click handler. A tap records the index, may load an interstitial
 * based on the shared AppState.adCounter, and then opens MainSettingActivity with setting_type 1.
 */
package com.syteto.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.syteto.Activity.MainSettingActivity;
import com.syteto.Database.RecordDao;
import com.syteto.Database.model.GroupSetting;
import com.syteto.data.AppState;
import com.syteto.data.ContactUtils;
import com.syteto.data.model.ThemeItem;
import com.syteto.pipcallerid.R;
import com.syteto.util.AdPreferences;
import com.syteto.util.ImageUtils;
import com.syteto.util.ResourceLists;

import java.util.ArrayList;
import java.util.Random;

public class GroupListAdapter extends RecyclerView.Adapter{

	Random random = new Random();
	ArrayList<ThemeItem> groups;
	Context context;
	/**
	 * Index of the last tapped row, passed to the settings screen as "position".
	 */
	int clickedPosition;
	/**
	 * Gate for showSettings; this class only ever assigns it 0.
	 */
	int clickState = 0;
	AdPreferences settings;
	public GroupListAdapter(Context context, ArrayList<ThemeItem> groups) {
		this.context = context;
		this.groups = groups;
		settings = AdPreferences.getInstance(context);
	}
	
	/**
	 * Opens the settings screen for a group (setting_type 1) at the tapped position, but only
	 * while clickState is 0.
	 */
	private void showSettings()
    {
        if(clickState == 0)
        {
        	Intent settingActivity = new Intent(context, MainSettingActivity.class);
            settingActivity.putExtra("setting_type", 1);
            settingActivity.putExtra("position", clickedPosition);
            context.startActivity(settingActivity);
        }
    }
	@Override
	public int getItemCount()
	{
		return groups.size();
	}


	@Override
	public long getItemId(int index)
	{
		return index;
	}


	public GroupViewHolder createHolder(ViewGroup parent, int itemType)
	{
		// Replaces the constructor's context with the parent's, so later activity launches and ad
		// loads use that context.
		context = parent.getContext();
		View v = LayoutInflater.from(parent.getContext())
		        .inflate(R.layout.item_group_adapter, parent, false);
		return new GroupViewHolder(v);
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int index)
	{
		bindGroup((GroupViewHolder) holder, index);
    }
	
	
	public void bindGroup(GroupViewHolder holder, final int index)
	{
		// For example, a title "Friends" with 12 members is shown as "Friends(12)".
		holder.groupName.setText(String.valueOf(groups.get(index).getTitle() + "(" + groups.get(index).getMemberCount() + ")"));
		holder.groupAccountName.setText(groups.get(index).getAccountName());
		// The row index is kept as the tag, and the click handler parses it back to find the
		// tapped group.
		holder.llGroup.setTag(index);
		holder.llGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickedPosition = Integer.parseInt(v.getTag().toString());
				clickState = 0;
				// Uses the same ad rule and the same shared counter as the contact list, so taps
				// in both lists count together.
				if (AppState.adCounter == 1 || AppState.adCounter % 3 == 0) {
					showInterstitialAd();
				}
				showSettings();
				AppState.adCounter++;
			}
		});
        
        // The group picture is read from an app file named after the group id plus ".info". If no
        // image decodes, a random frame is used, so groupFrames must not be empty.
        String fileName = groups.get(index).getGroupId() + ".info";
        // decodeFile returns null when the file is missing or cannot be decoded, and that null
        // selects the frame path.
        Bitmap bit = BitmapFactory.decodeFile(ImageUtils.getAppFilePath(context, fileName));
        if(bit!=null)
		{
        	Bitmap bitmpaMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask);
        	bit = Bitmap.createScaledBitmap(bit, bitmpaMask.getWidth(), bitmpaMask.getHeight(), true);
        	holder.groupPic.setImageBitmap(bit);
		}
        else
        {
        	// A new random frame is drawn on every bind, so a group without a picture may show a
        	// different frame when its row is rebound.
        	int frm = random.nextInt(ResourceLists.groupFrames.length);
        	Bitmap bitmpaMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask);
        	
        	Bitmap bitmapOrg = BitmapFactory.decodeResource(context.getResources(), ResourceLists.groupFrames[frm]);
        	bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, bitmpaMask.getWidth(), bitmpaMask.getHeight(), true);
        	holder.groupPic.setImageBitmap(bitmapOrg);
        }
        
        String groupId = groups.get(index).getGroupId();
        // Badge settings are looked up by the bare group id, without ".info".
        if(RecordDao.isGroupExists(context, groupId))
        {
        	// Fetched only after isGroupExists has returned true for the same id.
        	GroupSetting setting = RecordDao.getGroup(context, groupId);
        	String isPhoto = setting.getPhotoStatus();
            if(isPhoto.equals("1"))
            {
            	holder.imgPhoto.setVisibility(View.VISIBLE);
            	// The stored photo is gone, so clear the photo flag
            	if(bit == null)
            	{
            		// Copies the other five stored fields unchanged, with the group type last, and
            		// writes "0" as the photo flag.
            		String imgValues[] = {setting.getGroupId(),"0",setting.getThemeStatus(),setting.getThemePackage(),
            				setting.getThemeName(),setting.getGroupType()};
        			RecordDao.updateGroup(context, groupId, imgValues);
        			holder.imgPhoto.setVisibility(View.INVISIBLE);
            	}
            	
            }
            else
            {
            	holder.imgPhoto.setVisibility(View.INVISIBLE);
            }
            
            if(setting.getThemeStatus().equals("1"))
            	holder.imgTheme.setVisibility(View.VISIBLE);
            else
            	holder.imgTheme.setVisibility(View.INVISIBLE);
            
            // The warning shows only when a theme package is named and isPackageInstalled reports
            // it missing; an empty package name never warns.
            if(ContactUtils.isPackageInstalled(context, setting.getThemePackage())||
            		setting.getThemePackage().equals(""))
            	holder.imgWarning.setVisibility(View.INVISIBLE);
            else
            	holder.imgWarning.setVisibility(View.VISIBLE);
        }
        else
        {
        	// Without a stored setting, all three badges are hidden, as a recycled row may show them.
        	holder.imgPhoto.setVisibility(View.INVISIBLE);
        	holder.imgTheme.setVisibility(View.INVISIBLE);
        	holder.imgWarning.setVisibility(View.INVISIBLE);
        }
			
	}
		 
	
	/**
	 * Looks up all views once per inflated row, so bindGroup only has to set their content.
	 */
	public class GroupViewHolder extends RecyclerView.ViewHolder
	{
		 ImageView groupPic, imgPhoto, imgTheme, imgWarning;
		 TextView groupName, groupAccountName;
		 LinearLayout llGroup;

		public GroupViewHolder(View v)
		{
			super(v);
			groupPic = (ImageView)v.findViewById(R.id.group_pic);
			groupName = (TextView)v.findViewById(R.id.group_name);
			groupAccountName = (TextView)v.findViewById(R.id.group_account_name);
			llGroup = (LinearLayout)v.findViewById(R.id.ll_group);
			imgPhoto = (ImageView)v.findViewById(R.id.img_photo);
			imgTheme = (ImageView)v.findViewById(R.id.img_theme);
			imgWarning = (ImageView)v.findViewById(R.id.img_warning);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype)
	{
		return createHolder(parent, viewtype);
	}
	
	
	/**
	 * Builds and loads a new interstitial on each call, under the same store-install and
	 * revenue-ad conditions as the contact list. It is shown only from onAdLoaded, after
	 * isAdLoaded confirms it.
	 */
	public void showInterstitialAd() {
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

}
