/*
 * Binds each of the thirteen view fields of an IDTab to the view with the matching layout id, and
 * clears them all again on unbind. bind looks up every required view under the source object,
 * casts it to the field's type and stores it in the target. It then returns the InnerUnbinder made
 * by createUnbinder, which keeps the target until unbind is called once. A second unbind throws,
 * because the unbinder drops its reference to the target after the first call. The lookups in bind
 * and the clearing list in unbind must stay in step: a field added to only one of them either
 * stays null or keeps its view after unbind.
 */
package com.drarerel.alerter;

import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/**
 * The type parameter lets a subclass of IDTab reuse these bindings; the views are looked up under
 * the source passed to bind, which IDTab supplies as the view it has just inflated.
 */
public class IDTab$$ViewBinder<T extends com.drarerel.alerter.IDTab> implements butterknife.internal.ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before any lookup, so an override of createUnbinder sees the
        // target before its fields are filled.
        final InnerUnbinder<T> rtnBinder = this.createUnbinder(target);
        // findRequiredView fails at bind time when the id is absent from the source, instead of
        // leaving the field null; the description string names the field in that error.
        target.firstName = (android.widget.TextView)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.firstName, "field 'firstName'"), com.drarerel.alerter.R.id.firstName, "field 'firstName'");
        // profilePic is cast to the app's own image view class, so the layout must declare that
        // class for this id and not a plain ImageView.
        target.profilePic = (com.drarerel.alerter.controller.utility.ImageViewHelper)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.profilePic, "field 'profilePic'"), com.drarerel.alerter.R.id.profilePic, "field 'profilePic'");
        target.phoneNumber = (android.widget.EditText)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.phoneNumber, "field 'phoneNumber'"), com.drarerel.alerter.R.id.phoneNumber, "field 'phoneNumber'");
        target.age = (android.widget.EditText)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.age, "field 'age'"), com.drarerel.alerter.R.id.age, "field 'age'");
        target.allergies = (android.widget.EditText)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.allergies, "field 'allergies'"), com.drarerel.alerter.R.id.allergies, "field 'allergies'");
        target.currentDiagnosis = (android.widget.EditText)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.currentDiagnosis, "field 'currentDiagnosis'"), com.drarerel.alerter.R.id.currentDiagnosis, "field 'currentDiagnosis'");
        // Field name and layout id differ here: currentMedication is bound to the id
        // currentMedications.
        target.currentMedication = (android.widget.EditText)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.currentMedications, "field 'currentMedication'"), com.drarerel.alerter.R.id.currentMedications, "field 'currentMedication'");
        target.pastMedicalHistory = (android.widget.EditText)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.pastMedicalHistory, "field 'pastMedicalHistory'"), com.drarerel.alerter.R.id.pastMedicalHistory, "field 'pastMedicalHistory'");
        target.emergencyContactFullName = (android.widget.EditText)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.emergencyContactFullName, "field 'emergencyContactFullName'"), com.drarerel.alerter.R.id.emergencyContactFullName, "field 'emergencyContactFullName'");
        target.emergencyContactEmail = (android.widget.EditText)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.emergencyContactEmail, "field 'emergencyContactEmail'"), com.drarerel.alerter.R.id.emergencyContactEmail, "field 'emergencyContactEmail'");
        // Field name and layout id differ here too: emergencyContactMobile is bound to the id
        // emergencyContactMobileNumber.
        target.emergencyContactMobile = (android.widget.EditText)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.emergencyContactMobileNumber, "field 'emergencyContactMobile'"), com.drarerel.alerter.R.id.emergencyContactMobileNumber, "field 'emergencyContactMobile'");
        target.shareButton = (Button)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.share, "field 'shareButton'"), com.drarerel.alerter.R.id.share, "field 'shareButton'");
        target.logoutButton = (Button)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.logout, "field 'logoutButton'"), com.drarerel.alerter.R.id.logout, "field 'logoutButton'");

        // IDTab keeps the returned unbinder and calls unbind on it in onDestroyView.
        return rtnBinder;
    }

    /** Creates the unbinder to be used for binding values. Override for custom unbinder. **/
    protected InnerUnbinder<T> createUnbinder(T target){
        // Override point: a subclass binder can return its own InnerUnbinder subclass to clear
        // extra fields.
        return new InnerUnbinder<>(target);
    }

    /** Simple POJO for setting values to null on unbind. */
    protected static class InnerUnbinder<T extends com.drarerel.alerter.IDTab> implements Unbinder {
        /**
         * Non-null until the first unbind; null afterwards marks the bindings as released.
         */
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Calling unbind twice on the same unbinder is an error, not a no-op.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Dropping the target means this unbinder no longer holds the fragment once the
            // bindings are released.
            target = null;
        }

        /** Override to add any custom unbind logic.
         * <br/><br/>
         * Descendants of {@link IDTab$$ViewBinder} should instead use {@link #createUnbinder(T)} to generate
         * unbinders specific to the type of the object being bound.
         * <br/><br/>
         * <b>Note:</b> <i>Must</i> set the following values to null, or leak prevention will fail:
         *      <code>
         *      target.firstName = null;
         *      target.profilePic = null;
         *      target.phoneNumber = null;
         *      target.age = null;
         *      target.allergies = null;
         *      target.currentDiagnosis = null;
         *      target.currentMedication = null;
         *      target.pastMedicalHistory = null;
         *      target.emergencyContactFullName = null;
         *      target.emergencyContactEmail = null;
         *      target.emergencyContactMobile = null;
         *      target.shareButton = null;
         *      target.logoutButton = null;
         *      </code>
         * */
        protected void unbind(T target){
            // Mirrors the thirteen assignments in bind; leaving any of them out would keep that
            // view referenced from the fragment after its view is gone.
            target.firstName = null;
            target.profilePic = null;
            target.phoneNumber = null;
            target.age = null;
            target.allergies = null;
            target.currentDiagnosis = null;
            target.currentMedication = null;
            target.pastMedicalHistory = null;
            target.emergencyContactFullName = null;
            target.emergencyContactEmail = null;
            target.emergencyContactMobile = null;
            target.shareButton = null;
            target.logoutButton = null;
        }
    }
}
