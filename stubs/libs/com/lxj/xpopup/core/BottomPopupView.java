// Stand-in for XPopup's BottomPopupView (com.github.li-xiaojun:XPopup is served by no registry this build can use):
// the popup's layout at the bottom of the screen, full width; no drag gesture.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {
    protected FrameLayout bottomPopupContainer;

    public BottomPopupView(Context context) {
        super(context);
        bottomPopupContainer = new SizedContainer(context, this);
        addView(bottomPopupContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        addImplContent(bottomPopupContainer, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }
}
