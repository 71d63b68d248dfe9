/*
 * Base fragment for one wizard step. Subclasses supply a layout id and a name and override the
 * hooks WizardControl calls for validation, navigation and button labels. It holds the shared
 * payload and binds views with ButterKnife when created. It reports changes through onChanged so
 * the hosting page can refresh its buttons.
 */
package com.drarerel.common.infrastructure.view.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.drarerel.common.infrastructure.view.listeners.OnChangedListener;

import java.util.concurrent.atomic.AtomicReference;

public abstract class WizardStep<T> extends Fragment {

    private OnChangedListener<WizardStep<?>> onChangedListener;
    /**
     * Payload shared across steps. WizardControl sets it before onReady and reads it back when the
     * wizard completes.
     */
    private AtomicReference<T> context = new AtomicReference<>();
    private final int layoutId;
    /**
     * Becomes true only after onCreateView has bound the views, so resetContext never runs on a
     * step without bound views.
     */
    private boolean isInitialized;

    public WizardStep(int layoutId) {
        this.layoutId = layoutId;
        setRetainInstance(true);
    }

    public abstract String name();

    public T context(){
        return context.get();
    }

    public void context(T t){
        context.set(t);
    }

    public void setOnChangedListener(OnChangedListener<WizardStep<?>> onChangedListener){
        this.onChangedListener = onChangedListener;
    }

    /**
     * Subclasses call this after changing anything that affects canGoNext, canGoBack or the
     * labels, so the page's buttons update.
     */
    protected void onChanged(){
        if(onChangedListener!=null) onChangedListener.onChanged(this);
    }

    public void onReady(){}

    public boolean isValid(){
        return true;
    }

    public String onError(){
        return "Please enter required fields";
    }

    public void onNext(){}

    public boolean canGoBack(){
        return true;
    }

    public void onBack(){}

    public String nextLabel(){
        return "Next";
    }

    public String backLabel(){
        return "Back";
    }

    public boolean canGoNext(){
        return true;
    }

    /**
     * WizardControl calls this when the payload is handed over. Subclasses override resetContext
     * to reload their fields from the new context.
     */
    public void onResetContext(){
        if(isInitialized) resetContext();
    }

    protected void resetContext() {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(layoutId, container, false);
        // Binding happens before isInitialized is set, so resetContext can rely on bound views.
        ButterKnife.bind(this, v);
        isInitialized = true;
        return v;
    }
}
