package com.appodeal.ads;

import android.app.Activity;

/**
 * Stand-in for the Appodeal ad service, which no registry serves: the members the app calls, and
 * no ad to show or hide.
 */
public class Appodeal {

    public static void hide(Activity activity, int adTypes) {
    }

    /**
     * There is no ad here, so nothing is shown.
     */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
