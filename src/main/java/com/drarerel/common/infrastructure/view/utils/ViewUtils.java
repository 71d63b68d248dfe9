/*
 * Shows a view, or hides it with GONE so it also gives up its layout space.
 */
package com.drarerel.common.infrastructure.view.utils;

import android.view.View;

public class ViewUtils {

    public static void setVisibility(View view, boolean visible){
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
