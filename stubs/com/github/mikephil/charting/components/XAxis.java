// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// the chart's x axis; the stand-in draws no axis.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
