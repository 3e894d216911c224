// Stand-in for the ad service's start-up call: the ad service is not rebuilt here, so it does nothing.
package com.googlez.android.gms.ads;

import android.content.Context;

public class h {
    public static void a(Context context, String appId) {}
}
