// Stand-in for com.facebook.share.model.ShareLinkContent (Facebook Share SDK; it can't run here): a link and the
// quote shared with it.
package com.facebook.share.model

import android.net.Uri

class ShareLinkContent private constructor(val contentUrl: Uri?, val quote: String?) {
    class Builder {
        private var contentUrl: Uri? = null
        private var quote: String? = null

        fun setContentUrl(contentUrl: Uri?): Builder = apply { this.contentUrl = contentUrl }

        fun setQuote(quote: String?): Builder = apply { this.quote = quote }

        fun build(): ShareLinkContent = ShareLinkContent(contentUrl, quote)
    }
}
