package de.pellato.crystalball

import androidx.compose.ui.test.junit4.ComposeTestRule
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
