/*
 * Lists every theme in AppState.themes as a row with its name, a rounded preview, a like mark and
 * an applied mark. The constructor's type picks the target: 0 is a contact at index in
 * AppState.contacts, 2 is a fixed group id chosen by index, and any other value is a group at
 * index in AppState.groups. getView reads that target's stored setting through RecordDao to decide
 * which row shows the applied mark. A tap opens InbuildThemeDialog for the tapped theme and the
 * same target.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syteto.Database.RecordDao;
import com.syteto.Database.model.CallerSetting;
import com.syteto.Database.model.GroupSetting;
import com.syteto.data.AppState;
import com.syteto.exit.InbuildThemeDialog;
import com.syteto.pipcallerid.R;
import com.syteto.util.ImageUtils;

import java.util.Random;

public class ThemeInstallAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	Random random = new Random();
	/**
	 * Target kind: 0 for a contact, 2 for a fixed group id, and any other value for an entry in
	 * AppState.groups.
	 */
	int type;
	/**
	 * Index of the target contact or group; getView's own index parameter hides this field, so it
	 * is read through ThemeInstallAdapter.this.
	 */
	int index;
	public ThemeInstallAdapter(Context context, int type, int index) {
		this.context = context;
		this.type = type;
		this.index = index;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return AppState.themes.size();
	}

	@Override
	public Object getItem(int i) {
		return AppState.themes.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		
		View result = inflater.inflate(
				R.layout.item_theme_install_adapter, null);
		ThemeViewHolder holder = new ThemeViewHolder();
		holder.themeName = (TextView)result.findViewById(R.id.txt_theme_name);
		holder.themeMain = (RelativeLayout)result.findViewById(R.id.rl_theme_main);
		holder.themeBanner = (ImageView)result.findViewById(R.id.img_theme_banner);
		holder.applyIcon = (ImageView)result.findViewById(R.id.img_theme_apply);
		// Hidden by default; it is made visible below only on the row whose theme matches the
		// target's stored setting.
		holder.applyIcon.setVisibility(View.INVISIBLE);
		holder.likeIcon = (ImageView)result.findViewById(R.id.img_theme_like);
		if(AppState.themes.get(index).getLikeStatus().equals("1"))
		{
			holder.likeIcon.setVisibility(View.VISIBLE);						
		}
		else
		{
			holder.likeIcon.setVisibility(View.INVISIBLE);
		}
				
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_theme_apply);
		bitmap = ImageUtils.scaleBitmapByFactor(bitmap, context, 1080);
		// The flags square off only the bottom corners, leaving the top two rounded with a 5 dp
		// radius.
		bitmap = roundCorners(context, bitmap, 5, bitmap.getWidth(), bitmap.getHeight(), false, false, true, true);
		holder.applyIcon.setImageBitmap(bitmap);
		
		holder.themeMain.setTag(index);
		holder.themeMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(v.getTag().toString());
				// The context is cast to Activity, so this adapter must be built with an Activity
				// context.
				InbuildThemeDialog iThemeDialog = new InbuildThemeDialog(context, (Activity) context,
						android.R.style.Theme_Black_NoTitleBar_Fullscreen,pos, type, ThemeInstallAdapter.this.index);
				iThemeDialog.show();
			}
		});
		holder.themeName.setText(AppState.themes.get(index).getName());
		bitmap = AppState.themes.get(index).getPreview();
		bitmap = ImageUtils.scaleBitmapByFactor(bitmap, context, 1080);
		bitmap = roundCorners(context, bitmap, 5, bitmap.getWidth(), bitmap.getHeight(), false, false, true, true);
		holder.themeBanner.setImageBitmap(bitmap);
		
		if(type == 0)
		{
			// Indexes AppState.contacts with the target index, not with the theme row index.
			String key = AppState.contacts.get(ThemeInstallAdapter.this.index).getContactId();
	    	if(RecordDao.isContactExists(context, key))
	    	{
	    		CallerSetting set = RecordDao.getContact(context, key);
	    		String themeName = set.getThemeName();
	    		String themePackage = set.getThemePackage();
	    		
				// Row 0 stands for "Default" and row 1 for "pci". From row 2 on, a theme is marked
				// when its package equals the stored theme package. With no record, row 0 is marked.
				if(themeName.equals("Default") && (index==0))
					holder.applyIcon.setVisibility(View.VISIBLE);
				else if(themeName.equals("pci") && (index==1))
					holder.applyIcon.setVisibility(View.VISIBLE);
				else
				{
					if(themePackage.equals(AppState.themes.get(index).getPackageName()) && (index>1))
					{
						holder.applyIcon.setVisibility(View.VISIBLE);
					}
				}
	    	}
			else
			{
				if(index==0)
					holder.applyIcon.setVisibility(View.VISIBLE);
			}
			
		}
		else
		{
			
			String groupId = "";
			// Type 2 uses the fixed ids "-10" and "-100" for target index 0 and 1. Any other
			// index leaves the id empty.
			if(type == 2)
			{
				if(ThemeInstallAdapter.this.index == 0)
					groupId = "-10";
				else if(ThemeInstallAdapter.this.index == 1)
					groupId = "-100";
			}
			else
				groupId = AppState.groups.get(ThemeInstallAdapter.this.index).getGroupId();
			if(RecordDao.isGroupExists(context, groupId))
	    	{
				GroupSetting setting = RecordDao.getGroup(context, groupId);
	    		String themeName = setting.getThemeName();
	    		String themePackage = setting.getThemePackage();
	    		
				if(themeName.equals("Default") && (index==0))
					holder.applyIcon.setVisibility(View.VISIBLE);
				else if(themeName.equals("pci") && (index==1))
					holder.applyIcon.setVisibility(View.VISIBLE);
				else
				{
					if(themePackage.equals(AppState.themes.get(index).getPackageName()) && (index>1))
					{
						holder.applyIcon.setVisibility(View.VISIBLE);
					}
				}
	    	}
			else
			{
				if(index==0)
					holder.applyIcon.setVisibility(View.VISIBLE);
			}
		}
		
		return result;
	}

	private static class ThemeViewHolder {
		TextView themeName;
		RelativeLayout themeMain;
		ImageView themeBanner, applyIcon, likeIcon;
	}
	
	// Draws the image into a rounded rectangle; each flag squares off the matching corner again
	public static Bitmap roundCorners(Context mContext,Bitmap image,
			int round,int width,int height,boolean tl,boolean tr,boolean bl,boolean br) {

		// The output has the given width and height, and the image is drawn unscaled at 0,0, so
		// callers pass the image's own size.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		float dip = round;
		float density = mContext.getResources().getDisplayMetrics().density;
		Paint mPaint = new Paint();

		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);
		// The radius is given in dp, so 5 on a screen with density 3 comes to 15 pixels.
		float roundPx = dip * density;	
		mPaint.setAntiAlias(true);

		// Clears to fully transparent, so every pixel outside the shape stays empty.
		canvas.drawARGB(0,0,0, 0);
		mPaint.setColor(0xff424242);

		// The grey colour only marks the shape; SRC_IN later keeps the image only where this mask
		// is opaque.
		canvas.drawRoundRect(rectF, roundPx, roundPx, mPaint);

		// Each flag fills a quarter of the area and covers that rounded corner with a square one;
		// for width 200 and height 100, bl fills x 0 to 100 and y 50 to 100.
		if(tl)
			canvas.drawRect(0, 0, width/2, height/2, mPaint);
		if(tr)
			canvas.drawRect(width/2, 0, width, height/2, mPaint);
		if(bl)
			canvas.drawRect(0, height/2, width/2, height, mPaint);
		if(br)
			canvas.drawRect(width/2, height/2, width, height, mPaint);
		

		// SRC_IN keeps the image's pixels only where the mask already has alpha, which clips the
		// image to the drawn shape.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(image, 0, 0,mPaint);

		return output;
	}
	
}
