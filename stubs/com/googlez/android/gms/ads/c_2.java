// Stand-in for the ad service's request and its builder: a request that nothing ever serves.
package com.googlez.android.gms.ads;

import android.os.Bundle;

public class c_2 {
    public static class a_2 {
        public a_2 a(Class<?> adapter, Bundle extras) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
