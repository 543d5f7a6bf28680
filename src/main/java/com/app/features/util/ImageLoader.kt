package com.app.features.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import coil.imageLoader
import coil.request.ImageRequest

/**
 * Loads images outside Compose (e.g. for notifications).
 */
object ImageLoader {

    /** Loads the image at [url] and hands it to [callback] on the main thread; null when it fails. */
    fun loadBitmapFromUrl(context: Context, url: String, callback: (Bitmap?) -> Unit) {
        val request = ImageRequest.Builder(context)
            .data(url)
            .allowHardware(false)
            .target(
                onSuccess = { drawable -> callback((drawable as? BitmapDrawable)?.bitmap) },
                onError = { callback(null) }
            )
            .build()
        context.imageLoader.enqueue(request)
    }
}
