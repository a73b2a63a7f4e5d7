// A plain stand-in for Google's ad service (play-services-ads), which no registry serves: the
// callbacks an ad reports to; this stand-in never loads an ad, so it never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
