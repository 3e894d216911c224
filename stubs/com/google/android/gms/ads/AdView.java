// Stand-in for the ad service's banner: an empty view that the alarm layout holds; it never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {}

    public void loadAd(AdRequest request) {}

    public void pause() {}

    public void resume() {}
}
