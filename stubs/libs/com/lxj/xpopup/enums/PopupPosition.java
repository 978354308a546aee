// Stand-in for XPopup's PopupPosition (com.github.li-xiaojun:XPopup is served by no registry this build can use).
package com.lxj.xpopup.enums;

/** Side of the anchor view an attached popup opens on. */
public enum PopupPosition {
    Left, Right, Top, Bottom
}
