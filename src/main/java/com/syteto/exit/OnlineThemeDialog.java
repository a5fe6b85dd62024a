/*
 * Shows the entry of AppState.onlineThemes picked by index in a transparent full-width dialog,
 * with its name, description and like count. A bundled loading image appears first; Picasso then
 * fetches the theme's picture by image name and swaps it in when it arrives. Apply opens the
 * theme's store page by package name, and an ad is either loaded or hidden depending on install
 * source and ad settings.
 */
package com.syteto.exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;
import com.syteto.util.AdPreferences;
import com.syteto.util.ImageUtils;

public class OnlineThemeDialog extends Dialog {

	Context context;
	Activity activity;
	int index;
	Window window;
	/**
	 * Kept as a field so the Picasso target can replace the loading image after onCreate has
	 * returned.
	 */
	ImageView backgroundView;

	public OnlineThemeDialog(Context context, Activity activity, int themeStyle,
			int index) {
		super(context, themeStyle);
		this.context = context;
		this.activity = activity;
		this.index = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_online_theme);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window = getWindow();

		TextView themeName = (TextView) window
				.findViewById(R.id.txt_theme_name);
		TextView themeDesc = (TextView) window
				.findViewById(R.id.txt_theme_desc);
		TextView themeLike = (TextView) window.findViewById(R.id.txt_like);
		backgroundView = (ImageView) window.findViewById(R.id.img_theme_bg);
		Button apllyButton = (Button) findViewById(R.id.btn_apply);

		// theme details
		themeName.setText(AppState.onlineThemes.get(index).getName());
		themeDesc.setText(AppState.onlineThemes.get(index).getDescription());
		themeLike.setText(AppState.onlineThemes.get(index).getLikes());

		// load loading image before download actual background
		Bitmap backgroundBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.theme_img_loading_bg);
		// The placeholder and the downloaded picture both go through the same scaling with 1080,
		// so they fill the view the same way.
		backgroundBitmap = ImageUtils.scaleBitmapByFactor(backgroundBitmap,
				context, 1080);
		backgroundView.setImageBitmap(backgroundBitmap);

		// main online background image
		String onlineImageUrl = "http://images.example/APICall/GetImageData.aspx?ImageName="
				+ AppState.onlineThemes.get(index).getImageName() + "&Type=Special";
		// A failed download leaves the placeholder in place, since onBitmapFailed does nothing; a
		// null bitmap is ignored the same way.
		Picasso.with(context).load(onlineImageUrl).into(new Target() {

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
				if (bitmap != null) {
					bitmap = ImageUtils.scaleBitmapByFactor(bitmap, context,
							1080);
					backgroundView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {

			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		});

		apllyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tries the market: scheme first, and if no app can handle it, falls back to the
				// web store address for the same package.
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ AppState.onlineThemes.get(index).getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					context.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ AppState.onlineThemes.get(index).getPackageName())));
				}
			}
		});

		// load ad
		loadAd();
	}

	/**
	 * load ad dynamically
	 */
	private void loadAd() {
		AdPreferences mAdPreferences = AdPreferences.getInstance(context);
		if (ImageUtils.isInstalledFromStore(context)
				&& mAdPreferences.isRevenueAdEnabled()) {
			AdView adView = (AdView) window.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			AdView adView = (AdView) window.findViewById(R.id.adView);
			// INVISIBLE, unlike GONE, keeps the ad's space in the layout, so the dialog keeps its
			// height.
			adView.setVisibility(View.INVISIBLE);
		}
	}
}
