package de.pellato.crystalball.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.pellato.crystalball.ThemeMode

/** Whether [mode] shows the dark theme; SYSTEM follows the system's setting. */
@Composable
fun isDark(mode: ThemeMode): Boolean = when (mode) {
    ThemeMode.SYSTEM -> isSystemInDarkTheme()
    ThemeMode.LIGHT -> false
    ThemeMode.DARK -> true
}

private val Light = lightColorScheme(primary = Color(0xFF5E35B1), secondary = Color(0xFF00796B))
private val Dark = darkColorScheme(primary = Color(0xFFB39DDB), secondary = Color(0xFF80CBC4))

/** The app's Material 3 theme in the light or dark colours that [mode] gives. */
@Composable
fun CrystalBallTheme(mode: ThemeMode, content: @Composable () -> Unit) =
    MaterialTheme(colorScheme = if (isDark(mode)) Dark else Light, content = content)
