// Stand-in for the AppInTop ads SDK, which no registry serves: no ads are fetched or shown. Once initializeSDK has
// been called an interstitial is available; showing it tells the listener last set that it started and was closed.
package com.appintop.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.appintop.interstitialads.DefaultInterstitialListener;

public class AdToApp {
    private static boolean initialized;
    private static DefaultInterstitialListener interstitialListener;

    public static void initializeSDK(Activity activity, String appKey, int adTypes) {
        initialized = true;
    }

    public static void setInterstitialListener(DefaultInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isAvailableAd(String adType) {
        return initialized && "interstitial".equals(adType);
    }

    // Posted, as a real ad shows after the caller's own next lines; closing it is the user's part.
    public static void showInterstitialAd() {
        final DefaultInterstitialListener listener = interstitialListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onInterstitialStarted("interstitial", null);
            listener.onInterstitialClosed("interstitial", null);
        });
    }
}
