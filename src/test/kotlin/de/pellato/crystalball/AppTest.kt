package de.pellato.crystalball

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int, vararg args: Any) = rule.activity.getString(id, *args)
    private val vm get() = ViewModelProvider(rule.activity)[DetectViewModel::class.java]

    @Test
    fun startsOnDetectWithTheCapoSheetAndOpensTheDrawer() {
        rule.onNodeWithText(text(R.string.capo_explainer)).assertIsDisplayed()
        rule.onNodeWithText(text(R.string.detect_prompt)).assertExists()
        Espresso.pressBack()
        rule.waitForIdle()
        rule.onNodeWithText(text(R.string.capo_explainer)).assertDoesNotExist()
        rule.onNodeWithContentDescription(text(R.string.cd_open_menu)).performClick()
        rule.waitForIdle()
        listOf(R.string.drawer_detect, R.string.drawer_songs, R.string.drawer_chord_library, R.string.settings_title,
            R.string.drawer_support, R.string.help_title).forEach { rule.onNode(hasText(text(it)) and hasClickAction()).assertIsDisplayed() }
    }

    @Test
    fun theCapoSheetSetsTheCapoAndSettingsPersist() {
        rule.onNodeWithText(text(R.string.capo_at, 3)).performClick()
        rule.waitForIdle()
        rule.onNodeWithText(text(R.string.capo_set_to, 3)).assertIsDisplayed()
        vm.setThemeMode(ThemeMode.DARK)
        val stored = DetectViewModel(rule.activity.application).settings.value
        assertEquals(3, stored.capo)
        assertEquals(ThemeMode.DARK, stored.themeMode)
    }
}
