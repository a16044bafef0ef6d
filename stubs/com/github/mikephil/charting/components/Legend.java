// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// the chart's legend; the stand-in draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
