/*
 * Shows the settings as a full-screen surface with three tabs. The tab that is shown is local
 * state seeded from `tab`. Almost every setting reads its value from `settings` and reports
 * changes through its callback, so the caller owns the stored values. The language choice is the
 * exception: it is applied straight through `AppCompatDelegate`. In the About tab, tapping the
 * version copies it to the clipboard. The private helpers `Section`, `Entry`, `Choice` and
 * `Toggle` build the headings and rows shared by the tabs.
 */
package de.pellato.crystalball.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import de.pellato.crystalball.BuildConfig
import de.pellato.crystalball.NameStyle
import de.pellato.crystalball.R
import de.pellato.crystalball.Settings
import de.pellato.crystalball.ThemeMode
import de.pellato.crystalball.audio.NoteNaming
import java.util.Locale

/** The settings' tabs. */
enum class SettingsTab(val title: Int) {
    /**
     * `title` is a string resource id. `TabRow` selects by ordinal, so the order of these entries
     * is the order of the tabs.
     */
    CHORDS(R.string.settings_tab_chords),
    SYSTEM(R.string.settings_tab_system),
    ABOUT(R.string.settings_tab_about),
}

/** Settings, opening on [tab]; [onClose] returns. */
@Composable
fun SettingsScreen(
    settings: Settings,
    tab: SettingsTab,
    onTheme: (ThemeMode) -> Unit,
    onNameStyle: (NameStyle) -> Unit,
    onGermanNotes: (Boolean) -> Unit,
    onKeepScreenOn: (Boolean) -> Unit,
    onShowCapoOnStart: (Boolean) -> Unit,
    onBackup: () -> Unit,
    onRestore: () -> Unit,
    onClose: () -> Unit,
) {
    // Keyed by `tab`, so a different tab from the caller resets what is shown. Otherwise the
    // user's tab survives recomposition and configuration changes.
    var shown by rememberSaveable(tab) { mutableStateOf(tab) }
    // The system back gesture closes settings, the same as the back icon.
    BackHandler(onBack = onClose)
    Surface(Modifier.fillMaxSize()) { Column(Modifier.fillMaxSize().padding(top = 24.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClose, content = SongScreenContents.backIcon)
            Text(stringResource(R.string.settings_title), style = MaterialTheme.typography.titleLarge)
        }
        // The selected tab index is the enum's ordinal, which matches the order in which `entries`
        // draws the tabs.
        TabRow(shown.ordinal) {
            SettingsTab.entries.forEach { Tab(shown == it, { shown = it }, text = { Text(stringResource(it.title)) }) }
        }
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            when (shown) {
                SettingsTab.CHORDS -> {
                    Section(R.string.settings_section_capo_names)
                    Text(stringResource(R.string.setting_name_style_caption), style = MaterialTheme.typography.bodySmall)
                    // The two name styles appear as a radio pair, each with an example line. The
                    // radio is checked from `settings.nameStyle`.
                    Choice(settings.nameStyle == NameStyle.SOUNDING_FIRST, R.string.setting_name_sounding,
                        stringResource(R.string.setting_name_sounding_example)) { onNameStyle(NameStyle.SOUNDING_FIRST) }
                    Choice(settings.nameStyle == NameStyle.SHAPE_FIRST, R.string.setting_name_shape,
                        stringResource(R.string.setting_name_shape_example)) { onNameStyle(NameStyle.SHAPE_FIRST) }
                    Section(R.string.settings_section_chord_names)
                    // The switch is on exactly when `noteNaming` is `GERMAN`. Turning it off sends
                    // false, and the caller decides which naming to use instead.
                    Toggle(R.string.setting_german_notes, R.string.setting_german_notes_caption,
                        settings.noteNaming == NoteNaming.GERMAN, onGermanNotes)
                    Section(R.string.settings_section_capo)
                    Toggle(R.string.setting_show_capo_on_start, R.string.setting_show_capo_on_start_caption,
                        settings.showCapoOnStart, onShowCapoOnStart)
                }
                SettingsTab.SYSTEM -> {
                    Section(R.string.settings_section_appearance)
                    // Three theme radios. Each one sends its `ThemeMode`, and the one matching
                    // `settings.themeMode` is checked.
                    listOf(ThemeMode.SYSTEM to R.string.theme_system, ThemeMode.LIGHT to R.string.theme_light,
                        ThemeMode.DARK to R.string.theme_dark).forEach { (mode, label) ->
                        Choice(settings.themeMode == mode, label, null) { onTheme(mode) }
                    }
                    Section(R.string.settings_section_screen)
                    Toggle(R.string.setting_keep_screen_on, R.string.setting_keep_screen_on_caption, settings.keepScreenOn, onKeepScreenOn)
                    // The keep-awake explanation is shown only while the setting is on.
                    if (settings.keepScreenOn) {
                        Text(stringResource(R.string.keep_awake_title), style = MaterialTheme.typography.titleSmall)
                        Text(stringResource(R.string.keep_awake_body), style = MaterialTheme.typography.bodySmall)
                    }
                    Section(R.string.settings_section_language)
                    Languages()
                    Section(R.string.settings_section_songs)
                    Text(stringResource(R.string.setting_backup_caption), style = MaterialTheme.typography.bodySmall)
                    // Backup and restore only call their callbacks. The work is done elsewhere.
                    Entry(R.string.setting_backup, stringResource(R.string.setting_backup_subtitle), onBackup)
                    Entry(R.string.setting_restore, stringResource(R.string.setting_restore_subtitle), onRestore)
                }
                SettingsTab.ABOUT -> About()
            }
        }
    } }
}

/**
 * A section heading in the primary colour, with space above it to separate the groups.
 */
@Composable
private fun Section(title: Int) =
    Text(stringResource(title), Modifier.padding(top = 12.dp), MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)

/**
 * A title with an optional subtitle. The whole column is one click target.
 */
@Composable
private fun Entry(title: Int, subtitle: String?, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp)) {
        Text(stringResource(title), style = MaterialTheme.typography.bodyLarge)
        subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * The row, its radio and its entry all call `onClick`, so a tap anywhere on the row selects the
 * option.
 */
@Composable
private fun Choice(selected: Boolean, title: Int, subtitle: String?, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick)
        Entry(title, subtitle, onClick)
    }
}

/**
 * Tapping the text sends the opposite of `on`, and the switch sends its own new value. Either way
 * `onChange` gets the flipped state.
 */
@Composable
private fun Toggle(title: Int, caption: Int, on: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) { Entry(title, stringResource(caption)) { onChange(!on) } }
        Switch(on, onChange)
    }
}

/** The app language: the system's, or one of the locales the app ships, each by its own name. */
@Composable
private fun Languages() {
    // An empty tag list means the app follows the system. It becomes null here so that it matches
    // the system choice, whose tag is null. A single applied tag such as "de" matches the choice
    // with tag "de". A list of several tags is joined with commas and matches no choice.
    val current = AppCompatDelegate.getApplicationLocales().toLanguageTags().ifEmpty { null }
    val choices = listOf(LanguageChoice(null, stringResource(R.string.language_system))) +
        stringArrayResource(R.array.supported_locales).map { tag ->
            val locale = Locale.forLanguageTag(tag)
            // Each locale is named in its own language, with its first letter titlecased. For
            // example, "fr" becomes "français" and then "Français".
            LanguageChoice(tag, locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) })
        }
    Text(stringResource(R.string.setting_language), style = MaterialTheme.typography.bodyLarge)
    // Picking a choice applies its tag as the app's locale list. The system choice applies an
    // empty list, which returns the app to the system language.
    choices.forEach { choice ->
        val select = {
            AppCompatDelegate.setApplicationLocales(
                choice.tag?.let { LocaleListCompat.forLanguageTags(it) } ?: LocaleListCompat.getEmptyLocaleList()
            )
        }
        Row(Modifier.fillMaxWidth().clickable(onClick = select), verticalAlignment = Alignment.CenterVertically) {
            RadioButton(current == choice.tag, select)
            Text(choice.label)
        }
    }
}

@Composable
private fun About() {
    val context = LocalContext.current
    Image(painterResource(R.drawable.ic_ball), null, Modifier.size(64.dp))
    Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
    Text(stringResource(R.string.app_tagline))
    // Tapping the version copies a version text built from `BuildConfig.VERSION_NAME` to the
    // clipboard and shows a short toast confirming it.
    Text(stringResource(R.string.about_version, BuildConfig.VERSION_NAME), Modifier.clickable {
        // Tapping the version copies it, for a bug report.
        val text = context.getString(R.string.about_version_copied_text, BuildConfig.VERSION_NAME)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The same text is used as the clip's label and as its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
        Toast.makeText(context, R.string.about_version_copied, Toast.LENGTH_SHORT).show()
    })
    listOf(
        R.string.about_section_about to R.string.about_blurb,
        R.string.about_section_website to R.string.about_website_body,
        R.string.about_section_license to R.string.about_license,
        R.string.about_section_bugs to R.string.about_bugs_body,
        R.string.about_section_support to R.string.about_support_body,
    ).forEach { (title, body) -> Entry(title, stringResource(body)) {} }
    Text(stringResource(R.string.about_copyright), style = MaterialTheme.typography.bodySmall)
}
