package com.welviro.preferenceui.views;

/**
 * The position word that the itemPositionLabel attribute adds to a content description:
 * 0 none, 1 first, 2 middle, 3 last.
 */
public class ItemPositionLabel {
    private static final String[] LABELS = {"", "first", "middle", "last"};
    private final int value;

    public ItemPositionLabel(int value) {
        this.value = value;
    }

    public String getLabel() {
        return value > 0 && value < LABELS.length ? LABELS[value] : "";
    }
}
