/*
 * Acts as a process-wide hub for Wi-Fi alert features. addLog and addWifiInfo push strings and
 * WifiInfoProvider values into two LiveData streams, which observers reach through the getters.
 * The object also plays vibration pulses whose count depends on the reported frequency. It
 * flattens an EventLog's buffers into labelled text and routes a preference click to the
 * DeveloperOptions activity. All state lives in this singleton, so every caller shares the same
 * streams and log adapter.
 */
package com.welviro.slnkvqo

import android.content.Context
import android.content.Intent
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.lifecycle.MutableLiveData
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import app.styles.LogAdapter
import java.util.ArrayList

object WifiAlertManager {

    private val logEvents = MutableLiveData<String>()
    private val wifiInfoEvents = MutableLiveData<WifiInfoProvider>()
    private var logItems: ArrayList<Any> = ArrayList()
    /**
     * Created lazily on the first showLog call and kept for the life of the process.
     */
    private var logAdapter: LogAdapter? = null

    private fun onDeveloperOptionsClicked(context: Context, it: Preference): Boolean {
        context.startActivity(Intent(context, DeveloperOptions::class.java))
        // Returning true marks the click as handled.
        return true
    }


    /**
     * The pattern alternates 200 and 30 ms, and createWaveform treats even slots as off and odd
     * slots as on. So i = 2 gives [200, 30, 200, 30], two short 30 ms buzzes each preceded by a
     * 200 ms pause; -1 plays it once.
     */
    private fun vibrate(i: Int) {
        val v = VQOapp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val pattern = LongArray(i * 2)
        for (j in 0..<pattern.size) {
            if (j % 2 == 0) pattern[j] = 200
            else pattern[j] = 30
        }
        v.vibrate(VibrationEffect.createWaveform(pattern, -1))
    }

    fun showLog(message: String?) {
        logItems = ArrayList()
        if (logAdapter == null) {
            logAdapter = LogAdapter(VQOapp.getAppContext(), logItems)
        }
        // The message must be non-null despite its type, because the assertion throws on null.
        logAdapter?.addEvent(message!!, false)
    }

    fun getWifiInfoEvents(): MutableLiveData<WifiInfoProvider> = wifiInfoEvents

    fun getLogEvents(): MutableLiveData<String> = logEvents

    /**
     * Only the context and the preference are used; the click opens DeveloperOptions.
     */
    fun setDeveloperOptionsClick(mContext:Context, preferenceScreen: PreferenceScreen, preferenceCategory: PreferenceCategory, preference: Preference) {
        preference.setOnPreferenceClickListener { preferenceChange ->
            onDeveloperOptionsClicked(mContext, preferenceChange)
        }
    }

    fun vibrateForFrequency(wifiInfoProvider: WifiInfoProvider) {
        // An empty frequency string skips vibration, while a non-numeric one makes toInt throw
        // NumberFormatException.
        if (wifiInfoProvider.getFrequency().isNotEmpty()) {
            val frequency = wifiInfoProvider.getFrequency().toInt()
            // Example: "5955" gives three pulses, "5180" gives two, and "2437" or any value up to
            // 5000 gives one.
            if (frequency > 5950) {
                vibrate(3)
            } else if (frequency > 5000) {
                vibrate(2)
            } else {
                vibrate(1)
            }
        }
    }

    /**
     * Buffer 0 prints with no heading as "All records". Buffer 1 opens "Handoff Records:" and
     * labels its lines as handoff records, and buffer 2 opens "All Records:" and switches the
     * labels back. Buffers after 2 get no heading and keep the previous label. Line numbering
     * restarts at 0 for every buffer.
     */
    fun buildLogText(mLogRecord: EventLog): StringBuilder {
        var roamingHeader = false
        val strBuilder = StringBuilder()
        for (item in 0..<mLogRecord.getBufferCount()) {
            val bufferData = mLogRecord.getBuffer(item)
            when (item) {
                1 -> {
                    strBuilder.append(if (roamingHeader) "\n" else "\n\nHandoff Records:")
                    roamingHeader = true
                }

                2 -> {
                    strBuilder.append(if (roamingHeader) "\n\nAll Records:" else "\n")
                    roamingHeader = false
                }
            }
            // The size of the buffer is used only as the line count; the text itself comes from
            // getLine.
            for (logIndex in 0..<bufferData.size) {
                val logText = mLogRecord.getLine(item, logIndex)
                if (roamingHeader) {
                    strBuilder.append("\nHandoff record [${logIndex}]: $logText")
                } else {
                    strBuilder.append("\nAll records [${logIndex}]: $logText")
                }
            }
        }
        return strBuilder
    }

    // Events reach the service on the main thread (CheckStickyService's Messenger), so setValue
    // hands each one to the observers; postValue would drop all but the last of a burst.
    fun addLog(s: String) {
        logEvents.setValue(s)
    }

    /**
     * Uses setValue like addLog, so it must also be called on the main thread, and each value
     * reaches observers in turn.
     */
    fun addWifiInfo(wifiInfoProvider: WifiInfoProvider) {
        wifiInfoEvents.setValue(wifiInfoProvider)
    }
}
