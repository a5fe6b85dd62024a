/*
 * Static tables of constants: the storage permissions to request, a JSON list of built-in theme
 * folders, sample file names, and drawable ids for contact, group and shape pictures. The three
 * shape arrays are parallel, with index i naming the sample, mask and frame of the same numbered
 * shape.
 */
package com.syteto.util;

import com.syteto.pipcallerid.R;

public class ResourceLists {

    /**
     * Both are runtime permissions that must be granted by the user on Android 6 and later, which
     * is why they go through the permission check helpers.
     */
    public static String[] permissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Seven entries, theme_1 to theme_7, each with is_assets as the string "1" rather than a
     * number. The tab characters sit between tokens, where JSON parsers skip whitespace.
     */
    public static String themeConfigJson = "{" +
            "\"theme\": [" +
            "{\"folder_name\": \"theme_1\"," +
            "\"is_assets\": \"1\"}, " +
            "{\"folder_name\": \"theme_2\"," +
            "\"is_assets\": \"1\"}, " +
            "{\"folder_name\": \"theme_3\"," +
            "\"is_assets\": \"1\"}, " +
            "{\"folder_name\": \"theme_4\"," +
            "\"is_assets\": \"1\"}, " +
            "{\t" +
            "\"folder_name\": \"theme_5\"," +
            "\"is_assets\": \"1\"}, " +
            "{\"folder_name\": \"theme_6\"," +
            "\"is_assets\": \"1\"}, " +
            "{\"folder_name\": \"theme_7\"," +
            "\t\"is_assets\": \"1\"}]}";

    /**
     * Four names, mixing jpg for the photo samples and png for the mask and frame, which can carry
     * transparency.
     */
    public static final String[] sampleFileNames = new String[]{
            "sample.jpg", "mask.png", "frame.png", "full_sample.jpg"
    };

    /**
     * Six contact frame drawables, in the same count and order as groupFrames.
     */
    public static final int[] contactFrames = new int[]{
            R.drawable.contact_1,
            R.drawable.contact_2,
            R.drawable.contact_3,
            R.drawable.contact_4,
            R.drawable.contact_5,
            R.drawable.contact_6
    };

    /**
     * Six group frame drawables, matching contactFrames index for index.
     */
    public static final int[] groupFrames = new int[]{
            R.drawable.group_1,
            R.drawable.group_2,
            R.drawable.group_3,
            R.drawable.group_4,
            R.drawable.group_5,
            R.drawable.group_6
    };

    /**
     * Fifteen shapes. Index i here must stay aligned with maskShapes and frameShapes, so any shape
     * added or removed must change all three arrays.
     */
    public static final int[] sampleShapes = new int[]{
            R.drawable.shape_1_sample,
            R.drawable.shape_2_sample,
            R.drawable.shape_3_sample,
            R.drawable.shape_4_sample,
            R.drawable.shape_5_sample,
            R.drawable.shape_6_sample,
            R.drawable.shape_7_sample,
            R.drawable.shape_8_sample,
            R.drawable.shape_9_sample,
            R.drawable.shape_10_sample,
            R.drawable.shape_11_sample,
            R.drawable.shape_12_sample,
            R.drawable.shape_13_sample,
            R.drawable.shape_14_sample,
            R.drawable.shape_15_sample
    };

    /**
     * Masks for the same fifteen shapes, in the same order as sampleShapes.
     */
    public static final int[] maskShapes = new int[]{
            R.drawable.shape_1_mask,
            R.drawable.shape_2_mask,
            R.drawable.shape_3_mask,
            R.drawable.shape_4_mask,
            R.drawable.shape_5_mask,
            R.drawable.shape_6_mask,
            R.drawable.shape_7_mask,
            R.drawable.shape_8_mask,
            R.drawable.shape_9_mask,
            R.drawable.shape_10_mask,
            R.drawable.shape_11_mask,
            R.drawable.shape_12_mask,
            R.drawable.shape_13_mask,
            R.drawable.shape_14_mask,
            R.drawable.shape_15_mask
    };

    /**
     * Frames for the same fifteen shapes, in the same order as sampleShapes and maskShapes.
     */
    public static final int[] frameShapes = new int[]{
            R.drawable.shape_1_frame,
            R.drawable.shape_2_frame,
            R.drawable.shape_3_frame,
            R.drawable.shape_4_frame,
            R.drawable.shape_5_frame,
            R.drawable.shape_6_frame,
            R.drawable.shape_7_frame,
            R.drawable.shape_8_frame,
            R.drawable.shape_9_frame,
            R.drawable.shape_10_frame,
            R.drawable.shape_11_frame,
            R.drawable.shape_12_frame,
            R.drawable.shape_13_frame,
            R.drawable.shape_14_frame,
            R.drawable.shape_15_frame
    };

}
