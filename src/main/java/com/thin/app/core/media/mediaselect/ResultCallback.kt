/*
 * Receives the outcome of a media pick. Only onResult must be implemented, while cancellation and
 * permission denial do nothing by default.
 */
package com.thin.app.core.media.mediaselect

import com.luck.picture.lib.entity.LocalMedia

interface ResultCallback {
    fun onResult(result: ArrayList<LocalMedia>?)
    fun onCancel() {}


    /**
     * @param permissions The permissions the user rejected.
     * @param doNotAskAgain Whether the user asked not to be prompted again.
     */
    fun onPermissionDenied(permissions: List<String>, doNotAskAgain: Boolean){}
}
