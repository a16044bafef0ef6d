// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// the chart's x axis, labelled below or above the plot.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
