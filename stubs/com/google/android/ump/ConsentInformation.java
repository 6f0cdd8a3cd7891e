// Stand-in for the consent SDK's (UMP) ConsentInformation: the two members the app calls.
// GoogleMobileAdsConsentManager's stand-in answers that no consent form is available.
package com.google.android.ump;

public interface ConsentInformation {
    boolean isConsentFormAvailable();

    void reset();
}
