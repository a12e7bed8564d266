/*
 * Sends events, screen views and a user property to Firebase Analytics. Each method fetches the
 * analytics instance from the given context on every call.
 */
package pl.bralelix.android.micracontrol;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase analytics trackers
 */
public class EasyTracker {

    /**
     * The category becomes the event name, and the action is sent as the item name parameter.
     */
    public static void trackEvent(Context context, String category, String action) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(category, bundle);
    }

    /**
     * Same as the two-argument form, plus the label as the item variant and the value as a numeric
     * parameter.
     */
    public static void trackEvent(Context context, String category, String action, String label, int value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, label);
        bundle.putInt(FirebaseAnalytics.Param.VALUE, value);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(category, bundle);
    }

    /**
     * Passes name as both the screen name and the screen class.
     */
    public static void trackPageView(Context context, Activity activity, String name) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setCurrentScreen(activity, name, name);
    }

    /**
     * The count is stored as the text of the "profiles" user property.
     */
    public static void setProfilesSize(Context context, int size) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty("profiles", Integer.toString(size));
    }
}
