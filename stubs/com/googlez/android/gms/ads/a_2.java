// Stand-in for the ad service's listener: the stand-ins never call it, since no ad is ever loaded.
package com.googlez.android.gms.ads;

public abstract class a_2 {
    public void a() {}

    public void a(int errorCode) {}

    public void c() {}

    public void d() {}

    public void e() {}
}
