// Stand-in for the AppInTop ads SDK's interstitial listener (see AdToApp).
package com.appintop.interstitialads;

public interface DefaultInterstitialListener {
    void onInterstitialStarted(String adType, String offerId);

    void onInterstitialClosed(String adType, String offerId);

    void onInterstitialClicked(String adType, String offerId);

    void onFirstInterstitialLoad(String adType, String offerId);

    boolean onInterstitialFailedToShow(String adType);
}
