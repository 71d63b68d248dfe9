/*
 * A page fragment that hosts one WizardStep as a child fragment, with shared back and next
 * buttons. WizardControl's adapter creates the page and calls setHolder with the step and the
 * click handlers, while the framework calls onCreateView. refresh connects the two by wiring the
 * buttons and embedding the step. A change listener on the step keeps the buttons' visibility,
 * text and backgrounds in line with what the step allows.
 */
package com.drarerel.common.infrastructure.view.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarerel.common.R;
import com.drarerel.common.infrastructure.view.listeners.OnChangedListener;
import com.drarerel.common.infrastructure.view.utils.ViewUtils;

import java.util.concurrent.atomic.AtomicReference;

public class WizardPage extends Fragment {

    /**
     * Holds the inflated root; refresh treats a non-null value as proof that onCreateView has run.
     */
    private AtomicReference<View> view = new AtomicReference<>();
    private Button next;
    private WizardPageHolder holder;
    private Button back;

    public WizardPage() {
        setRetainInstance(true);
    }

    public void setHolder(WizardPageHolder holder){
        this.holder = holder;
        refresh();
    }

    /**
     * Runs from both setHolder and onCreateView and acts only when both holder and view exist, so
     * whichever comes second does the work. The step is added only once; when the retained page
     * makes its view again, the step's own view comes back with it.
     */
    protected void refresh() {
        if (holder != null && view.get() != null) {
            back.setOnClickListener(holder.BackOnClick);
            next.setOnClickListener(holder.NextOnClick);
            // The new listener replaces any earlier one on the step. Its constructor applies the
            // step's current state to the buttons at once.
            holder.Step.setOnChangedListener(new OnWizardStepChangedListener(next, back, holder.Step));
            if (!holder.Step.isAdded()) {
                FragmentTransaction t = getChildFragmentManager().beginTransaction();
                // The step goes into wizard_page_container through this page's child fragment
                // manager, so its lifecycle follows this page's.
                t.add(R.id.wizard_page_container, holder.Step);
                t.commit();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view.set(inflater.inflate(R.layout.wizard_page, container, false));
        next =  view.get().findViewById(R.id.next);
        back = view.get().findViewById(R.id.back);
        refresh();
        return view.get();
    }

    /**
     * Bundles what a page needs: the wizard's shared next and back handlers and the step to show.
     * The capitalised fields are read directly by WizardControl and refresh.
     */
    static class WizardPageHolder{
        final View.OnClickListener NextOnClick;
        final View.OnClickListener BackOnClick;
        final WizardStep Step;

        public WizardPageHolder(View.OnClickListener nextOnClick, View.OnClickListener backOnClick, WizardStep step) {
            NextOnClick = nextOnClick;
            BackOnClick = backOnClick;
            Step = step;
        }
    }

    /**
     * Reapplies the step's navigation settings to the buttons each time the step reports a change
     * through onChanged.
     */
    static class OnWizardStepChangedListener implements OnChangedListener<WizardStep> {

        private final Button next, back;

        private OnWizardStepChangedListener(Button next, Button back, WizardStep wizardStep) {
            this.next = next;
            this.back = back;
            onChanged(wizardStep);
        }

        @Override
        public void onChanged(WizardStep wizardStep) {

            // A null step is ignored, and each null button is skipped separately.
            if (wizardStep == null) return;

            // Each button's visibility follows canGoNext or canGoBack, and its text follows the
            // step's label.
            if(next!=null) {
                ViewUtils.setVisibility(next, wizardStep.canGoNext());
                next.setText(wizardStep.nextLabel());
            }
            if(back!=null){
                ViewUtils.setVisibility(back, wizardStep.canGoBack());
                back.setText(wizardStep.backLabel());
            }
            // When both buttons show, they take the paired right and left backgrounds. Otherwise
            // each falls back to the plain button background.
            if(wizardStep.canGoNext() && wizardStep.canGoBack()){
                if(next!=null) next.setBackgroundResource(R.drawable.button_right);
                if(back!=null) back.setBackgroundResource(R.drawable.button_left);
            } else {
                if(next!=null) next.setBackgroundResource(R.drawable.button);
                if(back!=null) back.setBackgroundResource(R.drawable.button);
            }
        }
    }

}
