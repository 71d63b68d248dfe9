/*
 * Fills a WizardFragment's picture, title and message fields from views located through a Finder,
 * and returns an Unbinder that sets them back to null. Each lookup is required, so if the layout
 * lacks one of the three ids, bind fails instead of leaving a field null. The unbinder drops its
 * target after the first use, so a second unbind throws.
 */
package com.drarerel.alerter.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drarerel.alerter.R;

public class WizardFragment$$ViewBinder<T extends WizardFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.wizardPicture, "field 'wizardPicture'");
    target.wizardPicture = (ImageView) finder.castView(view, R.id.wizardPicture, "field 'wizardPicture'");
    view = (View) finder.findRequiredView(source, R.id.wizardTitle, "field 'wizardTitle'");
    target.wizardTitle = (TextView) finder.castView(view, R.id.wizardTitle, "field 'wizardTitle'");
    view = (View) finder.findRequiredView(source, R.id.wizardMessage, "field 'wizardMessage'");
    target.wizardMessage = (TextView) finder.castView(view, R.id.wizardMessage, "field 'wizardMessage'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends WizardFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Only the three fields are reset, since no listeners were attached during bind.
     */
    protected void unbind(T target) {
      target.wizardPicture = null;
      target.wizardTitle = null;
      target.wizardMessage = null;
    }
  }
}
