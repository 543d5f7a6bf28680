package com.app.features.viewModel

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.R
import com.app.features.util.AppPreferences
import com.app.features.view.composables.components.pdfReader.HorizontalPdfReaderState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import javax.inject.Inject

/**
 * Holds the book shipped with the app (raw resource `book`) for the Book screen. loadPdf copies it
 * to the cache once and opens it at the page saved last time; exportPdf copies it to a place the
 * user picked.
 */
@HiltViewModel
class BookViewModel @Inject constructor(
    @ApplicationContext private val context: Context
) : ViewModel() {

    var pdfState by mutableStateOf<HorizontalPdfReaderState?>(null)
        private set

    private val bookFile: File get() = File(context.cacheDir, "book.pdf")

    // ON_START and ON_RESUME both ask for the book before the first load ends; one load is enough.
    private var loadJob: Job? = null

    fun loadPdf() {
        if (loadJob != null) return
        loadJob = viewModelScope.launch {
            val state = withContext(Dispatchers.IO) {
                if (!bookFile.exists()) {
                    context.resources.openRawResource(R.raw.book).use { input ->
                        bookFile.outputStream().use { input.copyTo(it) }
                    }
                }
                HorizontalPdfReaderState(bookFile, AppPreferences.getBookCurrentPage())
            }
            pdfState = state
        }
    }

    fun exportPdf(context: Context, destUri: Uri, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    context.contentResolver.openOutputStream(destUri)!!.use { output ->
                        bookFile.inputStream().use { it.copyTo(output) }
                    }
                }
            }
            result.fold({ onSuccess() }, onError)
        }
    }

    override fun onCleared() {
        pdfState?.close()
    }
}
