/*
 * Stand-in for the Facebook SDK, a sign-in service that needs Facebook's app or site (none here).
 * It acts as Facebook for the device: the signed-in account and its friends come from its seed
 * (facebook.json) and stay in memory; a test may sign the account out. Messages and game requests
 * go to the account's friends only, and a post needs a web address.
 */
package com.facebook

import android.content.Context
import org.json.JSONObject
import java.util.WeakHashMap

class FacebookClient(context: Context) {
    class User(val id: String, val name: String, val pictureUrl: String)

    private class Session {
        var signedIn = true
        val posts = ArrayList<String>()
    }

    private val session = session(context)

    val isLoggedIn get() = session.signedIn

    /** The signed-in user, or null. */
    fun me() = if (session.signedIn) user(seed.getJSONObject("account")) else null

    /** The signed-in user's friends, or null when nobody is signed in. */
    fun friends() = if (session.signedIn) friends else null

    /** Sends [message] to the friends [to]; false when not signed in, or to anyone else. */
    fun sendMessage(to: List<String>, message: String) = session.signedIn && to.isNotEmpty() && to.all { id -> friends.any { it.id == id } } && message.isNotEmpty()

    /** A game request to the friends [to] (all friends when none are named): the ids invited, or null when not signed in. */
    fun gameRequest(to: List<String>, message: String): List<String>? =
        if (!session.signedIn || message.isEmpty()) null else friends.map { it.id }.filter { to.isEmpty() || it in to }

    /** Posts a link to [contentUrl] on the user's timeline. */
    fun share(contentUrl: String): Boolean {
        if (!session.signedIn || !contentUrl.matches(Regex("https?://\\S+"))) return false
        return session.posts.add(contentUrl)
    }

    companion object {
        private val sessions = WeakHashMap<Context, Session>()
        private val seed = JSONObject(FacebookClient::class.java.getResourceAsStream("facebook.json")!!.use { String(it.readBytes()) })
        private val friends = seed.getJSONArray("friends").let { a -> (0 until a.length()).map { user(a.getJSONObject(it)) } }

        private fun user(json: JSONObject) = User(json.getString("id"), json.getString("name"), json.getString("picture"))

        @Synchronized
        private fun session(context: Context) = sessions.getOrPut(context.applicationContext) { Session() }

        /** For a test: the device's Facebook account signs out. */
        fun signOut(context: Context) {
            session(context).signedIn = false
        }
    }
}
