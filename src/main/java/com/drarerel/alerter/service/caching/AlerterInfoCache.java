/*
 * Keeps a single string in the "AlerterInfo" preferences file. It is written, read and cleared
 * through the AbstractInfoCache helpers.
 */
package com.drarerel.alerter.service.caching;

import android.content.Context;
import android.content.SharedPreferences;

import fj.F;

public class AlerterInfoCache extends AbstractInfoCache
{
    private static final String PREFERENCE_KEY = "AlerterInfo";
    private static final String ALERTER_INFO_KEY = "ALERTER_INFO";

    public static String getAlerterInfo(Context context)
    {
        return get(PREFERENCE_KEY, context, new F<SharedPreferences, String>()
        {
            @Override
            public String f(final SharedPreferences sp)
            {
                // EMPTY is returned only if the file is flagged as set but lacks the entry.
                return sp.getString(ALERTER_INFO_KEY, EMPTY);
            }
        });
    }

    /**
     * A null info clears the file, so a later getAlerterInfo returns null, not an empty string.
     */
    public static void setAlerterInfo(final String info, Context context)
    {
        set(PREFERENCE_KEY, context, info, new F<SharedPreferences.Editor, SharedPreferences.Editor>()
        {
            @Override
            public SharedPreferences.Editor f(SharedPreferences.Editor editor)
            {
                return editor.putString(ALERTER_INFO_KEY, info);
            }
        });
    }

    /**
     * Same result as setAlerterInfo(null, context).
     */
    public static void clearAlerterInfo(Context context)
    {
        clear(PREFERENCE_KEY, context);
    }
}
