/*
 * Crash listener that makes HockeyApp upload stored crash reports without asking.
 */
package com.a99.android.deepfakes;

import net.hockeyapp.android.CrashManagerListener;

public class MyCustomCrashManagerListener extends CrashManagerListener {
    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }
}
