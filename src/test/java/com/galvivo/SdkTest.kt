package com.galvivo

import android.app.Activity
import android.os.Looper
import com.galvivo.example.Example
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.plugin.HivePlugin
import com.unity3d.player.UnityPlayer
import gameserver.GameServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the SDK as the engine does: the server stand-in, the game's activity, HivePlugin.callNative. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    private var taken = 0

    @Before
    fun startGame() {
        Example.start()
        // The game's activity, as HivePlugin.callNative hands it in, for the tests that call the SDK directly.
        HiveActivity.setRecentActivity(activity)
        IapV4Impl.selectedMarketId = 0
        taken = 0
    }

    @After
    fun stopServer() = GameServer.stop()

    /** Sends one engine request with the given fields and returns what callNative returns. */
    fun call(bridge: String, method: String, vararg fields: Pair<String, Any>): String {
        val request = JSONObject().put("class", bridge).put("method", method).put("targetObject", "Game").put("handler", "7")
        fields.forEach { request.put(it.first, it.second) }
        return HivePlugin.callNative(request.toString())
    }

    /** Sends a request and waits for the engine's answer. */
    fun request(bridge: String, method: String, vararg fields: Pair<String, Any>): JSONObject {
        call(bridge, method, *fields)
        return answer()
    }

    val activity: Activity get() = UnityPlayer.currentActivity

    /** Runs the main looper until [done], for ten seconds at the most. */
    fun pumpUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** The next answer that reaches the engine. */
    fun answer(): JSONObject {
        pumpUntil { UnityPlayer.messages.size > taken }
        val line = UnityPlayer.messages.getOrNull(taken++) ?: throw AssertionError("no answer reached the engine")
        return JSONObject(line.substringAfter(" callEngine "))
    }

    /** Whether no further answer reaches the engine. */
    fun noAnswer(): Boolean {
        Example.settle()
        return UnityPlayer.messages.size == taken
    }

    fun code(answer: JSONObject): String = answer.getJSONObject("resultAPI").getString("code")

    fun assertSuccess(answer: JSONObject) = assertEquals(answer.toString(), "Success", code(answer))
}
