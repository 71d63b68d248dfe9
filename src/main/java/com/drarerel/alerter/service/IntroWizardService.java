/*
 * Builds the fixed sequence of intro wizard pages. Each page pairs a drawable resource id with a
 * title and a message string looked up through the given Context.
 */
package com.drarerel.alerter.service;

import android.content.Context;

import com.drarerel.alerter.R;
import com.drarerel.alerter.model.WizardPage;

import java.util.ArrayList;
import java.util.List;

public class IntroWizardService
{
    /**
     * Returns a new mutable ArrayList on each call. It always holds five pages in this order:
     * welcome, red button, simulation, defibrilocator and organisation. The Context is used only
     * for getString, so the text comes from its current resources. Reordering the add calls
     * reorders the pages.
     */
    public static List<WizardPage> getIntroPages(Context introActivity)
    {
        List<WizardPage> introPages = new ArrayList<WizardPage>();

        introPages.add(new WizardPage(R.drawable.wizard_intro_welcome,
                                      introActivity.getString(R.string.wizard_intro_welcome_title),
                                      introActivity.getString(R.string.wizard_intro_welcome_message)));
        introPages.add(new WizardPage(R.drawable.wizard_intro_red_button,
                                      introActivity.getString(R.string.wizard_intro_red_button_title),
                                      introActivity.getString(R.string.wizard_intro_red_button_message)));
        introPages.add(new WizardPage(R.drawable.wizard_intro_simulation,
                                      introActivity.getString(R.string.wizard_intro_simulation_title),
                                      introActivity.getString(R.string.wizard_intro_simulation_message)));
        introPages.add(new WizardPage(R.drawable.wizard_intro_defibrilocator,
                                      introActivity.getString(R.string.wizard_intro_defibrilocator_title),
                                      introActivity.getString(R.string.wizard_intro_defibrilocator_message)));
        introPages.add(new WizardPage(R.drawable.wizard_intro_get_orgranization_on,
                                      introActivity.getString(R.string.wizard_intro_get_orgranization_on_title),
                                      introActivity.getString(R.string.wizard_intro_get_orgranization_on_message)));

        // The list is not shared between calls, so a caller can change it without affecting later
        // results.
        return introPages;
    }
}
