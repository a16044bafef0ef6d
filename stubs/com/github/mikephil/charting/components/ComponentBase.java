// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// the base of the chart's parts (axes, legend, description), with the members the app calls.
// The stand-in draws none of these parts, so their settings are not kept.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
