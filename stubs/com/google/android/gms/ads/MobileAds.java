/* Stand-in for Google Mobile Ads' MobileAds: initializing does nothing, as no ads are served. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
