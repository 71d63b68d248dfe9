/*
 * Exercises the sign-in screen, the intro pager and the login model types against a stub server
 * that Host resets before each test. Most tests click or type on an EntryPage, then wait for the
 * result with opened, dialogAfter or Host.until. Those helpers idle the main looper and poll, so
 * replies from background work can arrive. Success is judged by the screen that opens and by the
 * username and password stored in DrarerelUtils. Failure is judged by a dialog or toast text and
 * by assertFormShown. Static helpers such as entry, opened, click and post are package-visible so
 * other tests can share them.
 */
package com.drarerel.alerter;

import static com.drarerel.alerter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.LoginMessage;
import com.drarerel.alerter.model.LoginProviders;
import com.drarerel.alerter.model.Role;
import com.drarerel.alerter.view.IntroPage;
import com.drarerel.stubserver.SharedServer;
import com.facebook.login.LoginManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.CirclePaintHistoryEvent;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AlerterTestRunner.class)
public class EntryTest {
    @Before
    public void setUp() {
        // Host.server resets the shared stub server, so accounts and replies from one test cannot
        // leak into the next.
        server();
    }

    @Test
    public void startWithStoredCredentialsLogsIn() {
        // Stored credentials alone, with no typing, must take the first page straight to MainPage.
        signedIn(ANNA);
        assertEquals(MainPage.class.getName(), opened(Robolectric.buildActivity(EntryPage.class).setup().get()));

        // Only the stored password changes, so the same start-up login now gets the server's
        // rejection: an error dialog, the form left visible and no activity started.
        DrarerelUtils.setPassword("changed1");
        EntryPage page = Robolectric.buildActivity(EntryPage.class).setup().get();
        // Passing null lets any dialog count, since none has been shown yet in this test.
        assertEquals("Wrong email or password.", dialogAfter(null));
        assertFormShown(page);
        assertNull(shadowOf(page).peekNextStartedActivity());
    }

    @Test
    public void startWithoutCredentialsOpensTheIntroOnce() throws Exception {
        // The private static flag is forced to true by reflection so the first page acts as a
        // first launch whatever an earlier test left behind.
        Field initialEntry = EntryPage.class.getDeclaredField("initialEntry");
        initialEntry.setAccessible(true);
        initialEntry.set(null, true);
        EntryPage page = Robolectric.buildActivity(EntryPage.class).setup().get();
        assertEquals(IntroPage.class.getName(), opened(page));
        assertFormShown(page);

        // The second launch must start nothing, so after the first launch the intro no longer
        // opens.
        EntryPage again = Robolectric.buildActivity(EntryPage.class).setup().get();
        assertFormShown(again);
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void introShowsItsPagesAndCloses() throws Exception {
        IntroPage intro = Robolectric.buildActivity(IntroPage.class).setup().visible().get();
        // The intro asks for its permissions when it starts; the array is kept so the later
        // permission answers can match it index by index.
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.ACCESS_FINE_LOCATION));
        ViewPager pager = intro.findViewById(R.id.introViewPager);
        View dots = intro.findViewById(R.id.introPageIndicator);
        int[] pictures = {R.drawable.wizard_intro_welcome, R.drawable.wizard_intro_red_button, R.drawable.wizard_intro_simulation,
                R.drawable.wizard_intro_defibrilocator, R.drawable.wizard_intro_get_orgranization_on};
        int[] titles = {R.string.wizard_intro_welcome_title, R.string.wizard_intro_red_button_title, R.string.wizard_intro_simulation_title,
                R.string.wizard_intro_defibrilocator_title, R.string.wizard_intro_get_orgranization_on_title};
        int[] messages = {R.string.wizard_intro_welcome_message, R.string.wizard_intro_red_button_message,
                R.string.wizard_intro_simulation_message, R.string.wizard_intro_defibrilocator_message,
                R.string.wizard_intro_get_orgranization_on_message};
        assertEquals(5, pager.getAdapter().getCount());
        // For each of the five pages, the page is shown without animation and the looper is idled
        // so layout runs before pageAt looks the page up by its left edge; then the picture, texts
        // and filled dot are checked.
        for (int i = 0; i < 5; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            View shown = pageAt(pager, i);
            assertEquals(pictures[i], shadowOf(((ImageView) shown.findViewById(R.id.wizardPicture)).getDrawable()).getCreatedFromResId());
            assertEquals(intro.getString(titles[i]), ((TextView) shown.findViewById(R.id.wizardTitle)).getText().toString());
            assertEquals(intro.getString(messages[i]), ((TextView) shown.findViewById(R.id.wizardMessage)).getText().toString());
            assertEquals(i, filledDot(dots));
        }

        // As Android answers when the person grants all: a permission the manifest lacks is denied.
        List<String> declared = Arrays.asList(intro.getPackageManager().getPackageInfo(intro.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            answers[i] = declared.contains(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // With the answers Android would give, no dialog may appear.
        intro.onRequestPermissionsResult(0, asked, answers);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Denying only CAMERA must raise a dialog; asked must contain CAMERA or indexOf returns -1
        // and the assignment throws.
        answers[Arrays.asList(asked).indexOf(android.Manifest.permission.CAMERA)] = PackageManager.PERMISSION_DENIED;
        intro.onRequestPermissionsResult(0, asked, answers);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // The loop left the pager on the last page, index 4, so a left swipe there must close the
        // intro.
        swipeLeft(pager);
        assertTrue(intro.isFinishing());

        intro = Robolectric.buildActivity(IntroPage.class).setup().visible().get();
        pager = intro.findViewById(R.id.introViewPager);
        // From page 3 a swipe only moves to the last page, and the skip button is what closes the
        // intro there.
        pager.setCurrentItem(3, false);
        swipeLeft(pager);
        assertEquals(4, pager.getCurrentItem());
        assertFalse(intro.isFinishing());
        click(intro, R.id.introPageSkipNowButton);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void logInWithEmailAndPassword() {
        EntryPage page = entry();
        // Checks run in order: an empty username is reported first, then an empty password, each
        // as a toast before any request.
        click(page, R.id.login);
        assertEquals(page.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast());
        type(page, R.id.entry_username, ANNA);
        click(page, R.id.login);
        assertEquals(page.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());

        type(page, R.id.entry_password, "secret13");
        click(page, R.id.login);
        assertEquals("Wrong email or password.", dialogAfter(null));
        assertFormShown(page);
        // After a failed login the stored username reads "notFound" instead of the typed email.
        assertEquals("notFound", DrarerelUtils.getUsername());

        // The right password opens MainPage and stores exactly what was typed.
        type(page, R.id.entry_password, PASSWORD);
        click(page, R.id.login);
        assertEquals(MainPage.class.getName(), opened(page));
        assertEquals(ANNA, DrarerelUtils.getUsername());
        assertEquals(PASSWORD, DrarerelUtils.getPassword());
    }

    @Test
    public void logInWithFacebook() {
        EntryPage page = entry();
        click(page, R.id.loginWithFacebook);
        // The click starts the Facebook sign-in for result with the library's request code, and
        // the test answers it in place of that screen.
        IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, signIn.requestCode);
        // A cancelled sign-in gives the couldn't-authenticate toast and brings the form back.
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(page.getString(R.string.couldnt_authenticate), ShadowToast.getTextOfLatestToast());
        assertFormShown(page);

        click(page, R.id.loginWithFacebook);
        signIn = shadowOf(page).getNextStartedActivityForResult();
        // A successful result carries a token that the stub server resolves to ANNA's account, so
        // MainPage opens and ANNA's server-side credentials are stored.
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-anna-token"));
        assertEquals(MainPage.class.getName(), opened(page));
        assertEquals(ANNA, DrarerelUtils.getUsername());
        assertEquals(PASSWORD, DrarerelUtils.getPassword());
    }

    @Test
    public void logInWithGoogle() {
        EntryPage page = entry();
        // A Google account is placed on the shadow AccountManager so the account chooser has one
        // to offer.
        shadowOf(AccountManager.get(page)).addAccount(new Account("sean.kelly@gmail.com", "com.google"));
        click(page, R.id.loginWithGoogle);
        IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        // The chooser uses request code 1000, and a cancel just returns to the form.
        assertEquals(1000, chooser.requestCode);
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertFormShown(page);

        click(page, R.id.loginWithGoogle);
        chooser = shadowOf(page).getNextStartedActivityForResult();
        // An account the server does not know leads, after background work, to the
        // couldn't-authenticate toast; until waits for that toast.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "nobody@gmail.com"));
        until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(page.getString(R.string.couldnt_authenticate), ShadowToast.getTextOfLatestToast());
        assertFormShown(page);

        click(page, R.id.loginWithGoogle);
        chooser = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "sean.kelly@gmail.com"));
        // A known account makes the page start a second screen for result, code 2000, from
        // background work, so the test polls for it.
        until(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        IntentForResult consent = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2000, consent.requestCode);
        // The auth token from that screen completes sign-in; SetupPage opens and the server's
        // account SEAN is stored, not the device account name.
        shadowOf(page).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtra("authtoken", "gp-sean-token"));
        assertEquals(SetupPage.class.getName(), opened(page));
        assertEquals(SEAN, DrarerelUtils.getUsername());
        assertEquals(PASSWORD, DrarerelUtils.getPassword());
    }

    @Test
    public void logInWithLinkedIn() {
        EntryPage page = entry();
        WebView web = page.findViewById(R.id.linkedInwebView);
        click(page, R.id.loginWithLinkedIn);
        // The click shows the embedded web view, and the loaded URL must carry the state value
        // that the redirect is later compared with.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("state=E3ZYKC1T6H2yP4z"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A redirect whose state differs is refused with the couldn't-authenticate toast and the
        // form returns.
        client.shouldOverrideUrlLoading(web, "http://www.responder-app.example/?code=abc&state=forged");
        assertEquals(page.getString(R.string.couldnt_authenticate), ShadowToast.getTextOfLatestToast());
        assertFormShown(page);

        click(page, R.id.loginWithLinkedIn);
        // A redirect with the matching state signs in: SetupPage opens and a generated account is
        // stored.
        client.shouldOverrideUrlLoading(web, "http://www.responder-app.example/?code=abc&state=E3ZYKC1T6H2yP4z");
        assertEquals(SetupPage.class.getName(), opened(page));
        String email = DrarerelUtils.getUsername();
        assertTrue(email, email.matches("linkedin\\d+@users\\.example"));
        // Logging in directly on the stub server with the stored generated credentials proves the
        // account exists with the Setup role.
        assertTrue(post("/common/logIn", "email=" + email + "&password=" + DrarerelUtils.getPassword()).contains("ROLE_Setup"));
    }

    @Test
    public void forgottenPassword() {
        EntryPage page = entry();
        // The address has surrounding spaces and is unknown, so the server's no-account message is
        // shown.
        AlertDialog prompt = askForPassword(page, " nobody@example.com ");
        assertEquals("No account uses this email address.", dialogAfter(prompt));

        // For ANNA the prompt reports that the password was sent; the earlier prompt is passed so
        // only a new dialog counts.
        prompt = askForPassword(page, ANNA);
        assertEquals("We have sent your password to your email address.", dialogAfter(prompt));

        // the prompt still sends after the screen is turned while it is open
        ActivityController<EntryPage> turned = Robolectric.buildActivity(EntryPage.class).setup();
        click(turned.get(), R.id.forgottenPass);
        // Recreating the activity while the prompt is open must bring the prompt back and keep it
        // working.
        turned.recreate();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.view_dialog_prompt_dialog_prompt)).setText(" nobody@example.com ");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("No account uses this email address.", dialogAfter(prompt));
    }

    @Test
    public void rolesAndProvidersMapTheServersNames() {
        // Each constant's position matches the server's name at the same index, and getEnumValue
        // maps each name back to that same constant.
        String[] roles = {"ROLE_None", "ROLE_Setup", "ROLE_Alerter", "ROLE_Responder", "ROLE_Org", "ROLE_Admin"};
        for (int i = 0; i < roles.length; i++) {
            assertEquals(roles[i], Role.values()[i].toString());
            assertSame(Role.values()[i], Role.getEnumValue(roles[i]));
        }
        // Matching is case-sensitive: a wrong case or null falls back to none instead of throwing.
        assertSame(Role.none, Role.getEnumValue("role_setup"));
        assertSame(Role.none, Role.getEnumValue(null));
        String[] providers = {"none", "Facebook", "LinkedIn", "GooglePlus"};
        for (int i = 0; i < providers.length; i++) {
            assertEquals(providers[i], LoginProviders.values()[i].toString());
            assertSame(LoginProviders.values()[i], LoginProviders.getEnumValue(providers[i]));
        }
        assertSame(LoginProviders.none, LoginProviders.getEnumValue("facebook"));
        assertSame(LoginProviders.none, LoginProviders.getEnumValue(null));
    }

    @Test
    public void serverRepliesAreSplitIntoTheirParts() {
        EntryPage page = entry();
        EntryPage.sentPassword("success_Sent to \"a@b.example\"_today");
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sent to a@b.example", shadowOf(sent).getMessage().toString());

        // A failed reply shows its message and leaves the stored username at "notFound".
        EntryPage.loginPerformed("Facebook", "tok", reply(false, "ROLE_None", "Sign-in failed."), true);
        assertEquals("Sign-in failed.", dialogAfter(sent));
        assertEquals("notFound", DrarerelUtils.getUsername());

        EntryPage.loginPerformed("LinkedIn", "tok", reply(true, "ROLE_Alerter", "x@users.example:pw1"), true);
        assertEquals(MainPage.class.getName(), opened(page));
        assertEquals("x@users.example", DrarerelUtils.getUsername());
        assertEquals("pw1", DrarerelUtils.getPassword());

        // With the last argument false, the first two arguments are stored as given, a colon in
        // the password included, and the message is not used.
        EntryPage.loginPerformed("y@b.example", "a:b", reply(true, "ROLE_Alerter", "Welcome"), false);
        assertEquals("y@b.example", DrarerelUtils.getUsername());
        assertEquals("a:b", DrarerelUtils.getPassword());
    }

    /**
     * Builds an entry page and drains every intent it started, such as the intro, so later checks
     * see only what the test itself triggers.
     */
    static EntryPage entry() {
        EntryPage page = Robolectric.buildActivity(EntryPage.class).setup().get();
        while (shadowOf(page).getNextStartedActivity() != null) ;
        return page;
    }

    /**
     * Waits until the page starts an intent that names an activity, then consumes it and returns
     * that activity's class name. Intents with no component are sign-in screens the test answers
     * itself, so they are discarded to keep them from blocking the wait.
     */
    static String opened(Activity activity) {
        until(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(activity).getNextStartedActivity(); // a sign-in screen, answered by the test
            }
            return next != null && next.getComponent() != null;
        });
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click runs the main-looper work the click posts; work on background threads
     * still needs until.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for a dialog other than before and returns its message; passing the previous dialog
     * keeps an old reply from being read as the new one, and null accepts any dialog.
     */
    static String dialogAfter(AlertDialog before) {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Sends the form to the stub server as a request body, which makes HttpURLConnection use POST,
     * and returns the reply text. Any failure becomes an AssertionError so callers need no throws
     * clause.
     */
    static String post(String path, String form) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(SharedServer.get().url() + path).openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * ViewPager children are not kept in page order, so a page is found by its left edge, which
     * sits at position times the pager width; with width 480, page 2 starts at 960.
     */
    private static View pageAt(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Draws the page indicator onto a recording canvas. Outlined circles are the five slots and
     * the filled circle marks the current one. The result is the index of the slot whose centre x
     * equals the filled circle's; for slots at 10, 30, 50, 70, 90 and a fill at 50 it is 2, and -1
     * if nothing is filled.
     */
    private static int filledDot(View dots) {
        Canvas canvas = new Canvas();
        dots.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        float filled = -1;
        List<Float> circles = new ArrayList<>();
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            CirclePaintHistoryEvent circle = drawn.getDrawnCircle(i);
            if (circle.paint.getStyle() == Paint.Style.FILL) {
                filled = circle.centerX;
            } else {
                circles.add(circle.centerX);
            }
        }
        assertEquals(5, circles.size());
        return circles.indexOf(filled);
    }

    /**
     * Fakes a left drag from 90% of the width in six moves of x/8, 10 ms apart, and lifts at x/4;
     * for width 1000 it goes from 900 to 225 within 70 ms. The looper is then idled for a second
     * so the settle animation and page callbacks finish.
     */
    private static void swipeLeft(View pager) {
        float x = pager.getWidth() * 0.9f, y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * x / 8, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x - 6 * x / 8, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Visible form controls and a hidden progress bar mean the page is idle and waiting for input.
     */
    static void assertFormShown(EntryPage page) {
        for (int id : new int[]{R.id.login, R.id.entry_username, R.id.loginWithGoogle, R.id.signup}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, page.findViewById(R.id.entryProgressBar).getVisibility());
    }

    /**
     * Opens the forgotten-password prompt, types the address and presses send; the prompt is
     * returned so dialogAfter can wait for a reply other than this dialog.
     */
    private static AlertDialog askForPassword(EntryPage page, String email) {
        click(page, R.id.forgottenPass);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.view_dialog_prompt_dialog_prompt)).setText(email);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return prompt;
    }

    private static LoginMessage reply(boolean status, String role, String message) {
        LoginMessage reply = new LoginMessage();
        reply.setStatus(status);
        reply.setRole(role);
        reply.setMessage(message);
        return reply;
    }
}
