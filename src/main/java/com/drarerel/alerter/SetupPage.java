/*
 * Collects the data needed to finish sign-up and sends it to one of two setup controllers. For any
 * role other than none, only a mobile number and a country are sent, and role setup also hides the
 * name, email and password fields. Role none must also fill in name, email and password, which are
 * checked in a fixed order before sending. The result comes back through the static
 * setupPerformed, which either moves to the main screen or hides the progress bar and shows the
 * server's message. The activity publishes itself in context for that static callback and clears
 * it again in onDestroy.
 */
package com.drarerel.alerter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.drarerel.alerter.controller.Setup;
import com.drarerel.alerter.controller.SetupWithEmail;
import com.drarerel.alerter.controller.utility.DrarerelJumpers;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.controller.utility.TextViewHelper;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.alerter.model.LoginMessage;
import com.drarerel.alerter.model.Role;
import com.lany.picker.NumberPicker;

import java.util.concurrent.atomic.AtomicReference;

public class SetupPage extends FragmentActivity {
    private TextView firstNameLable;
    private EditText firstName;
    private TextView lastNameLabel;
    private EditText lastName;
    private TextView emailLable;
    private EditText email;
    private TextView passwordLable;
    private EditText password;
    private EditText mobileNumber;
    private NumberPicker countryPicker;
    private TextViewHelper terms;
    private Button accept;
    private final AlerterState state = AlerterState.getAlerterState();
    /**
     * Static, yet refilled by every new instance before onCreate runs, so the picker always
     * reflects the current setup info.
     */
    private static String[] countries = null;
    /**
     * Static so setupPerformed can reach it. Both helpers skip it while it is null.
     */
    private static LinearLayout progressBar;
    /**
     * Null before onCreate and after onDestroy. setupPerformed reads it to decide which context to
     * use.
     */
    public final static AtomicReference<Context> context = new AtomicReference<>(null);

    {
        // Splits the comma list into picker entries. For example, "A,B,C" gives three entries,
        // with index 0 to 2.
        countries = state.getSetupInfo().getCountries().split(",");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setuppage);
        context.set(this);

        firstNameLable = findViewById(R.id.firstNameLable);
        firstName = findViewById(R.id.firstName);
        lastNameLabel = findViewById(R.id.lastNameLabel);
        lastName = findViewById(R.id.lastName);
        emailLable = findViewById(R.id.emailLable);
        email = findViewById(R.id.email);
        passwordLable = findViewById(R.id.passwordLable);
        password = findViewById(R.id.password);

        // A setup-role user only confirms a phone number, so the account fields are hidden.
        if (state.getRole() == Role.setup) {
            firstNameLable.setVisibility(View.GONE);
            firstName.setVisibility(View.GONE);
            lastNameLabel.setVisibility(View.GONE);
            lastName.setVisibility(View.GONE);
            emailLable.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
            passwordLable.setVisibility(View.GONE);
            password.setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.setupProgressBar);
        // Starts hidden and shows only once a request is sent.
        hideProgressBar();
        mobileNumber = findViewById(R.id.mobileNumber);
        countryPicker = findViewById(R.id.countryPicker);
        countryPicker.setMinValue(0);
        // The picker's range spans exactly the array's indexes, so countries[getValue()] below
        // stays in bounds. With three countries the maximum is 2.
        countryPicker.setMaxValue(countries.length - 1);
        // Stops scrolling at the list's ends instead of wrapping from the last entry back to the
        // first.
        countryPicker.setWrapSelectorWheel(false);
        countryPicker.setDisplayedValues(countries);
        countryPicker.setSelectionDivider(new ColorDrawable(getResources().getColor(R.color.redWebsite)));

        terms = findViewById(R.id.terms);
        terms.setText(state.getSetupInfo().getTerms());
        terms.setMovementMethod(new ScrollingMovementMethod());

        accept = findViewById(R.id.accept);
        accept.setOnClickListener(v -> {

            // Any role other than none takes the short path and needs only a non-empty mobile
            // number.
            if (state.getRole() != Role.none) {
                if ((mobileNumber.getText() != null) && (mobileNumber.getText().toString().length() > 0)) {
                    showProgressBar();
                    // The selected country is sent as its display string, taken from the picker's
                    // current index.
                    Setup.setupIfPossible(mobileNumber.getText().toString(), countries[countryPicker.getValue()]);
                } else {
                    Toast toast = Toast.makeText(context.get(), context.get().getString(R.string.enter_mobile_number), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // The checks run top to bottom and only the first failing one shows a toast, so
                // the user fixes one field at a time.
                if ((firstName.getText() == null) || (firstName.getText().toString().length() == 0)) {
                    Toast toast = Toast.makeText(context.get(), getString(R.string.enterFirstName), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if ((lastName.getText() == null) || (lastName.getText().toString().length() == 0)) {
                    Toast toast = Toast.makeText(context.get(), getString(R.string.enterLastName), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if ((email.getText() == null) || (email.getText().toString().length() == 0)) {
                    Toast toast = Toast.makeText(context.get(), getString(R.string.enterEmail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if ((password.getText() == null) || (password.getText().toString().length() == 0)) {
                    Toast toast = Toast.makeText(context.get(), getString(R.string.enterPassword), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (password.getText().toString().length() < 8) {
                    Toast toast = Toast.makeText(context.get(), getString(R.string.passwordNotLongEnough), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (!password.getText().toString().matches(".*[a-z].*")) {
                    Toast toast = Toast.makeText(context.get(), getString(R.string.passwordNoCharachter), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (!password.getText().toString().matches(".*\\d+.*")) {
                    Toast toast = Toast.makeText(context.get(), getString(R.string.passwordNoNumber), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if ((mobileNumber.getText() == null) || (mobileNumber.getText().toString().length() == 0)) {
                    Toast toast = Toast.makeText(context.get(), context.get().getString(R.string.enter_mobile_number), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The progress bar stays up until setupPerformed hides it on failure.
                    showProgressBar();
                    SetupWithEmail.setupIfPossible(context.get(),
                                                   email.getText().toString(),
                                                   firstName.getText().toString(),
                                                   lastName.getText().toString(),
                                                   password.getText().toString(),
                                                   mobileNumber.getText().toString(),
                                                   countries[countryPicker.getValue()]);
                }
            }
        });
    }

    @Override
    public void onDestroy() {

        // Cleared so setupPerformed will not finish or message a destroyed activity.
        context.set(null);

        super.onDestroy();
    }

    /**
     * Called with the server's answer to either setup request. On success it leaves for the main
     * screen without hiding the progress bar.
     */
    public static void setupPerformed(final LoginMessage message) {
        if (message.getStatus()) {
            DrarerelJumpers.goToMain(context.get());
        } else {
            hideProgressBar();

            // For the alerter role this activity finishes, unless back already closed it, so the
            // message is shown through EntryPage's context instead.
            if (message.getRole().equals(Role.alerter.toString())) {
                if (context.get() != null) {
                    ((Activity)context.get()).finish();
                }
                DrarerelUtils.messageUser(EntryPage.context.get(), message.getMessage().replace("\"", ""));
            } else {
                // The quotes are stripped from the server text, so "\"Invalid\"" is shown as
                // Invalid.
                DrarerelUtils.messageUser(context.get(), message.getMessage().replace("\"", ""));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back resets the stored credentials to "notFound" and shows the entry form
        // again before finishing.
        DrarerelUtils.setPassword("notFound");
        DrarerelUtils.setUsername("notFound");
        EntryPage.showComponents();

        finish();
    }

    /**
     * VISIBLE and INVISIBLE both keep the bar's space in the layout.
     */
    public static void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public static void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
