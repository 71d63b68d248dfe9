/*
 * Hosts the defibrillator report wizard in a fragment and sends the finished report. onCreateView
 * inflates the page, binds the container view, takes the WizardControl stored as that view's tag
 * and configures it with three steps, this fragment as completion listener and a fresh Defib that
 * the steps fill in. On completion the Defib is sent if possible. The static onDataSent then
 * reports a send result through a ToastService held in a static field shared by all instances.
 */
package com.drarerel.alerter.defibrillator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.drarerel.alerter.MainPage;
import com.drarerel.alerter.R;
import com.drarerel.alerter.controller.SendDefib;
import com.drarerel.alerter.defibrillator.view.AvailabilityStep;
import com.drarerel.alerter.defibrillator.view.PickPictureStep;
import com.drarerel.alerter.defibrillator.view.UploadStep;
import com.drarerel.alerter.model.Defib;
import com.drarerel.common.infrastructure.service.ToastService;
import com.drarerel.common.infrastructure.view.wizard.WizardControl;

import java.util.Arrays;

public class DefibrillatorFragmentTab extends Fragment implements WizardControl.WizardCompletedListener<Defib> {

    LinearLayout wizardControlHolder;

    private WizardControl<Defib> wizardControl;
    private static ToastService toastService;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Stored statically so the static onDataSent can reach it; it stays null until a view has
        // been created once.
        toastService = new ToastService(MainPage.context.get());
        View view = inflater.inflate(R.layout.page_defibrillator, container, false);
        ButterKnife.bind(this, view);
        // The holder's tag must already hold a WizardControl; a null tag makes the chained call
        // below throw a NullPointerException.
        wizardControl = (WizardControl<Defib>) wizardControlHolder.getTag();
        // Steps are given in the order picture, availability, upload, and the Defib passed as
        // context is the object each step reads and writes through context().
        wizardControl
                .withSteps(Arrays.asList(new PickPictureStep(), new AvailabilityStep(), new UploadStep()))
                .withCompletedListener(this)
                .withContext(new Defib())
                .build();
        return view;
    }


    @Override
    public void onWizardCompleted(Defib context) {
        // When the send is accepted, the progress bar is shown and the wizard gets a new empty
        // Defib so the next report starts blank; otherwise a request is taken to be running
        // already and a toast says so.
        if (SendDefib.sendDefibIfPossible(MainPage.context.get(), context)) {
            MainPage.showProgressBar();
            wizardControl.withContext(new Defib());
        } else {
            toastService.showRequestInProgress();
        }
    }

    /**
     * A reply containing an underscore is shown with underscores turned into spaces and double
     * quotes removed, so "\"Saved_ok\"" shows as Saved ok; null or any other reply shows the
     * generic error. The toast is skipped when no context or ToastService exists, but the progress
     * bar is hidden in every case.
     */
    public static void onDataSent(String defibId) {
        Context current = MainPage.context.get();
        if (current != null && toastService != null) {
            if (defibId != null && defibId.contains("_")) {
                toastService.show(defibId.replace("_", " ").replace("\"", ""));
            } else {
                toastService.showGenericErrorMessage();
            }
        }
        MainPage.hideProgressBar();
    }
}
