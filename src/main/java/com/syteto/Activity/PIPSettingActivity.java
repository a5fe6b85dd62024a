/*
 * Lets the user turn a contact's, group's or special entry's photo into a shaped, optionally
 * filtered caller picture with a blurred backdrop, then saves both images and a database row.
 * onCreate finds the source photo through loadSourcePhoto. If one exists, LoadPreviewTask builds
 * the blur, the default shape and the effect thumbnails off the UI thread. The shape and effect
 * dialogs then replace the mask, frame and working bitmap held in shared fields, and photoView
 * redraws from them, so the dialogs depend on that task having filled those fields first. Saving
 * runs saveAndPreview inside SaveTask, which writes blur.info and shape.info, records theme name
 * "pci" for the item and opens PCSPreviewActivity.
 */
package com.syteto.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syteto.Activity.Preview.PCSPreviewActivity;
import com.syteto.Database.RecordDao;
import com.syteto.Database.model.CallerSetting;
import com.syteto.Database.model.GroupSetting;
import com.syteto.data.AppState;
import com.syteto.data.ContactUtils;
import com.syteto.helper.effect.ImageEffects;
import com.syteto.pipcallerid.R;
import com.syteto.util.AppPreferences;
import com.syteto.util.ImageUtils;
import com.syteto.util.ResourceLists;
import com.syteto.view.MaskImageView;

import java.util.ArrayList;

public class PIPSettingActivity extends Activity implements View.OnClickListener {
	AppPreferences prefs;
    ImageEffects imageEffects;

    /**
     * settingType selects the source: 0 is a contact from AppState.contacts, 1 is a group from
     * AppState.groups and 2 is a fixed entry. position indexes that list, and for type 2 it is 0
     * or 1. selectedFrame holds the index of the last shape chosen.
     */
    int settingType, position, selectedFrame;
    MaskImageView photoView;
    /**
     * sourceBitmap is the untouched, screen-scaled photo that effects start from. selectedBitmap
     * is the working photo that shape changes refit. maskBitmap and borderBitmap are the current
     * shape and its frame, used together on every redraw. blurBitmap is the backdrop that gets
     * saved, and scaledBitmap is the 80x80 copy behind the effect thumbnails.
     */
    Bitmap sourceBitmap, selectedBitmap, blurBitmap, resultBitmap, maskBitmap, borderBitmap, scaledBitmap;
    /**
     * These keys name the saved folder and the database row for groups and fixed entries. They
     * stay empty for contacts, which use the contact id instead.
     */
    String itemName = "", infoFileName = "", sourceType = "", itemId = "";

    Dialog shapeDialog, effectDialog;
    RelativeLayout blurContainer;
    /**
     * Holds the thumbnails in effect-number order. EffectAdapter sizes its grid from this list, so
     * the list must be built before the effect dialog opens.
     */
    private ArrayList<Bitmap> sampleBitmaps = null;
    LinearLayout effectsLayout;
    ProgressDialog progressDialog;

    boolean fromContact= false, isSaving = false, isPreviewReady = false;
    String contactNumber;
    /**
     * saveMode == 0 - Save Info File (save pci shape and save pip record entry)
     */
    int saveMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pip_setting);
        // Both extras are read first because loadSourcePhoto and the save path branch on them.
        settingType = getIntent().getExtras().getInt("setting_type");
        position = getIntent().getExtras().getInt("position");

        prefs = AppPreferences.getInstance(this);
        imageEffects = new ImageEffects();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        effectsLayout = (LinearLayout) findViewById(R.id.ll_effects);
        blurContainer = (RelativeLayout) findViewById(R.id.rl_blur_photo);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	fromContact = bundle.getBoolean("fromContact");
        }

        if(fromContact)
        	contactNumber = getIntent().getStringExtra("number");

        photoView = (MaskImageView) findViewById(R.id.img_photo);
        photoView.setTransformation(false);

        findViewById(R.id.ll_effect).setOnClickListener(this);
        findViewById(R.id.ll_shape).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);

        // If no photo can be found, the screen closes before any task starts, so all later code
        // runs with a non-null sourceBitmap.
        loadSourcePhoto();
        if (sourceBitmap == null) {
            Toast.makeText(this, "Please assign photo to contact", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Builds the blur, the default shape and the samples on a worker thread; the shape and
        // effect dialogs rely on the fields it fills.
        new LoadPreviewTask().execute();
    }

    /**
     * Load source photo depend on settingType and position
     * Identify the itemName / infoFileName / sourceType / itemId used to save the blur and shape info
     */
    private void loadSourcePhoto() {
        // This sets the keys that name the saved files and the database row. Fixed entries use
        // negative ids ("-10", "-100"), and groups use their group id. sourceType becomes
        // the row type when a group setting is inserted.
        if (settingType == 1 || settingType == 2) {
            // A settingType 2 with a position other than 0 or 1 leaves all four keys empty.
            if (settingType == 2 && position == 0) {
                itemName = "unknow";
                infoFileName = "unknow.info";
                sourceType = "0";
                itemId = "-10";
            } else if (settingType == 2 && position == 1) {
                itemName = "pwc";
                infoFileName = "pwc.info";
                sourceType = "1";
                itemId = "-100";
            } else if (settingType == 1) {
                // The group id serves as item name, row id and file prefix; for example, group id
                // "7" gives infoFileName "7.info" and folder "pci7".
                itemName = AppState.groups.get(position).getGroupId();
                infoFileName = AppState.groups.get(position).getGroupId() + ".info";
                sourceType = "2";
                itemId = AppState.groups.get(position).getGroupId();
            }
        }

        if (settingType == 0) {
            Log.e("ContactId", AppState.contacts.get(position).getContactId());
            // The contact photo is fetched by contact id; a null result leaves sourceBitmap null,
            // and onCreate then closes the screen.
            Bitmap bitmap = ContactUtils.getContactPhoto(this, AppState.contacts.get(position).getContactId());
            if (bitmap != null) {
                sourceBitmap = ImageUtils.scaleBitmapToScreen(bitmap, this, true);
            }

        } else if (settingType == 1 || settingType == 2) {
            // Groups and fixed entries read their photo from the app file named by infoFileName;
            // if decoding fails, sourceBitmap stays null.
            Bitmap bitmap = BitmapFactory.decodeFile(ImageUtils.getAppFilePath(this, infoFileName));
            if (bitmap != null) {
                sourceBitmap = ImageUtils.scaleBitmapToScreen(bitmap, this, true);
            }
        }
    }

    /**
     * This class is used to show the progress dialog while saving.
     */
    class SaveTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // saveAndPreview also starts the preview screen and finishes this activity, so
            // onPostExecute only has to dismiss the dialog.
            saveAndPreview();
            return null;
        }

        @Override
        protected void onPostExecute(String t) {
            onSaveFinished(t);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }


        protected void onSaveFinished(String result){
            progressDialog.dismiss();
        }
    }

    /**
     * This class is used to show the progress dialog while the preview is loading. And apply the
     * crop bitmap with frame.
     */
    class LoadPreviewTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Index 4 of the mask and frame arrays is the default shape, using the same index
            // pairing as ShapeAdapter.
            Bitmap maskImage = BitmapFactory.decodeResource(getResources(), ResourceLists.maskShapes[4]);
            Bitmap frameImage = BitmapFactory.decodeResource(getResources(), ResourceLists.frameShapes[4]);
            // setupPreview stores the scaled mask in the field maskBitmap and the frame overlay in
            // borderBitmap.
            setupPreview(sourceBitmap, maskImage, frameImage);
            return null;
        }

        @Override
        protected void onPostExecute(String t) {
            showPreview(t);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        protected void showPreview(String result) {
            // Runs on the UI thread after doInBackground, so the bitmaps prepared there are now
            // placed into the views.
            photoView.setMaskedImage(resultBitmap, maskBitmap, borderBitmap, true);
            photoView.setTransformation(true);
            // The blurred full photo fills the container behind the masked picture.
            blurContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap));
            progressDialog.dismiss();
        }

    }
    /**
     * apply crop bitmap with frame image and build the effect samples.
     */
    private void setupPreview(Bitmap selectedBitmap, Bitmap shapeBitmap, Bitmap frameImage) {
        // When called from LoadPreviewTask the photo is non-null, because onCreate returns before
        // starting the task otherwise.
        if (selectedBitmap == null) {
            Toast.makeText(this, "Select Photo first.", Toast.LENGTH_SHORT).show();
        } else {
//            setting blur background image
            blurBitmap = imageEffects.blur(selectedBitmap, 1.0f, 50);
        }

        // The field maskBitmap holds the scaled mask shape and borderBitmap holds the frame drawn
        // over it. applyFrame and applyEffect rely on this pairing.
        this.selectedBitmap = selectedBitmap;
        maskBitmap = ImageUtils.scaleBitmapToScreen(shapeBitmap, this, true);
        borderBitmap = ImageUtils.scaleBitmapToScreen(frameImage, this, true);
        // resultBitmap is the photo fitted to the mask, and only showPreview's first render uses
        // it.
        resultBitmap = ImageUtils.scaleToFrame(selectedBitmap, this, maskBitmap);

        // The samples are built from sourceBitmap, not from the selectedBitmap parameter.
        buildSamples();
    }

    private void startSave() {
        // Mode 0 is the only one handled, so any other value makes a save click do nothing.
        if (saveMode == 0)
            new SaveTask().execute();

    }

    /**
     * Save the crop image and blur image for preview.
     * put that record mode for pci
     */
    private void saveAndPreview() {

        // Contact saves go to folder "pci<contactId>" and the contact table; groups and fixed
        // entries go to "pci<itemName>" and the group table.
        if (settingType == 0) {

            AppState.pcsContact.setName(AppState.contacts.get(position).getName());
            AppState.pcsContact.setNumber(AppState.contacts.get(position).getNumber());

            String pciFolderName = "pci" + AppState.contacts.get(position).getContactId();
            String blurName = ImageUtils.getAppSubFilePath(this, pciFolderName, "blur.info");
            // The backdrop has no transparency, so it is stored as JPEG under the name blur.info.
            ImageUtils.saveAsJpeg(blurBitmap, blurName);
            AppState.pcsContact.setBlurPath(blurName);

            String shapeName = ImageUtils.getAppSubFilePath(this, pciFolderName, "shape.info");
            // photoView.getBitmap() is the masked, framed picture as displayed. cropToContent
            // trims its transparent border before it is written as PNG, which keeps the alpha
            // channel. If every pixel is transparent, the crop returns null.
            ImageUtils.saveAsPng(cropToContent(photoView.getBitmap()), shapeName);
            AppState.pcsContact.setShapePath(shapeName);

            // An existing row is updated in place and keeps its used flag; otherwise a new row is
            // inserted.
            if(RecordDao.isContactExists(this, AppState.contacts.get(position).getContactId())){
            	CallerSetting callerSetting = RecordDao.getContact(this, AppState.contacts.get(position).getContactId());
            	// Photo status "1", theme status "1", an empty package and theme name "pci" mark
            	// the row as using this shaped-photo style.
            	callerSetting.setPhotoStatus("1");
            	callerSetting.setThemeStatus("1");
            	callerSetting.setThemePackage("");
            	callerSetting.setThemeName("pci");
            	
            	// The array order is id, photo status, theme status, theme package, theme name, used
            	// flag, the same in the update and insert paths. An update keeps the existing row's
            	// used flag.
            	String[] updateData = new String[]{callerSetting.getContactId(),callerSetting.getPhotoStatus(),
            						callerSetting.getThemeStatus(),callerSetting.getThemePackage(),callerSetting.getThemeName(),callerSetting.getUsedAndroid()};
            	
            	RecordDao.updateContact(this, AppState.contacts.get(position).getContactId(), updateData);
            	
            } else {
            	CallerSetting callerSetting = new CallerSetting();
            	callerSetting.setContactId(AppState.contacts.get(position).getContactId());
            	callerSetting.setPhotoStatus("1");
            	callerSetting.setThemeStatus("1");
            	callerSetting.setThemePackage("");
            	callerSetting.setThemeName("pci");
            	// Contact rows are inserted with used flag "0". Group rows take sourceType as their
            	// group type instead.
            	callerSetting.setUsedAndroid("0");
            	
            	String[] updateData = new String[]{callerSetting.getContactId(),callerSetting.getPhotoStatus(),callerSetting.getThemeStatus(),callerSetting.getThemePackage(),callerSetting.getThemeName(),callerSetting.getUsedAndroid()};
            	RecordDao.insertContacts(this, updateData);
            	
            }

        } else if (settingType == 1 || settingType == 2) {
            String contactName = "";
            // Only the unknown-caller entry shows the localized unknown text; groups and the other
            // fixed entry get a fixed sample name and number for the preview.
            if (itemId.equals("-10"))
                contactName = getResources().getString(R.string.unknowmsg);
            else {
                contactName =  "Jone Cena";
            }
            AppState.pcsContact.setName(contactName);
            AppState.pcsContact.setNumber( "99000 XXXXX");

            // Groups and special entries use "pci<itemName>": the group id, "unknow" or "pwc", as
            // the receivers read them.
            String pciFolderName = "pci" + itemName;
            String blurName = ImageUtils.getAppSubFilePath(this, pciFolderName, "blur.info");
            ImageUtils.saveAsJpeg(blurBitmap, blurName);
            AppState.pcsContact.setBlurPath(blurName);

            String shapeName = ImageUtils.getAppSubFilePath(this, pciFolderName, "shape.info");
            ImageUtils.saveAsPng(cropToContent(photoView.getBitmap()), shapeName);
            AppState.pcsContact.setShapePath(shapeName);
            
            // itemId is the row key: the group id, or "-10" or "-100" for the fixed entries.
            if(RecordDao.isGroupExists(this, itemId)){
            	GroupSetting groupSetting = RecordDao.getGroup(this, itemId);
            	groupSetting.setPhotoStatus("1");
            	groupSetting.setThemeStatus("1");
            	groupSetting.setThemePackage("");
            	groupSetting.setThemeName("pci");
            	String[] updateData = new String[]{groupSetting.getGroupId(),groupSetting.getPhotoStatus(),
            								groupSetting.getThemeStatus(),groupSetting.getThemePackage(),
            								groupSetting.getThemeName(),groupSetting.getGroupType()};
            	// The update keeps the stored group type rather than writing sourceType.
            	RecordDao.updateGroup(this, itemId, updateData);
            	
            } else {
            	GroupSetting groupSetting = new GroupSetting();
            	groupSetting.setGroupId(itemId);
            	groupSetting.setPhotoStatus("1");
            	groupSetting.setThemeStatus("1");
            	groupSetting.setThemePackage("");
            	groupSetting.setThemeName("pci");
            	groupSetting.setGroupType(sourceType);
            	String[] updateData = new String[]{groupSetting.getGroupId(),groupSetting.getPhotoStatus(),
            						groupSetting.getThemeStatus(),groupSetting.getThemePackage(),
            						groupSetting.getThemeName(),groupSetting.getGroupType()};
            	RecordDao.insertGroups(this, updateData);
            	
            }

        }


        // finish() closes this screen once saving is done, so Back from the preview does not
        // return here.
        Intent previewIntent = new Intent(this, PCSPreviewActivity.class);
        previewIntent.putExtra("is_ad", true);
        startActivity(previewIntent);
        finish();
    }

    /**
     * Scans every pixel for alpha above zero and records the smallest and largest x and y found,
     * then copies that bounding box. For example, visible pixels spanning x 10..29 and y 5..14
     * give a 20x10 bitmap taken at (10,5). The scan costs one getPixel call per pixel, width times
     * height in all.
     */
    public Bitmap cropToContent(Bitmap srcBmp) {
        Bitmap dstBmp = null;
        int smallX = srcBmp.getWidth(), largeX = -1, smallY = srcBmp.getHeight(), largeY = -1;
        for (int y = 0; y < srcBmp.getHeight(); y++) {
            for (int x = 0; x < srcBmp.getWidth(); x++) {
                // Shifting the ARGB int right by 24 and masking with 0xff leaves the alpha byte.
                if (((srcBmp.getPixel(x, y) >> 24) & 0xff) > 0) {
                    if (x < smallX)
                        smallX = x;
                    if (x > largeX)
                        largeX = x;
                    if (y < smallY)
                        smallY = y;
                    if (y > largeY)
                        largeY = y;

                }
            }
        }
        // Both ranges are valid only if at least one visible pixel was seen; with none, largeX
        // stays -1 and null is returned. The +1 makes the bounds inclusive.
        if (largeX >= smallX && largeY >= smallY)
            dstBmp = Bitmap.createBitmap(srcBmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
        return dstBmp;
    }


    private void showShapeDialog() {
        // A new dialog is built on every click, and its grid thumbnails come from
        // ResourceLists.sampleShapes.
        shapeDialog = new Dialog(this);
        shapeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shapeDialog.setContentView(R.layout.dialog_pip_shape);
        // Outside taps don't close it; only the close icon or choosing a shape does.
        shapeDialog.setCanceledOnTouchOutside(false);
        GridView gridView = (GridView) shapeDialog.findViewById(R.id.grid_shape);
        ImageView closeBtn = (ImageView) shapeDialog.findViewById(R.id.img_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shapeDialog.dismiss();
            }
        });
        gridView.setAdapter(new ShapeAdapter(this));
        shapeDialog.show();
    }

    private void showEffectDialog() {
        effectDialog = new Dialog(this);
        effectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the shape dialog layout with a different title and adapter.
        effectDialog.setContentView(R.layout.dialog_pip_shape);
        effectDialog.setCanceledOnTouchOutside(false);
        GridView gridView = (GridView) effectDialog.findViewById(R.id.grid_shape);
        ImageView closeBtn = (ImageView) effectDialog.findViewById(R.id.img_close);
        TextView title = (TextView) effectDialog.findViewById(R.id.txt_title);
        title.setText("Select Effect");
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectDialog.dismiss();
            }
        });
        gridView.setAdapter(new EffectAdapter(this));
        effectDialog.show();
    }

    /**
     * This method is used to generate the small sample image of each filter effect.
     */
    public void buildSamples() {
        // Rebuilt from scratch on each call. The index order here defines the effect numbers that
        // applyEffect uses, so both lists must change together.
        sampleBitmaps = null;
        sampleBitmaps = new ArrayList<Bitmap>();

        // Always 80x80 whatever the photo's aspect ratio, so thumbnails may be stretched.
        scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, 80, 80, true);
        sampleBitmaps.add(scaledBitmap);                                   //0

        sampleBitmaps.add(imageEffects.toGrayscale(scaledBitmap));                   //1

        sampleBitmaps.add(imageEffects.applyTone(scaledBitmap, 10, 1.5, 0.6, 0.12));    //2

        sampleBitmaps.add(imageEffects.applyTone(scaledBitmap, 10, 0.88, 2.45, 1.43));  //3

        sampleBitmaps.add(imageEffects.applyTone(scaledBitmap, 10, 1.20, 0.870, 2.10));  //4

        sampleBitmaps.add(imageEffects.applyContrast(scaledBitmap, 70.0)); // 5

        sampleBitmaps.add(imageEffects.applyBrightness(scaledBitmap, 80));  //6

        sampleBitmaps.add(imageEffects.applyColorShade(scaledBitmap, Color.CYAN));  //7

        sampleBitmaps.add(imageEffects.applyColorShade(scaledBitmap, Color.YELLOW));  //8

        sampleBitmaps.add(imageEffects.applyColorShade(scaledBitmap, Color.GREEN));  //9

        sampleBitmaps.add(imageEffects.invertColors(scaledBitmap));  //10

        sampleBitmaps.add(imageEffects.applyGamma(scaledBitmap, 2, 1.8, 3));  //11

        sampleBitmaps.add(imageEffects.applyGamma(scaledBitmap, 2, 2.5, 1.8));  //12

        sampleBitmaps.add(imageEffects.applyGamma(scaledBitmap, 3, 2, 1.8));  //13

        sampleBitmaps.add(imageEffects.applyGamma(scaledBitmap, 2.8, 3, 3));  //14

        sampleBitmaps.add(imageEffects.applyEmboss(scaledBitmap));  //15

    }

    /**
     * A grid of shape thumbnails in which a tapped cell's index selects the mask and frame at that
     * same index, so sampleShapes, maskShapes and frameShapes must stay aligned.
     */
    public class ShapeAdapter extends BaseAdapter {

        Context context;

        ShapeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return ResourceLists.sampleShapes.length;
        }

        @Override
        public Object getItem(int position) {
            return ResourceLists.sampleShapes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = new View(context);
            view = inflater.inflate(R.layout.item_pip_sample, null);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag set below stores the cell position, which is read back here.
                    int position = Integer.parseInt(v.getTag().toString());
                    selectedFrame = position;
                    Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), ResourceLists.maskShapes[selectedFrame]);
                    Bitmap fraBitmap = BitmapFactory.decodeResource(getResources(), ResourceLists.frameShapes[selectedFrame]);
                    // selectedBitmap may already carry an effect, so the new shape keeps that
                    // effect.
                    applyFrame(selectedBitmap, mBitmap, fraBitmap);
                    shapeDialog.dismiss();
                }
            });
            ImageView imageView = (ImageView) view.findViewById(R.id.img_single_sample);

            // Each thumbnail is decoded and scaled to the frame height every time a cell is drawn.
            imageView.setImageBitmap(scaleToFrame(BitmapFactory.decodeResource(context.getResources(), ResourceLists.sampleShapes[position])));
            view.setTag(position);
            return view;
        }


    }

    /**
     * Apply the crop bitmap with selected shape frame.
     */
    public void applyFrame(Bitmap selectedBitmap, Bitmap shapeBitmap, Bitmap frameImage) {
        // Replacing maskBitmap and borderBitmap here means later effects are drawn into the new
        // shape.
        this.selectedBitmap = selectedBitmap;
        maskBitmap = ImageUtils.scaleBitmapToScreen(shapeBitmap, this, true);
        borderBitmap = ImageUtils.scaleBitmapToScreen(frameImage, this, true);
        Bitmap scaledPhoto = ImageUtils.scaleToFrame(selectedBitmap, this, maskBitmap);
        photoView.setMaskedImage(scaledPhoto, maskBitmap, borderBitmap, true);
        photoView.setTransformation(true);
    }

    /**
     * A grid over sampleBitmaps in which a cell's index is the effect number passed to
     * applyEffect.
     */
    public class EffectAdapter extends BaseAdapter {

        Context context;

        EffectAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return sampleBitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            return sampleBitmaps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = new View(context);
            view = inflater.inflate(R.layout.item_pip_sample, null);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());

                    // Effects start from sourceBitmap, the unfiltered photo, so a second effect
                    // replaces the first instead of stacking on it.
                    applyEffect(position, sourceBitmap);

                    effectDialog.dismiss();
                }
            });
            ImageView imageView = (ImageView) view.findViewById(R.id.img_single_sample);
            imageView.setImageBitmap(scaleToFrame(sampleBitmaps.get(position)));
            view.setTag(position);
            return view;
        }

    }


    /**
     * Apply filter effect on crop photo.
     */
    private void applyEffect(final int effect, final Bitmap bitmap) {

        // Runs the full-size filter on a plain thread; dialog and view updates go through
        // runOnUiThread.
        new Thread() {
            Bitmap result;

            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                // The numbers match the order in buildSamples; 0 keeps the photo unchanged, and a
                // number outside 0 to 15 leaves result null.
                if (effect == 0)
                    result = bitmap;
                else if (effect == 1)
                    result = imageEffects.toGrayscale(bitmap);
                else if (effect == 2)
                    result = imageEffects.applyTone(bitmap, 10, 1.5, 0.6, 0.12);
                else if (effect == 3)
                    result = imageEffects.applyTone(bitmap, 10, 0.88, 2.45, 1.43);
                else if (effect == 4)
                    result = imageEffects.applyTone(bitmap, 10, 1.20, 0.870, 2.10);
                else if (effect == 5)
                    result = imageEffects.applyContrast(bitmap, 70.0);
                else if (effect == 6)
                    result = imageEffects.applyBrightness(bitmap, 80);
                else if (effect == 7)
                    result = imageEffects.applyColorShade(bitmap, Color.CYAN);
                else if (effect == 8)
                    result = imageEffects.applyColorShade(bitmap, Color.YELLOW);
                else if (effect == 9)
                    result = imageEffects.applyColorShade(bitmap, Color.GREEN);
                else if (effect == 10)
                    result = imageEffects.invertColors(bitmap);
                else if (effect == 11)
                    result = imageEffects.applyGamma(bitmap, 2, 1.8, 3);
                else if (effect == 12)
                    result = imageEffects.applyGamma(bitmap, 2, 2.5, 1.8);
                else if (effect == 13)
                    result = imageEffects.applyGamma(bitmap, 3, 2, 1.8);
                else if (effect == 14)
                    result = imageEffects.applyGamma(bitmap, 2.8, 3, 3);
                else if (effect == 15)
                    result = imageEffects.applyEmboss(bitmap);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The filtered photo becomes selectedBitmap, so a later shape choice
                        // refits this version; it is fitted to the current mask before display.
                        selectedBitmap = result;
                        photoView.setMaskedImage(ImageUtils.scaleToFrame(result, PIPSettingActivity.this, maskBitmap), maskBitmap, borderBitmap, true);
                        photoView.setTransformation(true);
                        result = null;
                        progressDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    /**
     * scales the bitmap so that its height matches the frame image width dimension.
     */
    public Bitmap scaleToFrame(Bitmap bitmap) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        // Scales by frame_img_width divided by the bitmap height and keeps the aspect ratio. For
        // example, a 100 px frame width and an 80x80 thumbnail give a factor of 1.25 and a 100x100
        // result, while a 200x400 bitmap gives 0.25 and 50x100.
        int frameWidth = (int) getResources().getDimension(R.dimen.frame_img_width);
        int bitmapHeight = bitmap.getHeight();
        float scaleValue = ((float) frameWidth / bitmapHeight);
        int newWidth = (int) (bitmap.getWidth() * scaleValue);
        int newHeight = (int) (bitmap.getHeight() * scaleValue);
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_effect:
                showEffectDialog();
                break;
            case R.id.ll_shape:
                showShapeDialog();
                break;
            case R.id.ll_save:
                // startSave runs SaveTask for this mode.
                saveMode = 0;
                startSave();
                break;
        }
    }
}
