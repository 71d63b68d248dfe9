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

    static public String saveToInternalSorage(Bitmap bitmapImage, String absolutePath, boolean isCapturedByResponder){

        String saveLocation = null;
        try {

            // if bitmap is null, load it from the file.
            if (bitmapImage == null) {
                bitmapImage = BitmapFactory.decodeFile(absolutePath);
            }

            Bitmap finalBitMap = isCapturedByResponder ? ImageUtils.rotateBitmap(absolutePath, bitmapImage) : bitmapImage;

            Context context  = BaseApplication.getContext();
            File directory = new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE);
            File path=new File(directory, PROFILE_PIC);

            FileOutputStream out = new FileOutputStream(path);
            finalBitMap.compress(Bitmap.CompressFormat.PNG, 20, out);
            out.close();

            saveLocation = directory.getAbsolutePath();
            DrarerelUtils.setProfilePicLocation(saveLocation);

        } catch (Exception  e) {
        }

        return saveLocation;
    }

    static public Bitmap loadImageFromStorage() {
        try
        {
            String profilePicLocation = DrarerelUtils.getProfilePicLocation();
            File f =new File(profilePicLocation , PROFILE_PIC);
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
            return b;
        }
        catch (Exception e)
        {
        }
        return null;
    }

    static public void cleanInternalStorage() {

        String profilePicLocation = DrarerelUtils.getProfilePicLocation();
        File f =new File(profilePicLocation, PROFILE_PIC);

        if (f.exists()) {
            f.delete();
        }
    }
}
