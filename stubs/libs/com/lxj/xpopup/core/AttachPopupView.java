// Stand-in for XPopup's AttachPopupView (com.github.li-xiaojun:XPopup is served by no registry this build can use):
// the popup's layout placed below or above the builder's atView, optionally centred on it, kept on screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;

public class AttachPopupView extends BasePopupView {
    protected FrameLayout attachPopupContainer;

    public AttachPopupView(Context context) {
        super(context);
        attachPopupContainer = new SizedContainer(context, this);
        addView(attachPopupContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        addImplContent(attachPopupContainer, Gravity.TOP | Gravity.START);
    }

    /**
     * Below the anchor for PopupPosition.Bottom, above it for Top; with no position, below unless the
     * popup only fits above. Left-aligned with the anchor, or centred on it with isCenterHorizontal.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View anchor = popupInfo == null ? null : popupInfo.atView;
        if (anchor == null) return;
        int[] self = new int[2];
        int[] at = new int[2];
        getLocationInWindow(self);
        anchor.getLocationInWindow(at);
        int anchorX = at[0] - self[0];
        int anchorY = at[1] - self[1];
        int w = attachPopupContainer.getMeasuredWidth();
        int h = attachPopupContainer.getMeasuredHeight();
        int width = getWidth();
        int height = getHeight();

        int x = popupInfo.isCenterHorizontal ? anchorX + (anchor.getWidth() - w) / 2 : anchorX;
        x = Math.max(0, Math.min(x, width - w));
        boolean above;
        if (popupInfo.popupPosition == PopupPosition.Top) {
            above = true;
        } else if (popupInfo.popupPosition == PopupPosition.Bottom) {
            above = false;
        } else {
            above = anchorY + anchor.getHeight() + h > height && anchorY - h >= 0;
        }
        int y = above ? anchorY - h : anchorY + anchor.getHeight();
        y = Math.max(0, Math.min(y, height - h));
        attachPopupContainer.layout(x, y, x + w, y + h);
    }
}
