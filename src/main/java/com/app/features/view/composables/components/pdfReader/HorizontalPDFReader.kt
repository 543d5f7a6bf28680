package com.app.features.view.composables.components.pdfReader

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * An open PDF file for HorizontalPDFReader: its page count, the page shown and whether the pages
 * are being swiped. The renderer stays open until close() is called.
 */
class HorizontalPdfReaderState(val file: File, initialPage: Int = 0) {
    private val renderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))

    val pdfPageCount: Int = renderer.pageCount

    internal val pagerState: PagerState =
        PagerState(currentPage = initialPage.coerceIn(0, (pdfPageCount - 1).coerceAtLeast(0))) { pdfPageCount }

    /** 0-based index of the page shown. */
    val currentPage: Int get() = pagerState.currentPage

    val isScrolling: Boolean get() = pagerState.isScrollInProgress

    /**
     * Draws one page on a white bitmap [width] pixels wide. PdfRenderer opens one page at a time,
     * so calls are serialised on the renderer.
     */
    internal fun renderPage(index: Int, width: Int): Bitmap = synchronized(renderer) {
        renderer.openPage(index).use { page ->
            val height = (width.toFloat() * page.height / page.width).toInt().coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            bitmap
        }
    }

    fun close() = synchronized(renderer) { renderer.close() }
}

/**
 * Shows the document one page per screen in a horizontal pager; each page is rendered at the
 * screen width off the main thread.
 */
@Composable
fun HorizontalPDFReader(state: HorizontalPdfReaderState, modifier: Modifier) {
    val width = with(LocalDensity.current) { LocalConfiguration.current.screenWidthDp * density }.toInt()
    HorizontalPager(state = state.pagerState, modifier = modifier) { index ->
        val page by produceState<ImageBitmap?>(null, state, index, width) {
            value = withContext(Dispatchers.IO) { state.renderPage(index, width).asImageBitmap() }
        }
        Box(modifier = Modifier.fillMaxWidth()) {
            page?.let {
                Image(
                    bitmap = it,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(it.width.toFloat() / it.height),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
