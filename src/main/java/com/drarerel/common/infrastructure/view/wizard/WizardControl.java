/*
 * A retained fragment that runs a multi-step form. A paging view shows one WizardPage per
 * WizardStep, and a StepsView shows the step names and progress. Callers configure it with
 * withSteps, withContext and the listeners, then call build once onCreateView has created the
 * pager and the steps view. The shared payload of type T is handed to each step, and next and back
 * clicks pass through the current step's checks. currentStep is the single index that drives the
 * pager, the progress bar and which step receives onReady.
 */
package com.drarerel.common.infrastructure.view.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarerel.common.R;
import com.drarerel.common.infrastructure.service.ToastService;
import com.drarerel.common.infrastructure.view.TabControlViewPager;

import java.util.ArrayList;
import java.util.List;

public class WizardControl<T> extends Fragment {
    private TabControlViewPager viewPager;
    private StepsView stepsView;
    private ToastService toastService;

    /**
     * Replaced whole by withSteps; currentStep always indexes into this list.
     */
    public List<WizardStep<T>> wizardSteps = new ArrayList<>();
    private WizardControl<T>.StepsAdapter<T> adapter;
    private WizardCompletedListener<T> completedListener;
    private WizardCanceledListener canceledListener;

    private T context;
    private int currentStep;

    public WizardControl() {
        // Retaining the instance keeps the steps, listeners and currentStep across configuration
        // changes.
        setRetainInstance(true);
    }

    public WizardControl<T> withSteps(List<? extends WizardStep<T>> steps){
        // Keeps the caller's own list rather than a copy, so later changes to that list show up
        // here.
        this.wizardSteps = (List<WizardStep<T>>)steps;
        return this;
    }

    public WizardControl<T> withCompletedListener(WizardCompletedListener<T> completedListener){
        this.completedListener = completedListener;
        return this;
    }

    public WizardControl<T> withCanceledListener(WizardCanceledListener canceledListener){
        this.canceledListener = canceledListener;
        return this;
    }

    /**
     * Hands the payload to each step. onResetContext only acts on steps whose view has been
     * created, so an early call just stores the payload.
     */
    public WizardControl<T> withContext(T context){
        this.context =  context;
        for (WizardStep<T> step : wizardSteps) {
            step.context(context);
            step.onResetContext();
        }
        return this;
    }

    public void build(){
        toastService = new ToastService(getContext());
        // Next advances only when the step allows it and isValid passes; an invalid step shows its
        // onError text as a toast. On the last step, e.g. index 2 of 3 steps, the completed
        // listener receives the step's payload and the wizard returns to step 0 instead of
        // advancing.
        View.OnClickListener nextOnClick = view -> {
            hideKeyboard();
            if(current().canGoNext())
                if(current().isValid()){
                    current().onNext();
                    if (currentStep < wizardSteps.size() - 1)
                        moveForwards();
                    else {
                        if(completedListener != null) completedListener.onWizardCompleted(current().context());
                        currentStep = 0;
                        updateView();
                    }
                } else toastService.show(current().onError());
        };

        // Once canGoBack allows it, the step's onBack runs. On step 0 the cancel listener, if any,
        // is notified instead of moving back.
        View.OnClickListener backOnClick = view -> {
            hideKeyboard();
            if (current().canGoBack()) {
                current().onBack();
                if (currentStep != 0)
                    moveBack();
                else {if(canceledListener != null) canceledListener.onWizardCanceled();}
            }
        };

        // The adapter attaches itself to viewPager, so build relies on onCreateView having already
        // set viewPager and stepsView.
        adapter = new StepsAdapter<>(getFragmentManager(), nextOnClick, backOnClick, wizardSteps, viewPager);
        // One label per step, in list order, taken from each step's name.
        String[] labels = new String[wizardSteps.size()];
        for (int i = 0; i < wizardSteps.size(); i++) labels[i] = wizardSteps.get(i).name();
        stepsView.setLabels(labels);
        stepsView.drawView();
        // Repeats the work of withContext. This covers a withContext call made before withSteps,
        // when the list it walked was still empty.
        for (WizardStep<T> step : wizardSteps) {
            step.context(context);
            step.onResetContext();
        }
        updateView();
    }

    private WizardStep<T> current(){
        return wizardSteps.get(currentStep);
    }

    private void moveBack() {
        --currentStep;
        updateView();
    }

    private void moveForwards() {
        ++currentStep;
        updateView();
    }

    /**
     * Each move syncs the pager page and the progress position. Once a context exists, the new
     * current step also receives the payload and then its onReady.
     */
    private void updateView() {
        hideKeyboard();
        viewPager.setCurrentItem(currentStep);
        stepsView.setCompletedPosition(currentStep).drawView();
        if (context != null) {
            current().context(context);
            current().onReady();
        }
    }

    /**
     * Any exception, e.g. no context or window token yet, is caught and dropped so hiding the
     * keyboard does not stop navigation.
     */
    private void hideKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(stepsView.getWindowToken(), 0);
        } catch (Exception e){};
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wizard_fragment, container, false);
        viewPager = v.findViewById(R.id.stepsViewPager);
        // Keeps up to 10 pages on each side alive, so step fragments stay in memory while the user
        // pages away from them.
        viewPager.setOffscreenPageLimit(10);
        stepsView = v.findViewById(R.id.stepsView);
        stepsView.setBarColorIndicator(ContextCompat.getColor(getContext(), R.color.textColour))
                .setLabelColorIndicator(ContextCompat.getColor(getContext(), R.color.redColour))
                .setProgressColorIndicator(ContextCompat.getColor(getContext(), R.color.redColour))
                .setCompletedPosition(0).setGravity(Gravity.CENTER_HORIZONTAL);
        // Tags the root view with this fragment so code holding the view can reach the wizard.
        v.setTag(this);
        hideKeyboard();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is not passed up to the base class; the retained instance keeps its own
        // fields.
        super.onCreate(null);
    }

    /**
     * Wraps each step in a holder together with the shared next and back handlers, and builds a
     * new WizardPage for a position when the pager asks.
     */
    private class StepsAdapter<T> extends FragmentStatePagerAdapter {
        private final List<WizardPage.WizardPageHolder> steps;

        StepsAdapter(FragmentManager fm,
                     View.OnClickListener nextOnClick,
                     View.OnClickListener backOnClick,
                     List<WizardStep<T>> wizardSteps,
                     ViewPager pager) {
            super(fm);
            steps = new ArrayList<>(wizardSteps.size());
            for (WizardStep<T> step : wizardSteps) steps.add(new WizardPage.WizardPageHolder(nextOnClick, backOnClick, step));
            pager.setAdapter(this);
            pager.setOffscreenPageLimit(10);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int pos) {
            WizardPage page = new WizardPage();
            WizardPage.WizardPageHolder holder = steps.get(pos);
            // Reads the outer wizard's context field, so a step gets the current payload whenever
            // its page fragment is created.
            holder.Step.context(context);
            page.setHolder(holder);
            return page;
        }

        @Override
        public int getCount() {
            return steps.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as changed on
            // notifyDataSetChanged, so pages are recreated rather than reused.
            return POSITION_NONE;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    public interface WizardCompletedListener<T> {
        void onWizardCompleted(T payload);
    }

    public interface WizardCanceledListener {
        void onWizardCanceled();
    }
}
