// Stand-in for the AppInTop ads SDK's banner view (see AdToApp); the app only declares a field of it.
package com.appintop.adbanner;

public class BannerAdContainer {
}
