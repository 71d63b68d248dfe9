/*
 * Callback that receives the new value of something that changed.
 */
package com.drarerel.common.infrastructure.view.listeners;

public interface OnChangedListener<T> {
    void onChanged(T changed);
}
