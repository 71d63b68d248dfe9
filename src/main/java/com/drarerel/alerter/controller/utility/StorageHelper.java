/*
 * Keeps one profile picture file in the app's private imageDir directory, writing it on save and
 * reading it on load. Save records the directory path through DrarerelUtils, and load and clean
 * rebuild the file path from that recorded location. Failures in save and load are swallowed and
 * reported as null.
 */
package com.drarerel.alerter.controller.utility;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarerel.alerter.utils.ImageUtils;
import com.drarerel.common.infrastructure.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class StorageHelper {

    private static final String PROFILE_PIC = "profilePic.jpg";

    /**
     * Decodes absolutePath when no bitmap is given, rotates responder captures, writes JPEG at
     * quality 20 over the single profile file, and returns the directory path or null on any
     * failure.
     */
    static public String saveToInternalStorage(Bitmap bitmapImage, String absolutePath, boolean isCapturedByResponder){

        String saveLocation = null;
        try {

            // if bitmap is null, load it from the file.
            if (bitmapImage == null) {
                bitmapImage = BitmapFactory.decodeFile(absolutePath);
            }

            // Rotation reads from absolutePath, so responder captures need the path even when a
            // bitmap is passed.
            Bitmap finalBitMap = isCapturedByResponder ? ImageUtils.rotateBitmap(absolutePath, bitmapImage) : bitmapImage;

            Context context  = BaseApplication.getContext();
            File directory = new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE);
            File path=new File(directory, PROFILE_PIC);

            try (FileOutputStream out = new FileOutputStream(path)) {
                finalBitMap.compress(Bitmap.CompressFormat.JPEG, 20, out);
            }

            // The directory, not the file, is recorded; readers append the file name themselves.
            saveLocation = directory.getAbsolutePath();
            DrarerelUtils.setProfilePicLocation(saveLocation);

        } catch (Exception  e) {
        }

        return saveLocation;
    }

    /**
     * Returns null when no location is recorded, the file is missing or it cannot be read.
     */
    static public Bitmap loadImageFromStorage() {
        try
        {
            String profilePicLocation = DrarerelUtils.getProfilePicLocation();
            File f =new File(profilePicLocation , PROFILE_PIC);
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in);
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Deletes the stored file if present; the recorded location is kept.
     */
    static public void cleanInternalStorage() {

        String profilePicLocation = DrarerelUtils.getProfilePicLocation();
        File f =new File(profilePicLocation, PROFILE_PIC);

        if (f.exists()) {
            f.delete();
        }
    }
}
