/*
 * Lists the downloadable themes held in AppState.onlineThemes, one row each with the theme name
 * and a banner whose top two corners are rounded. getView builds a new row, shows a scaled local
 * loading image at once, and asks Picasso for the theme image by its image name; when the bitmap
 * arrives it is scaled and rounded the same way and replaces the placeholder. Tapping a row opens
 * an OnlineThemeDialog for that row's position.
 */
package com.syteto.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.syteto.data.AppState;
import com.syteto.exit.OnlineThemeDialog;
import com.syteto.pipcallerid.R;
import com.syteto.util.ImageUtils;

import java.util.Random;

/**
 * Shows one row per entry in AppState.onlineThemes. Every row starts with a local loading image, then
 * swaps in the downloaded theme banner.
 */
public class ThemeOnlineAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	Random random = new Random();
	ThemeViewHolder holder = null;
	public ThemeOnlineAdapter(Context context) {
		this.context=context;
		inflater=LayoutInflater.from(this.context);
	}
	
	
	// A corner whose flag is true is filled back in and stays square.
	public static Bitmap makeRoundedCorners(Context context, Bitmap source, int radius,int w, int h, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
		// The output is always w by h; the caller passes the source's own size, so the whole
		// source fits and nothing is cropped.
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		float scale = context.getResources().getDisplayMetrics().density;
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rect);
		// The radius is given in dp and converted to pixels by the screen density: radius 5 at
		// density 3.0 gives 15 px corners.
		final float roundPx = radius * scale;
	
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// Each flag fills one quarter of the canvas with the opaque mask colour, which covers that
		// rounded corner; with w 1080 and h 400, bottomLeft fills the rectangle from (0,200) to
		// (540,400).
		if (topLeft) {
			canvas.drawRect(0, 0, w / 2, h / 2, paint);
		}

		if (topRight) {
			canvas.drawRect(w / 2, 0, w, h / 2, paint);
		}

		if (bottomLeft) {
			canvas.drawRect(0, h / 2, w / 2, h, paint);
		}

		if (bottomRight) {
			canvas.drawRect(w / 2, h / 2, w, h, paint);
		}
		// SRC_IN keeps source pixels only where the mask drawn above is opaque, so the mask colour
		// never shows and the cut corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);

		return output;
	}
		
	@Override
	public int getCount() {
		return AppState.onlineThemes.size();
	}

	@Override
	public Object getItem(int index) {
		return AppState.onlineThemes.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is the row position, since theme entries are read by index from the shared list.
		return index;
	}

	@Override
	public View getView(final int index, View view, ViewGroup arg2) {
		// A new row is inflated on every call and the recycled view is not read, so no state from
		// an earlier row is carried over.
		view=inflater.inflate(R.layout.item_theme_online_adapter, null);
		holder = new ThemeViewHolder();
		holder.titleView = (TextView)view.findViewById(R.id.txt_theme_name);
		holder.rootLayout = (RelativeLayout)view.findViewById(R.id.rl_theme_main);
		holder.bannerView = (ImageView)view.findViewById(R.id.img_theme_banner);
		
		// The placeholder goes through the same scaling and rounding as the downloaded image, so
		// the row keeps its shape when the real banner replaces it.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.theme_img_loading_bg);
		bitmap = ImageUtils.scaleBitmapByFactor(bitmap,context,1080);
		holder.bannerView.setImageBitmap(makeRoundedCorners(context, bitmap, 5, bitmap.getWidth(), bitmap.getHeight(), false, false, true, true));
		
		// The position is stored on the view and read back in onClick, which turns it into the
		// theme index for the dialog.
		holder.rootLayout.setTag(index);
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 int position = Integer.parseInt(v.getTag().toString());
				 // The adapter's context is cast to Activity here, so the adapter must be built
				 // with an Activity for clicks to work.
				 OnlineThemeDialog splashDialog = new OnlineThemeDialog(context, (Activity)context, android.R.style.Theme_Black_NoTitleBar_Fullscreen,position);
				 splashDialog.show();
			}
		});
		holder.titleView.setText(AppState.onlineThemes.get(index).getName());
		
		// The loaded image belongs to this row's banner, not to whichever row was created last.
		final ImageView bannerView = holder.bannerView;
		String tagName=null;
		 tagName=AppState.onlineThemes.get(index).getImageName();
		 String s="http://api.example/APICall/GetImageData.aspx?ImageName="+tagName+"&Type=Special";
		 // If the load fails, onBitmapFailed does nothing and the row keeps showing the loading
		 // image.
		 Picasso.with(context).load(s).into(new Target() {
				
				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}

				@Override
				public void onBitmapLoaded(Bitmap btmap, Picasso.LoadedFrom arg1) {
					if(btmap!=null)
					{
						Bitmap bitmap = null;
						bitmap = ImageUtils.scaleBitmapByFactor(btmap, context, 1080);
						// Only the top corners are rounded, as in the placeholder, because
						// bottomLeft and bottomRight are true and so stay square.
						bannerView.setImageBitmap(makeRoundedCorners(context, bitmap, 5, bitmap.getWidth(), bitmap.getHeight(), false, false, true, true));
					}
				}
				
			});
		return view;
	}
	
	private static class ThemeViewHolder {
		TextView titleView;
		RelativeLayout rootLayout;
		ImageView bannerView;
	}
	
}
