/*
 * Wraps a PlayGames client for achievements, leaderboards and the player id. Each status code it
 * returns goes through one mapping into a ResultAPI: OK is success, SIGN_IN_REQUIRED is
 * ProviderGoogleNotSignedIn and any other status is ProviderGoogleFail. Listeners are optional on
 * the calls that write and required on the calls that show a screen.
 */
package com.galvivo

import com.galvivo.core.HiveCoreInitializer
import com.google.android.gms.games.PlayGames

/** Google Play Games for the device's signed-in player: achievements, leaderboards, player id. */
object ProviderGoogle {
    interface GoogleAchievementsListener {
        fun onAchievementsResult(resultAPI: ResultAPI)
    }

    interface GoogleLeaderboardsListener {
        fun onLeaderboardsResult(resultAPI: ResultAPI)
    }

    interface GooglePlayerIdListener {
        fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String?, authCode: String?)
    }

    /**
     * Builds a new client on each access, on the context that HiveCoreInitializer holds.
     */
    private val games get() = PlayGames(HiveCoreInitializer.initContext)

    /**
     * Any unlisted status becomes ProviderGoogleFail carrying the number, such as "Play Games
     * answered 7".
     */
    private fun result(status: Int) = when (status) {
        PlayGames.OK -> ResultAPI()
        PlayGames.SIGN_IN_REQUIRED -> ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.ProviderGoogleNotSignedIn, "not signed in to Play Games")
        else -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.ProviderGoogleFail, "Play Games answered $status")
    }

    @JvmStatic
    @JvmOverloads
    fun achievementsReveal(achievementId: String, listener: GoogleAchievementsListener? = null) =
        result(games.reveal(achievementId)).let { listener?.onAchievementsResult(it) }

    @JvmStatic
    @JvmOverloads
    fun achievementsUnlock(achievementId: String, listener: GoogleAchievementsListener? = null) =
        result(games.unlock(achievementId)).let { listener?.onAchievementsResult(it) }

    @JvmStatic
    @JvmOverloads
    fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: GoogleAchievementsListener? = null) =
        result(games.increment(incrementalAchievementId, value)).let { listener?.onAchievementsResult(it) }

    /** Play Games' achievements screen; the listener learns when it closes. */
    @JvmStatic
    fun showAchievements(listener: GoogleAchievementsListener) =
        games.showAchievements(HiveActivity.getRecentActivity()) { listener.onAchievementsResult(result(it)) }

    @JvmStatic
    @JvmOverloads
    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: GoogleLeaderboardsListener? = null) =
        result(games.submitScore(leaderboardId, score)).let { listener?.onLeaderboardsResult(it) }

    @JvmStatic
    fun showLeaderboards(listener: GoogleLeaderboardsListener) =
        games.showLeaderboards(HiveActivity.getRecentActivity()) { listener.onLeaderboardsResult(result(it)) }

    /** The signed-in player's id and a one-time code for the game server. */
    @JvmStatic
    fun getGooglePlayerId(listener: GooglePlayerIdListener) = games.run {
        // A null player id is reported as not signed in, and the server auth code is requested
        // either way and passed on as returned.
        val playerId = playerId
        listener.onPlayerIdResult(result(if (playerId == null) PlayGames.SIGN_IN_REQUIRED else PlayGames.OK), playerId, requestServerAuthCode())
    }
}
