/*
 * Covers the documents screen under Robolectric with StandInServer: listing the signed-in
 * patient's documents, the empty state, opening a row by its extension, and deleting after
 * confirmation. setUp starts the app and signs in before each test; open launches the screen and
 * waits until the list holds the expected count. Rows are read as text through rowTexts, and
 * clicks go to the RecyclerView's children in position order. Documents are added to or removed
 * from StandInServer.store before the screen is launched, so its first load sees them.
 */
package com.app.ehealthai.records

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.rowTexts
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.UserDocumentsRecyclerViewAdapter
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.UserDocumentsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.server.Document
import stubs.server.StandInServer

/** The patient's documents: listing them, opening one by its extension, deleting one. */
@RunWith(RobolectricTestRunner::class)
class DocumentsTest {

    /**
     * Prefix of the URLs files are opened from; media info must be registered under exactly the
     * same string for ShadowMediaPlayer to find it.
     */
    private val files = "http://127.0.0.1:8765/files/uploads/"
    /**
     * The intent signIn returns, reused when a test launches Home.
     */
    private lateinit var homeIntent: Intent

    @Before
    fun setUp() {
        AppTestSupport.startApp()
        homeIntent = AppTestSupport.signIn()
    }

    private fun open(count: Int): Pair<UserDocumentsActivity, RecyclerView> {
        val screen = launch(UserDocumentsActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.documentslistview)
        // -1 while no adapter is set, so the wait ends only once the adapter holds exactly count
        // rows.
        waitUntil { (list.adapter?.itemCount ?: -1) == count }
        rowTexts(list)
        return screen to list
    }

    /**
     * Home's records tile opens the documents screen, which lists the patient's two documents.
     */
    @Test
    fun homeOpensTheListOfThePatientsDocuments() {
        val home = launch(HomeActivity::class.java, homeIntent).get()
        home.findViewById<View>(R.id.myRecordsContainer).performClick()
        val screen = launch(UserDocumentsActivity::class.java, waitForStart(home, UserDocumentsActivity::class.java)).get()
        val list = screen.findViewById<RecyclerView>(R.id.documentslistview)
        waitUntil { (list.adapter?.itemCount ?: -1) == 2 }
        val rows = rowTexts(list)
        // Each row ends in its title, type and date lines joined by newlines; the full rows go
        // into the failure message.
        assertTrue(rows.toString(), rows[0].endsWith("Doctor's voice note\nm4a\n2024-11-05") && rows[1].endsWith("Blood count (CBC)\nlab_report\n2024-11-06"))
    }

    /**
     * A document with no title shows its file name, and once the patient has no documents left the
     * empty image shows.
     */
    @Test
    fun anUntitledDocumentShowsItsFileNameAndNoDocumentsShowTheEmptyImage() {
        StandInServer.store.documents.add(Document(3, 1, null, null, "scan.v2.pdf", null, "2024-12-01", "misc"))
        // Its second argument differs from the patient's, and the list below still expects three
        // rows, so it must not be shown.
        StandInServer.store.documents.add(Document(4, 2, null, null, "omar.png", "Omar's file", "2024-12-01", "misc"))
        // Index 2 is the added document, shown by its file name.
        assertTrue(rowTexts(open(3).second)[2].endsWith("scan.v2.pdf\nmisc\n2024-12-01"))

        StandInServer.store.documents.removeIf { it.patient_id == 1 }
        val empty = launch(UserDocumentsActivity::class.java).get()
        waitUntil { empty.findViewById<View>(R.id.nodocsimg).visibility == View.VISIBLE }
    }

    /**
     * The text after the last dot picks the viewer: row 1 opens the image dialog, scan.v2.pdf goes
     * out as a VIEW intent for its URL, and the voice note opens the player dialog.
     */
    @Test
    fun aDocumentOpensByTheExtensionAfterItsLastDot() {
        StandInServer.store.documents.add(Document(3, 1, null, null, "scan.v2.pdf", "Scan", "2024-12-01", "misc"))
        // Gives the voice note's URL a 5000 ms duration so ShadowMediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "visit_note_1.m4a"), ShadowMediaPlayer.MediaInfo(5000, 0))
        val (screen, list) = open(3)

        list.getChildAt(1).performClick()
        val image = ShadowDialog.getLatestDialog()
        assertNotNull(image.findViewById<View>(R.id.dialog_image))
        image.findViewById<View>(R.id.cross).performClick()

        list.getChildAt(2).performClick()
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(files + "scan.v2.pdf", view.dataString)

        list.getChildAt(0).performClick()
        val player = ShadowDialog.getLatestDialog()
        assertTrue(player.isShowing)
        assertNotNull(player.findViewById<View>(R.id.playBtn))
        player.findViewById<View>(R.id.cross).performClick()
        assertTrue(!player.isShowing)
    }

    @Test
    fun aConfirmedDeleteRemovesTheDocumentAndItsRow() {
        val list = open(2).second
        list.getChildAt(1).findViewById<View>(R.id.delf).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("File Deleted Successfully !", ShadowToast.getTextOfLatestToast())
        // Only document 1 remains for the patient.
        assertEquals(listOf(1), StandInServer.store.documents.filter { it.patient_id == 1 }.map { it.id })
        assertTrue(rowTexts(list)[0].contains("Doctor's voice note"))
    }

    /**
     * Taps a row's delete icon and confirms the dialog that follows.
     */
    private fun delete(list: RecyclerView, row: Int) {
        list.getChildAt(row).findViewById<View>(R.id.delf).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * When the server refuses the delete, the row stays.
     */
    @Test
    fun aDeleteTheServerRefusesKeepsTheRow() {
        val list = open(2).second
        AppTestSupport.refusedDelete(list.getChildAt(1).findViewById(R.id.delf))
        assertEquals(2, list.adapter!!.itemCount)
    }

    /**
     * Opens the confirm for row 1, deletes row 0, then confirms the older dialog: it must remove
     * the document it was opened for, leaving none, although that row's position has shifted.
     */
    @Test
    fun aDeleteConfirmedAfterAnEarlierRowWentRemovesItsOwnDocument() {
        val list = open(2).second
        list.getChildAt(1).findViewById<View>(R.id.delf).performClick()
        // Kept so it can be confirmed after the list has changed.
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        delete(list, 0)
        waitUntil { list.adapter!!.itemCount == 1 }
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { list.adapter!!.itemCount == 0 }
        assertTrue(StandInServer.store.documents.none { it.patient_id == 1 })
    }

    /**
     * The player is still PREPARING right after the tap; play is enabled once prepared, with the
     * seek bar spanning 5000; closing puts the player in END and leaves no thread running adapter
     * code.
     */
    @Test
    fun theVoiceNoteIsPreparedInTheBackgroundAndClosingReleasesItAndEndsItsPolling() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "visit_note_1.m4a"), ShadowMediaPlayer.MediaInfo(5000, 0))
        var player: ShadowMediaPlayer? = null
        // Captures the shadow of the player the screen creates.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        open(2).second.getChildAt(0).performClick()
        assertEquals(ShadowMediaPlayer.State.PREPARING, player!!.state)
        val dialog = ShadowDialog.getLatestDialog()
        waitUntil { dialog.findViewById<View>(R.id.playBtn).isEnabled }
        assertEquals(5000, dialog.findViewById<SeekBar>(R.id.positionBar).max)
        dialog.findViewById<View>(R.id.cross).performClick()
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
        val adapter = UserDocumentsRecyclerViewAdapter::class.java.name
        // Ends only when no live thread has a frame from the adapter class or its nested classes,
        // whose names share this prefix.
        waitUntil { Thread.getAllStackTraces().keys.none { t -> t.stackTrace.any { it.className.startsWith(adapter) } } }
    }
}
