/*
 * Connects an UploadStep to its layout by finding the required location-description text field and
 * storing it in the step. No listener is attached, so the unbinder keeps only the target.
 * Unbinding clears the field once; a second call throws.
 */
package com.drarerel.alerter.defibrillator.view;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drarerel.alerter.R;

public class UploadStep$$ViewBinder<T extends com.drarerel.alerter.defibrillator.view.UploadStep>
        implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.defibrillator_location_description, "field 'locationDescription'");
    target.locationDescription = finder.castView(view, R.id.defibrillator_location_description, "field 'locationDescription'");
    // No view is stored on the unbinder, because there is no listener to detach later.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.drarerel.alerter.defibrillator.view.UploadStep>
          implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so this guard rejects repeat calls.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.locationDescription = null;
    }
  }
}
