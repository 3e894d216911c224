// Stand-in for the ad service's banner: an empty view that the alarm layout holds; it never loads an ad.
package com.googlez.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(a_2 listener) {}

    public void a(c_2 request) {}

    public void b() {}

    public void c() {}
}
