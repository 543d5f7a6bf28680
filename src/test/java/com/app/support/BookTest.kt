/*
 * Tests the book reader, its subscription gate, PDF export and the share promotion under
 * Robolectric. The reader is not reachable from this flavour's bottom bar, so openBook replaces
 * MainActivity's content with the top bar placed over a dashboard nav host that starts at
 * BookDestination. Two shadows registered in @Config replace PdfRenderer and its Page. The
 * renderer counts the page objects in the file it receives, and the pages report one fixed size
 * and draw nothing, which is enough for BookViewModel to build its pdfState. Each test prepares
 * AppPreferences in setUp, and tearDown closes the launched activities.
 */
package com.app.support

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.R
import com.app.TestBackend
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.PaymentManager
import com.app.features.util.TopBarManager
import com.app.features.view.activity.MainActivity
import com.app.features.view.composables.NavGraphs
import com.app.features.view.composables.destinations.BookDestination
import com.app.features.viewModel.BookViewModel
import com.app.ui.theme.HarmonyAppTheme
import com.app.waitForText
import com.ramcosta.composedestinations.DestinationsNavHost
import com.app.reminders.closeLaunched
import com.app.reminders.launch
import com.app.reminders.openFromMenu
import com.app.tap
import com.app.reminders.waitFor
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The book reader and its gate, and the book promotion. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [BookTest.PdfEngine::class, BookTest.PdfEnginePage::class])
class BookTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = closeLaunched()

    @Before
    fun setUp() {
        // Read only so the shared test backend exists before the app makes requests.
        TestBackend.server
        AppPreferences.init(app)
        AppPreferences.firstRun = false
    }

    /**
     * The Book tab's screen. This flavour's bottom bar leaves the tab out, so the dashboard graph is
     * hosted at BookDestination (with the top bar) in MainActivity.
     */
    private fun openBook(): ActivityScenario<MainActivity> {
        val main = launch(MainActivity::class.java)
        // Waits for the dashboard so MainActivity's own start has finished before its content is
        // replaced.
        rule.waitForText("Playlists")
        main.onActivity {
            // setContent replaces the whole Compose tree the activity set up.
            it.setContent {
                HarmonyAppTheme {
                    Column {
                        // This bar draws TopBarManager.rightIcon, which the tests check for the
                        // export icon.
                        TopBarManager.TopBar()
                        DestinationsNavHost(NavGraphs.dashboard, startRoute = BookDestination)
                    }
                }
            }
        }
        return main
    }

    @Test
    fun withoutSubscriptionTheReaderIsLockedAndTheLockOffersTheSheet() {
        val main = openBook()
        rule.waitForText("You are not subscribed")
        assertNull(TopBarManager.rightIcon.value) // no export
        // The screen logs an open_page event for Book when it opens.
        assertTrue(ShadowLog.getLogs().any { it.msg.endsWith("open_page: Book") })
        rule.onNodeWithText("Get the book").performClick()
        rule.waitUntil(5_000) { PaymentManager.paymentSheetState.visible }
        // Closing the activity first, then the sheet; PaymentManager is shared, so leaving the
        // sheet visible would carry into later tests.
        main.close()
        // closePaymentSheet suspends, and no activity scope is left, so runBlocking waits for it.
        runBlocking { PaymentManager.closePaymentSheet() }
    }

    @Test
    fun aSubscriberReadsFromTheKeptPageMovesOnAndExportsTheBook() {
        AppPreferences.userSubscribed = true
        // Pages count from 0, so 1 is the second page of the two-page book.
        AppPreferences.setBookCurrentPage(1)
        val main = openBook()
        lateinit var book: BookViewModel
        main.onActivity { book = ViewModelProvider(it)[BookViewModel::class.java] }
        rule.waitFor { book.pdfState != null }
        val state = book.pdfState!!
        // Two is the number of page objects the PdfEngine shadow counts in the bundled book file.
        assertEquals(2, state.pdfPageCount)
        assertEquals(1, state.currentPage)
        // The download icon, offered only once the reader is unlocked.
        assertEquals(R.drawable.ic_download, TopBarManager.rightIcon.value)

        rule.waitFor { rule.onNode(hasScrollAction()).fetchSemanticsNode().size.height > 0 } // the pages are drawn
        // Swiping right moves back from page 1 to page 0.
        rule.onNode(hasScrollAction()).performTouchInput { swipeRight() }
        rule.waitFor { AppPreferences.getBookCurrentPage() == 0 } // kept once the pages stop

        // Calls the top bar's click handler directly instead of tapping the icon.
        TopBarManager.onRightIconClick() // export
        val copy = ByteArrayOutputStream()
        val target = Uri.parse("content://documents/book-copy.pdf")
        // Registered before the result is delivered, so the export writes into copy.
        shadowOf(app.contentResolver).registerOutputStream(target, copy)
        main.onActivity {
            // The app asks for a file location with startActivityForResult, and this answers with
            // RESULT_OK and the target URI.
            val asked = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.action)
            shadowOf(it).receiveResult(asked, Activity.RESULT_OK, Intent().setData(target))
        }
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "PDF saved successfully!" }
        // The exported bytes must match the raw book resource exactly.
        assertArrayEquals(app.resources.openRawResource(R.raw.book).readBytes(), copy.toByteArray())
    }

    @Test
    fun thePromotionSharesTheAppAndUnlocksNothing() {
        // The promotion screen is opened from the side menu and is recognised by its text.
        val main = rule.openFromMenu(NavDrawerManager.DrawerNavDirections.Book, "Access the book")
        rule.tap("Share and access")
        main.onActivity {
            // The share is wrapped in a chooser intent, and the ACTION_SEND intent is its
            // EXTRA_INTENT.
            val chooser = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            // The shared text ends with the store rating link from resources.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(app.getString(R.string.appStoreRateUrlGoogle)))
        }
        // Sharing does not mark the user as subscribed.
        assertFalse(AppPreferences.isUserSubscribed())
    }

    /**
     * The device's PDF engine. Robolectric has none (PdfRenderer stops in ParcelFileDescriptor.detachFd
     * and pdfium is native): this one reads the page count from the file and draws blank pages.
     */
    @Implements(PdfRenderer::class)
    class PdfEngine {
        /**
         * The PdfRenderer being shadowed, passed on to each Page it opens.
         */
        @RealObject
        private lateinit var real: PdfRenderer
        private var pages = 0

        @Implementation
        fun __constructor__(input: ParcelFileDescriptor) {
            // ISO_8859_1 maps each byte to exactly one char, so any binary content still yields a
            // string the regex can search.
            val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
            // The word boundary after Page keeps "/Type /Pages" (the page tree node) from
            // matching, so only single pages are counted.
            pages = Regex("/Type\\s*/Page\\b").findAll(text).count()
        }

        @Implementation
        fun getPageCount() = pages

        @Implementation
        fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, real), ClassParameter.from(Int::class.javaPrimitiveType, index))

        @Implementation
        fun close() {}
    }

    @Implements(PdfRenderer.Page::class)
    class PdfEnginePage {
        @Implementation
        fun __constructor__(renderer: PdfRenderer, index: Int) {}

        /**
         * Every page reports the same width and height, whatever its index.
         */
        @Implementation
        fun getWidth() = 612

        @Implementation
        fun getHeight() = 792

        /**
         * Leaves the bitmap as it was given, so pages are drawn blank.
         */
        @Implementation
        fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {}

        @Implementation
        fun close() {}
    }
}
