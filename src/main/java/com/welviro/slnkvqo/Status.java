/*
 * Main status screen. On create it checks the board through BoardValidator, whose Boolean callback
 * either closes the task's activities or starts CheckStickyService. While resumed, a Timer sends a
 * SCAN command every 3000 ms and refreshes a lazily made CommandWifiInfo model. If the model
 * reports valid, its seven values are written to the layout's text fields on the UI thread;
 * otherwise those fields are blanked. The options menu opens About or the preference screen.
 */
package com.welviro.slnkvqo;

import kotlin.Unit;

import devicecheck.BoardValidator;

import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.ServiceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import preferences.ToolbarActivity;

/**
 * Activity that displays the connection status summary.
 */
public class Status extends ToolbarActivity {
    private final String tag = "VQOStatus";
    private final long interval = 3000L;
    private WifiInfoProvider model;
    private Timer timer = null;
    private IWifiManager wifiManager;

    /**
     * Callback for redirectIfInvalid. True calls finishAffinity, which finishes this activity and
     * those below it in the task with the same affinity; false starts CheckStickyService. Returns
     * Unit to match the Kotlin function type.
     */
    private Unit handleValidationResult(Boolean finish) {
        if (finish) {
            finishAffinity(); //gracefully exit

        } else {
            Intent sticky = new Intent(this, CheckStickyService.class);
            startService(sticky);
        }

        return Unit.INSTANCE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiManager = IWifiManager.Stub.asInterface(ServiceManager.getService("wifi"));
        Log.d(tag, "VQO status activity starting");

        // Set before the board check so the layout is in place whichever way the callback goes.
        setContentView(R.layout.connection_status);
        BoardValidator
            .INSTANCE
            .redirectIfInvalid(this, this.getString(R.string.error_unsupported_platform), value -> handleValidationResult((Boolean) value));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                startActivity(new Intent(this, About.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, VQOPreferenceActivity.class));
                return true;
            default:
                // Other item ids go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Delay 0 runs the first update at once, then every interval ms on the Timer thread; onResume
     * and onPause pair each start with a stop.
     */
    private void startPolling() {
        timer = new Timer();
        timer.schedule(new StatusUpdateTask(), 0, interval);
    }

    /**
     * The cleared field is what StatusUpdateTask checks to cancel itself.
     */
    private void stopPolling() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected boolean isHomeUpEnabled() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SlnkVqoServiceImpl slnkService = VQOapp.slnkService;
        if (slnkService != null) {
            // One SCAN request when the screen resumes, skipped if the service is not set; polling
            // then repeats it.
            slnkService.executeCommand("SCAN");
        }
        startPolling();
    }

    /**
     * Timer task that shares model with the UI thread: updateStatus writes the model on the Timer
     * thread, and showStatus reads it on the UI thread.
     */
    private class StatusUpdateTask extends TimerTask {
        private final String tag;

        @Override
        public void run() {
            // Once stopPolling has cleared the timer, this task cancels its future runs; the
            // current run still goes ahead.
            if (Status.this.timer == null) {
                this.cancel();
            }

            try {
                // Always null here, so updateStatus passes null to the model's update on every
                // tick.
                WifiInfo wifiInfo = null;
                String scanResultString = VQOapp.slnkService != null ? VQOapp.slnkService.executeCommand("SCAN") : null;
                StringBuilder message = (new StringBuilder()).append("Scan results: ");
                Log.i(this.tag, message.append(scanResultString).toString());
                this.updateStatus(wifiInfo);
            } catch (Exception e) {
                // Catching every exception keeps the Timer thread alive for later ticks.
                e.printStackTrace();
                Log.e(this.tag, "Error trying to update RSSI: " + e.getMessage());
            }
        }

        private void updateStatus(WifiInfo wifiInfo) {
            if (Status.this.model == null) {
                // Created on the first tick and reused for every later tick.
                Status.this.model = new CommandWifiInfo();
            }

            Status.this.model.update(wifiInfo);
            // Both branches change views, so both are posted to the UI thread.
            if (Status.this.model.isValid()) {
                Status.this.runOnUiThread(() -> {
                    this.showStatus();
                });
            } else {
                clearOnUiThread();
            }
        }

        /**
         * Blanks the same seven fields that showStatus fills; it must run on the UI thread.
         */
        private void clearFields() {
            Status status = Status.this;
            TextView field = (TextView) status.findViewById(R.id.mac_address);
            field.setText("");
            field = (TextView) status.findViewById(R.id.average_rssi);
            field.setText("");
            field = (TextView) status.findViewById(R.id.loss_ratio);
            field.setText("");
            field = (TextView) status.findViewById(R.id.tx_packet_rate);
            field.setText("");
            field = (TextView) status.findViewById(R.id.rx_packet_rate);
            field.setText("");
            field = (TextView) status.findViewById(R.id.buffer_score);
            field.setText("");
            field = (TextView) status.findViewById(R.id.current_ssid);
            field.setText("");
        }

        /**
         * Copies each model getter into its text field, one per view id; runs on the UI thread
         * after a valid update.
         */
        private void showStatus() {
            Status status = Status.this;
            WifiInfoProvider current;
            TextView field = (TextView) status.findViewById(R.id.mac_address);
            current = Status.this.model;
            String value = current.getMacAddress();
            field.setText(value);
            field = (TextView) status.findViewById(R.id.average_rssi);
            current = Status.this.model;
            value = current.getAverageRssi();
            field.setText(value);
            field = (TextView) status.findViewById(R.id.loss_ratio);
            current = Status.this.model;
            value = current.getLossRatio();
            field.setText(value);
            field = (TextView) status.findViewById(R.id.tx_packet_rate);
            current = Status.this.model;
            value = current.getTxPacketRate();
            field.setText(value);
            field = (TextView) status.findViewById(R.id.rx_packet_rate);
            current = Status.this.model;
            value = current.getRxPacketRate();
            field.setText(value);
            field = (TextView) status.findViewById(R.id.buffer_score);
            current = Status.this.model;
            value = current.getBufferScore();
            field.setText(value);
            field = (TextView) status.findViewById(R.id.current_ssid);
            current = Status.this.model;
            value = current.getCurrentSsid();
            field.setText(value);
        }

        private StatusUpdateTask() {
            this.tag = "VQOStatusUpdateTask";
        }

        private void clearOnUiThread() {
            runOnUiThread(() -> {
                this.clearFields();
            });
        }

    }

}
