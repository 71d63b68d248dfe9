// Stands in for Android Image Cropper's CropImageActivity: crops the centre to the asked ratio, scales and saves a JPEG.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        CharSequence title = request.getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        // The crop is made at once and the activity finishes without showing anything, so
        // RESULT_CANCELED never comes back; the library's activity waits for the user to adjust
        // and confirm the crop.
        try {
            Bitmap picture;
            try (InputStream in = getContentResolver().openInputStream(request.getData())) {
                picture = BitmapFactory.decodeStream(in);
            }
            if (picture == null) {
                throw new IOException("Cannot decode " + request.getData());
            }
            Bitmap cropped = crop(picture, request.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));
            int width = request.getIntExtra(CropImage.EXTRA_WIDTH, 0);
            int height = request.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
            if (width > 0 && height > 0) {
                cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
            }
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("Cannot write " + file);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }

    /** The largest centred region with the ratio x:y (the whole picture when the ratio is not positive). */
    private static Bitmap crop(Bitmap picture, int x, int y) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (x > 0 && y > 0) {
            if ((long) width * y > (long) height * x) {
                width = Math.max(1, height * x / y);
            } else {
                height = Math.max(1, width * y / x);
            }
        }
        return Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
    }
}
