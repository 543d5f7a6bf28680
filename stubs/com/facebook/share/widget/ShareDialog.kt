// Stand-in for com.facebook.share.widget.ShareDialog (Facebook Share SDK; it can't run here): shares link content
// through the system share sheet (ACTION_SEND chooser) instead of the Facebook app.
package com.facebook.share.widget

import android.app.Activity
import android.content.Intent
import com.facebook.share.model.ShareLinkContent

class ShareDialog(private val activity: Activity) {
    fun show(content: ShareLinkContent) {
        val text = listOfNotNull(content.quote, content.contentUrl?.toString()).joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        activity.startActivity(Intent.createChooser(send, null))
    }

    companion object {
        /** Link content is the kind this dialog can show. */
        @JvmStatic
        fun canShow(contentType: Class<*>): Boolean = ShareLinkContent::class.java.isAssignableFrom(contentType)
    }
}
