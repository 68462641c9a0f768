/*
 * Saving a part yields either the saved song and part names, or an integer failure reason.
 */
package de.pellato.crystalball

sealed interface SaveResult {
    data class Saved(val songTitle: String, val partName: String) : SaveResult
    data class Failed(val reason: Int) : SaveResult
}
