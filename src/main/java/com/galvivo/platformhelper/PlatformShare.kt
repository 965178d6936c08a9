package com.galvivo.platformhelper

/** What to share: a text with its subject, or media files (paths or URIs). */
class PlatformShare {
    var shareType = TEXT
    var subject = ""
    var text = ""
    var media: Array<String> = emptyArray()

    companion object {
        const val TEXT = 1
        const val MEDIA = 2
    }
}
