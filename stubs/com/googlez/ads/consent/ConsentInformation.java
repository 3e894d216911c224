// Stand-in for the ad consent service, which cannot be reached here: the user's place is unknown,
// so d() answers that consent must be asked.
package com.googlez.ads.consent;

import android.content.Context;

public class ConsentInformation {
    public static ConsentInformation a(Context context) {
        return new ConsentInformation();
    }

    public boolean d() {
        return true;
    }
}
