/*
 * Stores the eight string fields of a UserDetail in the "PersonalInfo" preferences file, each
 * under its own key. setPersonalInfo writes all eight at once, replacing whatever was there.
 * getPersonalInfo builds a new UserDetail from them, or returns null when nothing is stored. The
 * round trip is not exact for nulls: a field that was null when written comes back as an empty
 * string.
 */
package com.drarerel.alerter.service.caching;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarerel.alerter.model.UserDetail;

import fj.F;

public class PersonalInfoCache extends AbstractInfoCache
{
    private static final String PREFERENCE_KEY = "PersonalInfo";

    private static final String AGE_KEY = "AGE";
    private static final String ALLERGIES_KEY = "ALLERGIES";
    private static final String CURRENT_DIAGNOSIS_KEY = "CURRENT_DIAGNOSIS";
    private static final String CURRENT_MEDICATIONS_KEY = "CURRENT_MEDICATIONS";
    private static final String PAST_MEDICAL_HISTORY_KEY = "PAST_MEDICAL_HISTORY";
    private static final String EMERGENCY_CONTACT_FULL_NAME_KEY = "EMERGENCY_CONTACT_FULL_NAME";
    private static final String EMERGENCY_CONTACT_EMAIL_KEY = "EMERGENCY_CONTACT_EMAIL";
    private static final String EMERGENCY_CONTACT_MOBILE_NUMBER_KEY = "EMERGENCY_CONTACT_MOBILE_NUMBER";

    /**
     * Returns null until a non-null UserDetail has been stored, and again after a clear. Otherwise
     * every call returns a new object with all eight setters applied, and any missing key falls
     * back to EMPTY.
     */
    public static UserDetail getPersonalInfo(Context context)
    {
        return get(PREFERENCE_KEY, context, new F<SharedPreferences, UserDetail>()
        {
            @Override
            public UserDetail f(final SharedPreferences sp)
            {
                UserDetail userDetail = new UserDetail();
                userDetail.setAge(sp.getString(AGE_KEY, EMPTY));
                userDetail.setAllergies(sp.getString(ALLERGIES_KEY, EMPTY));
                userDetail.setCurrentDiagnoses(sp.getString(CURRENT_DIAGNOSIS_KEY, EMPTY));
                userDetail.setCurrentMedications(sp.getString(CURRENT_MEDICATIONS_KEY, EMPTY));
                userDetail.setPastMedicalHistory(sp.getString(PAST_MEDICAL_HISTORY_KEY, EMPTY));
                userDetail.setEmergencyContactFullName(sp.getString(EMERGENCY_CONTACT_FULL_NAME_KEY, EMPTY));
                userDetail.setEmergencyContactEmail(sp.getString(EMERGENCY_CONTACT_EMAIL_KEY, EMPTY));
                userDetail.setEmergencyContactMobileNumber(sp.getString(EMERGENCY_CONTACT_MOBILE_NUMBER_KEY, EMPTY));
                return userDetail;
            }
        });
    }

    /**
     * A null details argument clears the file instead of writing fields. The base set wipes the
     * file first, so each call rewrites all eight keys.
     */
    public static void setPersonalInfo(final UserDetail details, Context context)
    {
        set(PREFERENCE_KEY, context, details, new F<SharedPreferences.Editor, SharedPreferences.Editor>()
        {
            @Override
            public SharedPreferences.Editor f(SharedPreferences.Editor editor)
            {
                // Each null field is stored as "". For example, a null age is written as "" and
                // getPersonalInfo later sets the age to "", not null.
                return editor
                        .putString(AGE_KEY, getStringOrEmpty(details.getAge()))
                        .putString(ALLERGIES_KEY, getStringOrEmpty(details.getAllergies()))
                        .putString(CURRENT_DIAGNOSIS_KEY, getStringOrEmpty(details.getCurrentDiagnoses()))
                        .putString(CURRENT_MEDICATIONS_KEY, getStringOrEmpty(details.getCurrentMedications()))
                        .putString(PAST_MEDICAL_HISTORY_KEY, getStringOrEmpty(details.getPastMedicalHistory()))
                        .putString(EMERGENCY_CONTACT_FULL_NAME_KEY, getStringOrEmpty(details.getEmergencyContactFullName()))
                        .putString(EMERGENCY_CONTACT_EMAIL_KEY, getStringOrEmpty(details.getEmergencyContactEmail()))
                        .putString(EMERGENCY_CONTACT_MOBILE_NUMBER_KEY, getStringOrEmpty(details.getEmergencyContactMobileNumber()));
            }
        });
    }

    /**
     * Same result as setPersonalInfo(null, context). getPersonalInfo returns null afterwards.
     */
    public static void clearPersonalInfo(Context context)
    {
        clear(PREFERENCE_KEY, context);
    }
}
