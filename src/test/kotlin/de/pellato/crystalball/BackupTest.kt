package de.pellato.crystalball

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.Quality
import de.pellato.crystalball.songs.Part
import de.pellato.crystalball.songs.Song
import de.pellato.crystalball.songs.SongChord
import de.pellato.crystalball.songs.SongStore
import de.pellato.crystalball.songs.SongStoreException
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val songVm get() = ViewModelProvider(rule.activity)[SongViewModel::class.java]
    private fun text(id: Int) = rule.activity.getString(id)
    private fun click(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()

    /** Answers the file picker that [label] opens with [uri]. */
    private fun pick(label: String, uri: Uri) {
        click(label)
        val shadow = shadowOf(rule.activity)
        shadow.receiveResult(shadow.nextStartedActivity, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun backsUpAndRestoresTheSongs() {
        val part = Part("Verse", listOf(SongChord(Chord(2, Quality.MAJOR))))
        rule.runOnUiThread { (1..3).forEach { songVm.repository.save(Song("id$it", "Song $it", parts = listOf(part))) } }
        val file = Uri.fromFile(File(rule.activity.cacheDir, "backup.zip"))
        rule.openFromDrawer(R.string.settings_title)
        click(text(R.string.settings_tab_system))
        pick(text(R.string.setting_backup), file)
        rule.settleUntil { ShadowToast.getTextOfLatestToast() == text(R.string.backup_exported) }
        songVm.library.value.forEach { songVm.repository.delete(it.id) }
        click(text(R.string.setting_restore))
        pick(text(R.string.restore_choose), file)
        val restored = rule.activity.resources.getQuantityString(R.plurals.backup_restored, 3, 3)
        rule.settleUntil { ShadowToast.getTextOfLatestToast() == restored }
        assertEquals(listOf(part), songVm.library.value.map { it.parts.single() }.distinct())
        assertEquals(3, songVm.library.value.size)
    }

    private fun zip(vararg entries: Pair<String, String>) = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip -> entries.forEach { (name, body) -> zip.putNextEntry(ZipEntry(name)); zip.write(body.toByteArray()) } }
    }.toByteArray()

    @Test
    fun importRefusesWhatIsNoUsableBackup() {
        val store = SongStore(File(rule.activity.filesDir, "import"))
        val version = "crystalball-backup-version"
        mapOf(
            "plain text".toByteArray() to R.string.error_not_a_backup,
            zip(version to "2") to R.string.error_backup_newer,
            zip(version to "1") to R.string.error_backup_empty,
            zip(version to "1", "a.json" to "{ broken") to R.string.error_file_unusable,
        ).forEach { (bytes, error) ->
            val failure = runCatching { store.importFrom(bytes.inputStream()) }.exceptionOrNull()
            assertEquals(text(error), text((failure as SongStoreException).reason))
        }
    }
}
