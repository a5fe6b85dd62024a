/*
 * Shows a full-screen preview of the theme at AppState.themes[themeKind] and applies it to the
 * target chosen by settingType and position. Apply branches on themeKind: kind 0 stores a
 * default-theme record through RecordDao, fills AppState.dcsContact with a name, number and photo,
 * and opens DCSPreviewActivity. Kind 1 opens PIPSettingActivity. Any other kind starts
 * ThemeSettingActivity inside the theme's own package. Like sends the new state through
 * ThemeDownloader, and only a successful answer updates the in-memory theme and its stored record.
 * Share saves the preview bitmap as a PNG and sends it with a store link.
 */
package com.syteto.exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.catalog.model.Campaign;
import com.catalog.model.Event;
import com.catalog.model.Offer;
import com.catalog.model.ProductInfo;
import com.catalog.api.ThemeDownloader;
import com.catalog.api.ThemeDownloader.ThemeDownloadListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.syteto.Activity.PIPSettingActivity;
import com.syteto.Activity.Preview.DCSPreviewActivity;
import com.syteto.Database.RecordDao;
import com.syteto.Database.model.CallerSetting;
import com.syteto.Database.model.ContactRecord;
import com.syteto.Database.model.GroupSetting;
import com.syteto.data.AppState;
import com.syteto.data.ContactUtils;
import com.syteto.pipcallerid.R;
import com.syteto.util.AdPreferences;
import com.syteto.util.ImageUtils;
import com.syteto.util.ResourceLists;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class InbuildThemeDialog extends Dialog {

	Context context;
	Activity activity;
	Window window;
	/**
	 * Holds the preview after it is scaled to the screen; shareTheme saves this same bitmap, so
	 * onCreate must set it before share can be tapped.
	 */
	Bitmap themeBitmap;
	Random random = new Random();
	/**
	 * Index into AppState.contacts when settingType is 0, or into AppState.groups when it is 1.
	 * With settingType 2, the values 0 and 1 pick one of two fixed groups.
	 */
	int position;
	/**
	 * 0 targets a contact, 1 a group from AppState.groups, and 2 a fixed group chosen by position.
	 */
	int settingType;
	/**
	 * Index into AppState.themes; 0 and 1 take in-app apply paths, and higher values name a theme
	 * with its own package.
	 */
	int themeKind;
	/**
	 * Holds "true" or "false" for the like request in flight; the callback reads it to pick the
	 * new status or to undo the icon. It stays empty until the first tap.
	 */
	String likeState = "";
	TextView likeCountView;
	ImageView likeView, shareView;

	public InbuildThemeDialog(Context context, Activity activity,
			int themeStyle, int themeKind, int settingType, int position) {
		super(context, themeStyle);
		this.context = context;
		this.activity = activity;
		this.themeKind = themeKind;
		this.settingType = settingType;
		this.position = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_inbuild_theme);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		window = getWindow();

		TextView themeTitle = (TextView) window
				.findViewById(R.id.txt_theme_name);
		TextView themeDesc = (TextView) window
				.findViewById(R.id.txt_theme_desc);
		ImageView themeBAckgroung = (ImageView) window
				.findViewById(R.id.img_theme_bg);
		ImageView backButton = (ImageView) window.findViewById(R.id.btn_back);
		Button apllyButton = (Button) window.findViewById(R.id.btn_apply);
		likeView = (ImageView) window.findViewById(R.id.img_like);
		likeCountView = (TextView) window.findViewById(R.id.txt_likecnt);
		shareView = (ImageView) window.findViewById(R.id.img_share);

		themeTitle.setText(AppState.themes.get(themeKind).getName());

		// load background image
		themeBitmap = AppState.themes.get(themeKind).getPreview();
		themeBitmap = ImageUtils.scaleBitmapToScreen(themeBitmap, activity,
				true);
		themeBAckgroung.setImageBitmap(themeBitmap);

		// set description
		themeDesc.setText(AppState.themes.get(themeKind).description);

		// from the third theme on show like and share controls
		if (themeKind > 1) {
			findViewById(R.id.ll_like).setVisibility(View.VISIBLE);
			findViewById(R.id.img_share).setVisibility(View.VISIBLE);
		}

		// check theme is liked or not
		if (AppState.themes.get(themeKind).likeStatus.equals("1")) {
			likeView.setImageResource(R.drawable.ic_theme_like);
		} else {
			likeView.setImageResource(R.drawable.ic_theme_unlike);
		}

		// display like count
		likeCountView.setText(String.valueOf(AppState.themes.get(themeKind).getLikeCount()));

		// action like
		likeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleLike();
			}
		});

		// action share
		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareTheme();
			}
		});

		// Only themeKind 0 keeps the layout's button text; every other kind shows CREATE.
		if (themeKind != 0) {
			apllyButton.setText("CREATE");
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		apllyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// this for inbuild theme
				if (themeKind == 0) {
					// For a contact, the default theme is written by updating the existing row if
					// there is one, otherwise by inserting a new row.
					if (settingType == 0) {

						if (RecordDao.isContactExists(
								context,
								AppState.contacts.get(position).getContactId())) {
							CallerSetting setting = RecordDao
									.getContact(context,
											AppState.contacts.get(position).getContactId());
							// Photo status "1", theme status "0", an empty package and the name "Default" together
							// mark the default theme. The insert branch must write the same
							// values.
							setting.setPhotoStatus("1");
							setting.setThemeStatus("0");
							setting.setThemePackage("");
							setting.setThemeName("Default");
							// The array order is id, photo status, theme status, theme package, theme name, used flag, and
							// RecordDao takes the fields in that order. An update keeps the stored
							// used flag, while a new row starts at "0".
							String data[] = {setting.getContactId(), setting.getPhotoStatus(),
									setting.getThemeStatus(), setting.getThemePackage(), setting.getThemeName(),
									setting.getUsedAndroid() };
							RecordDao.updateContact(
									context,
									AppState.contacts.get(position).getContactId(),
									data);
						} else {
							CallerSetting setting = new CallerSetting();
							setting.setContactId(AppState.contacts.get(position).getContactId());
							setting.setPhotoStatus("1");
							setting.setThemeStatus("0");
							setting.setThemePackage("");
							setting.setThemeName("Default");
							setting.setUsedAndroid("0");
							String data[] = {setting.getContactId(), setting.getPhotoStatus(),
									setting.getThemeStatus(), setting.getThemePackage(), setting.getThemeName(),
									setting.getUsedAndroid() };
							RecordDao.insertContacts(context, data);
						}

						// load data of selected contact
						AppState.dcsContact.setName(AppState.contacts
								.get(position).getName());
						AppState.dcsContact.setNumber(AppState.contacts
								.get(position).getNumber());
						Bitmap pBitmap = ContactUtils.getContactPhoto(
								context,
								AppState.contacts.get(position)
										.getContactId());
						// A contact with no photo gets a random bundled frame, so the preview
						// still has an image.
						if (pBitmap == null) {
							pBitmap = randomBackground();
						}
						AppState.dcsContact.setPhoto(pBitmap);
					} else {
						// Maps the target to a group type, a group id and the app file that holds
						// its picture. For example, settingType 1 with group id "12" gives type
						// "2" and the file "12.info", while settingType 2 uses fixed ids and file
						// names.
						String groupType = "";
						String groupId = "";
						String groupImageFile = "";

						if (settingType == 2 && position == 0) {
							groupType = "0";
							groupId = "-10";
							groupImageFile = "unknow.info";
						} else if (settingType == 2 && position == 1) {
							groupType = "1";
							groupId = "-100";
							groupImageFile = "pwc.info";
						} else if (settingType == 1) {
							groupType = "2";
							groupId = AppState.groups.get(position).getGroupId();
							groupImageFile = groupId + ".info";
						}

						if (RecordDao.isGroupExists(context,
								groupId)) {
							GroupSetting setting = RecordDao.getGroup(
									context, groupId);
							setting.setPhotoStatus("1");
							setting.setThemeStatus("0");
							setting.setThemePackage("");
							setting.setThemeName("Default");
							// For groups the sixth field is the group type: an update keeps the
							// stored value, and an insert takes it from groupType above.
							String data[] = {setting.getGroupId(), setting.getPhotoStatus(),
									setting.getThemeStatus(), setting.getThemePackage(), setting.getThemeName(),
									setting.getGroupType() };
							RecordDao.updateGroup(
									context, groupId,
									data);
						} else {
							GroupSetting setting = new GroupSetting();
							setting.setGroupId(groupId);
							setting.setPhotoStatus("1");
							setting.setThemeStatus("0");
							setting.setThemePackage("");
							setting.setThemeName("Default");
							setting.setGroupType(groupType);
							String data[] = {setting.getGroupId(), setting.getPhotoStatus(),
									setting.getThemeStatus(), setting.getThemePackage(), setting.getThemeName(),
									setting.getGroupType() };
							RecordDao.insertGroups(context, data);
						}

						// load group data
						String name = "Jone Cena";
						if (groupId.equals("-10"))
							name = context.getResources().getString(
									R.string.unknowmsg);
						AppState.dcsContact.setName(name);
						AppState.dcsContact.setNumber("99000 XXXXX");

						// BitmapFactory.decodeFile returns null when the file is missing or can't
						// be decoded, and the random frame then takes its place.
						Bitmap grBitmap = BitmapFactory
								.decodeFile(ImageUtils
										.getAppFilePath(
												context,
												groupImageFile));
						if (grBitmap == null)
							grBitmap = randomBackground();
						AppState.dcsContact.setPhoto(grBitmap);
					}

					// Every AppState.dcsContact field is set above, on both the contact and group
					// branches, before the preview starts; is_ad is passed as true.
					Intent intent = new Intent(context,
							DCSPreviewActivity.class);
					intent.putExtra("is_ad", true);
					context.startActivity(intent);
					dismiss();
				} else if (themeKind == 1) {
					Intent intent = new Intent(context,
							PIPSettingActivity.class);
					intent.putExtra("setting_type", settingType);
					intent.putExtra("position", position);
					context.startActivity(intent);
					dismiss();
				} else {
					// For installed themes, the target's identity is sent as extras: cgid, name,
					// number and type ("contact" or "group"). Unlike the other two kinds, this
					// path does not dismiss the dialog.
					String name = "";
					String number = "";
					String cgid = "";
					String type = "";
					String packageName = AppState.themes.get(themeKind).getPackageName();

					if (settingType == 0) {
						name = AppState.contacts.get(position).getName();
						number = AppState.contacts.get(position).getNumber();
						cgid = AppState.contacts.get(position).getContactId();
						type = "contact";
					} else {
						if (settingType == 2 && position == 0) {
							cgid = "-10";
						} else if (settingType == 2 && position == 1) {
							cgid = "-100";
						} else if (settingType == 1) {
							cgid = AppState.groups.get(position).getGroupId();
						}
						name = "Jone Cena";
						if (cgid.equals("-10"))
							name = context.getResources().getString(
									R.string.unknowmsg);
						number = "99000 XXXXX";
						type = "group";
					}

					// The component is built from the package name, so the package
					// "com.example.theme" gives
					// com.example.theme/com.example.theme.ThemeSettingActivity.
					String activityName = packageName + ".ThemeSettingActivity";
					Intent intent = new Intent();
					intent.putExtra("cgid", cgid);
					intent.putExtra("name", name);
					intent.putExtra("number", number);
					intent.putExtra("type", type);
					intent.setComponent(new ComponentName(packageName,
							activityName));
					context.startActivity(intent);
				}
			}
		});

		// load ad
		loadAd();
	}

	/**
	 * picks a random bundled frame image as fallback background
	 */
	@SuppressWarnings("deprecation")
	private Bitmap randomBackground() {
		// nextInt(length) returns a value from 0 to length-1, so the pick is uniform over
		// contactFrames; the array must not be empty, since nextInt throws on zero.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				ResourceLists.contactFrames[random
						.nextInt(ResourceLists.contactFrames.length)]);
		return bitmap;
	}

	/**
	 * toggle like control
	 */
	private void toggleLike() {
		// The request is decided from the stored status, not from likeState: a liked theme ("1")
		// sends "false", and anything else sends "true". The icon flips at once, and the callback
		// then keeps or reverts it.
		if (AppState.themes.get(themeKind).getLikeStatus().equals("1")) {
			likeState = "false";
			likeView.setImageResource(R.drawable.ic_theme_unlike);
		} else {
			likeState = "true";
			likeView.setImageResource(R.drawable.ic_theme_like);
		}
		// call to server
		new ThemeDownloader(context, new ThemeDownloadListener() {

			@Override
			public void onStatus(boolean state) {

			}

			@Override
			public void onLikeResult(String themeId, String likeCnt) {
				// -1 for error
				if (!likeCnt.equals("-1")) {
					// On success the status becomes "1" after a like and "0" after an unlike. The
					// server count is parsed with parseInt, so likeCnt must be an integer string.
					String likeStatus = "1";
					if (likeState.equals("false"))
						likeStatus = "0";

					AppState.themes.get(themeKind).setLikeStatus(
							likeStatus);
					AppState.themes.get(themeKind).setLikeCount(Integer.parseInt(likeCnt));
					likeCountView.setText(likeCnt);

					// The stored record is rewritten in full with name, package, appid, like
					// status, favourite and count. Only the like status and count change.
					ContactRecord oldRecord = RecordDao.getTheme(context,
							AppState.themes.get(themeKind).getThemeId());
					String data[] = {oldRecord.getName(), oldRecord.getPackageName(),
							oldRecord.getAppId(), likeStatus, oldRecord.getFavouriteStatus(), likeCnt };
					Log.e("msg", "..........1");
					RecordDao.updateTheme(context, AppState.themes
							.get(themeKind).getThemeId(), data);
					Log.e("msg", "..........2");
				} else {
					// A "-1" reply restores the icon shown before the tap, and the theme's status
					// and count are left unchanged.
					if (likeState.equals("false"))
						likeView.setImageResource(R.drawable.ic_theme_like);
					else
						likeView.setImageResource(R.drawable.ic_theme_unlike);
				}
			}

			@Override
			public void onOffers(String product, ArrayList<Offer> offers) {

			}

			@Override
			public void onProducts(String product, ArrayList<ProductInfo> info) {

			}

			@Override
			public void onGroup(String gi) {

			}

			@Override
			public void onEvent(String event, Event ev, String eName) {

			}

			@Override
			public void onCampaigns(String record, ArrayList<Campaign> campaigns,
					String lastUpdated) {

			}
		}).sendLike(context.getString(R.string.las_group_id),
				AppState.themes.get(themeKind).getThemeId(), likeState);
	}

	/**
	 * share theme
	 */
	private void shareTheme() {

		// The PNG is shared as a file Uri with a store link as text, and the subject uses the
		// theme name, so a theme named Neon gives "Try Neon PCI Theme".
		String bgPath = ImageUtils.saveBitmapAsPng(themeBitmap, true, context);
		String subject = "Try " + AppState.themes.get(themeKind).getName()
				+ " PCI Theme";
		Intent mRescintent = new Intent();
		mRescintent.setAction(Intent.ACTION_SEND);
		mRescintent.putExtra(Intent.EXTRA_SUBJECT, subject);
		mRescintent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(bgPath)));
		mRescintent.putExtra(Intent.EXTRA_TEXT,
				"http://play.google.com/store/apps/details?id="
						+ AppState.themes.get(themeKind).getPackageName());
		mRescintent.setType("image/png");
		mRescintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(mRescintent, "send"));
	}

	/**
	 * load ad dynamically
	 */
	private void loadAd() {
		// An ad is requested only when the install-source check and the revenue flag both pass;
		// otherwise GONE removes the ad view from the layout.
		AdPreferences prefs = AdPreferences.getInstance(context);
		if (ImageUtils.isInstalledFromStore(context)
				&& prefs.isRevenueAdEnabled()) {
			NativeExpressAdView adView = (NativeExpressAdView) window
					.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			NativeExpressAdView adView = (NativeExpressAdView) window
					.findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		}
	}

}
