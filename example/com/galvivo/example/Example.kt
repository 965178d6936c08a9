package com.galvivo.example

import android.app.Dialog
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.plugin.HivePlugin
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import gameserver.GameServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URI
import kotlin.system.exitProcess

/**
 * Does the engine's part: starts the game server stand-in and the game's activity, then passes
 * each line of standard input to HivePlugin.callNative and prints what comes back. A line
 * `back` presses back on the open dialog, `tap <text>` clicks what shows that text in it, and
 * `device <id>` makes the following requests come from another device.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        start()
        try {
            generateSequence(::readLine).filter { it.isNotBlank() }.forEach { line ->
                when {
                    line == "back" -> openDialog()?.onBackPressed()
                    line.startsWith("tap ") -> openDialog()?.let { find(it.window!!.decorView, line.removePrefix("tap ")) }?.performClick()
                    line.startsWith("device ") -> device(line.removePrefix("device "))
                    else -> println("callNative returned \"${HivePlugin.callNative(line)}\"")
                }
                settle()
                report()
            }
        } finally {
            GameServer.stop()
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Example::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }

        /** Starts the server stand-in where hive_config points, and the game's activity. */
        fun start(): UnityPlayerActivity {
            UnityPlayer.messages.clear()
            device("device-1")
            HiveCoreInitializer.initContext = RuntimeEnvironment.getApplication()
            GameServer.start(URI(Configuration.serverUrl).port)
            return Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        }

        /** Makes the following requests come from the device [id]. */
        fun device(id: String) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, id)
        }

        /** Runs the main looper until no message has come for a while. */
        fun settle(quietMillis: Long = 400) {
            var seen = UnityPlayer.messages.size
            var quiet = 0L
            while (quiet < quietMillis) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
                quiet = if (UnityPlayer.messages.size == seen) quiet + 20 else 0
                seen = UnityPlayer.messages.size
            }
        }

        fun openDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

        /** The texts that [view] shows, and the page a web view shows. */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
            view is WebView -> listOf("page ${shadowOf(view).lastLoadedUrl}")
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        fun find(view: View, text: String): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
            else -> null
        }

        private fun report() {
            openDialog()?.let { println("dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { intent ->
                val extras = intent.extras?.let { e -> e.keySet().joinToString { "$it=${e.get(it).let { v -> if (v is Array<*>) v.contentToString() else v }}" } }
                println("activity: " + listOfNotNull(intent.action, intent.dataString, extras).joinToString(" "))
            }
        }
    }
}
