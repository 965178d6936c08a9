/*
 * Drives the ProviderGoogle bridge through SdkTest's engine requests and checks achievements,
 * leaderboards and the player id against the Play Games screens and the answers. google sends a
 * request and waits for its answer. screen opens a dialog through call, reads its texts and closes
 * it with back, and only then takes the success answer, so answers are consumed in the order they
 * arrive. Each test builds its own state from its first request on the game SdkTest starts before
 * it.
 */
package com.galvivo

import android.util.Base64
import com.galvivo.example.Example
import com.google.android.gms.games.PlayGames
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProviderGoogleTest : SdkTest() {
    private fun google(method: String, vararg fields: Pair<String, Any>) = request("ProviderGoogle", method, *fields)

    /** Opens a Play Games screen, returns its texts, closes it and checks the answer. */
    private fun screen(method: String): List<String> {
        call("ProviderGoogle", method)
        val texts = Example.texts(Example.openDialog()!!.window!!.decorView)
        Example.openDialog()!!.onBackPressed()
        assertSuccess(answer())
        return texts
    }

    private fun decoded(value: String) = String(Base64.decode(value, Base64.NO_WRAP))

    @Test
    fun achievementsChangeWithOrWithoutHandler() {
        assertSuccess(google("achievementsUnlock", "achievementId" to "ach_first_win"))
        assertSuccess(google("achievementsIncrement", "incrementalAchievementId" to "ach_hundred_wins", "value" to 30))
        // With an empty handler the engine is expected to get no answer, which noAnswer checks
        // below, but the increment still counts: 30 plus 20 makes 50.
        call("ProviderGoogle", "achievementsIncrement", "incrementalAchievementId" to "ach_hundred_wins", "value" to 20, "handler" to "")
        call("ProviderGoogle", "achievementsReveal", "achievementId" to "ach_secret", "handler" to "")
        assertTrue(noAnswer())
        // 50 of 100 leaves Hundred wins revealed, not unlocked.
        assertEquals(listOf("Achievements", "First win: unlocked\nHundred wins: revealed (50/100)\nSecret: revealed"), screen("showAchievements"))
        // 50 plus 80 passes 100, and the screen shows it capped at 100/100 and unlocked.
        google("achievementsIncrement", "incrementalAchievementId" to "ach_hundred_wins", "value" to 80)
        assertTrue("Hundred wins: unlocked (100/100)" in screen("showAchievements")[1])
    }

    @Test
    fun unknownOrWrongAchievementFails() {
        assertEquals("ProviderGoogleFail", code(google("achievementsUnlock", "achievementId" to "nope")))
        // Incrementing an achievement that is not incremental fails the same way as an unknown id.
        assertEquals("ProviderGoogleFail", code(google("achievementsIncrement", "incrementalAchievementId" to "ach_first_win", "value" to 1)))
        assertEquals("ProviderGoogleFail", code(google("leaderboardsSubmitScore", "leaderboardId" to "nope", "score" to 1)))
    }

    @Test
    fun leaderboardKeepsTheBestScore() {
        assertSuccess(google("leaderboardsSubmitScore", "leaderboardId" to "lb_high_score", "score" to 500))
        // A lower later score is still answered with success, but the screen keeps 500.
        assertSuccess(google("leaderboardsSubmitScore", "leaderboardId" to "lb_high_score", "score" to 300))
        assertEquals(listOf("Leaderboards", "High score: 500"), screen("showLeaderboards"))
    }

    @Test
    fun playerIdNeedsTheSignedInPlayer() {
        val answer = google("getGooglePlayerId")
        assertEquals("g1234567890", decoded(answer.getString("googlePlayerId")))
        // Both fields arrive Base64 encoded, so each is decoded before it is compared.
        assertTrue(decoded(answer.getString("authCode")).startsWith("4/"))
        PlayGames.signOut(activity)
        assertEquals("ProviderGoogleNotSignedIn", code(google("getGooglePlayerId")))
        // After signOut, achievement calls fail with NotSignedIn just as the player id does.
        assertEquals("ProviderGoogleNotSignedIn", code(google("achievementsUnlock", "achievementId" to "ach_first_win")))
    }
}
