// Stand-in for the ad service's listener: the stand-ins never call it, since no ad is ever loaded.
// a(), c() and e() are its other callbacks, whose meaning the app's code does not show.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void c() {}

    public void onAdLoaded() {}

    public void e() {}
}
