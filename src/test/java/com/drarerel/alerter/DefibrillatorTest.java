/*
 * Robolectric tests of the defibrillator registration wizard on tab 2 of MainPage. setUp starts
 * the stub server, grants storage reading, opens the page and takes the wizard's steps: 0 for the
 * photo, 1 for availability and 2 for the location description. The helpers drive the real views:
 * pick answers the image picker with a file and runs the crop, time sets a TimePickerDialog, and
 * next taps the wizard's Next and returns any toast. The tests check the error each step gives,
 * the record the server stores, the reset after sending, recreation, the EXIF reading of photo
 * coordinates and the mutually exclusive availability options.
 */
package com.drarerel.alerter;

import static com.drarerel.alerter.Host.*;
import static com.drarerel.alerter.MainPageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drarerel.alerter.defibrillator.ExifService;
import com.drarerel.alerter.model.Defib;
import com.drarerel.alerter.model.GeoPoint;
import com.drarerel.alerter.model.MapInfo;
import com.drarerel.common.infrastructure.view.TabFragmentAdapter;
import com.drarerel.common.infrastructure.view.wizard.WizardControl;
import com.drarerel.common.infrastructure.view.wizard.WizardStep;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(AlerterTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefibrillatorTest {
    private ActivityController<MainPage> page;
    private List<WizardStep<Defib>> steps;

    @Before
    public void setUp() {
        server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page = start(2);
        Fragment tab = ((TabFragmentAdapter) page.get().tabPager.getAdapter()).getItem(2);
        // wizardSteps is read straight from the wizard control fragment, and the cast to its
        // generic type is unchecked.
        steps = ((WizardControl<Defib>) tab.getChildFragmentManager().findFragmentById(R.id.defibrillator_wizard_control)).wizardSteps;
    }

    @After
    public void tearDown() {
        close(page);
    }

    private <T extends View> T view(int step, int id) {
        // Views are looked up inside one step's own fragment view, so the same id in another step
        // is never picked up.
        return steps.get(step).getView().findViewById(id);
    }

    private String label(int step, int id) {
        return ((TextView) view(step, id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CompoundButton) view(1, id)).isChecked();
    }

    private void toggle(int id) {
        ((CompoundButton) view(1, id)).toggle();
    }

    /** Taps the step's next button; returns the toast it gave, or null. */
    private String next(int step) {
        ShadowToast.reset();
        // Next belongs to the step's parent fragment, the wizard control, not to the step; the
        // toast is reset first so an older toast is not taken as this tap's result.
        steps.get(step).getParentFragment().getView().findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return page.get().getString(id);
    }

    private void pick(File photo) {
        view(0, R.id.defibrillator_pick_picture).performClick();
        answer(page.get(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop runs right after the picker answer, so the image location is set before next is
        // tapped.
        crop(page.get());
    }

    private void time(int id, int hour, int minute) {
        view(1, id).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set on the dialog and then confirmed, since only the positive button hands
        // it to the step.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void defibIsRegisteredWithItsPhotoThroughTheWizardWhichThenStartsEmpty() throws Exception {
        assertEquals(text(R.string.pleaseselectdefibimage), next(0));
        pick(photo(Color.GREEN, null));
        // A photo without GPS tags is refused just as a missing photo is.
        assertEquals(text(R.string.pleaseselectdefibimage), next(0));
        // EXIF rationals for 53° 20' 59.28" N and 6° 15' 37.08" W, i.e. 53.3498 and -6.2603, the
        // coordinates the server record is checked against below.
        pick(photo(Color.GREEN, new String[]{"53/1,20/1,5928/100", "N", "6/1,15/1,3708/100", "W"}));
        assertNull(next(0));

        assertEquals(text(R.string.selectdefibavailability), next(1));
        toggle(R.id.defibrillator_custom_weekdays);
        // Turning on custom weekdays makes both weekday times required; each one missing gives the
        // weekday-time error.
        assertEquals(text(R.string.weekdaystime), next(1));
        time(R.id.defibrillator_weekday_open, 9, 0);
        assertEquals(text(R.string.weekdaystime), next(1));
        time(R.id.defibrillator_weekday_close, 17, 30);
        toggle(R.id.defibrillator_custom_sunday);
        time(R.id.defibrillator_sunday_close, 16, 0);
        // A close time alone is not enough: Sunday still gives its error until its open time is
        // set.
        assertEquals(text(R.string.sundaystime), next(1));
        time(R.id.defibrillator_sunday_open, 11, 5);
        assertNull(next(1));
        String defib = steps.get(1).context().toString();
        // The record's string ends with the availability columns: only weekdays and Sunday are on,
        // with times written hh:mm such as 11:05, and every other column reads empty.
        assertTrue(defib, defib.endsWith("| empty | empty | empty | empty | on | 09:00 | 17:30 | empty | empty | empty | on | 11:05 | 16:00 | empty"));

        ((TextView) view(2, R.id.defibrillator_location_description)).setText("  Beside the lift ");
        // The description was typed with spaces around it, and the server record holds it trimmed.
        next(2);
        until(() -> "Thank you! Defibrillator defib5 is registered and will be checked.".equals(ShadowToast.getTextOfLatestToast()));
        List<MapInfo> nearby = (List<MapInfo>) ask("/common/getExtendedNearbyInfo", new MapInfo(), true, "latitude", "53.3498", "longitude", "-6.2603");
        // The new defib is found by its image link among the defibs near the fix.
        MapInfo registered = nearby.stream().filter(m -> "defib5".equals(m.getImageLink())).findFirst().get();
        assertEquals("Beside the lift", registered.getAdditionalNote());
        assertEquals(53.3498, registered.getLocation().getLatitude(), 1e-4);
        assertEquals(-6.2603, registered.getLocation().getLongitude(), 1e-4);

        // After sending, the wizard is back to its first state: description cleared, custom days
        // off, times back to Select, and step 0 asks for a photo again.
        assertEquals("", label(2, R.id.defibrillator_location_description));
        assertFalse(checked(R.id.defibrillator_custom_weekdays));
        assertEquals("Select", label(1, R.id.defibrillator_weekday_open));
        assertEquals(text(R.string.pleaseselectdefibimage), next(0));
    }

    @Test
    public void photoGoneBeforeSendingShowsTheErrorAndTheNextDefibIsSent() throws Exception {
        pick(photo(Color.GREEN, new String[]{"53/1,20/1,5928/100", "N", "6/1,15/1,3708/100", "W"}));
        next(0);
        // Deleting the cropped image after step 0 makes the upload fail, which has to show the
        // generic failure toast.
        assertTrue(new File(steps.get(0).context().getImageLocation()).delete());
        toggle(R.id.defibrillator_whole_week);
        next(1);
        next(2);
        until(() -> text(R.string.toast_error_generic_failure).equals(ShadowToast.getTextOfLatestToast()));

        // The same flow a second time has to succeed, so the failure left nothing behind that
        // blocks the next registration.
        pick(photo(Color.GREEN, new String[]{"53/1,20/1,5928/100", "N", "6/1,15/1,3708/100", "W"}));
        next(0);
        toggle(R.id.defibrillator_whole_week);
        next(1);
        next(2);
        until(() -> "Thank you! Defibrillator defib5 is registered and will be checked.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wizardStillAnswersAfterTheScreenTurns() {
        // recreate rebuilds the activity as a rotation does; next afterwards still has to give the
        // photo error.
        page.recreate();
        assertEquals(text(R.string.pleaseselectdefibimage), next(0));
    }

    @Test
    public void exifDegreesFollowTheirReferences() throws Exception {
        // 52° 30' 36" N is 52 + 30/60 + 36/3600 = 52.51, and 6° 15' 0" E is 6.25.
        GeoPoint north = ExifService.imageLocation(photo(Color.GRAY, new String[]{"52/1,30/1,3600/100", "N", "6/1,15/1,0/1", "E"}).getPath());
        assertEquals(52.51, north.getLatitude(), 1e-5);
        assertEquals(6.25, north.getLongitude(), 1e-5);
        // S and W turn the degrees negative: 33° 52' 0" S gives -33.866667 and 151° 12' 36" W
        // gives -151.21.
        GeoPoint south = ExifService.imageLocation(photo(Color.GRAY, new String[]{"33/1,52/1,0/1", "S", "151/1,12/1,36/1", "W"}).getPath());
        assertEquals(-33.866667, south.getLatitude(), 1e-5);
        assertEquals(-151.21, south.getLongitude(), 1e-5);
        GeoPoint untagged = ExifService.imageLocation(photo(Color.GRAY, null).getPath());
        // An untagged photo gives a GeoPoint at 0, 0 that is not valid, while a file that does not
        // exist gives null.
        assertEquals(new GeoPoint(0, 0), untagged);
        assertFalse(untagged.isValid());
        assertNull(ExifService.imageLocation(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg").getPath()));
    }

    @Test
    public void availabilityTemplatesAndCustomDaysExcludeEachOther() {
        steps.get(1).onReady(); // as the wizard does when it shows the step
        toggle(R.id.defibrillator_whole_week);
        toggle(R.id.defibrillator_office_times);
        // The whole-week and office-times templates exclude each other: turning one on turns the
        // other off.
        assertFalse(checked(R.id.defibrillator_whole_week));
        assertTrue(checked(R.id.defibrillator_office_times));

        toggle(R.id.defibrillator_custom_saturday);
        // Turning on a custom day clears the template chosen before.
        toggle(R.id.defibrillator_custom_weekdays);
        assertFalse(checked(R.id.defibrillator_office_times));
        assertTrue(checked(R.id.defibrillator_custom_saturday));
        assertEquals(text(R.string.weekdaystime), steps.get(1).onError());
        time(R.id.defibrillator_weekday_open, 8, 0);
        time(R.id.defibrillator_weekday_close, 18, 0);
        // Errors come in day order: weekdays first, then Saturday once the weekdays are complete.
        assertEquals(text(R.string.saturdaystime), steps.get(1).onError());
        time(R.id.defibrillator_saturday_open, 9, 0);
        // Saturday with an open time but no close time is still invalid.
        assertFalse(steps.get(1).isValid());

        toggle(R.id.defibrillator_whole_week);
        assertFalse(checked(R.id.defibrillator_custom_saturday));
        assertFalse(checked(R.id.defibrillator_custom_weekdays));
        // Choosing a template clears every custom day, disables its time buttons and resets them
        // to Select.
        assertFalse(view(1, R.id.defibrillator_saturday_open).isEnabled());
        assertEquals("Select", label(1, R.id.defibrillator_saturday_open));
        assertTrue(steps.get(1).isValid());
        toggle(R.id.defibrillator_whole_week);
        // Unchecking the template leaves no availability chosen, which gives the
        // select-availability error.
        assertFalse(steps.get(1).isValid());
        assertEquals(text(R.string.selectdefibavailability), steps.get(1).onError());
    }
}
