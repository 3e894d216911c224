/*
 * Decides which ad requests the consent state permits, from two inputs: the consent SDK's
 * EEA-or-unknown location flag and an int kept under "eucookie" in the default shared preferences
 * (0 no choice, 1 personalized, 2 non-personalized). Outside the EEA every check passes; inside
 * it, the stored choice decides. buildAdRequest turns that decision into a plain or
 * non-personalized AdRequest, and the two setters write the value the readers check.
 */
package com.velvilor.batteryalarmsignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

class AdConsentHelper {

    /**
     * True when either kind of ad is permitted; in the EEA with the value 0, both are false and no
     * ads load.
     */
    public static boolean canLoadAds(Context context) {
        return isPersonalizedAllowed(context) || isNonPersonalizedAllowed(context);
    }

    public static boolean isInEeaRegion(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    /**
     * Only EEA users who have not chosen yet need the prompt; the value 0 outside the EEA counts
     * as decided.
     */
    public static boolean needsConsentPrompt(Context context) {
        return isInEeaRegion(context) && hasUnknownCookie(context);
    }

    public static boolean isConsentChoiceMade(Context context) {
        return hasPersonalizedCookie(context) || hasNonPersonalizedCookie(context) || (
            hasUnknownCookie(context) && !isInEeaRegion(context)
        );
    }

    public static boolean isPersonalizedAllowed(Context context) {
        return !isInEeaRegion(context) ||
            hasPersonalizedCookie(context);
    }

    public static boolean isNonPersonalizedAllowed(Context context) {
        return !isInEeaRegion(context) ||
            hasNonPersonalizedCookie(context);
    }

    public static AdRequest buildAdRequest(Context context) {
        // Example: an EEA user with the value 2 fails this test and takes the else branch; outside
        // the EEA the plain request is always built.
        if (isPersonalizedAllowed(context)) {
            return new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // The "npa"="1" extra on the AdMob adapter marks the request as non-personalized.
            extras.putString("npa", "1");
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            return builder.build();
        }
    }

    public static void setNonPersonalizedConsent(Context context) {
        saveEuCookie(context, 2);
    }

    public static void setPersonalizedConsent(Context context) {
        saveEuCookie(context, 1);
    }

    private static int getEuCookie(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("eucookie", 0);
    }

    private static boolean hasNonPersonalizedCookie(Context context) {
        return getEuCookie(context) == 2;
    }

    private static boolean hasPersonalizedCookie(Context context) {
        return getEuCookie(context) == 1;
    }

    private static boolean hasUnknownCookie(Context context) {
        return getEuCookie(context) == 0;
    }

    private static void saveEuCookie(Context context, int cookie) {
        // Values other than 0, 1 and 2 are dropped silently, so the stored value stays within the
        // three known states.
        if (cookie == 0 || cookie == 1 || cookie == 2) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt("eucookie", cookie);
            editor.commit();
        }
    }
}
