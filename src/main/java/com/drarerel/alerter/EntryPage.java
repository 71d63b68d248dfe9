/*
 * Login screen offering username and password sign-in, plus token sign-in through LinkedIn (an
 * OAuth flow inside an embedded WebView), a Google account picker and the Facebook SDK. Starting
 * any login hides the form through hideComponents, which sets the shared processing flag so
 * further login taps are ignored. Every provider result is passed to gotToken, which either
 * forwards the token to DrarerelLoginWithToken or brings the form back. The public static methods
 * act on static view fields and on the context set in onCreate, so they assume onCreate has
 * already run.
 */
package com.drarerel.alerter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.drarerel.alerter.config.Config;
import com.drarerel.alerter.controller.ForgotPass;
import com.drarerel.alerter.controller.GetGoogleToken;
import com.drarerel.alerter.controller.DrarerelLogin;
import com.drarerel.alerter.controller.DrarerelLoginWithToken;
import com.drarerel.alerter.controller.utility.DrarerelJumpers;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.LoginMessage;
import com.drarerel.alerter.model.LoginProviders;
import com.drarerel.alerter.model.Role;
import com.drarerel.common.infrastructure.view.dialog.PromptDialog;
import com.google.android.gms.common.AccountPicker;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class EntryPage extends FragmentActivity {

    /**
     * Views are kept in static fields so the static methods below can reach them without an
     * instance; each onCreate replaces them with the new activity's views.
     */
    private static RelativeLayout loginContainer;
    private static ImageView usernameIcon;
    private static ImageView passwordIcon;
    private static EditText usernameField;
    private static EditText passwordField;
    private static Button login;
    private static Button preview;
    private static Button signUpButton;
    private static Button forgottenPass;
    private static ImageView fBLogin;
    private static CallbackManager callbackManager;
    private static ImageView googleLogin;
    private static RelativeLayout notificationContainer;
    private static LinearLayout progressBar;
    private static ImageView linkedInLogin;
    private static WebView webView;

    /**
     * Holds the live activity: set in onCreate and cleared in onDestroy. Static code reads it for
     * toasts and navigation, and gets null after destroy.
     */
    public static final AtomicReference<Context> context = new AtomicReference<>(null);
    /**
     * Cleared the first time a "notFound" login result opens the intro, so that jump happens at
     * most once while the process lives.
     */
    private static boolean initialEntry = true;
    /**
     * True while a login attempt runs. hideComponents sets it and showComponents clears it; the
     * login, LinkedIn, Google and Facebook buttons do nothing while it is set.
     */
    private static boolean processing = false;

    /**
     * Shows the second underscore-separated segment with double quotes removed. For example,
     * sent_"Check your mail" splits into sent and "Check your mail", and the user sees Check your
     * mail. Input with no underscore throws ArrayIndexOutOfBoundsException.
     */
    public static void sentPassword(String data) {
        hideProgressBar();
        String message = data.split("_")[1];
        message = message.replace("\"", "");
        DrarerelUtils.messageUser(context.get(), message);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrypage);

        context.set(this);

        // Allows network and disk work on the main thread. The LinkedIn token request below runs
        // synchronously inside a WebViewClient callback, which runs on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        progressBar = findViewById(R.id.entryProgressBar);
        notificationContainer = findViewById(R.id.notificationContainer);
        loginContainer = findViewById(R.id.loginContainer);
        usernameIcon = findViewById(R.id.usernameIcon);
        passwordIcon = findViewById(R.id.passwordIcon);
        usernameField = findViewById(R.id.entry_username);
        passwordField = findViewById(R.id.entry_password);
        login = findViewById(R.id.login);

        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!processing) {
                    String username = usernameField.getText().toString();
                    String password = passwordField.getText().toString();

                    // An empty field gives a centered toast and leaves the form as it is. Only
                    // when both fields are filled does login start and the form hide.
                    if (username.length() < 1) {
                        error(getString(R.string.empty_username));
                    } else if (password.length() < 1) {
                        error(getString(R.string.empty_password));
                    } else {
                        DrarerelLogin.loginIfPossible(username, password);
                        hideComponents();
                    }
                }
            }

            private void error(String message) {
                processing = false;
                Toast toast = Toast.makeText(context.get(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        preview = findViewById(R.id.preview);
        preview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DrarerelJumpers.goToIntro(context.get());
            }
        });
        signUpButton = findViewById(R.id.signup);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the progress bar while setup opens, but processing is not set, so the
                // other buttons still respond.
                showProgressBar();
                DrarerelJumpers.goToSetup(context.get(), Role.none);
            }
        });

        forgottenPass = findViewById(R.id.forgottenPass);
        forgottenPass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Asks for an email address; Send passes the typed text to ForgotPass and shows
                // the progress bar, which sentPassword hides again.
                new PromptDialog().withTitle(R.string.enterEmailWithColon)
                        .withPositiveButtonTitle(R.string.send)
                        .withNegativeButtonTitle(R.string.goBack).withListener(new PromptDialog.DialogListener() {
                    @Override
                    public void onPositiveButtonClick(String event) {
                        showProgressBar();
                        ForgotPass.sendPasswordIfPossible(event);
                    }

                    @Override
                    public void onNegativeButtonClick(String event) {
                    }
                }).show(getFragmentManager(), "ForgotPassword");
            }
        });

        webView = findViewById(R.id.linkedInwebView);
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebViewClient(new WebViewClient() {

            // Catches the OAuth redirect and exchanges the returned code for an access token
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the redirect address is intercepted. Every other URL is loaded in this same
                // WebView, and every branch returns true, so no external browser takes over.
                if (url.startsWith("http://www.responder-app.example")) {
                    Uri uri = Uri.parse(url);
                    String state = uri.getQueryParameter("state");
                    String token = null;
                    // The state must equal the fixed value sent in the authorization URL. A
                    // missing or different state counts as a failure: gotToken(null) brings the
                    // form back with an error toast.
                    if (state != null && state.equals("E3ZYKC1T6H2yP4z")) {
                        final String code = uri.getQueryParameter("code");
                        // A matching state with no code returns without doing anything, so the
                        // form stays hidden and the WebView stays on screen.
                        if (code != null) {
                            String linkedInTokenAddress = Config.LINKEDIN_ROOT + "/uas/oauth2/accessToken?grant_type=authorization_code&code=" + code + "&client_id=YOUR_LINKEDIN_CLIENT_ID&redirect_uri=http://www.responder-app.example&client_secret=YOUR_LINKEDIN_CLIENT_SECRET";
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpPost post = new HttpPost(linkedInTokenAddress);
                            // A network or JSON failure, a non-200 status, or a reply without
                            // access_token all leave token null, which gotToken turns into the
                            // error toast.
                            try {
                                HttpResponse response = httpClient.execute(post);
                                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                                    String json = EntityUtils.toString(response.getEntity());
                                    JSONObject jsonObject = new JSONObject(json);
                                    if (jsonObject.has("access_token")) {
                                        token = jsonObject.getString("access_token");
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // Hides the WebView and shows the progress bar before the token is
                            // handed on.
                            hideComponents();
                            gotToken(LoginProviders.linkedIn, token);
                        } else {
                            return true;
                        }

                    } else {
                        gotToken(LoginProviders.linkedIn, null);
                    }
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }
        });
        linkedInLogin = findViewById(R.id.loginWithLinkedIn);
        linkedInLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!processing) {
                    hideComponents();

                    // Starts the authorization page in the WebView, whose client above catches the
                    // redirect. The progress bar shown by hideComponents is removed so the page
                    // can be seen.
                    webView.loadUrl("https://www.linkedin.com/uas/oauth2/authorization?response_type=code&client_id=" + "YOUR_LINKEDIN_CLIENT_ID" + "&scope=r_liteprofile%20r_emailaddress&state=E3ZYKC1T6H2yP4z&redirect_uri=http://www.responder-app.example");
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        googleLogin = findViewById(R.id.loginWithGoogle);
        googleLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!processing) {
                    hideComponents();
                    // Offers only Google accounts. Request code 1000 sends the chosen account back
                    // to onActivityResult.
                    String[] accountTypes = new String[]{"com.google"};
                    Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
                    startActivityForResult(intent, 1000);
                }
            }
        });

        // The callback is registered on every onCreate. onActivityResult passes results with
        // request codes other than 1000 and 2000 to callbackManager, which is how these methods
        // are reached.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        gotToken(LoginProviders.facebook, loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        gotToken(LoginProviders.facebook, null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        gotToken(LoginProviders.facebook, null);
                    }
                });
        fBLogin = findViewById(R.id.loginWithFacebook);
        fBLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!processing) {
                    hideComponents();
                    LoginManager
                            .getInstance()
                            .logInWithReadPermissions(
                                    (Activity) EntryPage.context.get(),
                                    Arrays.asList("public_profile", "email"));
                }
            }
        });
        // Starts with the form hidden and processing set while alreadyLoggedIn runs; the form
        // returns only through showComponents.
        hideComponents();
        DrarerelUtils.alreadyLoggedIn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1000 is the account picker: the account name and a scope string are passed to
        // GetGoogleToken. The scope string is "oauth2:" followed by both scopes joined with a
        // space. Code 2000 carries a token in the authtoken extra. If either one is cancelled, the
        // form comes back.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                String accountName = data.getStringExtra("authAccount");
                List<String> SCOPES = Arrays.asList("https://www.googleapis.com/auth/userinfo.profile", "https://www.googleapis.com/auth/userinfo.email");
                GetGoogleToken.getTokenIfPossible(context.get(), accountName, "oauth2:" + TextUtils.join(" ", SCOPES));
            } else {
                showComponents();
            }
        } else if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                Bundle extra = data.getExtras();
                String token = extra.getString("authtoken");
                gotToken(LoginProviders.googlePlus, token);
            } else {
                showComponents();
            }
        } else {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * A null token means the provider failed or was cancelled: the form returns and a centered
     * toast is shown. Otherwise the provider's toString name and the token go on to login, and the
     * form stays hidden.
     */
    public static void gotToken(LoginProviders provider, String token) {
        if (token != null) {
            DrarerelLoginWithToken.loginIfPossible(provider.toString(), token);
        } else {
            showComponents();
            Toast toast = Toast.makeText(context.get(), context.get().getString(R.string.couldnt_authenticate), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Stores the credentials when the login succeeded or the role is setup. For token logins they
     * are taken from the message text split on ':', so "ann:pw1" gives username ann and password
     * pw1.
     */
    public static void loginPerformed(String username, String password, LoginMessage message, boolean fromToken) {
        if (message.getStatus() || message.getRole().equals(Role.setup.toString())) {
            if (fromToken) {
                String[] credentials = message.getMessage().split(":");
                username = credentials[0];
                password = credentials[1];
            }
            DrarerelUtils.setUsername(username);
            DrarerelUtils.setPassword(password);
        }
        // On success the main screen opens. A failure with role setup opens setup for that role.
        // Any other failure shows the form again, plus the server message unless the username is
        // "notFound"; in that case the intro opens, but only on the first such result.
        if (message.getStatus()) {
            DrarerelJumpers.goToMain(context.get());
        } else {
            if (message.getRole().equals(Role.setup.toString())) {
                showProgressBar();
                DrarerelJumpers.goToSetup(context.get(), Role.getEnumValue(message.getRole()));
            } else {
                showComponents();
                if (!username.equals("notFound")) {
                    DrarerelUtils.messageUser(context.get(), message.getMessage());
                } else {
                    if (initialEntry) {
                        initialEntry = false;
                        DrarerelJumpers.goToIntro(context.get());
                    }
                }
            }
        }
    }

    /**
     * Clears processing, shows the whole form with an empty password field, and hides the progress
     * bar and the slow-connection notice. The WebView is left as it is. Because it touches views
     * directly, it must run on the main thread.
     */
    public static void showComponents() {
        processing = false;

        loginContainer.setVisibility(View.VISIBLE);
        usernameIcon.setVisibility(View.VISIBLE);
        usernameField.setVisibility(View.VISIBLE);
        passwordIcon.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        passwordField.setText("");
        login.setVisibility(View.VISIBLE);
        signUpButton.setVisibility(View.VISIBLE);
        forgottenPass.setVisibility(View.VISIBLE);
        fBLogin.setVisibility(View.VISIBLE);
        googleLogin.setVisibility(View.VISIBLE);
        linkedInLogin.setVisibility(View.VISIBLE);
        preview.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        notificationContainer.setVisibility(View.GONE);
    }

    /**
     * Mirror of showComponents that also hides the WebView and shows the progress bar. The
     * password is cleared here too, so a cancelled attempt never leaves it filled in.
     */
    private static void hideComponents() {
        processing = true;

        preview.setVisibility(View.GONE);
        loginContainer.setVisibility(View.GONE);
        notificationContainer.setVisibility(View.GONE);
        usernameIcon.setVisibility(View.GONE);
        usernameField.setVisibility(View.GONE);
        passwordIcon.setVisibility(View.GONE);
        passwordField.setVisibility(View.GONE);
        passwordField.setText("");
        login.setVisibility(View.GONE);
        signUpButton.setVisibility(View.GONE);
        forgottenPass.setVisibility(View.GONE);
        fBLogin.setVisibility(View.GONE);
        googleLogin.setVisibility(View.GONE);
        linkedInLogin.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Posts to the main looper, so it can be called from any thread. It does nothing until
     * onCreate has set the field. The notice stays visible until showComponents or hideComponents
     * hides it.
     */
    public static void showSlowInternetMessage() {
        if (notificationContainer != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notificationContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the background only when this activity is the task's root (false);
        // otherwise nothing happens. The activity is not finished either way.
        moveTaskToBack(false);
    }

    @Override
    public void onDestroy() {
        // After this, static callers get null from context, but the static view fields still point
        // at this activity's views.
        context.set(null);
        super.onDestroy();
    }

    public static void showProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public static void hideProgressBar() {
        // INVISIBLE keeps the bar's layout space, unlike the GONE used by showComponents.
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }
}
