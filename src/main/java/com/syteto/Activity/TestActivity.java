/*
 * Adds a picked gallery image to an archive kept at a fixed path on external storage. The chooser
 * result (code 1) drives the flow in order: resolve the image's file path, unpack the existing
 * archive into a Temp folder, save the image there as a PNG, zip every file in Temp back over the
 * archive, then empty Temp. The helper methods hold no shared state beyond tempPath and the Temp
 * folder location they all rebuild.
 */
package com.syteto.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.syteto.pipcallerid.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class TestActivity extends Activity {

    /**
     * Archive path, set in onCreate. It is both the source that is unpacked and the target that is
     * re-zipped.
     */
    String tempPath;
    /**
     * Read size used by zipFiles for its buffer and buffered input stream.
     */
    final int bufferSize = 2048;

    /**
     * Unpacks every entry of zipfile into location and returns true only if the whole archive was
     * read without an exception.
     */
    private boolean extractZip(String zipfile, String location) {
        boolean success = false;
        try (FileInputStream fin = new FileInputStream(zipfile);
             ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin))) {
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {//each file, read File contents

                // Each chunk passes through baos and is reset at once, so it never holds more than
                // one read's worth of bytes.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;

                String filename = ze.getName();
                // skip entries that would be written outside the target directory
                if (!new File(location + "/" + filename).getCanonicalPath()
                        .startsWith(new File(location).getCanonicalPath() + File.separator)) {
                    zin.closeEntry();
                    continue;
                }
                // A directory entry, or a name whose parent folder does not exist, makes this open
                // throw. The catch then ends the whole extraction with false and keeps the files
                // already written.
                try (FileOutputStream fout = new FileOutputStream(location + "/" + filename)) {

                    // reading and writing
                    while ((count = zin.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                        byte[] bytes = baos.toByteArray();
                        fout.write(bytes);
                        baos.reset();
                    }
                }
                zin.closeEntry();

            }
            zin.close();
            // Reached only after every entry was processed.
            success = true;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return success;
    }

    /**
     * Deletes path if it exists. Both the delete result and any exception are ignored, so callers
     * cannot tell whether it worked.
     */
    public static void removeFile(String path) {
        try {
            File fl = new File(path);
            if (fl.exists()) {
                fl.delete();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Builds "<external storage>/<app_name>/Temp/" and creates it if needed. mkdirs simply returns
     * false when the folder already exists, and that result is not checked.
     */
    public File getTempDir() {
        File dir;
        String extr = Environment.getExternalStorageDirectory().toString();
        String musicsDir = getResources().getString(R.string.app_name);
        File mFolder = new File(extr + "/" + musicsDir + "/Temp/");
        mFolder.mkdirs();
        dir = mFolder;
        return dir;
    }

    /**
     * Writes bitmap as a PNG into the Temp folder and returns its absolute path. When fixed is
     * true the name is always temp.png, so each call replaces the last file.
     */
    public String saveTempBitmap(Bitmap bitmap, boolean fixed) {

        File dir = getTempDir();

        String filename = "";

        if (fixed) {
            filename = "temp" + ".png";
        } else {
            Random generator = new Random();
            int n = 10000;
            // n lies in 0 to 9999. For example, 42 gives "<app_name>_42.png". If the same number
            // comes up twice, the earlier file is overwritten.
            n = generator.nextInt(n);
            String prfix = getString(R.string.app_name) + "_";
            filename = prfix + n + ".png";
        }
        File file = new File(dir, filename);
        String path = file.getAbsolutePath();

        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            Log.e("GREC", e.getMessage(), e);
        }
        // The path is returned even if the write failed, so the file may be missing.
        return path;
    }

    /**
     * Resolves a media content URI to a file path by reading the DATA column of the first row. An
     * empty result leaves the cursor before the first row, so reading it throws.
     */
    public String getRealPathFromUri(Uri contentUri, Activity act) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Deletes the direct entries of directory only. A subdirectory that still holds files stays,
     * since delete removes only empty directories. A path that is not a directory does nothing.
     */
    public void clearDirectory(String directory) {
        File f = new File(directory);
        if (f.isDirectory()) {
            String files[] = f.list();

            for (int i = 0; i < files.length; i++) {
                new File(f, files[i]).delete();
            }
        }
    }

    /**
     * Writes each path in files into a fresh archive at zipFile. Any exception is printed and ends
     * the write early.
     */
    public void zipFiles(String[] files, String zipFile) {
        try {
            removeFile(zipFile);

            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));

            byte data[] = new byte[bufferSize];

            for (int i = 0; i < files.length; i++) {
                Log.v("Compress", "Adding: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, bufferSize);

                // The entry name is the text after the last "/". For example,
                // ".../Temp/App_42.png" becomes "App_42.png", so the archive is flat, and two
                // inputs with the same base name make putNextEntry throw.
                ZipEntry entry = new ZipEntry(files[i].substring(files[i]
                        .lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, bufferSize)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the ZipOutputStream writes the archive's central directory. Without this
            // call the archive cannot be read.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 matches the chooser started from the add button in onCreate.
        if (resultCode == RESULT_OK && requestCode == 1) {

            Uri _uri = data.getData();
            String imagePath = getRealPathFromUri(_uri, this);
            String targetZipDir = getTempDir().getAbsolutePath();


            // On the first run no archive exists yet, so nothing is unpacked and the new archive
            // holds only the picked image.
            File packFile = new File(tempPath);
            if (packFile.exists()) {
                extractZip(tempPath, targetZipDir);
            }
            // Extraction happens before this save, so the new image joins the archive's earlier
            // contents in Temp.
            Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
            saveTempBitmap(myBitmap, false);


            //------Update Zip file
            //------Read all dir file to ziparray
            File dir = new File(getTempDir().getAbsolutePath());
            // The archive lives in the app folder, one level above Temp, so it is never among the
            // files listed here. For example, Temp holding temp.png and App_42.png gives a
            // two-entry archive.
            File[] filelist = dir.listFiles();
            String[] ziparray = new String[filelist.length];

            for (int i = 0; i < filelist.length; i++) {
                ziparray[i] = filelist[i].getAbsolutePath();
            }

            // Rewrites the archive at tempPath from everything now in Temp.
            zipFiles(ziparray, tempPath);

            // Emptying Temp means the next pick starts from just the archive's contents.
            clearDirectory(targetZipDir);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // For example "<external storage>/<app_name>/tmp.xpci", the parent folder of getTempDir.
        tempPath = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/" + "tmp" + ".xpci";

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // let the user pick an image
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // Request code 1 is what onActivityResult checks for.
                startActivityForResult(
                        Intent.createChooser(intent, "Select File"), 1);
            }
        });
    }
}
