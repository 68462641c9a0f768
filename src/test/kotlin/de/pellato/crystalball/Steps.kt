package de.pellato.crystalball

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import org.junit.Assert.assertTrue

/** Waits for work off the main thread until [done]: each wait lets the main looper run. */
fun ComposeTestRule.settleUntil(done: () -> Boolean) {
    repeat(200) {
        if (done()) return
        Thread.sleep(25)
        waitForIdle()
    }
    assertTrue(done())
}

/** From the app's start: closes the capo sheet, opens the drawer and taps its entry [label]. */
fun AndroidComposeTestRule<*, MainActivity>.openFromDrawer(label: Int) {
    Espresso.pressBack()
    onNodeWithContentDescription(activity.getString(R.string.cd_open_menu)).performClick()
    onNode(hasText(activity.getString(label)) and hasClickAction()).performClick()
}
