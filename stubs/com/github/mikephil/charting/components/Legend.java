// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// the chart's legend (a colour box and the label of each data set).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
