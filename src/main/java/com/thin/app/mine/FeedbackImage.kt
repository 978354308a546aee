/*
 * Holds an image's Uri, its local File and a mutable uploadedUrl that is empty by default.
 */
package com.thin.app.mine

import android.net.Uri
import java.io.File

data class FeedbackImage(
    val uri: Uri,
    val file: File,
    var uploadedUrl: String = ""
)
