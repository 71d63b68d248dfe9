/*
 * Binds the thirteen availability controls of AvailabilityStep from a view hierarchy and clears
 * them again through the returned unbinder. Each field is looked up by resource id with
 * findRequiredView and cast to its declared type, so every one of these views is required.
 * InnerUnbinder nulls the same thirteen fields on unbind and can be used only once.
 */
package com.drarerel.alerter.defibrillator.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drarerel.alerter.R;

public class AvailabilityStep$$ViewBinder<T extends AvailabilityStep> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first but only returned after all fields are set, so a lookup that
    // fails leaves no unbinder with the caller.
    AvailabilityStep$$ViewBinder.InnerUnbinder unbinder = createUnbinder(target);
    // The four preset toggles come first, then each custom day toggle followed by its open and
    // close time buttons, matching the fields AvailabilityStep reads.
    target.wholeWeek = finder.castView(finder.findRequiredView(source, R.id.defibrillator_whole_week, "field 'wholeWeek'"), R.id.defibrillator_whole_week, "field 'wholeWeek'");
    target.transportTimes = finder.castView(finder.findRequiredView(source, R.id.defibrillator_transport_times, "field 'transportTimes'"), R.id.defibrillator_transport_times, "field 'transportTimes'");
    target.officeTimes = finder.castView(finder.findRequiredView(source, R.id.defibrillator_office_times, "field 'officeTimes'"), R.id.defibrillator_office_times, "field 'officeTimes'");
    target.shoppingTimes = finder.castView(finder.findRequiredView(source, R.id.defibrillator_shopping_times, "field 'shoppingTimes'"), R.id.defibrillator_shopping_times, "field 'shoppingTimes'");
    target.weekdays = finder.castView(finder.findRequiredView(source, R.id.defibrillator_custom_weekdays, "field 'weekdays'"), R.id.defibrillator_custom_weekdays, "field 'weekdays'");
    target.weekdaysOpen = finder.castView(finder.findRequiredView(source, R.id.defibrillator_weekday_open, "field 'weekdaysOpen'"), R.id.defibrillator_weekday_open, "field 'weekdaysOpen'");
    target.weekdaysClose = finder.castView(finder.findRequiredView(source, R.id.defibrillator_weekday_close, "field 'weekdaysClose'"), R.id.defibrillator_weekday_close, "field 'weekdaysClose'");
    target.saturdays = finder.castView(finder.findRequiredView(source, R.id.defibrillator_custom_saturday, "field 'saturdays'"), R.id.defibrillator_custom_saturday, "field 'saturdays'");
    target.saturdaysOpen = finder.castView(finder.findRequiredView(source, R.id.defibrillator_saturday_open, "field 'saturdaysOpen'"), R.id.defibrillator_saturday_open, "field 'saturdaysOpen'");
    target.saturdaysClose = finder.castView(finder.findRequiredView(source, R.id.defibrillator_saturday_close, "field 'saturdaysClose'"), R.id.defibrillator_saturday_close, "field 'saturdaysClose'");
    target.sundays = finder.castView(finder.findRequiredView(source, R.id.defibrillator_custom_sunday, "field 'sundays'"), R.id.defibrillator_custom_sunday, "field 'sundays'");
    target.sundaysOpen = finder.castView(finder.findRequiredView(source, R.id.defibrillator_sunday_open, "field 'sundaysOpen'"), R.id.defibrillator_sunday_open, "field 'sundaysOpen'");
    target.sundaysClose = finder.castView(finder.findRequiredView(source, R.id.defibrillator_sunday_close, "field 'sundaysClose'"), R.id.defibrillator_sunday_close, "field 'sundaysClose'");
    return unbinder;
  }

  /**
   * Overridable so a subclass can supply its own InnerUnbinder that clears further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AvailabilityStep> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds the target already dropped and throws instead of clearing the fields
      // twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the target releases the step, and it also makes any later unbind call fail.
      target = null;
    }

    /**
     * Must null exactly the fields bind assigned, so the step holds no views after unbinding; a
     * field added to bind needs a matching line here.
     */
    protected void unbind(T target) {
      target.wholeWeek = null;
      target.transportTimes = null;
      target.officeTimes = null;
      target.shoppingTimes = null;
      target.weekdays = null;
      target.weekdaysOpen = null;
      target.weekdaysClose = null;
      target.saturdays = null;
      target.saturdaysOpen = null;
      target.saturdaysClose = null;
      target.sundays = null;
      target.sundaysOpen = null;
      target.sundaysClose = null;
    }
  }
}
