/*
 * Builds AuthMaintenancePopupDialog on the game's activity through its Builder, shows it and reads
 * its visible texts in view order. The tests check the timer format, the main button's listener
 * and dismissal, the blacklist message and the hidden timer. show applies the configuration before
 * create and shows the dialog before returning it, so each test reads a dialog that is already on
 * screen.
 */
package com.galvivo.auth

import com.galvivo.SdkTest
import com.galvivo.example.Example
import com.galvivo.ui.dialog.HivePopupDialog.HivePopupDialogParams.NativeDialogType
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthMaintenancePopupDialogTest : SdkTest() {
    private fun show(configure: AuthMaintenancePopupDialog.Builder.() -> Unit) =
        AuthMaintenancePopupDialog.Builder(UnityPlayer.currentActivity).apply(configure).create().apply { show() }

    private fun texts(dialog: AuthMaintenancePopupDialog) = Example.texts(dialog.window!!.decorView)

    @Test
    fun showsTimerAndMainButtonRunsItsListenerAndDismisses() {
        var clicked = false
        val dialog = show {
            setTitle("Maintenance")
            setMessage("Back soon")
            setMainButton("OK") { clicked = true }
            // 3725 seconds is 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
            setTimer(3725)
        }
        assertEquals(listOf("Maintenance", "Back soon", "01:02:05", "OK"), texts(dialog))
        // The shown timer can be changed while the dialog is open.
        dialog.setRemainingTime(59)
        assertTrue("00:00:59" in texts(dialog))
        Example.find(dialog.window!!.decorView, "OK")!!.performClick()
        // Gives the click time to run before the listener and the dismissal are checked.
        Example.settle(40)
        assertTrue(clicked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun blacklistMessageShowsWithoutTags() {
        val dialog = show {
            setDialogType(NativeDialogType.BLACKLIST)
            // The font tags are stripped for display, leaving only the plain text.
            setMessage("<font face='hive-font-regular' color='#ff0000'>Blocked</font> for cheating")
        }
        assertEquals(listOf("Blocked for cheating"), texts(dialog))
    }

    @Test
    fun zeroTimeHidesTimer() {
        val dialog = show {
            setTitle("Maintenance")
            // With zero time no timer text appears, and with no message or button only the title
            // remains.
            setTimer(0)
        }
        assertEquals(listOf("Maintenance"), texts(dialog))
    }
}
