/*
 * Subclasses get their annotated views bound from the container when built; bind keeps the model
 * and passes it to bindToView.
 */
package com.drarerel.common.infrastructure.view;

import android.view.View;

import butterknife.ButterKnife;

public abstract class ViewHolder<T> {

    private T model;

    public ViewHolder(View container) {
        ButterKnife.bind(this, container);
    }

    public void bind(T model) {
        this.model = model;
        bindToView(this.model);
    }

    protected abstract void bindToView(T model);

}
