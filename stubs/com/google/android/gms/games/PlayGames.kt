/*
 * Stand-in for Google Play Games services, a sign-in service that needs Play services (none
 * here). It acts as Play Games for the device: the signed-in player, the game's achievements and
 * leaderboards come from its seed (games.json); achievement states and best scores stay in
 * memory. Its achievement and leaderboard screens are plain dialogs. A test may sign out.
 */
package com.google.android.gms.games

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import org.json.JSONObject
import java.util.UUID
import java.util.WeakHashMap

class PlayGames(context: Context) {
    class Achievement(val id: String, val name: String, val totalSteps: Int) {
        var state = HIDDEN
        var steps = 0
    }

    private class Account {
        var signedIn = true
        val achievements = seed.getJSONArray("achievements").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .map { Achievement(it.getString("id"), it.getString("name"), it.optInt("total_steps")) }
        val scores = LinkedHashMap<String, Long>()
    }

    private val account = account(context)

    /** The signed-in player's id, or null. */
    val playerId get() = if (account.signedIn) seed.getJSONObject("player").getString("id") else null

    fun reveal(id: String) = change(id) { if (it.state == HIDDEN) it.state = REVEALED }

    fun unlock(id: String) = change(id) { it.state = UNLOCKED }

    /** Adds [steps] to an incremental achievement, which unlocks at its total. */
    fun increment(id: String, steps: Int): Int {
        if (account.achievements.any { it.id == id && it.totalSteps == 0 }) return NOT_INCREMENTAL
        return change(id) {
            it.steps = minOf(it.totalSteps, it.steps + steps)
            it.state = if (it.steps == it.totalSteps) UNLOCKED else maxOf(it.state, REVEALED)
        }
    }

    private inline fun change(id: String, how: (Achievement) -> Unit): Int {
        if (!account.signedIn) return SIGN_IN_REQUIRED
        how(account.achievements.firstOrNull { it.id == id } ?: return UNKNOWN_ID)
        return OK
    }

    /** Keeps the better of [score] and the player's best on the leaderboard [id]. */
    fun submitScore(id: String, score: Long): Int {
        if (!account.signedIn) return SIGN_IN_REQUIRED
        if (!seed.getJSONObject("leaderboards").has(id)) return UNKNOWN_ID
        account.scores[id] = maxOf(score, account.scores[id] ?: Long.MIN_VALUE)
        return OK
    }

    /** A one-time code for the game server to get the player's tokens, or null when signed out. */
    fun requestServerAuthCode() = if (account.signedIn) "4/" + UUID.randomUUID() else null

    fun showAchievements(activity: Activity, onClose: (Int) -> Unit) = show(activity, "Achievements", account.achievements.filter { it.state != HIDDEN }
        .map { "${it.name}: ${if (it.state == UNLOCKED) "unlocked" else "revealed"}" + if (it.totalSteps > 0) " (${it.steps}/${it.totalSteps})" else "" }, onClose)

    fun showLeaderboards(activity: Activity, onClose: (Int) -> Unit) = show(activity, "Leaderboards",
        account.scores.map { (id, score) -> "${seed.getJSONObject("leaderboards").getString(id)}: $score" }, onClose)

    private fun show(activity: Activity, title: String, lines: List<String>, onClose: (Int) -> Unit) {
        if (!account.signedIn) return onClose(SIGN_IN_REQUIRED)
        AlertDialog.Builder(activity).setTitle(title).setMessage(lines.joinToString("\n").ifEmpty { "Nothing yet" })
            .setOnDismissListener { onClose(OK) }.show()
    }

    companion object {
        const val OK = 0
        const val SIGN_IN_REQUIRED = 4
        const val UNKNOWN_ID = 7
        const val NOT_INCREMENTAL = 8
        private const val HIDDEN = 0
        private const val REVEALED = 1
        private const val UNLOCKED = 2

        private val accounts = WeakHashMap<Context, Account>()
        private val seed = JSONObject(PlayGames::class.java.getResourceAsStream("games.json")!!.use { String(it.readBytes()) })

        @Synchronized
        private fun account(context: Context) = accounts.getOrPut(context.applicationContext) { Account() }

        /** For a test: the device's Play Games player signs out. */
        fun signOut(context: Context) {
            account(context).signedIn = false
        }
    }
}
