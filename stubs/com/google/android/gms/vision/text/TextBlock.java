/*
 * Replacement for Mobile Vision's TextBlock (com.google.android.gms.vision.text): a block of
 * recognised text, its lines joined by "\n", and its bounding box in the frame.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public class TextBlock {
    private final String value;
    private final Rect boundingBox;

    TextBlock(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
