/*
 * Application subclass holding one public Bitmap field; onCreate only calls super.
 */
package com.syteto.Activity;

import android.app.Application;
import android.graphics.Bitmap;

public class PSIApplication extends Application 
{
	public Bitmap bitmap;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
