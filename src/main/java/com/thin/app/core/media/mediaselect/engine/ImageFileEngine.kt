/*
 * Holds a single GlideEngine, fetched once when the object is first accessed.
 */
package com.thin.app.core.media.mediaselect.engine

object ImageFileEngine  {
    /**
     * Shared Glide-backed image engine.
     */
    val glide: GlideEngine = GlideEngine.getInstance()
}
