/*
 * Reads and writes one preferences file per key, always through the INITIALIZED flag. get runs the
 * caller's reader only when the flag is set. set and clear wipe the file before writing, so a file
 * never mixes old and new entries. Subclasses supply a key name and the functions that read or
 * fill the entries.
 */
package com.drarerel.alerter.service.caching;

import android.content.Context;
import android.content.SharedPreferences;

import fj.F;

 /**
  * Each key gets its own private preferences file named "DrareRel_<key>". The INITIALIZED flag
  * tells "nothing stored" apart from stored values.
  */
 abstract class AbstractInfoCache
{
    private static final String PREFERENCE_KEY_PREFIX = "DrareRel";
    private static final String INITIALIZED_KEY = "INITIALIZED";

    static final String EMPTY = "";

    private static SharedPreferences getPreferences(String key, Context context)
    {
        return context.getSharedPreferences(String.format("%s_%s", PREFERENCE_KEY_PREFIX, key), Context.MODE_PRIVATE);
    }

    static <T> T get(String key, Context context, F<SharedPreferences, T> f)
    {
        SharedPreferences sp = getPreferences(key, context);
        boolean isInitialized = sp.getBoolean(INITIALIZED_KEY, false);

        // Returns null for a file that was never written, or was written with null or cleared. A
        // reader therefore never runs on an empty file.
        return isInitialized ? f.f(sp) : null;
    }

    static <T> void set(String key, Context context, final T o, F<SharedPreferences.Editor, SharedPreferences.Editor> f)
    {
        SharedPreferences sp = getPreferences(key, context);

        // A null value writes only the false flag and never calls f. The writer can therefore
        // dereference o without checking it. Because clear() comes first, any keys f does not put
        // are removed. commit writes synchronously.
        if (o == null)
            sp.edit().clear().putBoolean(INITIALIZED_KEY, false).commit();
        else
            f.f(sp.edit().clear().putBoolean(INITIALIZED_KEY, true)).commit();
    }

    /**
     * Has the same effect on the file as set with a null value.
     */
    static void clear(String key, Context context)
    {
        SharedPreferences sp = getPreferences(key, context);
        sp.edit().clear().putBoolean(INITIALIZED_KEY, false).commit();
    }

    /**
     * Used by writers so that null fields are stored as EMPTY.
     */
    static String getStringOrEmpty(String value)
    {
        return value == null ? EMPTY : value;
    }
}
