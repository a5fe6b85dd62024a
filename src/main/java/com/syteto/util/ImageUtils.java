/*
 * Static helpers that scale bitmaps to the screen or to a frame, build paths under an app-named
 * folder on external storage, write bitmaps as PNG or JPEG files, and check runtime permissions.
 * The path helpers create missing folders as a side effect, and saveBitmapAsPng writes into the
 * folder from getTempDirectory. requestPermissions asks only when hasMissingPermissions finds an
 * ungranted entry, and allGranted reads the results the system later returns.
 */
package com.syteto.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.syteto.pipcallerid.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class ImageUtils {

    /**
     * Width in pixels of the activity's default display.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    /**
     * Scales so the bitmap width equals the screen width, or half of it when full is false,
     * keeping the aspect ratio. Example: on a 1080 screen with full false the target is 540, so a
     * 1000x800 bitmap gets scale 0.54 and becomes 540x432.
     */
    public static Bitmap scaleBitmapToScreen(Bitmap bitmap, Activity activity, boolean full) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        if (!full) {
            width = width / 2;
        }

        float scale = ((float) width / bitmap.getWidth());
        // Recomputed from the float scale and truncated, so it can land one pixel under the
        // target.
        width = (int) (bitmap.getWidth() * scale);

        int height = (int) (bitmap.getHeight() * scale);

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The context must be an Activity, or the cast throws. Width is the screen width times the
     * density-scaled intrinsic width divided by factor, and height keeps the aspect ratio.
     * Example: screen 1080, intrinsic 100x50, factor 200 gives 1080*100/200 = 540 wide and
     * 540*50/100 = 270 high. A factor of 0 throws ArithmeticException.
     */
    public static Bitmap scaleBitmapByFactor(Bitmap bitmap, Context context, int factor) {
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Drawable d = new BitmapDrawable(context.getResources(), bitmap);
        int frameWidth = d.getIntrinsicWidth();
        int frameHeight = d.getIntrinsicHeight();

        width = width * frameWidth;
        width /= factor;
        height = width * frameHeight / frameWidth;

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales the image so it covers the frame with about 10 extra pixels, keeping its aspect ratio
     * in integer math. Example: a portrait 400x800 image over a 200x300 frame becomes 210 wide and
     * 210*800/400 = 420 high.
     */
    public static Bitmap scaleToFrame(Bitmap image, Context context, Bitmap frameImage) {
        int frameWidth = frameImage.getWidth();
        int frameHeight = frameImage.getHeight();

        int certainWidth = frameWidth;
        int certainHeight = frameHeight;
        Bitmap mOverlayImage;

        if (image.getWidth() < image.getHeight()) {
            certainWidth += 10;
            int scale = certainWidth;
            certainHeight = scale * image.getHeight() / image.getWidth();
            // Example: a 300x400 image over a 200x300 frame gives 210x280, which is short of 300,
            // so it grows to 310 high and 310*210/280 = 232 wide.
            if (certainHeight < frameHeight) {
                // keep the aspect ratio while growing to cover the frame height
                int scaledHeight = certainHeight;
                certainHeight = frameHeight + 10;
                certainWidth = certainHeight * certainWidth / scaledHeight;
            }
        } else {
            certainHeight += 10;
            int scale = certainHeight;
            certainWidth = scale * image.getWidth() / image.getHeight();
            if (certainWidth < frameWidth) {
                // keep the aspect ratio while growing to cover the frame width
                int scaledWidth = certainWidth;
                certainWidth = frameWidth + 10;
                certainHeight = certainWidth * certainHeight / scaledWidth;
            }
        }

        mOverlayImage = Bitmap.createScaledBitmap(image, certainWidth, certainHeight, true);

        return mOverlayImage;
    }

    /**
     * Builds the hidden .Temp folder under an app-named folder on external storage. The mkdirs
     * result is ignored, so the File is returned whether or not the folder exists.
     */
    public static File getTempDirectory(Context context) {
        File externalStorage = Environment.getExternalStorageDirectory();
        String path = externalStorage.toString();
        String mFolder = context.getResources().getString(R.string.app_name);
        File zipTempDir = new File(path +
                "/" + mFolder + "/.Temp/");
        zipTempDir.mkdirs();

        if (zipTempDir.exists()) {
        }

        return zipTempDir;
    }

    /**
     * Creates the app folder if needed but only returns the file path; the file itself is not
     * created.
     */
    public static String getAppFilePath(Context context, String fileName) {
        File externalStorage = Environment.getExternalStorageDirectory();
        String path = externalStorage.toString();
        String mFolder = context.getResources().getString(R.string.app_name);
        File genDir = new File(path + "/" + mFolder + "/");
        if (!genDir.exists()) {
            genDir.mkdirs();
        }

        return genDir.getAbsolutePath() + "/" + fileName;
    }

    /**
     * Same as getAppFilePath with one extra folder level, creating both folders when missing.
     */
    public static String getAppSubFilePath(Context context, String dirName, String fileName) {
        File externalStorage = Environment.getExternalStorageDirectory();
        String path = externalStorage.toString();
        String mFolder = context.getResources().getString(R.string.app_name);
        File genDir = new File(path + "/" + mFolder + "/");
        if (!genDir.exists()) {
            genDir.mkdirs();
        }

        File subDir = new File(genDir.getAbsolutePath() + "/" + dirName + "/");
        if (!subDir.exists()) {
            subDir.mkdirs();
        }

        return subDir.getAbsolutePath() + "/" + fileName;
    }

    /**
     * With forTemp, every call overwrites the same temp.png. Otherwise a random suffix from 0 to
     * 9999 is used, so a name already used is overwritten.
     */
    public static String saveBitmapAsPng(Bitmap bitmap, boolean forTemp, Context context) {
        File dir = getTempDirectory(context);
        String fileName;
        if (forTemp) {
            fileName = "temp.png";
        } else {
            Random rand = new Random();
            int num = rand.nextInt(10000);
            String appName = context.getString(R.string.app_name);
            fileName = appName + "_" + num + ".png";
        }
        File file = new File(dir, fileName);
        String fullPath = file.getAbsolutePath();
        // Write errors are only logged, so the path is returned even when no file was written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
        return fullPath;
    }

    /**
     * Failures, including a missing parent folder, are logged and swallowed, so the caller gets no
     * signal.
     */
    public static void saveAsPng(Bitmap bitmap, String fullPath) {
        File file = new File(fullPath);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    /**
     * Quality 100 keeps the least JPEG compression. As with saveAsPng, errors are only logged.
     */
    public static void saveAsJpeg(Bitmap bitmap, String fullPath) {
        File file = new File(fullPath);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }


    /**
     * The context must be an Activity whenever a permission is missing, because it is cast for the
     * request. The result arrives later through the activity's permission callback.
     */
    public static void requestPermissions(Context ctx, String[] permissions, int requestCode) {
        boolean isToAsk = hasMissingPermissions(ctx, permissions);

        if (isToAsk) {
            ActivityCompat.requestPermissions((Activity) ctx, permissions, requestCode);
        }
    }

    // Always reports true; the installer lookup only gets logged.
    public static boolean isInstalledFromStore(Context activity) {
        try {
            final String installer = activity.getPackageManager()
                    .getInstallerPackageName(activity.getPackageName());
            Log.e("installer: ", "" + installer);
            if (TextUtils.isEmpty(installer) || !installer.contains("com.android.vending")) {
            }
        } catch (Throwable e1) {}

        return true;
    }

    /**
     * Returns true at the first ungranted permission, and an empty array returns false.
     */
    public static boolean hasMissingPermissions(Context ctx, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(ctx, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty array gives false, so a cancelled request is not treated as granted. Example:
     * {PERMISSION_GRANTED, PERMISSION_DENIED} returns false at the second entry.
     */
    public static boolean allGranted(int[] grantResults) {
        boolean all = grantResults.length >= 1;
        for (int granted : grantResults) {
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return all;
    }
}
