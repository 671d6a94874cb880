// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.TextOptions (not served by any
// registry): describes a Text label; text and position are required.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * zIndex has no setter here, so each Text gets 0, while the SDK's TextOptions has zIndex(int); the
 * built Text is only stored, never drawn.
 */
public final class TextOptions extends OverlayOptions {

    private String text;
    private LatLng position;
    private int fontSize = 12;
    private int fontColor = 0xFF000000;
    private int bgColor;
    private float rotate;
    private int zIndex;

    public TextOptions text(String text) {
        if (text == null) {
            throw new IllegalArgumentException("text can not be null");
        }
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("position can not be null");
        }
        this.position = position;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (text == null || position == null) {
            throw new IllegalStateException("when you add a text overlay, you must set the text and the position");
        }
        Text overlay = new Text(text, position, fontSize, fontColor, bgColor, rotate);
        overlay.zIndex = zIndex;
        return overlay;
    }
}
