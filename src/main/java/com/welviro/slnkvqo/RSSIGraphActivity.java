/*
 * Screen that plots Wi-Fi signal strength over time and lists log events. onCreate wires the
 * views, builds a single LineDataSet in configureChart and subscribes to WifiAlertManager's
 * LiveData streams. onResume sends a SCAN command and starts a Timer that runs RefreshTask off the
 * UI thread every 3000 ms. Each run queries the service and calls refreshFromWifiInfo, which posts
 * the SSID and, when a usable RSSI is found, a new chart point to the UI thread. There
 * appendRssiPoint keeps the last 30 points in view, and onPause cancels the Timer.
 */
package com.welviro.slnkvqo;

import app.styles.LogAdapter;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import kotlin.Unit;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.ServiceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.welviro.preferenceui.views.SlnkTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import preferences.ToolbarActivity;

public final class RSSIGraphActivity extends ToolbarActivity {
    private SlnkTextView rssiText;
    private LineChart chart;
    private final String tag = "RSSIGraphActivity";
    /**
     * Non-null only between startPolling and stopPolling; RefreshTask reads it through getTimer to
     * notice that polling has stopped.
     */
    private Timer timer;
    private IWifiManager wifiManager;
    private ArrayList<Entry> entries;
    private LineDataSet dataSet;
    private LogAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Only used to seed a LogAdapter rebuilt in addLogEntry; the adapter made in onCreate gets its
     * own empty list.
     */
    private final ArrayList items = new ArrayList();
    /**
     * Polling period in milliseconds for the Timer started in startPolling.
     */
    private final long interval = 3000L;
    /**
     * X value for the next plotted point; it starts at 0 and rises by one per point, so the x axis
     * counts samples, not seconds.
     */
    private int xIndex;

    /**
     * LiveData callback for log events. A null event is logged as an empty string. If the adapter
     * is null, it is rebuilt from the application context and `items`. Returns Unit so it fits the
     * Function1 signature.
     */
    private static final Unit addLogEntry(RSSIGraphActivity activity, String event) {
        Context context;
        if (activity.adapter == null) {
            context = VQOapp.getAppContext();
            ArrayList list = activity.items;
            activity.adapter = new LogAdapter(context, list);
        }
        LogAdapter logAdapter = activity.adapter;
        if (logAdapter != null) {
            String text = event == null ? "" : event;
            logAdapter.addEvent(text, true);
        }
        RecyclerView list = activity.recyclerView;
        if (list != null) {
            list.scrollToPosition(0);
        }
        return Unit.INSTANCE;
    }

    /**
     * Wi-Fi info callback that hands each provider to WifiAlertManager.vibrateForFrequency.
     * checkNotNull throws a NullPointerException on a null value before the manager is reached,
     * and the method returns Unit to fit Function1.
     */
    private static final Unit submitItem(WifiInfoProvider provider) {
        WifiAlertManager manager = WifiAlertManager.INSTANCE;
        Intrinsics.checkNotNull(provider);
        manager.vibrateForFrequency(provider);
        return Unit.INSTANCE;
    }

    /**
     * Styles the chart: description and right axis off, x axis at the bottom, touch, drag, scale
     * and pinch zoom on, and one color resource for x-axis, left-axis and legend text. It then
     * creates entries and dataSet (left axis, blue line and circles, values hidden) and sets them
     * on the chart as a one-set LineData. Each step is skipped when chart or dataSet is null, and
     * with a null chart no data is set, so appendRssiPoint later drops every point.
     */
    private final void configureChart() {
        LineChart lineChart = this.chart;
        if (lineChart != null) {
            ComponentBase description = lineChart.getDescription();
            if (description != null) {
                description.setEnabled(false);
            }
        }

        lineChart = this.chart;
        if (lineChart != null) {
            ComponentBase xAxis = lineChart.getXAxis();
            if (xAxis != null) {
                xAxis.setTextColor(this.getColor(2131100441));
            }
        }

        lineChart = this.chart;
        if (lineChart != null) {
            ComponentBase axisLeft = lineChart.getAxisLeft();
            if (axisLeft != null) {
                axisLeft.setTextColor(this.getColor(2131100441));
            }
        }

        lineChart = this.chart;
        if (lineChart != null) {
            ComponentBase legend = lineChart.getLegend();
            if (legend != null) {
                legend.setTextColor(this.getColor(2131100441));
            }
        }

        lineChart = this.chart;
        if (lineChart != null) {
            ComponentBase axisRight = lineChart.getAxisRight();
            if (axisRight != null) {
                axisRight.setEnabled(false);
            }
        }

        lineChart = this.chart;
        if (lineChart != null) {
            XAxis xAxis = lineChart.getXAxis();
            if (xAxis != null) {
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            }
        }

        lineChart = this.chart;
        if (lineChart != null) {
            lineChart.setTouchEnabled(true);
        }

        lineChart = this.chart;
        if (lineChart != null) {
            lineChart.setDragEnabled(true);
        }

        lineChart = this.chart;
        if (lineChart != null) {
            lineChart.setScaleEnabled(true);
        }

        lineChart = this.chart;
        if (lineChart != null) {
            lineChart.setDrawGridBackground(false);
        }

        lineChart = this.chart;
        if (lineChart != null) {
            lineChart.setPinchZoom(true);
        }

        // The set built here is wrapped at the end and becomes set index 0, the set
        // appendRssiPoint writes to.
        this.entries = new ArrayList();
        String label = this.getString(R.string.title_rssi);
        this.dataSet = new LineDataSet(this.entries, label);
        LineDataSet lineDataSet = this.dataSet;
        if (lineDataSet != null) {
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        }

        lineDataSet = this.dataSet;
        if (lineDataSet != null) {
            lineDataSet.setColor(Color.BLUE);
        }

        lineDataSet = this.dataSet;
        if (lineDataSet != null) {
            lineDataSet.setCircleColor(Color.BLUE);
        }

        lineDataSet = this.dataSet;
        if (lineDataSet != null) {
            lineDataSet.setLineWidth(2.0F);
        }

        lineDataSet = this.dataSet;
        if (lineDataSet != null) {
            lineDataSet.setCircleRadius(3.0F);
        }

        lineDataSet = this.dataSet;
        if (lineDataSet != null) {
            lineDataSet.setFillAlpha(65);
        }

        lineDataSet = this.dataSet;
        if (lineDataSet != null) {
            lineDataSet.setFillColor(Color.BLUE);
        }

        lineDataSet = this.dataSet;
        if (lineDataSet != null) {
            lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
        }

        lineDataSet = this.dataSet;
        if (lineDataSet != null) {
            lineDataSet.setValueTextSize(9.0F);
        }

        lineDataSet = this.dataSet;
        if (lineDataSet != null) {
            lineDataSet.setDrawValues(false);
        }

        lineChart = this.chart;
        if (lineChart != null) {
            ILineDataSet[] dataSets = new ILineDataSet[]{this.dataSet};
            LineData lineData = new LineData(dataSets);
            lineChart.setData(lineData);
        }

    }

    /**
     * Delay 0 makes the first RefreshTask run at once, then every interval ms on the Timer's own
     * thread; onResume calls this and onPause stops it, so each resume gets one Timer.
     */
    private final void startPolling() {
        this.timer = new Timer();
        this.timer.schedule(new RSSIGraphActivity.RefreshTask(), 0L, this.interval);
    }

    /**
     * cancel stops further runs and purge drops cancelled tasks from the queue. Clearing the field
     * lets a running RefreshTask see the stop through getTimer.
     */
    private final void stopPolling() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }

    }

    /**
     * Called from the Timer thread, so the view update is posted to the UI thread, the only thread
     * allowed to touch views.
     */
    private final void showSsid(final String ssid) {
        this.runOnUiThread(() -> {
            RSSIGraphActivity.updateSsidView(this, ssid);
        });
    }

    /**
     * Sets the text to the current_ssid label, a space and the SSID, then hides the view when the
     * SSID is empty. Example: ssid "" still sets the label text but the view becomes GONE; ssid
     * "home" shows the label followed by " home".
     */
    private static final void updateSsidView(RSSIGraphActivity activity, String ssid) {
        TextView view = activity.rssiText;
        if (view != null) {
            StringBuilder builder = new StringBuilder();
            String label = activity.getString(R.string.current_ssid);
            view.setText(builder.append(label).append(" ").append(ssid).toString());
        }

        if (ssid.length() == 0) {
            view = activity.rssiText;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            view = activity.rssiText;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Same hop to the UI thread as showSsid, here for chart changes.
     */
    private final void addRssiPoint(final float rssi) {
        this.runOnUiThread(() -> {
            RSSIGraphActivity.appendRssiPoint(this, rssi);
        });
    }

    /**
     * Runs on the UI thread and adds one point at x = xIndex to set 0 of the chart's data,
     * creating that set with createDataSet if it is missing. It then refreshes the chart, limits
     * the visible span to 30 x units and scrolls so the newest points are shown. Nothing happens
     * while the chart or its data is null.
     */
    private static final void appendRssiPoint(RSSIGraphActivity activity, float rssi) {
        LineData data = null;
        LineChart lineChart = activity.chart;
        if (lineChart != null) {
            data = lineChart.getData();
        }

        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(0);
            if (set == null) {
                set = activity.createDataSet();
                data.addDataSet(set);
            }

            Entry entry = new Entry((float)activity.xIndex, rssi);
            data.addEntry(entry, 0);
            // Incremented after the entry is built, so the first point sits at x 0.
            ++activity.xIndex;
            data.notifyDataChanged();
            lineChart = activity.chart;
            if (lineChart != null) {
                lineChart.notifyDataSetChanged();
            }

            lineChart = activity.chart;
            if (lineChart != null) {
                lineChart.setVisibleXRangeMaximum(30.0F);
            }

            lineChart = activity.chart;
            if (lineChart != null) {
                // Example: after the 40th point xIndex is 40, so the view starts at x 10 and shows
                // 10 to 40; before 30 points it stays at 0.
                lineChart.moveViewToX((float)Math.max(0, activity.xIndex - 30));
            }

            // Caps the set at 30 entries: the 31st point (x 30) raises the count to 31, and the
            // point at x 0 is removed.
            if (set.getEntryCount() > 30) {
                set.removeFirst();
            }

            ViewGroup group = activity.chart;
            if (group != null) {
                group.invalidate();
            }

        }
    }

    /**
     * With a null WifiInfo, RSSI comes from the service's "SIGNAL_POLL" reply and SSID from its
     * "STATUS" reply. Missing keys fall back to the "Unknown" strings. The SSID is shown even when
     * no point is plotted.
     */
    private final void refreshFromWifiInfo(WifiInfo wifiInfo) {
        String rssi = null;
        String ssid = null;
        if (wifiInfo == null) {
            SlnkVqoServiceImpl slnkService = VQOapp.slnkService;

            String response;
            if (slnkService != null) {
                response = slnkService.executeCommand("SIGNAL_POLL");
            } else {
                response = null;
            }

            rssi = SlnkVqoServiceImpl.extractValue(response, "RSSI", "Unknown RSSI");
            response = slnkService != null ? slnkService.executeCommand("STATUS") : null;
            ssid = SlnkVqoServiceImpl.extractValue(response, "ssid", "Unknown SSID");
        } else {
            // With a WifiInfo the RSSI is its integer reading as text, e.g. -67 becomes "-67".
            rssi = String.valueOf(wifiInfo.getRssi());
            String currentSsid = wifiInfo.getSSID().toString();
            ssid = currentSsid;
        }

        this.showSsid(ssid);
        // "Unknown RSSI" (missing key) and "-9999" skip plotting, and a reading that parses to 0
        // is dropped below. Example: "-67" is plotted as -67.0, while "abc" is only logged.
        if (!Intrinsics.areEqual("Unknown RSSI", rssi) && !Intrinsics.areEqual("-9999", rssi)) {
            try {
                float rssiFloat = Float.parseFloat(rssi);
                if (rssiFloat == 0.0F) {
                    return;
                }

                this.addRssiPoint(rssiFloat);
            } catch (NumberFormatException e) {
                Log.e(this.tag, "updateUI: Invalid RSSI value: " + rssi);
            }

        }
    }

    /**
     * Fallback set used only when the chart data has no set at index 0, drawn in Color.BLUE.
     */
    private final LineDataSet createDataSet() {
        // Styled like the set from configureChart, except that it draws value labels and sets
        // their text color.
        LineDataSet dataSet = new LineDataSet(null, this.getString(R.string.title_rssi));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setColor(Color.BLUE);
        dataSet.setCircleColor(Color.BLUE);
        dataSet.setLineWidth(2.0F);
        dataSet.setCircleRadius(3.0F);
        dataSet.setFillAlpha(65);
        dataSet.setFillColor(Color.BLUE);
        dataSet.setHighLightColor(Color.rgb(244, 117, 117));
        dataSet.setValueTextColor(Color.BLUE);
        dataSet.setValueTextSize(9.0F);
        dataSet.setDrawValues(true);
        return dataSet;
    }

    /**
     * Subscribes to both WifiAlertManager streams with this activity as lifecycle owner. Callbacks
     * therefore arrive on the main thread only while the activity is at least started, and they
     * end at destroy. Log strings go to addLogEntry and Wi-Fi info values go to submitItem, each
     * wrapped in the Observer adapter.
     */
    private final void observeLiveData() {
        WifiAlertManager manager = WifiAlertManager.INSTANCE;
        LiveData logEvents = manager.getLogEvents();
        Function1 logCallback = (value) -> RSSIGraphActivity.addLogEntry(this, (String) value);
        logEvents.observe(this, new Observer(logCallback));
        LiveData wifiInfoEvents = manager.getWifiInfoEvents();
        Function1 wifiInfoCallback = (value) -> RSSIGraphActivity.submitItem((WifiInfoProvider) value);
        wifiInfoEvents.observe(this, new Observer(wifiInfoCallback));
    }

    @Override
    protected boolean isHomeUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rssi_graph);
        this.wifiManager = IWifiManager.Stub.asInterface(ServiceManager.getService("wifi"));
        this.rssiText = findViewById(R.id.rssi_value);
        this.chart = (LineChart)this.findViewById(R.id.rssi_chart);
        // Created before observeLiveData so log events land in this adapter; the rebuild path in
        // addLogEntry only runs if it is null.
        this.adapter = new LogAdapter(this, new ArrayList<>());
        this.recyclerView = (RecyclerView)this.findViewById(R.id.eventList);
        RecyclerView list = this.recyclerView;
        if (list != null) {
            list.setLayoutManager(new LinearLayoutManager((Context)this));
        }

        list = this.recyclerView;
        if (list != null) {
            list.setAdapter(this.adapter);
        }

        // Chart data must exist before onResume starts polling, or the first points would be
        // dropped.
        this.configureChart();
        this.observeLiveData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while paused, so no service queries run in the background and no Timer is
        // left running.
        this.stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SlnkVqoServiceImpl slnkService = VQOapp.slnkService;
        if (slnkService != null) {
            // One SCAN command is sent here and RefreshTask repeats it on every tick; both are
            // skipped while the service is null.
            slnkService.executeCommand("SCAN");
        }

        this.startPolling();
    }

    /**
     * Static accessors that RefreshTask uses to read private state of the outer activity.
     */
    public static final Timer getTimer(RSSIGraphActivity activity) {
        return activity.timer;
    }

    public static final String getTag(RSSIGraphActivity activity) {
        return activity.tag;
    }

    public static final void refreshUi(RSSIGraphActivity activity, WifiInfo wifiInfo) {
        activity.refreshFromWifiInfo(wifiInfo);
    }

    /**
     * Body of each Timer tick, run on the Timer thread.
     */
    private final class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // Once stopPolling has cleared the field, this marks the task cancelled so it is not
            // scheduled again; the current run still completes.
            if (RSSIGraphActivity.getTimer(RSSIGraphActivity.this) == null) {
                this.cancel();
            }

            try {
                SlnkVqoServiceImpl slnkService = VQOapp.slnkService;
                String scanResults;
                if (slnkService != null) {
                    scanResults = slnkService.executeCommand("SCAN");
                } else {
                    scanResults = null;
                }

                // Scan output is only logged; plotted values come from the SIGNAL_POLL and STATUS
                // replies read in refreshFromWifiInfo.
                Log.d(RSSIGraphActivity.getTag(RSSIGraphActivity.this), "StatusUpdateTask: Scan results: " + scanResults);
                // A null WifiInfo makes refreshFromWifiInfo read values from the service.
                RSSIGraphActivity.refreshUi(RSSIGraphActivity.this, null);
            } catch (Exception e) {
                // Any exception is caught so it cannot end the Timer thread, which would stop all
                // later ticks.
                e.printStackTrace();
                Log.e(RSSIGraphActivity.getTag(RSSIGraphActivity.this), "StatusUpdateTask: Error trying to update RSSI: " + e.getMessage());
            }

        }
    }
}
