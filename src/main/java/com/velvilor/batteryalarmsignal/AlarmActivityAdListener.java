/*
 * Banner listener for AlarmActivity: a successful load resets the activity's retry counter, and
 * each failure reloads the banner until that counter reaches 5.
 */
package com.velvilor.batteryalarmsignal;

class AlarmActivityAdListener extends com.google.android.gms.ads.AdListener {
    final AlarmActivity activity;

    AlarmActivityAdListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.repeatCount = 0;
    }

    @Override
    public void c() {}

    @Override
    public void e() {}

    @Override
    public void a() {}

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Example with error 3 from 0: 0*3 stays 0, so the counter becomes 4, one reload goes out,
        // then it rises to 5 and the next failure stops here.
        if (activity.repeatCount >= 5) return;
        if (errorCode == 3) {
            activity.repeatCount *= 3;

            if (activity.repeatCount == 0) activity.repeatCount = 4;
        }

        if (AdConsentHelper.canLoadAds(activity.getApplicationContext())) activity.adView.loadAd(AdConsentHelper.buildAdRequest(activity.getApplicationContext()));
    
        activity.repeatCount++;
    }

}
