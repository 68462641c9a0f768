package de.pellato.crystalball

/** The app's colour theme: following the system, or always light or dark. */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
