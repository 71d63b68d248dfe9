/*
 * Connects a PickPictureStep to its inflated layout. bind finds the required picture view by id,
 * stores it in the step's field and attaches a debouncing click listener that calls the step's
 * click handler. The returned unbinder keeps that view so unbind can detach the listener and clear
 * the field. Unbinding works once; a second call throws.
 */
package com.drarerel.alerter.defibrillator.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drarerel.alerter.R;

public class PickPictureStep$$ViewBinder<T extends com.drarerel.alerter.defibrillator.view.PickPictureStep>
        implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so the view can be stored on it right after lookup.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.defibrillator_pick_picture, "field 'defibrillatorPicture' and method 'onDefibrillatorPictureClick'");
    target.defibrillatorPicture = finder.castView(view, R.id.defibrillator_pick_picture, "field 'defibrillatorPicture'");
    // Kept here because unbind needs the view to remove the listener, while it clears the field on
    // the target.
    unbinder.view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDefibrillatorPictureClick();
      }
    });
    return unbinder;
  }

  /**
   * Subclasses can override this to supply an unbinder with extra cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.drarerel.alerter.defibrillator.view.PickPictureStep>
          implements Unbinder {
    private T target;

    View view;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so this guard makes repeat calls fail instead of
      // touching cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      view.setOnClickListener(null);
      target.defibrillatorPicture = null;
    }
  }
}
