// Stand-in for Play services' TextTrackStyle: how the Cast receiver is asked to draw text tracks; it only keeps the
// values set.
package com.google.android.gms.cast;

/**
 * This stub has setters and no getters, unlike the library class, so code outside this package
 * cannot read the values back.
 */
public final class TextTrackStyle {
    public static final int EDGE_TYPE_DROP_SHADOW = 2;
    public static final int FONT_FAMILY_SANS_SERIF = 0;
    public static final int FONT_STYLE_BOLD = 1;
    public static final int WINDOW_TYPE_NONE = 0;

    int backgroundColor;
    int edgeColor;
    int edgeType;
    String fontFamily;
    int fontGenericFamily;
    int fontStyle;
    int foregroundColor;
    int windowColor;
    int windowType;

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
    }

    public void setEdgeType(int edgeType) {
        this.edgeType = edgeType;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setFontGenericFamily(int fontGenericFamily) {
        this.fontGenericFamily = fontGenericFamily;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setWindowColor(int windowColor) {
        this.windowColor = windowColor;
    }

    public void setWindowType(int windowType) {
        this.windowType = windowType;
    }
}
