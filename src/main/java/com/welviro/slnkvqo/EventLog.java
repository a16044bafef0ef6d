/*
 * Keeps recent text lines in two fixed-size ring buffers: one holds lines containing
 * "HANDOFF_EVENT:" (2000 slots) and the other holds every other line (300 slots). Each line is
 * stored with a month-day hour:minute:second.millisecond prefix. append fills a list until it
 * reaches capacity, then overwrites the slot at that list's index, so the oldest line is replaced
 * first. Readers address the lists by buffer number: 0 is the general log and 1 the handoff log,
 * an order set by initBuffers. Every method except timestamp and initBuffers synchronizes on the
 * instance.
 */
package com.welviro.slnkvqo;

import java.util.ArrayList;
import java.util.Calendar;

public class EventLog {
    private final int logCapacity;
    private final ArrayList logLines;
    private final int handoffCapacity;
    private final ArrayList handoffLines;
    private final ArrayList buffers;
    private int logIndex;
    private int handoffIndex;
    /**
     * These count every line ever appended and keep growing after a buffer is full; getTotalCount
     * adds the two together.
     */
    private int logCount;
    private int handoffCount;

    public EventLog() {
        this.logLines = new ArrayList<>(300);
        this.handoffLines = new ArrayList<>(2000);
        this.buffers = new ArrayList<>();
        this.logCapacity = 300;
        this.handoffCapacity = 2000;
        this.logIndex = 0;
        this.handoffIndex = 0;
        this.logCount = 0;
        this.handoffCount = 0;
        initBuffers();
    }

    private String timestamp() {
        Calendar calendar = Calendar.getInstance();
        return String.format("%tm-%td %tH:%tM:%tS.%tL", calendar, calendar, calendar, calendar, calendar, calendar);
    }

    // Handoff events and all other lines are kept in two separate ring buffers.
    synchronized void append(String line) {
        if(line.contains("HANDOFF_EVENT:")) {
            ++this.handoffCount;
            if(this.handoffLines.size() < this.handoffCapacity) {
                this.handoffLines.add(this.timestamp() + " " + line);
            } else {
                this.handoffLines.set(this.handoffIndex, this.timestamp() + " " + line);
                ++this.handoffIndex;
                if(this.handoffIndex >= this.handoffCapacity) {
                    this.handoffIndex = 0;
                }
            }
        } else {
            ++this.logCount;
            if(this.logLines.size() < this.logCapacity) {
                this.logLines.add(this.timestamp() + " " + line);
            } else {
                this.logLines.set(this.logIndex, this.timestamp() + " " + line);
                ++this.logIndex;
                if(this.logIndex >= this.logCapacity) {
                    this.logIndex = 0;
                }
            }
        }

    }

    protected void initBuffers() {
        this.buffers.add(this.logLines);
        this.buffers.add(this.handoffLines);
    }

    synchronized int getTotalCount() {
        return this.handoffCount + this.logCount;
    }

    synchronized String getLine(int buffer, int line) {
        if(buffer >= 0 && buffer < this.buffers.size()) {
            ArrayList lines = (ArrayList)this.buffers.get(buffer);
            // An out-of-range buffer or line number gives the text "null", not a null reference.
            return line >= 0 && line < lines.size()?(String)lines.get(line):"null";
        } else {
            return "null";
        }
    }

    /**
     * Returns the list itself, so it keeps changing as lines are appended; an index outside 0..1
     * throws.
     */
    synchronized ArrayList getBuffer(int index) {
        return (ArrayList)this.buffers.get(index);
    }

    synchronized int getBufferCount() {
        return this.buffers.size();
    }
}
