/*
 * Keeps a running count of added profiles in private preferences; each call reads the stored
 * count, treating a missing one as 0, and writes it back one higher asynchronously.
 */
package com.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** Counts the profiles that the user has added. */
public class FeedbackFragment {

    public static final String PROFILE_ADDS = "profile_adds";

    public static void recordProfileAdd(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        preferences.edit().putInt(PROFILE_ADDS, preferences.getInt(PROFILE_ADDS, 0) + 1).apply();
    }
}
