/*
 * Wires an IntroPage's pager, indicator and skip button fields, plus the skip button's click, to
 * views found through a Finder, and returns an Unbinder that later clears them. bind looks up each
 * required view by id and casts it to the field's type. It keeps the skip button's view in the
 * unbinder so the click listener can be removed on unbind. Each unbinder works once, because it
 * drops its target after the first unbind.
 */
package com.drarerel.alerter.view;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drarerel.alerter.R;
import com.viewpagerindicator.CirclePageIndicator;

public class IntroPage$$ViewBinder<T extends IntroPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.introViewPager, "field 'introViewPager'");
    target.introViewPager = (ViewPager) finder.castView(view, R.id.introViewPager, "field 'introViewPager'");
    view = (View) finder.findRequiredView(source, R.id.introPageIndicator, "field 'introPageIndicator'");
    target.introPageIndicator = (CirclePageIndicator) finder.castView(view, R.id.introPageIndicator, "field 'introPageIndicator'");
    view = (View) finder.findRequiredView(source, R.id.introPageSkipNowButton, "field 'skipNowButton' and method 'skipNow'");
    target.skipNowButton = (Button) finder.castView(view, R.id.introPageSkipNowButton, "field 'skipNowButton'");
    unbinder.skipNowView = view;
    // Clicks pass through ButterKnife's debouncing before doClick forwards them to the activity's
    // skipNow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipNow();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends IntroPage> implements Unbinder {
    private T target;

    View skipNowView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first unbind, so a repeated call fails here instead of
      // touching already cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.introViewPager = null;
      target.introPageIndicator = null;
      skipNowView.setOnClickListener(null);
      target.skipNowButton = null;
    }
  }
}
