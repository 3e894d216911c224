// Stand-in for the ad consent service, which cannot be reached here: the user's place is unknown,
// so isRequestLocationInEeaOrUnknown() answers that consent must be asked.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
