// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// the chart's description part; the stand-in draws no description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
