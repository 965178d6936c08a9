package com.galvivo

/** The player's account. */
object AuthV4 {
    /**
     * The player's age range as the store knows it. [userStatus]: 0 verified, 1 supervised, 2
     * approval pending, 3 approval denied, 4 no status, 5 unknown.
     */
    data class AgeRange(
        var userStatus: Int = 4,
        var ageLower: Int = 0,
        var ageUpper: Int = 0,
        var mostRecentApprovalDate: String = "",
        var ageRangeId: String = ""
    )
}
