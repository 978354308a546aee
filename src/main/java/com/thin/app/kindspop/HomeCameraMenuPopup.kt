/*
 * Attached popup showing six camera-related entries, each bound from the same item layout with its
 * own icon, label and HomeCameraMenuAction. A click stores the chosen action and dismisses the
 * menu. onDismiss delivers the action only after super.onDismiss, so whatever the action opens
 * appears after this menu is gone. Dismissing without a choice leaves pendingAction null and
 * triggers no callback.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.animator.ScrollScaleAnimator
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

/** 首页相机菜单弹框：拍照、文字、图片识别等入口，关闭后再回调所选操作。 */
class HomeCameraMenuPopup(
    context: Context,
    private val onAction: (HomeCameraMenuAction) -> Unit,
) : AttachPopupView(context) {
    /**
     * Set by the first item click and read once in onDismiss; extra clicks before dismissal are
     * ignored.
     */
    private var pendingAction: HomeCameraMenuAction? = null

    override fun onDismiss() {
        super.onDismiss()
        val action = pendingAction ?: return
        // Cleared before calling onAction so a second onDismiss cannot deliver the same action
        // again.
        pendingAction = null
        onAction(action)
    }

    override fun getImplLayoutId(): Int = R.layout.popup_home_camera_menu

    /**
     * Scales the content view with a scroll and fade from the bottom, using the popup's own
     * animation duration.
     */
    override fun getPopupAnimator(): PopupAnimator = ScrollScaleAnimator(
        popupContentView,
        animationDuration,
        PopupAnimation.ScrollAlphaFromBottom,
    )

    override fun onCreate() {
        super.onCreate()
        bindItem(R.id.photoRecognizeItem, R.drawable.ic_paizhaoshibie, R.string.home_camera_photo_recognize, HomeCameraMenuAction.PHOTO)
        bindItem(R.id.textRecognizeItem, R.drawable.ic_wenzhishibie, R.string.home_camera_text_recognize, HomeCameraMenuAction.TEXT)
        bindItem(R.id.uploadImageItem, R.drawable.ic_tupianshibie, R.string.home_camera_upload_image, HomeCameraMenuAction.UPLOAD)
        bindItem(R.id.standardFoodLibraryItem, R.drawable.ic_shiwuku, R.string.home_camera_food_library, HomeCameraMenuAction.FOOD_LIBRARY)
        bindItem(R.id.favoritesItem, R.drawable.ic_home_favorites, R.string.home_camera_favorites, HomeCameraMenuAction.FAVORITES)
        bindItem(R.id.manualRecordItem, R.drawable.ic_home_manual_record, R.string.manual_food_title, HomeCameraMenuAction.MANUAL)
    }

    /**
     * Each item view holds an itemIcon and an itemText; the icon and label are filled from
     * resources and the click maps to the given action.
     */
    private fun bindItem(itemId: Int, iconRes: Int, textRes: Int, action: HomeCameraMenuAction) {
        val item = findViewById<View>(itemId)
        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(iconRes)
        item.findViewById<TextView>(R.id.itemText).setText(textRes)
        item.setDebouncedClickListener {
            // Only the first click counts until the menu closes.
            if (pendingAction != null) return@setDebouncedClickListener
            pendingAction = action
            dismiss()
        }
    }
}
