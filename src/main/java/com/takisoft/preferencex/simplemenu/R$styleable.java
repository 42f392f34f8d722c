/*
 * Resource-attribute tables for the simple menu widgets: each int array lists attribute ids, and
 * the int constants are positions in those arrays, here both 0.
 */
package com.takisoft.preferencex.simplemenu;

public final class R$styleable {
    public static final int SimpleMenuPopup_pref_dialogElevation = 0;
    public static final int SimpleMenuPreference_pref_popupStyle = 0;
    public static final int[] SimpleMenuPopup = new int[]{2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969221};
    public static final int[] SimpleMenuPreference = new int[]{2130969220};
}
