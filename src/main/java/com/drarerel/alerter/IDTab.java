/*
 * Backs the tab that MainPage labels with R.string.me: it shows a greeting, phone number and
 * photo, and lets the user edit medical and emergency-contact details. onStart fills the fields
 * from two caches, then starts two loaders whose results come back through the static
 * responderInfoObtained and personalInfoObtained, which reach the live instance held in self. Each
 * editable field pushes the whole profile when it loses focus, and onPause, onStop and MainPage's
 * back press push it again. Picking a photo or a contact runs permission check, then picker
 * activity, then onActivityResult; a picked photo is also cropped and uploaded there.
 */
package com.drarerel.alerter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarerel.alerter.controller.GetAlerterInfo;
import com.drarerel.alerter.controller.GetPersonalInfo;
import com.drarerel.alerter.controller.SendProfilePic;
import com.drarerel.alerter.controller.UpdatePersonalInfo;
import com.drarerel.alerter.controller.utility.DrarerelJumpers;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.controller.utility.ICallBack;
import com.drarerel.alerter.controller.utility.ImageViewHelper;
import com.drarerel.alerter.controller.utility.StorageHelper;
import com.drarerel.alerter.model.UserDetail;
import com.drarerel.alerter.service.caching.AlerterInfoCache;
import com.drarerel.alerter.service.caching.PersonalInfoCache;
import com.drarerel.alerter.view.common.HideKeyboardOnEnterListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class IDTab extends Fragment {

    /**
     * Shared by all instances: reset in onCreateView and onDestroyView, set by both display
     * methods and both static callbacks, and read in onStart to skip reloading.
     */
    private static boolean initialised;
    /**
     * The instance whose view currently exists; the static callbacks skip the view update while it
     * is null, from onDestroyView until the next onCreateView.
     */
    private static IDTab self;

    TextView firstName;

    ImageViewHelper profilePic;

    EditText phoneNumber;

    EditText age;

    EditText allergies;

    EditText currentDiagnosis;

    EditText currentMedication;

    EditText pastMedicalHistory;

    EditText emergencyContactFullName;

    EditText emergencyContactEmail;

    EditText emergencyContactMobile;

    Button shareButton;

    Button logoutButton;

    /**
     * Filled by ButterKnife.bind in onCreateView and released in onDestroyView, which nulls every
     * bound view field.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        //set the views

        View rtnView = inflater.inflate(R.layout.idtab, container, false);
        // Must run before the listeners below are set, since every view field is null until
        // binding fills it.
        unbinder = ButterKnife.bind(this, rtnView);

        // Request code 0 (READ_EXTERNAL_STORAGE) leads, once the permission is granted, to the
        // gallery picker and then to the crop step in onActivityResult.
        profilePic.setOnClickListener(v -> loadPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE));

        // Opens a share chooser with a plain-text message built from a string resource plus a
        // fixed web address.
        shareButton.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "DrareRel App");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_more_info) + " : www.goodsamapp.org");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
        });

        logoutButton.setOnClickListener(v -> {

            //put in check to make sure that we dont get multiple presses
            if (MainPage.context.get() == null || MainPage.intentInProgress) {
                return;
            }

            // Set before any cleanup, so a second tap while logout is running returns at the check
            // above; MainPage.onCreate resets it to false.
            MainPage.intentInProgress = true;

            // Cleanup order: stored files first, then logOut on both loaders, both caches cleared
            // and DrarerelUtils.logout, and only then the jump to the entry screen.
            StorageHelper.cleanInternalStorage();

            GetAlerterInfo.logOut();
            GetPersonalInfo.logOut();
            AlerterInfoCache.clearAlerterInfo(MainPage.context.get());
            PersonalInfoCache.clearPersonalInfo(MainPage.context.get());
            DrarerelUtils.logout();

            //start new intent
            DrarerelJumpers.goToEntry(MainPage.context.get());

        });

        // push profile changes when a field loses focus; the contact fields open the contact picker on focus
        updateProfileIfYouNeedTo(phoneNumber, null);
        // A null callback means gaining focus does nothing extra; losing focus still pushes the
        // profile.
        updateProfileIfYouNeedTo(age, null);
        updateProfileIfYouNeedTo(allergies, null);
        updateProfileIfYouNeedTo(currentDiagnosis, null);
        updateProfileIfYouNeedTo(currentMedication, null);
        updateProfileIfYouNeedTo(pastMedicalHistory, null);
        updateProfileIfYouNeedTo(emergencyContactFullName, null);
        // Request code 2 picks a contact's email and code 1 below picks a phone number;
        // onActivityResult branches on these codes to fill the right field.
        updateProfileIfYouNeedTo(emergencyContactEmail, () -> loadPermissions(Manifest.permission.READ_CONTACTS, 2));
        updateProfileIfYouNeedTo(emergencyContactMobile, () -> loadPermissions(Manifest.permission.READ_CONTACTS, 1));

        // Reset so that onStart, which runs after this, fills the fresh views even if data already
        // arrived for an earlier view.
        initialised = false;
        // Publishes this instance to the static callbacks, which can arrive from the loaders that
        // onStart starts.
        self = this;

        return rtnView;
    }

    /**
     * Wires one field: losing focus pushes the profile, gaining focus runs the optional callback,
     * and HideKeyboardOnEnterListener is given the same push as the action it runs.
     */
    private void updateProfileIfYouNeedTo(EditText ed, ICallBack callBack) {

        ed.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                updateProfileOnTheServer();
            } else if (callBack != null) {
                callBack.callBack();
            }
        });

        ed.setOnKeyListener(new HideKeyboardOnEnterListener(this::updateProfileOnTheServer));

    }

    /**
     * Builds the profile from all nine fields, so editing one field resends all of them. What is
     * sent is also cached, and the in-memory copies are dropped, so the next open shows it.
     */
    public void updateProfileOnTheServer() {

        // The whole push sits in one try, so a failure at any step, such as a null field, skips
        // every later step, including the cache write.
        try {

            // Empty fields are sent as empty strings, not left out.
            UserDetail userDetail = new UserDetail();
            userDetail.setPhoneNumber(phoneNumber.getText().toString());
            userDetail.setAge(age.getText().toString());
            userDetail.setAllergies(allergies.getText().toString());
            userDetail.setCurrentDiagnoses(currentDiagnosis.getText().toString());
            userDetail.setCurrentMedications(currentMedication.getText().toString());
            userDetail.setPastMedicalHistory(pastMedicalHistory.getText().toString());
            userDetail.setEmergencyContactFullName(emergencyContactFullName.getText().toString());
            userDetail.setEmergencyContactEmail(emergencyContactEmail.getText().toString());
            userDetail.setEmergencyContactMobileNumber(emergencyContactMobile.getText().toString());

            //send the server update if possible
            UpdatePersonalInfo.updatePersonalInfoIfPossible(userDetail);
            // The cache is written as soon as the send call returns, without checking its outcome.
            PersonalInfoCache.setPersonalInfo(userDetail, MainPage.context.get());
            GetPersonalInfo.logOut();
            GetAlerterInfo.logOut();

        } catch (Exception e) {
            // best effort; failures are ignored
        }

    }

    /**
     * On API 23 and later the runtime request is made only when the permission is not yet granted;
     * otherwise, and on older versions, onRequestPermissionsResult is called directly with a
     * granted result, so every path reaches the picker through one method.
     */
    private void loadPermissions(String perm, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainPage.context.get(), perm) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{perm}, requestCode);
            } else {
                onRequestPermissionsResult(requestCode, new String[]{perm}, new int[]{PackageManager.PERMISSION_GRANTED});
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            onRequestPermissionsResult(requestCode, new String[]{perm}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // An empty grantResults counts as denied, and a denial does nothing at all: no picker and
        // no message.
        boolean permGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (permGranted) {
            // Only code 0 opens the image gallery; any other code, 1 or 2 here, opens the contact
            // picker, and the same code is passed on so onActivityResult knows which field to
            // fill.
            if (requestCode == READ_EXTERNAL_STORAGE) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, requestCode);
            } else {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, requestCode);
            }
        }
    }

    /**
     * Request code 0, used both for the storage permission and for the gallery picker; codes 1 and
     * 2 are written inline for the contact pickers.
     */
    private static final int READ_EXTERNAL_STORAGE = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view field; self and initialised are cleared next, so callbacks stop
        // touching the released views and the next view reloads.
        unbinder.unbind();
        self = null;
        initialised = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Stays null unless the gallery returns an image, which then goes to the crop step at the
        // end of this method.
        Uri uri = null;

        // The crop screen's result comes back under the cropper library's own request code and is
        // handled here, so it never reaches the switch.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            final CropImage.ActivityResult crop = CropImage.getActivityResult(intent);

            if (resultCode == Activity.RESULT_OK) {
                // On success the cropped file's path is stored, passed to SendProfilePic, and the
                // picture is switched to its loading state.
                final String path = DrarerelUtils.getPathFromUri(crop.getUri());
                StorageHelper.saveToInternalStorage(null, path, false);
                SendProfilePic.sendProfilePicIfPossible(path);
                // profilePic is null once the view has been unbound.
                if (profilePic != null) {
                    profilePic.setLoadingImage();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(MainPage.context.get(),
                        getString(R.string.cant_access_image),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // Each case reads the intent only when the result is RESULT_OK; a cancelled picker
            // leaves uri null.
            switch (requestCode) {
                case READ_EXTERNAL_STORAGE:
                    if (resultCode == Activity.RESULT_OK) {
                        uri = intent.getData();
                    }
                    break;

                case 1:
                    if (resultCode == Activity.RESULT_OK) {

                        Uri contactData = intent.getData();
                        ContentResolver cont = MainPage.context.get().getContentResolver();
                        // HAS_PHONE_NUMBER is checked first, and only then is the phone table
                        // queried with the picked contact's id.
                        Cursor cur = ((Activity) MainPage.context.get()).managedQuery(contactData, null, null, null, null);

                        if (cur.moveToFirst()) {
                            String contactID = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                            if (Integer.parseInt(cur.getString(
                                    cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                Cursor pCur = cont.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                        new String[]{contactID}, null);
                                // Only the first phone row is used, because the loop breaks after
                                // one pass; on Jelly Bean and later the normalized number column
                                // is read instead of the plain one.
                                while (pCur.moveToNext()) {
                                    String phone = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                                            pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)) :
                                            pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    emergencyContactMobile.setText(phone);
                                    // If the field had focus, clearing it fires the listener set
                                    // in updateProfileIfYouNeedTo, which pushes the new number.
                                    emergencyContactMobile.clearFocus();
                                    break;
                                }
                                pCur.close();
                            }
                        }
                    }
                    break;
                case 2:
                    if (resultCode == Activity.RESULT_OK) {

                        Uri contactData = intent.getData();
                        ContentResolver cont = MainPage.context.get().getContentResolver();
                        Cursor cur = ((Activity) MainPage.context.get()).managedQuery(contactData, null, null, null, null);

                        if (cur.moveToFirst()) {
                            String contactID = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                            Cursor emailCur = cont.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                    new String[]{contactID}, null);
                            // Same first-row-only pattern for the email, read from the Email
                            // table's DATA column; clearing focus then pushes it the same way.
                            while (emailCur.moveToNext()) {
                                String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                emergencyContactEmail.setText(email);
                                emergencyContactEmail.clearFocus();
                                break;
                            }
                            emailCur.close();
                        }
                    }
                    break;
            }
        }

        // Every path ends here: crop and contact results return silently because their codes are
        // not READ_EXTERNAL_STORAGE, while a failed or cancelled gallery pick shows the toast.
        if (uri == null) {
            // Handle error if it is related to read external storage
            if (requestCode == READ_EXTERNAL_STORAGE) {

                Toast.makeText(MainPage.context.get(),
                        getString(R.string.cant_access_image),
                        Toast.LENGTH_LONG).show();

            }

            return;
        }

        //crop the picked image
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.OFF)
                .setAspectRatio(1, 1)
                .setCropShape((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.OVAL)
                .setActivityTitle(getString(R.string.select_and_crop))
                .setRequestedSize(500, 500)
                .setAutoZoomEnabled(false)
                .setFixAspectRatio(true)
                .start(MainPage.context.get(), this);

    }

    /**
     * Splits a comma-separated string and uses parts 0 and 4 only when there are at least five.
     * For example, "a,b,c,d,e" greets a and sets the phone to e, but "a,b,c,d," splits into four
     * parts, because trailing empty strings are dropped, and changes neither. Fresh strings are
     * cached first so the next onStart can show them at once; the method ends with
     * hideProgressBar, which decrements MainPage's shared counter.
     */
    private void updateResponderInfo(String responderInfoString, boolean fromCache) {

        if (!fromCache) {
            AlerterInfoCache.setAlerterInfo(responderInfoString, MainPage.context.get());
        }

        String[] responderInfo = responderInfoString.split(",");

        if (responderInfo.length >= 5) {

            //show the name
            firstName.setText(String.format(getString(R.string.hello) + " %s!", responderInfo[0]));

            //set the number
            phoneNumber.setText(responderInfo[4]);

        }

        //then update the picture
        profilePic.setProfileImage();

        //initialised
        initialised = true;

        //stop the progress bar
        MainPage.hideProgressBar();

    }

    /**
     * Fills every personal field except the phone number, which comes from the responder string
     * instead; fresh data is cached before it is shown.
     */
    private void updatePersonalInfo(UserDetail responderInfo, boolean fromCache) {

        if (!fromCache) {
            PersonalInfoCache.setPersonalInfo(responderInfo, MainPage.context.get());
        }

        age.setText(responderInfo.getAge());
        allergies.setText(responderInfo.getAllergies());
        currentDiagnosis.setText(responderInfo.getCurrentDiagnoses());
        currentMedication.setText(responderInfo.getCurrentMedications());
        pastMedicalHistory.setText(responderInfo.getPastMedicalHistory());
        emergencyContactFullName.setText(responderInfo.getEmergencyContactFullName());
        emergencyContactEmail.setText(responderInfo.getEmergencyContactEmail());
        emergencyContactMobile.setText(responderInfo.getEmergencyContactMobileNumber());

        initialised = true;

        //stop the progress bar
        MainPage.hideProgressBar();
    }


    @Override
    public void onPause() {
        super.onPause();
        // onPause and onStop both push the profile, so edits still made in a field that never lost
        // focus are sent; a normal exit sends them twice.
        updateProfileOnTheServer();

    }

    @Override
    public void onStop() {
        super.onStop();
        updateProfileOnTheServer();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cached data is shown first and the progress bar is raised only for what the cache lacks;
        // both loaders then start anyway, so cached values get refreshed through the static
        // callbacks.
        if (!initialised) {

            //get alerter information from cache
            String alerterInfo = AlerterInfoCache.getAlerterInfo(MainPage.context.get());
            if (alerterInfo != null) {
                updateResponderInfo(alerterInfo, true);
            } else {
                MainPage.showProgressBar();
            }

            //get personal information from cache
            UserDetail userDetail = PersonalInfoCache.getPersonalInfo(MainPage.context.get());
            if (userDetail != null) {
                updatePersonalInfo(userDetail, true);
            } else {
                MainPage.showProgressBar();
            }

            GetPersonalInfo.getPersonalInfoIfPossible();

            GetAlerterInfo.getAlerterInfoNow();

        }

    }

    /**
     * Updates the view only when an instance is live, but marks initialised either way, so a later
     * onStart skips reloading until onCreateView resets the flag.
     */
    public static void responderInfoObtained(String responderInfo, boolean fromCache) {
        if (self != null) {
            self.updateResponderInfo(responderInfo, fromCache);
        }
        initialised = true;
    }

    /**
     * Same pattern as responderInfoObtained: the view update is skipped without a live instance,
     * while the flag is still set.
     */
    public static void personalInfoObtained(UserDetail responderInfo, boolean fromCache) {

        if (self != null) {
            self.updatePersonalInfo(responderInfo, fromCache);
        }

        initialised = true;


    }

    /**
     * Strips double quotes from the reply, then: exactly Success! reloads the picture, a reply
     * with no underscore shows an error dialog, and a reply containing an underscore does nothing.
     * For example, "\"Success!\"" becomes Success! and matches. The progress bar is decremented in
     * every case.
     */
    public static void dataSent(String backresponse) {

        backresponse = backresponse.replace("\"", "");

        if ("Success!".equals(backresponse)) {
            if (self != null) {
                self.profilePic.setProfileImage();
            }
        } else if (backresponse == null || !backresponse.contains("_")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainPage.context.get());
            alertDialog.setTitle(MainPage.context.get().getString(R.string.error));
            alertDialog.setMessage(MainPage.context.get().getString(R.string.error_message));
            alertDialog.setNegativeButton(MainPage.context.get().getString(R.string.dismiss), null);
            alertDialog.create().show();
        }

        //hide the progress bar
        MainPage.hideProgressBar();

    }

}
