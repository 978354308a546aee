/*
 * Menu entries of HomeCameraMenuPopup, passed to its onAction once the menu has closed.
 */
package com.thin.app.kindspop

enum class HomeCameraMenuAction {
    PHOTO,
    TEXT,
    UPLOAD,
    FOOD_LIBRARY,
    FAVORITES,
    MANUAL,
}
