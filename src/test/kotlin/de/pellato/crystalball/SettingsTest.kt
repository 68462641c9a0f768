/*
 * Drives MainActivity under Robolectric through the settings, support and help screens, and checks
 * effects beyond the UI: the Compose view's screen-on flag, the view model's Settings after
 * recreation, AppCompat's application locales, the clipboard, toasts and started intents. Each
 * test starts at app launch and reaches its screen through openFromDrawer.
 */
package de.pellato.crystalball

import android.content.ClipboardManager
import android.content.Intent
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import de.pellato.crystalball.audio.NoteNaming
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Order 0 makes FreshApp the outer rule, so it is applied before the order 1 rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int, vararg args: Any) = rule.activity.getString(id, *args)
    /**
     * Matching the text together with a click action picks the tappable node when the same label
     * also appears as plain text. onNode still fails if more than one node matches.
     */
    private fun click(id: Int) = rule.onNode(hasText(text(id)) and hasClickAction()).performClick()

    /** Whether the app's Compose view holds the screen on. */
    private fun keptOn(): Boolean {
        rule.waitForIdle()
        val content = rule.activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The flag is read from the first child of the first child of android.R.id.content, so a
        // change in how the activity nests its views changes what this reads.
        return (content.getChildAt(0) as ViewGroup).getChildAt(0).keepScreenOn
    }

    @Test
    fun settingsTakeEffectAndStaySet() {
        rule.openFromDrawer(R.string.settings_title)
        click(R.string.setting_name_shape)
        click(R.string.setting_german_notes)
        click(R.string.settings_tab_system)
        click(R.string.theme_dark)
        click(R.string.setting_keep_screen_on)
        assertTrue(keptOn())
        // Recreating the activity checks that the choices outlive it. rule.activity then refers to
        // the new instance.
        rule.activityRule.scenario.recreate()
        val settings = ViewModelProvider(rule.activity)[DetectViewModel::class.java].settings.value
        // Settings is compared whole, so every field not named here must still hold its default.
        assertEquals(Settings(nameStyle = NameStyle.SHAPE_FIRST, noteNaming = NoteNaming.GERMAN, keepScreenOn = true,
            themeMode = ThemeMode.DARK), settings)
        rule.onNodeWithText(text(R.string.theme_dark)).assertExists()
        Espresso.pressBack()
        // With the screen kept on, a control described by cd_screen_kept_on is shown outside
        // settings. Tapping it opens the keep-awake dialog, and switching the setting off there
        // closes that dialog.
        rule.onNodeWithContentDescription(text(R.string.cd_screen_kept_on)).performClick()
        rule.onNodeWithText(text(R.string.keep_awake_title)).assertExists()
        click(R.string.setting_keep_screen_on)
        rule.onNodeWithText(text(R.string.keep_awake_title)).assertDoesNotExist()
        assertFalse(keptOn())
    }

    @Test
    fun languageAndAboutTab() {
        rule.openFromDrawer(R.string.settings_title)
        click(R.string.settings_tab_system)
        rule.onNode(hasText("English") and hasClickAction()).performClick()
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // Choosing the system language clears the application locales instead of storing a tag.
        click(R.string.language_system)
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty)
        click(R.string.settings_tab_about)
        rule.onNodeWithText(text(R.string.about_version, BuildConfig.VERSION_NAME)).performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)
        assertEquals(text(R.string.about_version_copied_text, BuildConfig.VERSION_NAME), clipboard!!.primaryClip!!.getItemAt(0).text)
        assertEquals(text(R.string.about_version_copied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun supportOpensWebPagesAndQuickHelpOpens() {
        rule.openFromDrawer(R.string.drawer_support)
        click(R.string.support_easy_action)
        assertEquals(Intent.ACTION_VIEW, shadowOf(rule.activity).nextStartedActivity.action)
        // From here Robolectric starts only activities that resolve to a registered component.
        // With no browser the start fails, and the app is expected to show the error_no_browser
        // toast.
        shadowOf(rule.activity.application).checkActivities(true)
        click(R.string.support_nerdy_action)
        assertEquals(text(R.string.error_no_browser), ShadowToast.getTextOfLatestToast())
        click(R.string.action_close)
        rule.onNodeWithContentDescription(text(R.string.cd_open_menu)).performClick()
        click(R.string.help_title)
        rule.onNodeWithText(text(R.string.help_wrong_chord_body)).assertExists()
        click(R.string.action_ok)
        rule.onNodeWithText(text(R.string.help_wrong_chord_body)).assertDoesNotExist()
    }
}
