/*
 * Holds one sticker entry with an optional name and image.
 */
package com.thin.app.diet

data class DiarySticker(val id: Int, val name: String?, val image: String?)
