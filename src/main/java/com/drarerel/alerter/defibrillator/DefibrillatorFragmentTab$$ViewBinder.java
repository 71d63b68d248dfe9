/*
 * Binds the defibrillator fragment's wizard container from an inflated view and returns an
 * unbinder that clears it again. bind looks up the required view by resource id, casts it into
 * wizardControlHolder and hands back an InnerUnbinder holding the fragment, which can be unbound
 * only once.
 */
package com.drarerel.alerter.defibrillator;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drarerel.alerter.R;

public class DefibrillatorFragmentTab$$ViewBinder<T extends DefibrillatorFragmentTab> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    DefibrillatorFragmentTab$$ViewBinder.InnerUnbinder unbinder = createUnbinder(target);
    target.wizardControlHolder = finder.castView(finder.findRequiredView(source, R.id.defibrillator_wizard_control, "field 'wizardControlHolder'"), R.id.defibrillator_wizard_control, "field 'wizardControlHolder'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends DefibrillatorFragmentTab> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds the target already dropped and throws instead of clearing the field
      // again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Hook that unbind() calls before dropping the target; a subclass can override it to clear
     * further fields.
     */
    protected void unbind(T target) {
      target.wizardControlHolder = null;
    }
  }
}
