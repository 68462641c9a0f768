package de.pellato.crystalball.ui

/**
 * One choosable entry in the app-language selector: a locale [tag], which may be null, plus the
 * [label] shown for it.
 */
internal data class LanguageChoice(val tag: String?, val label: String)
