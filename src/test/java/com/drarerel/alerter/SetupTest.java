/*
 * Drives the sign-up and finish-setup screens in Robolectric against the stub server, then reads
 * the server back to check what was stored. In the sign-up path, the entry page's signup button
 * starts a full SetupPage. The test fills it, presses accept, and compares the dialog that follows
 * and whether the page finishes. In the finish-setup path, logging in as an account without
 * contact details starts a SetupPage with only the mobile field and the country picker. The
 * helpers follow a fixed order: click on the entry page, collect the intent it started, build the
 * activity from that intent, then type into it.
 */
package com.drarerel.alerter;

import static com.drarerel.alerter.EntryTest.*;
import static com.drarerel.alerter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.stubserver.SharedServer;
import com.lany.picker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AlerterTestRunner.class)
public class SetupTest {
    @Before
    public void setUp() {
        // Runs before every test, because each test sends its sign-up, identity and login requests
        // through this server.
        server();
    }

    @Test
    public void signUp() {
        EntryPage entry = entry();
        SetupPage form = fullForm(entry);
        NumberPicker countries = form.findViewById(R.id.countryPicker);
        // The order matters: later steps pick a country by index, so index 1 is "United Kingdom"
        // and index 2 is "France".
        assertArrayEquals(new String[]{"Ireland", "United Kingdom", "France", "Germany", "Spain", "Italy"}, countries.getDisplayedValues());
        assertTrue(((TextView) form.findViewById(R.id.terms)).getText().toString().startsWith("By signing up you agree"));

        // ANNA is an address the server already holds, so this first accept must be refused with a
        // dialog while the form stays open.
        fill(form, "Aoife", "Lynch", ANNA, "abcdefg1", "+353 86 000 1111");
        click(form, R.id.accept);
        // Passed null because no dialog has been shown yet in this test.
        assertEquals("This email address is already registered.", dialogAfter(null));
        assertFalse(form.isFinishing());

        // The refusal dialog is kept so the next wait can tell the success dialog apart from it.
        AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
        // Only the email changes; the other four fields keep what fill typed.
        type(form, R.id.email, "aoife.lynch@example.com");
        // Index 1 selects "United Kingdom", which becomes the fourth field of the identity string
        // checked below, whatever the mobile prefix says.
        countries.setValue(1);
        click(form, R.id.accept);
        assertEquals("Your account is ready. Please log in.", dialogAfter(taken));
        assertTrue(form.isFinishing());
        // The identity reply is first name, last name, email, country and mobile, joined by
        // commas.
        assertEquals("Aoife,Lynch,aoife.lynch@example.com,United Kingdom,+353 86 000 1111",
                post("/common/getIdentity", "email=aoife.lynch@example.com&password=abcdefg1"));

        // back pressed while the reply is on its way: the entry page shows it
        AlertDialog ready = ShadowAlertDialog.getLatestAlertDialog();
        // A second sign-up from the same entry page, to test a reply that arrives after its page
        // has closed.
        click(entry, R.id.signup);
        ActivityController<SetupPage> left = Robolectric.buildActivity(SetupPage.class, nextIntent(entry)).setup();
        fill(left.get(), "Cian", "Walsh", "cian.walsh@example.com", "abcdefg1", "+353 86 000 2222");
        // Holding this monitor delays the server's answer, so accept, back and destroy all run
        // before any reply exists; the success dialog must then come up on the entry page.
        synchronized (SharedServer.get()) { // the server answers once the page is gone
            click(left.get(), R.id.accept);
            left.get().onBackPressed();
            left.destroy();
        }
        assertEquals("Your account is ready. Please log in.", dialogAfter(ready));
        // The login reply carries ROLE_Alerter, so the account was created even though its page
        // was destroyed.
        assertTrue(post("/common/logIn", "email=cian.walsh@example.com&password=abcdefg1").contains("ROLE_Alerter"));
    }

    @Test
    public void fullFormChecksRunInOrder() {
        SetupPage form = fullForm(entry());
        // Each row gives a field, the text to type into it and the toast expected next. Fields
        // keep their text between rows, so each row clears one check and exposes the next. For
        // example, "abcdef1" has seven characters, "ABCDEFG1" has a digit but no lowercase letter,
        // and "abcdefgh" has no digit.
        Object[][] steps = {
                {R.id.firstName, "", R.string.enterFirstName},
                {R.id.firstName, "Aoife", R.string.enterLastName},
                {R.id.lastName, "Lynch", R.string.enterEmail},
                {R.id.email, "aoife.lynch@example.com", R.string.enterPassword},
                {R.id.password, "abcdef1", R.string.passwordNotLongEnough},
                {R.id.password, "ABCDEFG1", R.string.passwordNoCharachter},
                {R.id.password, "abcdefgh", R.string.passwordNoNumber},
                {R.id.password, "abcdefg1", R.string.enter_mobile_number}};
        for (Object[] step : steps) {
            type(form, (Integer) step[0], (String) step[1]);
            click(form, R.id.accept);
            assertEquals(form.getString((Integer) step[2]), ShadowToast.getTextOfLatestToast());
        }
        // Exactly one toast per step, so no click raised a second message.
        assertEquals(steps.length, ShadowToast.shownToastCount());
        // The mobile field is still empty after the last step, so no accept got past the checks
        // and the progress bar never appeared.
        assertNotEquals(View.VISIBLE, form.findViewById(R.id.setupProgressBar).getVisibility());
    }

    @Test
    public void finishSetup() {
        EntryPage entry = entry();
        type(entry, R.id.entry_username, SEAN);
        type(entry, R.id.entry_password, PASSWORD);
        // SEAN's account has no contact details yet, so login leads to SetupPage instead of the
        // main page.
        click(entry, R.id.login);
        Intent started = nextIntent(entry);
        assertEquals(SetupPage.class.getName(), started.getComponent().getClassName());
        // The username is stored at login, before setup is finished.
        assertEquals(SEAN, DrarerelUtils.getUsername());

        // Backing out of setup logs the user out: the stored username becomes "notFound" and the
        // entry form shows again.
        Robolectric.buildActivity(SetupPage.class, started).setup().get().onBackPressed();
        assertEquals("notFound", DrarerelUtils.getUsername());
        assertFormShown(entry);
        type(entry, R.id.entry_username, SEAN);
        type(entry, R.id.entry_password, PASSWORD);
        click(entry, R.id.login);
        started = nextIntent(entry);
        assertEquals(SEAN, DrarerelUtils.getUsername());

        SetupPage form = Robolectric.buildActivity(SetupPage.class, started).setup().get();
        // On this path, only the mobile field and the country picker remain; the four account
        // fields are hidden.
        for (int id : new int[]{R.id.firstName, R.id.lastName, R.id.email, R.id.password}) {
            assertEquals(View.GONE, form.findViewById(id).getVisibility());
        }
        click(form, R.id.accept);
        assertEquals(form.getString(R.string.enter_mobile_number), ShadowToast.getTextOfLatestToast());

        type(form, R.id.mobileNumber, "+353 87 555 0101");
        ((NumberPicker) form.findViewById(R.id.countryPicker)).setValue(2);
        click(form, R.id.accept);
        // Completing setup opens MainPage instead of returning to the entry page.
        assertEquals(MainPage.class.getName(), opened(form));
        assertEquals("Sean,Kelly,sean.kelly@example.com,France,+353 87 555 0101",
                post("/common/getIdentity", "email=" + SEAN + "&password=" + PASSWORD));
    }

    /**
     * Opens a sign-up form from the entry page and checks that it shows the account fields, so
     * callers can fill all five fields.
     */
    private static SetupPage fullForm(EntryPage entry) {
        click(entry, R.id.signup);
        SetupPage form = Robolectric.buildActivity(SetupPage.class, nextIntent(entry)).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.firstName).getVisibility());
        return form;
    }

    /**
     * Waits until the entry page has started something. peek leaves the intent queued, and get
     * then removes it, so a later call sees only newer starts.
     */
    private static Intent nextIntent(EntryPage entry) {
        until(() -> shadowOf(entry).peekNextStartedActivity() != null);
        return shadowOf(entry).getNextStartedActivity();
    }

    /**
     * Types the five text fields in the order the form shows them; the country picker is left at
     * whatever it shows.
     */
    private static void fill(SetupPage form, String first, String last, String email, String password, String mobile) {
        type(form, R.id.firstName, first);
        type(form, R.id.lastName, last);
        type(form, R.id.email, email);
        type(form, R.id.password, password);
        type(form, R.id.mobileNumber, mobile);
    }
}
