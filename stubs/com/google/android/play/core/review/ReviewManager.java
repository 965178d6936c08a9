/*
 * Stand-in for Play's in-app review (play-review), which needs the Play Store on the device (none
 * here). It takes a review request as the Play Store would, shows nothing, and counts the
 * requests for a test to see.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class ReviewManager {
    public static final AtomicInteger requests = new AtomicInteger();

    public ReviewManager(Context context) {
    }

    public void launchReviewFlow(Activity activity) {
        requests.incrementAndGet();
        System.out.println("In-app review requested over " + activity.getLocalClassName());
    }
}
