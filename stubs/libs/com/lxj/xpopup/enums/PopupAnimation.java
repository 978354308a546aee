// Stand-in for XPopup's PopupAnimation (com.github.li-xiaojun:XPopup is served by no registry this build can use).
package com.lxj.xpopup.enums;

/** Directions of the scroll-and-fade animation (the ones ScrollScaleAnimator handles). */
public enum PopupAnimation {
    ScrollAlphaFromLeft,
    ScrollAlphaFromLeftTop,
    ScrollAlphaFromTop,
    ScrollAlphaFromRightTop,
    ScrollAlphaFromRight,
    ScrollAlphaFromRightBottom,
    ScrollAlphaFromBottom,
    ScrollAlphaFromLeftBottom
}
