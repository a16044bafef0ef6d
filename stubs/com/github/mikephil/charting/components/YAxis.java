// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// a y axis of the chart; the stand-in draws no axis.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    public enum AxisDependency { LEFT, RIGHT }
}
