/*
 * Hosts the app's whole Compose UI in one activity. It reads settings and detection state from
 * DetectViewModel and the library and song state from SongViewModel. Early returns pick one screen
 * per composition: the song screen while showSong is set, otherwise a settings screen while
 * settingsTab is non-null, otherwise the detect screen inside the navigation drawer. Screen and
 * sheet flags use rememberSaveable, so they survive activity recreation. Microphone use goes
 * through one permission launcher that resumes either a detect or a capture. A capture recorded
 * for a song links both view models through pendingRecord and the save-result effect.
 */
package de.pellato.crystalball

import android.Manifest
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.pellato.crystalball.ui.CapoSheet
import de.pellato.crystalball.ui.CrystalBallTheme
import de.pellato.crystalball.ui.CrystalDrawer
import de.pellato.crystalball.ui.DetectScreen
import de.pellato.crystalball.ui.QuickHelpSheet
import de.pellato.crystalball.ui.SettingsScreen
import de.pellato.crystalball.ui.SettingsTab
import de.pellato.crystalball.ui.SongScreen
import de.pellato.crystalball.ui.SupportDialog
import de.pellato.crystalball.ui.isDark
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn behind the system bars, which is why DetectScreen is padded by the
        // system bar insets further down.
        enableEdgeToEdge()
        setContent {
            val view = LocalView.current
            // viewModel() returns activity-scoped instances, so both view models keep their state
            // across recompositions and configuration changes.
            val vm: DetectViewModel = viewModel()
            val songVm: SongViewModel = viewModel()
            val settings by vm.settings.collectAsStateWithLifecycle()
            val dark = isDark(settings.themeMode)
            // SideEffect runs after every successful composition, so the bar icon colours follow
            // each theme switch. Light-bar appearance (dark icons) is requested only when the
            // theme is not dark.
            SideEffect {
                WindowCompat.getInsetsController(window, view).apply {
                    isAppearanceLightStatusBars = !dark
                    isAppearanceLightNavigationBars = !dark
                }
            }
            CrystalBallTheme(settings.themeMode) {
                val state by vm.state.collectAsStateWithLifecycle()
                val library by songVm.library.collectAsStateWithLifecycle()
                val recents by songVm.recentSongs.collectAsStateWithLifecycle()
                // This flag records which action asked for the permission, because the launcher
                // has one shared result callback. It is saved so the answer still reaches the
                // right action if the activity is recreated behind the permission dialog.
                var pendingCaptureAfterPermission by rememberSaveable { mutableStateOf(false) }
                val micPermissionLauncher =
                    rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
                        if (granted) {
                            // On a grant, the pending action resumes. On a denial nothing is
                            // started.
                            if (pendingCaptureAfterPermission) vm.startCaptureOnPermissionGranted()
                            else vm.detectOnPermissionGranted()
                        }
                        // The flag is reset whether the request was granted or denied, so a later
                        // plain detect request is not mistaken for a capture.
                        pendingCaptureAfterPermission = false
                    }
                // id of the song a capture is being recorded for
                val pendingRecordState = rememberSaveable { mutableStateOf<String?>(null) }
                var pendingRecord by pendingRecordState
                // When permission is missing, the flag stays false, so a grant continues with
                // detectOnPermissionGranted.
                val detect: () -> Unit = {
                    if (vm.hasMicPermission) {
                        vm.detect()
                    } else {
                        micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                }
                val startCapture: () -> Unit = {
                    if (vm.hasMicPermission) {
                        vm.startCapture()
                    } else {
                        // The flag must be set before launching, because the result callback reads
                        // it to choose startCaptureOnPermissionGranted.
                        pendingCaptureAfterPermission = true
                        micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                }
                // The initializer runs only on first composition, so showCapoOnStart opens the
                // sheet once at start-up. Later changes to that setting do not reopen it.
                var capoSheet by rememberSaveable { mutableStateOf(settings.showCapoOnStart) }
                var settingsTab by rememberSaveable { mutableStateOf<SettingsTab?>(null) }
                // Like pendingRecordState, this is kept as a State object so handleSaveResult can
                // set showSong again after a save.
                val showSongState = rememberSaveable { mutableStateOf(false) }
                var showSong by showSongState
                var showSongCapo by rememberSaveable { mutableStateOf(false) }
                var showQuickHelp by rememberSaveable { mutableStateOf(false) }
                var showSupportDialog by rememberSaveable { mutableStateOf(false) }
                // The drawer starts closed. It is opened only through openDrawer from
                // DetectScreen's menu callback.
                val drawerState = rememberDrawerState(DrawerValue.Closed)
                val scope = rememberCoroutineScope()

                // closes the drawer and runs the action right away, without waiting for the animation
                fun closeThen(action: () -> Unit) {
                    scope.launch { drawerState.close() }
                    action()
                }

                // Keyed on the setting: when it changes, the previous KeepScreenOnDisposable
                // clears the flag and the new value is applied. Leaving composition also clears
                // it.
                DisposableEffect(settings.keepScreenOn) {
                    view.keepScreenOn = settings.keepScreenOn
                    KeepScreenOnDisposable(view)
                }

                val backupResult = songVm.backupResult.collectAsStateWithLifecycle()
                // A null uri means the user dismissed the picker, so no backup is written.
                val backupSave = rememberLauncherForActivityResult(
                    ActivityResultContracts.CreateDocument("application/zip")
                ) { uri -> uri?.let { songVm.backupSongs(it) } }
                val backupOpen = rememberLauncherForActivityResult(
                    ActivityResultContracts.OpenDocument()
                ) { uri -> uri?.let { songVm.restoreSongs(it) } }
                var showRestoreConfirm by rememberSaveable { mutableStateOf(false) }
                // Computed once per composition lifetime. The locale is fixed to US so the date
                // digits in the name do not depend on the device locale.
                val backupFileName = remember {
                    "crystalball-backup-" +
                        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) + ".zip"
                }
                val context = view.context
                // Runs again each time the backup result value changes. The whole State is passed
                // so the helper reads the current value.
                LaunchedEffect(backupResult.value) {
                    showBackupResult(context, songVm, backupResult)
                }
                val saveResult = songVm.saveResult.collectAsStateWithLifecycle()
                LaunchedEffect(saveResult.value) {
                    // A save clears the pending target song and brings the song screen back.
                    handleSaveResult(context, vm, songVm, saveResult, pendingRecordState, showSongState)
                }

                if (showRestoreConfirm) {
                    // Confirming closes the dialog and opens the document picker with several MIME
                    // types under which zip files may be reported. The picked uri goes to
                    // restoreSongs.
                    AlertDialog(
                        onDismissRequest = { showRestoreConfirm = false },
                        confirmButton = {
                            TextButton(onClick = {
                                showRestoreConfirm = false
                                backupOpen.launch(arrayOf(
                                    "application/zip",
                                    "application/octet-stream",
                                    "application/x-zip-compressed",
                                ))
                            }) { Text(stringResource(R.string.restore_choose)) }
                        },
                        dismissButton = {
                            TextButton(onClick = { showRestoreConfirm = false }) {
                                Text(stringResource(R.string.action_cancel))
                            }
                        },
                        title = { Text(stringResource(R.string.restore_confirm_title)) },
                        text = { Text(stringResource(R.string.restore_confirm_body)) },
                    )
                }
                // While the song screen is shown, the return below skips the settings screen,
                // BackHandler and drawer, so none of them are composed.
                if (showSong) {
                    // The State is kept besides the delegate because shareSong reads the song
                    // title through it when the share sheet opens.
                    val songFlow = songVm.song.collectAsStateWithLifecycle()
                    val song by songFlow
                    val songState by songVm.state.collectAsStateWithLifecycle()
                    val error by songVm.error.collectAsStateWithLifecycle()
                    val exported = songVm.exported.collectAsStateWithLifecycle()
                    // This launcher exists only while the song screen is composed. The export uses
                    // the name style and note naming current at the moment the user picks a file.
                    val savePdf = rememberLauncherForActivityResult(
                        ActivityResultContracts.CreateDocument("application/pdf")
                    ) { uri ->
                        if (uri != null) songVm.exportPdf(uri, settings.nameStyle, settings.noteNaming)
                    }
                    // Fires whenever the exported flag changes. showPdfSavedToast acts only when
                    // it is true, then calls consumeExported.
                    LaunchedEffect(exported.value) {
                        showPdfSavedToast(context, songVm, exported)
                    }
                    val shareUri = songVm.shareUri.collectAsStateWithLifecycle()
                    // Fires whenever the share uri changes. shareSong returns at once on null, so
                    // only a fresh uri opens the chooser.
                    LaunchedEffect(shareUri.value) {
                        shareSong(this@MainActivity, songVm, shareUri, songFlow)
                    }
                    // Arguments are positional, so their order must match SongScreen's parameter
                    // list exactly. Swapping two lambdas of the same type would compile but wire
                    // the wrong actions.
                    SongScreen(
                        song,
                        songState,
                        library,
                        error,
                        settings,
                        songVm::renameCurrentSong,
                        {
                            // Records the target song id before leaving the song screen, so
                            // DetectScreen shows the capture as belonging to that song.
                            // saveCapture later receives it as the target.
                            pendingRecord = song.id
                            showSong = false
                            startCapture()
                        },
                        { showSongCapo = true },
                        songVm::openSong,
                        songVm::removePart,
                        songVm::renameSong,
                        songVm::openPart,
                        songVm::viewSong,
                        songVm::backToLibrary,
                        { savePdf.launch(pdfFileName(song.title)) },
                        { songVm.sharePdf(settings.nameStyle, settings.noteNaming, pdfFileName(song.title)) },
                        songVm::backToEditor,
                        songVm::backToPart,
                        songVm::editPartChord,
                        songVm::selectPartVoicing,
                        songVm::movePart,
                        songVm::duplicatePart,
                        songVm::editComment,
                        songVm::deleteSongs,
                        songVm::renamePart,
                        songVm::commentDone,
                        songVm::correctPartChord,
                        songVm::cancelComment,
                        { showSong = false },
                    )
                    // The sheet is fed the settings with the song's capo swapped in, so it shows
                    // the song's value. A change is written to both the song and the detector.
                    if (showSongCapo) {
                        CapoSheet(
                            settings.copy(capo = song.capo),
                            {
                                songVm.setCapo(it)
                                vm.setCapo(it)
                            },
                            SetCaptureShowCapoOnStartRef(vm),
                            { showSongCapo = false },
                        )
                    }
                    // Returning from the theme lambda ends this composition pass here, so exactly
                    // one top-level screen is composed.
                    return@CrystalBallTheme
                }
                // The delegated var is copied into a local val so the null check can smart-cast
                // it.
                val tab = settingsTab
                if (tab != null) {
                    SettingsScreen(
                        settings,
                        tab,
                        vm::setThemeMode,
                        SetNameStyleRef(vm),
                        SetGermanNotesRef(vm),
                        vm::setKeepScreenOn,
                        vm::setShowCapoOnStart,
                        { backupSave.launch(backupFileName) },
                        { showRestoreConfirm = true },
                        { settingsTab = null },
                    )
                    return@CrystalBallTheme
                }
                // Back is intercepted only outside Idle and while the drawer is closed. In Idle it
                // falls through to the default back handling. Leaving EditCaptured returns to the
                // review step. Any other state cancels and drops the song target.
                BackHandler(enabled = state !is DetectState.Idle && !drawerState.isOpen) {
                    if (state is DetectState.EditCaptured) vm.backToCaptureReview()
                    else {
                        vm.cancel()
                        pendingRecord = null
                    }
                }
                // Gestures are enabled only while the drawer is open, so a swipe can close it but
                // never open it.
                ModalNavigationDrawer(
                    drawerContent = {
                        CrystalDrawer(
                            { closeThen { vm.showDetect() } },
                            {
                                // closeThen starts the close animation and runs the action at
                                // once, so the song screen replaces the drawer without waiting.
                                closeThen {
                                    // open() is called before showSong becomes true, so the song
                                    // screen starts from a freshly opened library state.
                                    songVm.open()
                                    showSong = true
                                }
                            },
                            { closeThen { vm.showChords() } },
                            { closeThen { settingsTab = SettingsTab.CHORDS } },
                            { closeThen { showSupportDialog = true } },
                            { closeThen { showQuickHelp = true } },
                            recents,
                            { song ->
                                closeThen {
                                    // A song picked from the recents list is opened directly
                                    // instead of through the library.
                                    songVm.openSong(song)
                                    showSong = true
                                }
                            },
                        )
                    },
                    drawerState = drawerState,
                    gesturesEnabled = drawerState.isOpen,
                ) {
                    Surface {
                        // Arguments are positional, like SongScreen's. The padding keeps content
                        // clear of the system bars that edge-to-edge drawing overlaps.
                        DetectScreen(
                            state,
                            settings,
                            library,
                            pendingRecord,
                            detect,
                            {
                                // A capture started from the detect screen itself is not tied to
                                // any song, so the target id is cleared first.
                                pendingRecord = null
                                startCapture()
                            },
                            StopCaptureRef(vm),
                            SelectChordRef(vm),
                            RemoveCapturedRef(vm),
                            CancelRef(vm),
                            {
                                // Returning to detection also drops the song target, so a later
                                // capture is not saved to that song.
                                vm.showDetect()
                                pendingRecord = null
                            },
                            EditCapturedRef(vm),
                            SelectVoicingRef(vm),
                            SelectCapturedChordRef(vm),
                            SelectCapturedVoicingRef(vm),
                            BackToCaptureReviewRef(vm),
                            { captured, partName, target -> songVm.saveCapture(target, partName, captured) },
                            { capoSheet = true },
                            { scope.launch { openDrawer(drawerState) } },
                            { settingsTab = SettingsTab.SYSTEM },
                            Modifier.padding(WindowInsets.systemBars.asPaddingValues()),
                        )
                        // This sheet writes only to DetectViewModel, unlike the song screen's
                        // sheet, which updates the song too.
                        if (capoSheet) {
                            CapoSheet(
                                settings,
                                SetCapoRef(vm),
                                SetShowCapoOnStartRef(vm),
                                { capoSheet = false },
                            )
                        }
                        if (showQuickHelp) {
                            QuickHelpSheet({ showQuickHelp = false })
                        }
                        if (showSupportDialog) {
                            SupportDialog({ showSupportDialog = false })
                        }
                    }
                }
            }
        }
    }
}

/** PDF file name for a song: the title without unsafe characters, or "song" if nothing is left. */
internal fun pdfFileName(title: String): String {
    // Only ASCII letters, digits, space, parentheses, underscore and hyphen survive, and trim
    // removes spaces at the ends only. For example, "Wonderwall / Live!" becomes "Wonderwall
    // Live.pdf" with two spaces kept, and "!!!" becomes "song.pdf".
    val safeTitle = title.replace(Regex("[^A-Za-z0-9 ()_-]"), "").trim()
    return safeTitle.ifEmpty { "song" } + ".pdf"
}
