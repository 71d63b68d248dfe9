/*
 * Drives the main page under Robolectric against a stub server, signed in as the ANNA account.
 * start() logs both info loaders out, builds the page and waits for the Me tab to fill before
 * switching tabs. Edits are made through the IDTab views, and pushes() runs an action and waits on
 * MainPage's loading counter; profile() then reads the stored profile back from the server to
 * check what was pushed. answer() and crop() hand results to whatever the page last started for a
 * result, so each must follow the click or focus that started it. The nested Contacts provider
 * serves the rows the contact picker reads.
 */
package com.drarerel.alerter;

import static com.drarerel.alerter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.widget.TextView;

import com.drarerel.alerter.controller.GetAlerterInfo;
import com.drarerel.alerter.controller.GetPersonalInfo;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.controller.utility.StorageHelper;
import com.drarerel.alerter.model.UserDetail;
import com.drarerel.alerter.service.caching.AlerterInfoCache;
import com.drarerel.alerter.service.caching.PersonalInfoCache;
import com.drarerel.stubserver.StubServer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(AlerterTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPageTest {
    /**
     * Set afresh for each test; its url() builds the picture address and the object itself is used
     * as a lock.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    /**
     * getText() gives a CharSequence, which equals() would not match against a String, so the text
     * is turned into a String first.
     */
    static String text(TextView view) {
        return view.getText().toString();
    }

    /** Starts the main page as Anna, in a fresh process, and shows the given tab once the Me tab has her details. */
    static ActivityController<MainPage> start(int tab) {
        signedIn(ANNA);
        // the alert tab asks for it at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both loaders are logged out before setup, so the page has to load the details again
        // instead of keeping them in memory.
        GetAlerterInfo.logOut();
        GetPersonalInfo.logOut();
        ActivityController<MainPage> page = Robolectric.buildActivity(MainPage.class).setup();
        // Both the allergies and the greeting must show before the tab changes, so every test
        // begins from a filled Me tab.
        until(() -> text(MainPage.idtab.get().allergies).equals("Penicillin") && text(MainPage.idtab.get().firstName).equals("Hello Anna!"));
        page.get().tabPager.setCurrentItem(tab);
        return page;
    }

    /** Anna's credentials and further names and values. */
    static List<NameValuePair> anna(String... more) {
        // more holds name, value pairs in order; e.g. anna("allergies", "Latex") adds
        // allergies=Latex after the two credentials. An odd count reads past the end of more and
        // throws.
        List<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("email", ANNA));
        p.add(new BasicNameValuePair("password", PASSWORD));
        for (int i = 0; i < more.length; i += 2) {
            p.add(new BasicNameValuePair(more[i], more[i + 1]));
        }
        return p;
    }

    /** The server's reply to Anna, read as the type given (or a list of it). */
    static Object ask(String path, Object type, boolean list, String... more) {
        try {
            // type is the object the reply is read into, and list asks for a list of it; an
            // IOException fails the test instead of being declared.
            return DrarerelNetworkUtility.postQuery(path, anna(more), true, type, list);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static UserDetail profile() {
        // Reads the profile as the server holds it, so a check after pushes() shows what was
        // really sent.
        return (UserDetail) ask("/rescuee/getProfile", new UserDetail(), false);
    }

    /** Runs what should push the profile and waits for the server's answer to be handled. */
    static void pushes(Runnable edit) {
        // The counter is read before the edit runs, and the wait ends only when it drops below
        // that starting value.
        int before = MainPage.loadingViewCount;
        edit.run();
        until(() -> MainPage.loadingViewCount < before);
    }

    static void close(ActivityController<MainPage> page) {
        // Pausing and stopping each push the profile, so both are waited on before destroy ends
        // the page.
        pushes(page::pause);
        pushes(page::stop);
        page.destroy();
    }

    @Test
    public void meTabShowsCachesAndPushesTheDetails() {
        // Each way of leaving a field is tried in turn (losing focus, the Enter key, pausing,
        // Back), each followed by a check against the server.
        ActivityController<MainPage> page = start(0);
        IDTab me = MainPage.idtab.get();
        String shown = details(me);
        // Nine fields in the order details() joins them, separated by bars.
        assertEquals("+353 85 123 4567|34|Penicillin|Asthma|Salbutamol|None|Mark Byrne|mark.byrne@example.com|+353 86 765 4321", shown);

        me.allergies.requestFocus();
        me.allergies.setText("Latex");
        pushes(me.allergies::clearFocus);
        assertEquals("Latex", profile().getAllergies());
        me.age.setText("35");
        pushes(() -> me.age.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals("35", profile().getAge());
        me.currentMedication.setText("Inhaler");
        pushes(page::pause);
        assertEquals("Inhaler", profile().getCurrentMedications());
        // Resumed after the pause so the page is live again for the Back press.
        page.resume();
        me.pastMedicalHistory.setText("Appendix removed");
        pushes(page.get()::onBackPressed);
        assertEquals("Appendix removed", profile().getPastMedicalHistory());
        close(page);

        // opened again in the same process, as after an alert: the edits show and the server keeps them
        String edited = "+353 85 123 4567|35|Latex|Asthma|Inhaler|Appendix removed|Mark Byrne|mark.byrne@example.com|+353 86 765 4321";
        ActivityController<MainPage> reopened;
        // Setup and the check both run inside a block synchronized on the server object, so they
        // hold that lock together.
        synchronized (server) {
            reopened = Robolectric.buildActivity(MainPage.class).setup();
            assertEquals(edited, details(MainPage.idtab.get()));
        }
        close(reopened);
        UserDetail kept = profile();
        assertEquals("35|Latex|Inhaler|Appendix removed",
                String.join("|", kept.getAge(), kept.getAllergies(), kept.getCurrentMedications(), kept.getPastMedicalHistory()));

        // the next start, in a fresh process, shows the cached details while the server has not answered, then the server's
        EntryTest.post("/rescuee/updateProfile", "email=" + ANNA + "&password=" + PASSWORD + "&allergies=Pollen");
        GetAlerterInfo.logOut();
        GetPersonalInfo.logOut();
        ActivityController<MainPage> again;
        synchronized (server) {
            again = Robolectric.buildActivity(MainPage.class).setup();
            assertEquals("Hello Anna!", text(MainPage.idtab.get().firstName));
            assertEquals(edited, details(MainPage.idtab.get()));
        }
        // The server's answer replaces the cached Latex with Pollen.
        until(() -> text(MainPage.idtab.get().allergies).equals("Pollen"));
        close(again);
    }

    static String details(IDTab me) {
        // The greeting is left out; the field order matches the expected strings in the first
        // test.
        return String.join("|", me.phoneNumber.getText(), me.age.getText(), me.allergies.getText(), me.currentDiagnosis.getText(),
                me.currentMedication.getText(), me.pastMedicalHistory.getText(), me.emergencyContactFullName.getText(),
                me.emergencyContactEmail.getText(), me.emergencyContactMobile.getText());
    }

    @Test
    public void pickedPictureIsCroppedStoredUploadedAndShownRound() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainPage> page = start(0);
        IDTab me = MainPage.idtab.get();

        me.profilePic.performClick();
        // A cancelled pick carries no data, and the page answers with a toast.
        answer(page.get(), Activity.RESULT_CANCELED, null);
        assertEquals(page.get().getString(R.string.cant_access_image), ShadowToast.getTextOfLatestToast());

        // the cropped file is gone before it is sent: an error, and the next picture still goes
        me.profilePic.performClick();
        answer(page.get(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(Color.BLUE, null))));
        // The crop request the page started is run by a real CropImageActivity, which already
        // holds its result after create().
        Intent asked = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, asked).create().get();
        // Deleting the cropped file before the page receives the result makes storing it fail.
        assertTrue(new File(CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath()).delete());
        // The latest dialog is kept so that only a dialog raised by this result is compared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(page.get()).receiveResult(asked, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(page.get().getString(R.string.error_message), EntryTest.dialogAfter(before));

        me.profilePic.performClick();
        answer(page.get(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(Color.RED, null))));
        crop(page.get());
        // Waits until the view holds a bitmap with a red centre; the blue picture from the failed
        // attempt must not be what shows.
        until(() -> me.profilePic.getDrawable() instanceof BitmapDrawable && near(centre(((BitmapDrawable) me.profilePic.getDrawable()).getBitmap()), Color.RED));
        // Drawing the view itself checks what is displayed: the centre is red and the corner pixel
        // (1, 1) is fully transparent, as a round picture leaves its corners empty.
        Bitmap shown = Bitmap.createBitmap(me.profilePic.getWidth(), me.profilePic.getHeight(), Bitmap.Config.ARGB_8888);
        me.profilePic.draw(new Canvas(shown));
        assertTrue(near(centre(shown), Color.RED));
        assertEquals(0, Color.alpha(shown.getPixel(1, 1)));
        // The same picture fetched back from the server shows it was uploaded.
        String url = server.url() + "/common/getProfilePic.jpg?email=" + ANNA + "&password=" + PASSWORD;
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(near(centre(BitmapFactory.decodeStream(in)), Color.RED));
        }
        close(page);
    }

    @Test
    public void pickedContactFillsTheEmergencyContactAndPushesIt() {
        // Registers Contacts under the contacts authority so the page's lookups reach it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<MainPage> page = start(0);
        IDTab me = MainPage.idtab.get();

        // Focusing the field starts the contact picker whose result answer() then hands back.
        me.emergencyContactMobile.requestFocus();
        // Contact 2 has no number, so the mobile field keeps the number it had; losing focus
        // afterwards does the push.
        answer(page.get(), Activity.RESULT_OK, contact("2"));
        assertEquals("+353 86 765 4321", text(me.emergencyContactMobile));
        pushes(me.emergencyContactMobile::clearFocus);
        me.emergencyContactEmail.requestFocus();
        // Picking a contact while the email field has focus pushes at once, filling it with
        // contact 2's email.
        pushes(() -> answer(page.get(), Activity.RESULT_OK, contact("2")));
        assertEquals("sinead.ryan@example.com", profile().getEmergencyContactEmail());

        me.emergencyContactMobile.requestFocus();
        // Contact 1 has a number, so the mobile field takes the provider's normalized number.
        pushes(() -> answer(page.get(), Activity.RESULT_OK, contact("1")));
        me.emergencyContactEmail.requestFocus();
        pushes(() -> answer(page.get(), Activity.RESULT_OK, contact("1")));
        // The provider gives every contact the same email, so the email field is unchanged by
        // contact 1.
        assertEquals("+353871112233", text(me.emergencyContactMobile));
        assertEquals("sinead.ryan@example.com", text(me.emergencyContactEmail));
        assertEquals("+353871112233", profile().getEmergencyContactMobileNumber());
        assertEquals("sinead.ryan@example.com", profile().getEmergencyContactEmail());
        close(page);
    }

    @Test
    public void shareOffersTheDownloadText() {
        ActivityController<MainPage> page = start(0);
        MainPage.idtab.get().shareButton.performClick();
        // Sharing opens a chooser that wraps a SEND intent.
        Intent chooser = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(page.get().getString(R.string.download_more_info)));
        close(page);
    }

    @Test
    public void logOutOpensEntryAndForgetsTheUser() {
        ActivityController<MainPage> page = start(0);
        // A picture is stored first so that logout's removal of it can be checked.
        StorageHelper.saveToInternalStorage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null, false);

        MainPage.idtab.get().logoutButton.performClick();
        assertEquals(EntryPage.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.get().isFinishing());
        // notFound is what these getters return once the stored login is gone.
        assertEquals("notFound", DrarerelUtils.getUsername());
        assertEquals("notFound", DrarerelUtils.getPassword());
        assertNull(StorageHelper.loadImageFromStorage());
        assertNull(AlerterInfoCache.getAlerterInfo(page.get()));
        assertNull(PersonalInfoCache.getPersonalInfo(page.get()));
        close(page);
    }

    static void answer(Activity activity, int resultCode, Intent data) {
        // Hands the result to the intent most recently started for a result, so the call that
        // starts one must come first; idling the main looper then runs work the result posted.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the crop screen that the app started and hands its result back. */
    static void crop(Activity activity) {
        // create() is enough: the crop screen has set its result by then, and that result is read
        // from its shadow.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, asked).create().get();
        shadowOf(activity).receiveResult(asked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JPEG of one colour, with the GPS tags given as latitude, its ref, longitude, its ref. */
    static File photo(int color, String[] gps) throws IOException {
        // 60 by 40 pixels, so centre() reads pixel (30, 20); JPEG quality 95 keeps the colour
        // close enough for near().
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // gps, when given, must hold four strings in the order of tags; saveAttributes writes them
        // into the file.
        if (gps != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            String[] tags = {ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
                    ExifInterface.TAG_GPS_LONGITUDE_REF};
            for (int i = 0; i < tags.length; i++) {
                exif.setAttribute(tags[i], gps[i]);
            }
            exif.saveAttributes();
        }
        return file;
    }

    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static boolean near(int a, int b) {
        // Sums the absolute red, green and blue differences and ignores alpha; e.g. (250, 3, 2)
        // against pure red (255, 0, 0) sums 5 + 3 + 2 = 10, under 60, so JPEG loss still passes.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }

    static Intent contact(String id) {
        // A contact URI ending in the id, which Contacts.query reads back as its last path
        // segment.
        return new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id));
    }

    /** The phone's contacts: 1 has a mobile number and an email, 2 an email and no number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The last path segment picks the reply: phones or emails for the data lookups,
            // otherwise a contact id.
            String kind = uri.getLastPathSegment();
            MatrixCursor cursor;
            if (kind.equals("phones")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER});
                cursor.addRow(new Object[]{"+353871112233"});
            } else if (kind.equals("emails")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
                cursor.addRow(new Object[]{"sinead.ryan@example.com"});
            } else {
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                // _ID echoes the id asked for, and HAS_PHONE_NUMBER is 1 only for contact 1.
                cursor.addRow(new Object[]{kind, kind.equals("1") ? "1" : "0"});
            }
            return cursor;
        }

        // The rest is not asked for.
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
