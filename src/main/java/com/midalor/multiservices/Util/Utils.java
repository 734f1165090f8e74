/*
 * Static helpers over two private SharedPreferences files, whose names come from string resources.
 * The main file has get, save and clear helpers; the separate referral file has its own get and
 * save.
 */
package com.midalor.multiservices.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.midalor.multiservices.R;

public class Utils {

    public static String GetPreference(Context context, String key, String defaultvalue) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preference), Context.MODE_PRIVATE);
        // Returns defaultvalue when the key was never saved.
        return sp.getString(key, defaultvalue);
    }

    public static void SavePreference(Context context, String settingname, String settingvalue) {

        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(settingname, settingvalue);
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public static void clearPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.preference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Clears only the main file, so values saved through SaveReferalPreference survive. commit
        // writes synchronously before it returns.
        editor.clear();
        editor.commit();
    }

    public static void SaveReferalPreference(Context context, String settingname, String settingvalue) {

        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preference_referal), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(settingname, settingvalue);
        editor.apply();
    }

    /**
     * Reads from the referral file, so keys saved with SavePreference are not seen here.
     */
    public static String GetReferalPreference(Context context, String key, String defaultvalue) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preference_referal), Context.MODE_PRIVATE);
        return sp.getString(key, defaultvalue);
    }
}
