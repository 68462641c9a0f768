package de.pellato.crystalball

import de.pellato.crystalball.audio.NoteNaming

/**
 * Every field has a default, so Settings() alone gives a complete starting configuration with no
 * capo.
 */
data class Settings(
    val capo: Int = 0,
    val nameStyle: NameStyle = NameStyle.SOUNDING_FIRST,
    val noteNaming: NoteNaming = NoteNaming.INTERNATIONAL,
    val keepScreenOn: Boolean = false,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    /** Whether the capo is shown when the app starts. */
    val showCapoOnStart: Boolean = true,
)
