/* Stand-in for Google Mobile Ads' AdView (no registry here serves it): an empty view that keeps
 * its unit id and size and serves no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Does nothing, not even the real view's check that size and unit id are set first.
     */
    public void loadAd(AdRequest request) {
    }
}
