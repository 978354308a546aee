// Stand-in for XPopup's PopupInfo (com.github.li-xiaojun:XPopup is served by no registry this build can use).
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

/** The options an XPopup.Builder collects and hands to the popup it shows. */
public class PopupInfo {
    public boolean hasShadowBg = true;
    public boolean isDismissOnTouchOutside = true;
    public boolean isDismissOnBackPressed = true;
    public boolean isDestroyOnDismiss = false;
    /** Recorded only: the stand-in always shows popups as an overlay in the activity's decor view. */
    public boolean isViewMode = false;
    /** Recorded only: there is no keyboard tracking. */
    public boolean isMoveUpToKeyboard = true;
    public boolean autoOpenSoftInput = false;
    /** Recorded only: the stand-in has no drag gesture. */
    public boolean enableDrag = true;
    /** Recorded only (the navigation bar belongs to the activity's window). */
    public boolean hasNavigationBar = true;
    public boolean isLightNavigationBar = false;
    public int navigationBarColor = 0;
    public int popupWidth;
    public int popupHeight;
    public int maxWidth;
    public int maxHeight;
    public View atView;
    public boolean isCenterHorizontal = false;
    public PopupPosition popupPosition;
}
