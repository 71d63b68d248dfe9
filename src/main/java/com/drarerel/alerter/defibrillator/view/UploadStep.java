/*
 * Final wizard step for a Defib. It holds a text field for a description of the location, and
 * onNext stores that text as the Defib's additional note. The button labels point forward to
 * uploading and back to the availability step, and resetContext empties the text field.
 */
package com.drarerel.alerter.defibrillator.view;

import android.widget.EditText;

import com.drarerel.alerter.MainPage;
import com.drarerel.alerter.R;
import com.drarerel.alerter.model.Defib;
import com.drarerel.common.infrastructure.view.utils.EditTextUtils;
import com.drarerel.common.infrastructure.view.wizard.WizardStep;

public class UploadStep extends WizardStep<Defib>
{
    public UploadStep()
    {
        super(R.layout.wizard_defibrilator_upload);
    }

    EditText locationDescription;


    @Override
    public String name() {
        return MainPage.context.get().getString(R.string.upload);
    }

    @Override
    public void onNext() {
        // Copies the typed text into the Defib from context() when the user advances.
        context().setAdditionalNote(EditTextUtils.valueOf(locationDescription));

    }

    @Override
    public String nextLabel() {
        return  MainPage.context.get().getString(R.string.uploadit);
    }
    @Override
    public String backLabel() {
        return MainPage.context.get().getString(R.string.availability);
    }

    @Override
    protected void resetContext() {
        // Only the view is cleared; any note already written into the Defib stays there.
        locationDescription.setText("");


    }
}
