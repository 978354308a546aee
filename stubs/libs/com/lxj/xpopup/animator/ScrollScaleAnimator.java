// Stand-in for XPopup's ScrollScaleAnimator (com.github.li-xiaojun:XPopup is served by no registry this build can use).
package com.lxj.xpopup.animator;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;

/** Grows the target from the corner or edge its PopupAnimation names while fading it in. */
public class ScrollScaleAnimator extends PopupAnimator {

    public ScrollScaleAnimator(View target, int animationDuration, PopupAnimation popupAnimation) {
        super(target, animationDuration, popupAnimation);
    }

    @Override
    public void initAnimator() {
        targetView.setAlpha(0f);
        targetView.setScaleX(0f);
        targetView.setScaleY(0f);
        targetView.post(() -> {
            float w = targetView.getMeasuredWidth();
            float h = targetView.getMeasuredHeight();
            float px = w / 2f;
            float py = h / 2f;
            switch (popupAnimation) {
                case ScrollAlphaFromLeft: px = 0f; break;
                case ScrollAlphaFromLeftTop: px = 0f; py = 0f; break;
                case ScrollAlphaFromTop: py = 0f; break;
                case ScrollAlphaFromRightTop: px = w; py = 0f; break;
                case ScrollAlphaFromRight: px = w; break;
                case ScrollAlphaFromRightBottom: px = w; py = h; break;
                case ScrollAlphaFromBottom: py = h; break;
                case ScrollAlphaFromLeftBottom: px = 0f; py = h; break;
                default: break;
            }
            targetView.setPivotX(px);
            targetView.setPivotY(py);
        });
    }

    @Override
    public void animateShow() {
        // XPopup's ScrollScaleAnimator also scrolls the content into place while scaling. This
        // stub only scales and fades about the pivot.
        targetView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(animationDuration).start();
    }

    @Override
    public void animateDismiss() {
        targetView.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(animationDuration).start();
    }
}
