package de.pellato.crystalball

import androidx.compose.material3.DrawerState

/** Opens the given drawer. */
internal suspend fun openDrawer(drawerState: DrawerState) = drawerState.open()
