package com.drarerel.alerter;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/**
 * Binds MainPage's views. Both ids must exist in the mainpage layout, or findRequiredView fails.
 * MainPage does not keep the returned unbinder, so these fields stay set for the activity's life.
 */
public class MainPage$$ViewBinder<T extends com.drarerel.alerter.MainPage> implements butterknife.internal.ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        final InnerUnbinder<T> rtnBinder = this.createUnbinder(target);
        target.tabPager = (ViewPager)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.tabPager, "field 'tabPager'"), com.drarerel.alerter.R.id.tabPager, "field 'tabPager'");
        target.tabIconIndicator = (com.drarerel.common.infrastructure.view.custom.TabPageIndicator)finder.castView(finder.findRequiredView(source, com.drarerel.alerter.R.id.tabIconIndicator, "field 'tabIconIndicator'"), com.drarerel.alerter.R.id.tabIconIndicator, "field 'tabIconIndicator'");

        return rtnBinder;
    }

    /** Creates the unbinder to be used for binding values. Override for custom unbinder. **/
    protected InnerUnbinder<T> createUnbinder(T target){
        return new InnerUnbinder<>(target);
    }

    /** Simple POJO for setting values to null on unbind. */
    protected static class InnerUnbinder<T extends com.drarerel.alerter.MainPage> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /** Override to add any custom unbind logic.
         * <br/><br/>
         * Descendants of {@link MainPage$$ViewBinder} should instead use {@link #createUnbinder(T)} to generate
         * unbinders specific to the type of the object being bound.
         * <br/><br/>
         * <b>Note:</b> <i>Must</i> set the following values to null, or leak prevention will fail:
         *      <code>
         *      target.tabPager = null;
         *      target.tabIconIndicator = null;
         *      </code>
         * */
        protected void unbind(T target){
            target.tabPager = null;
            target.tabIconIndicator = null;
        }
    }
}
