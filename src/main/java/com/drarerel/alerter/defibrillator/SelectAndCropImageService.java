/*
 * Runs a two-stage image flow: pick a picture from the gallery, then crop it with the cropper
 * library and return the cropped file's path. Fluent setters configure the crop options
 * beforehand, and pickImage opens the gallery. The host fragment must forward each activity result
 * to onActivityResult, which then runs twice per image. With the pick result it records the
 * photo's EXIF location and starts the crop activity; with the crop result it shows the image and
 * returns its path. lastPhotoLocation exposes the location recorded at the last pick.
 */
package com.drarerel.alerter.defibrillator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.GeoPoint;
import com.drarerel.common.infrastructure.service.ToastService;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class SelectAndCropImageService {

    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    private Context context;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    /**
     * Defaults to a rectangle on Android 9 (API 28) and above and to an oval below it.
     */
    private CropImageView.CropShape shape = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.OVAL;
    private boolean autoZoomEnabled = true;
    private boolean fixAspectRatio = false;
    /**
     * Both stay 0 until ofSize is called and are passed to the cropper unchanged.
     */
    private int requestedWidth;
    private int requestedHeight;
    private ToastService toastService;
    private GeoPoint location;

    public SelectAndCropImageService(Context context) {
        this.context = context;
        toastService = new ToastService(context);
    }

    public SelectAndCropImageService withGuidelines(CropImageView.Guidelines guidelines) {
        this.guidelines = guidelines;
        return this;
    }

    public SelectAndCropImageService ofAspectRatio(int x, int y, boolean fix) {
        aspectRatioX = x;
        aspectRatioY = y;
        fixAspectRatio = fix;
        return this;
    }

    public SelectAndCropImageService ofSize(int width, int height) {
        requestedHeight = height;
        requestedWidth = width;
        return this;
    }

    public SelectAndCropImageService withAutoZoom(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
        return this;
    }

    public SelectAndCropImageService ofShape(CropImageView.CropShape shape) {
        this.shape = shape;
        return this;
    }

    public void pickImage(Fragment fragment) {
        // Let the user pick an image from the gallery; cropping follows in onActivityResult.
        fragment.startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                PICK_IMAGE_REQUEST_CODE
        );
    }

    /**
     * Returns a path only for a successful crop result. Every other branch returns null, either
     * after an error toast or after launching the crop activity.
     */
    public String onActivityResult(int requestCode, int resultCode, Intent data, Fragment fragment, ImageView imageView) {

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult cropImageResult = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = cropImageResult.getUri();
                String imagePath = DrarerelUtils.getPathFromUri(selectedImageUri);
                if (imageView != null) {
                    imageView.setImageURI(selectedImageUri);
                }
                return imagePath;
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                toastService.show("We couldn't access the image.");
                return null;
            }
        }

        // Request code 0 is accepted as a pick result alongside PICK_IMAGE_REQUEST_CODE, and only
        // with RESULT_OK is the picked URI read.
        Uri selectedImageUri = (requestCode == 0 || requestCode == PICK_IMAGE_REQUEST_CODE) && resultCode == Activity.RESULT_OK
                ? data.getData()
                : null;

        if (selectedImageUri == null) {
            toastService.show("We couldn't access the image.");
            return null;
        }

        // The location comes from the picked file before cropping and replaces the one from any
        // earlier pick; it is null when that file can't be opened.
        location = ExifService.imageLocation(DrarerelUtils.getPathFromUri(selectedImageUri));

        // The crop result returns to the fragment and must be passed to onActivityResult again to
        // get the path.
        CropImage.activity(selectedImageUri)
                .setGuidelines(guidelines)
                .setAspectRatio( aspectRatioX, aspectRatioY)
                .setCropShape(shape)
                .setActivityTitle("Select and Crop")
                .setRequestedSize(requestedWidth, requestedHeight)
                .setAutoZoomEnabled(autoZoomEnabled)
                .setFixAspectRatio(fixAspectRatio)
                .start(context, fragment);
        return null;
    }

    /**
     * Null until an image has been picked, or when the picked file could not be opened.
     */
    public GeoPoint lastPhotoLocation() {
        return location;
    }
}
