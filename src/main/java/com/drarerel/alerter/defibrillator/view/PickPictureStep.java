/*
 * Wizard step that collects a defibrillator photo and where it was taken. A tap on the picture
 * asks for read-storage permission when needed, then has the image service pick an image. The
 * activity result gives the image location and the photo's GeoPoint. isValid needs both, with a
 * nonzero latitude and longitude, and onNext copies them into the Defib from context(). onReady
 * must run before taps do anything, because it creates the image service.
 */
package com.drarerel.alerter.defibrillator.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.drarerel.alerter.MainPage;
import com.drarerel.alerter.R;
import com.drarerel.alerter.defibrillator.SelectAndCropImageService;
import com.drarerel.alerter.model.Defib;
import com.drarerel.alerter.model.GeoPoint;
import com.drarerel.common.infrastructure.view.wizard.WizardStep;

public class PickPictureStep extends WizardStep<Defib>
{
    /**
     * Null until an image result arrives; resetContext sets it back to null and restores the
     * upload placeholder.
     */
    private String imageLocation = null;
    private GeoPoint location = null;
    private SelectAndCropImageService imageService;
    ImageView defibrillatorPicture;

    public PickPictureStep()
    {
        super(R.layout.wizard_defibrilator_pick_picture);
    }

    @Override
    public String name() {
        return MainPage.context.get().getString(R.string.image);
    }

    @Override
    public void onReady() {

        // Until this runs imageService is null, and onDefibrillatorPictureClick ignores taps.
        imageService = new SelectAndCropImageService(MainPage.context.get());

    }

    @Override
    public String nextLabel() { return  MainPage.context.get().getString(R.string.availability); }

    @Override
    public boolean isValid() {
        // Example: a photo at (0, 5.2) fails, because GeoPoint.isValid needs both coordinates
        // nonzero, so onError's message is shown instead.
        if ((imageLocation!=null) && (location!= null)  && (location.isValid()))
        {
            return true;
        }
        return false;
    }

    @Override
    public String onError() {

        return MainPage.context.get().getString(R.string.pleaseselectdefibimage);
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void onNext() {
        // Writes into the Defib supplied by the wizard's context().
        Defib defibInfo = context();

        defibInfo.setImageLocation(imageLocation);
        defibInfo.setLocation(location);

    }
    @Override
    protected void resetContext() {
        imageLocation = null;
        defibrillatorPicture.setImageResource(R.drawable.upload);

    }

    public void onDefibrillatorPictureClick() {

        if( imageService != null) {
            // Request code 0 is the only code onRequestPermissionsResult acts on.
            loadPermissions( Manifest.permission.READ_EXTERNAL_STORAGE, 0 );


        }

    }


    /**
     * Methods used for permission handling.
     */
    private void loadPermissions( String perm,int requestCode )
    {
        // Below Android M, or when permission is already granted, the result callback is called
        // directly with a granted result. Both paths therefore reach pickImage through
        // onRequestPermissionsResult.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission( MainPage.context.get(), perm ) != PackageManager.PERMISSION_GRANTED ) {
            requestPermissions( new String[]{ perm }, requestCode );
        }else
        {
            onRequestPermissionsResult(requestCode,
                    new String[]{perm},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // denied.
        boolean allowed = grantResults.length > 0
                && grantResults[ 0 ]==PackageManager.PERMISSION_GRANTED;

        switch( requestCode )
        {
            case 0:
            {
                // On denial nothing happens and no message is shown.
                if( allowed ) {
                    imageService.pickImage(this);
                }
                break;
            }
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);


        // The service handles the result and is given the picture view. Its return value becomes
        // imageLocation, and lastPhotoLocation is read right after that call.
        imageLocation = imageService.onActivityResult(requestCode, resultCode, data, this, defibrillatorPicture);
        location = imageService.lastPhotoLocation();

    }


}
