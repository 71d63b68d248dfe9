/*
 * A step-progress widget that pairs a StepsViewIndicator bar with a row of text labels. It
 * inflates its layout, registers itself as the indicator's draw listener, and passes the step
 * count, colours and completed position on to the indicator. When the indicator calls onReady, the
 * labels are placed using the thumb x positions the indicator reports. Setters return this so
 * calls can be chained.
 */
package com.drarerel.common.infrastructure.view.wizard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anton46.stepsview.StepsViewIndicator;
import com.drarerel.common.R;

import java.util.List;

public class StepsView extends LinearLayout implements StepsViewIndicator.OnDrawListener{

    private StepsViewIndicator mStepsViewIndicator;
    private FrameLayout mLabelsLayout;
    private String[] mLabels;

    // New custom attributes for the indicator
    private int mProgressColorIndicator  = Color.YELLOW;
    private int mLabelColorIndicator     = Color.BLACK;
    private int mBarColorIndicator       = Color.BLACK;
    private int mCompletedPosition       = 0;

    public StepsView(Context context) {
        this(context, null);
    }

    public StepsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * The indicator and the labels container come from widget_steps_view, inflated into this view
     * itself. Every constructor runs this before any setter can use mStepsViewIndicator.
     */
    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_steps_view, this);
        mStepsViewIndicator = view.findViewById(R.id.steps_indicator_view);
        mStepsViewIndicator.setDrawListener(this);
        mLabelsLayout = view.findViewById(R.id.labels_container);
    }


    public String[] getLabels() {
        return mLabels;
    }

    /**
     * The label count becomes the indicator's step count. Passing null labels throws here.
     */
    public StepsView setLabels(String[] labels) {
        mLabels = labels;
        mStepsViewIndicator.setStepSize(labels.length);
        return this;
    }

    public int getProgressColorIndicator() {
        return mProgressColorIndicator;
    }

    public StepsView setProgressColorIndicator(int progressColorIndicator) {
        mProgressColorIndicator = progressColorIndicator;
        mStepsViewIndicator.setProgressColor(mProgressColorIndicator);
        return this;
    }

    public int getLabelColorIndicator() {
        return mLabelColorIndicator;
    }

    /**
     * This colour is only stored; drawLabels applies it when it next creates labels. The progress
     * and bar colours, by contrast, go straight to the indicator.
     */
    public StepsView setLabelColorIndicator(int labelColorIndicator) {
        mLabelColorIndicator = labelColorIndicator;
        return this;
    }

    public int getBarColorIndicator() {
        return mBarColorIndicator;
    }

    public StepsView setBarColorIndicator(int barColorIndicator) {
        mBarColorIndicator = barColorIndicator;
        mStepsViewIndicator.setBarColor(mBarColorIndicator);
        return this;
    }

    public int getCompletedPosition() {
        return mCompletedPosition;
    }

    public StepsView setCompletedPosition(int completedPosition) {
        mCompletedPosition = completedPosition;
        mStepsViewIndicator.setCompletedPosition(mCompletedPosition);
        return this;
    }

    /**
     * Substitutes an empty array when no labels are set, then invalidates the indicator so it
     * redraws. The labels themselves are placed when the indicator calls onReady.
     */
    public void drawView() {
        if(mLabels == null){
            mLabels = new String[0];
        }
        mStepsViewIndicator.invalidate();
    }

    @Override
    public void onReady() {
        drawLabels();
    }

    private void drawLabels(){
        List<Float> thumbContainerXPosition = mStepsViewIndicator.getThumbContainerXPosition();

        if(mLabels != null){
            // Reads one thumb position per label. This lines up because setLabels set the
            // indicator's step size to the label count.
            for (int i = 0; i< mLabels.length; i++){
                TextView labelView = new TextView(getContext());
                labelView.setText(mLabels[i]);
                labelView.setTextColor(mLabelColorIndicator);
                // measure(0, 0) uses unspecified specs and yields the label's natural width.
                // Subtracting half that width centres the label on its x position.
                labelView.measure(0, 0);
                labelView.setX(thumbContainerXPosition.get(i) + 80.0F - labelView.getMeasuredWidth()/2);
                labelView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mLabelsLayout.addView(labelView);
            }
        }

    }
}
