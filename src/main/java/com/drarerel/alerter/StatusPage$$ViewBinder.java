/*
 * Binds StatusPage's tabPager and tabIconIndicator from its layout by id, and returns an unbinder
 * that clears both fields again.
 */
package com.drarerel.alerter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drarerel.common.infrastructure.view.custom.TabPageIndicator;

public class StatusPage$$ViewBinder<T extends StatusPage> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // A required lookup: binding fails if the layout has no view with this id. The field name
        // is passed for the error message.
        target.tabPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.tabPager, "field 'tabPager'"), R.id.tabPager, "field 'tabPager'");
        target.tabIconIndicator = (TabPageIndicator) finder.castView((View) finder.findRequiredView(source, R.id.tabIconIndicator, "field 'tabIconIndicator'"), R.id.tabIconIndicator, "field 'tabIconIndicator'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    /**
     * Holds the bound activity until unbind runs. The reference is then dropped, so the activity
     * is not kept alive.
     */
    protected static class InnerUnbinder<T extends StatusPage> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Unbinding is allowed once. A second call throws.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            unbind(target);
            target = null;
        }

        /**
         * Kept apart from the final unbind() so subclasses can clear more fields.
         */
        protected void unbind(T target) {
            target.tabPager = null;
            target.tabIconIndicator = null;
        }
    }
}
