/*
 * Stand-in for Play's in-app update (play-app-update), which needs the Play Store on the device
 * (none here). It takes the update's state as the game hands it; for DOWNLOADED it completes the
 * downloaded update, which here prints one line and is counted for a test to see.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class AppUpdateManager {
    public static final int DOWNLOADED = 11;
    public static final AtomicInteger completed = new AtomicInteger();

    public AppUpdateManager(Context context) {
    }

    public void completeUpdate(int state) {
        if (state == DOWNLOADED) {
            completed.incrementAndGet();
            System.out.println("In-app update: completing the downloaded update");
        }
    }
}
