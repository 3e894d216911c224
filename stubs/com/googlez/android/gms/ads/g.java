// Stand-in for the ad service's interstitial: nothing is ever loaded, so b() is false and c() shows nothing.
package com.googlez.android.gms.ads;

import android.content.Context;

public class g {
    public g(Context context) {}

    public void a(String adUnitId) {}

    public void a(a_2 listener) {}

    public void a(c_2 request) {}

    public boolean b() {
        return false;
    }

    public void c() {}
}
