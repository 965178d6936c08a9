/*
 * Stand-in for the Amazon Appstore's user-data client: the real one asks the Amazon Appstore on
 * the device, which no machine here has. This one answers for the appstore's signed-in user, whom
 * a test signs in by setting signedInUser; with nobody signed in it answers FAILED.
 */
package com.amazon.device.userdata;

import android.content.Context;

public class UserDataClient {
    /** The appstore's signed-in user, or null. */
    public static UserData signedInUser;

    public UserDataClient(Context context) {
    }

    public UserData getUserData() {
        return signedInUser != null ? signedInUser : new UserData("FAILED", null, null, null, null, null);
    }

    public static class UserData {
        public final String responseStatus;
        public final String userStatus;
        public final Integer ageLower;
        public final Integer ageUpper;
        public final String mostRecentApprovalDate;
        public final String userId;

        public UserData(String responseStatus, String userStatus, Integer ageLower, Integer ageUpper,
                        String mostRecentApprovalDate, String userId) {
            this.responseStatus = responseStatus;
            this.userStatus = userStatus;
            this.ageLower = ageLower;
            this.ageUpper = ageUpper;
            this.mostRecentApprovalDate = mostRecentApprovalDate;
            this.userId = userId;
        }
    }
}
