/*
 * RecyclerView adapter that shows handoff log entries newest-first, each entry a ", "-separated
 * string of labelled fields. getItemViewType picks one of two layouts from keywords in the entry,
 * and onCreateViewHolder inflates it. bindHolder splits the entry and routes each field into the
 * matching TextView, colouring the row by handoff outcome. The events list is the very object the
 * caller passed in, and addEvent both changes it and sends the matching insert and remove
 * notifications.
 */
package app.styles;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welviro.slnkvqo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class LogAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The same list object the constructor received, so any change made to it elsewhere has to be
     * followed by an adapter notification.
     */
    private final ArrayList events;
    
    public LogAdapter(Context context, ArrayList logList) {
        super();
        
        this.context = context;
        this.events = logList;
    }
    
    public final void addEvent(String event, boolean capped) {
        // Inserting at index 0 puts the newest event in the first row, and the notification comes
        // right away so the adapter's count matches the list before the trim step.
        this.events.add(0, event);
        notifyItemInserted(0);
        
        // Only one entry is dropped per call, and the dropped row is notified as removed.
        if (capped) {
            // Limit to 5 items for capped case
            if (this.events.size() > 5) {
                ArrayList removed = this.events;
                // With five rows before the call, the insert makes six, and removing index size-1
                // = 5 matches the position notified next.
                removed.remove(removed.size() - 1);
                notifyItemRemoved(5);
            }
        }
    }
    
    /**
     * Resolves the colour resource against the adapter's context once and applies it to all five
     * fields of the row.
     */
    private void applyTextColor(LogViewHolder holder, int colorRes) {
        int color = ContextCompat.getColor(this.context, colorRes);
        holder.getSsidView().setTextColor(color);
        holder.getToView().setTextColor(color);
        holder.getFromView().setTextColor(color);
        holder.getChannelView().setTextColor(color);
        holder.getFreqView().setTextColor(color);
    }
    
    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 means the entry mentions "Disconnect" or "Fail"; any other value uses the
        // vqo layout. LogViewHolder looks up the same five view ids in either layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(this.context)
                .inflate(R.layout.layout_iw_log_other, parent, false);
            return new LogViewHolder(view);
        } else {
            View view = LayoutInflater.from(this.context)
                .inflate(R.layout.layout_iw_log_vqo, parent, false);
            return new LogViewHolder(view);
        }
    }
    
    public void bindHolder(LogViewHolder holder, int pos) {
        Object obj = this.events.get(pos);
        String entry = (String) obj;
        
        // Split on ", " and drop trailing empty parts
        List split = new Regex(", ").split(entry, 0);
        String[] parts = null;
        
        if (!split.isEmpty()) {
            // After previous() returns the last non-empty part, nextIndex()+1 is the number of
            // parts to keep; ["SSID:x", "To:y", ""] keeps 2.
            ListIterator iterator = split.listIterator(split.size());
            while (iterator.hasPrevious()) {
                if (((String) iterator.previous()).length() != 0) {
                    parts = (String[]) CollectionsKt.take(split, iterator.nextIndex() + 1).toArray(new String[0]);
                    break;
                }
            }
        }
        
        // An empty entry splits to one empty part, so parts stays null and becomes an empty array,
        // and the loop below does nothing.
        if (parts == null) {
            parts = (String[]) CollectionsKt.emptyList().toArray(new String[0]);
        }
        
        String segment = null;
        for (int j = 0; j < parts.length; j++) {
            segment = parts[j];
            // Matching is case-sensitive and the first matching branch wins for each segment, so
            // an outcome segment only sets the colour and never fills a text field.
            if (StringsKt.contains(segment, "162 Successful Handoff", false)) {
                applyTextColor(holder, R.color.green);
            } else if (StringsKt.contains(segment, "Failed Handoff", false)) {
                applyTextColor(holder, R.color.red_normal);
            } else if (StringsKt.startsWith(segment, "SSID:", false)) {
                holder.getSsidView().setText(segment);
            } else if (StringsKt.startsWith(segment, "To:", false)) {
                String separator = "To:";
                // Splitting "To:11:22" on "To:" gives ["", "11:22"], so index 1 holds the BSSID
                // even though it contains colons of its own.
                List toSplit = new Regex(separator).split(segment, 0);
                String[] toParsed = null;
                
                if (!toSplit.isEmpty()) {
                    ListIterator toIterator = toSplit.listIterator(toSplit.size());
                    while (toIterator.hasPrevious()) {
                        if (((String) toIterator.previous()).length() != 0) {
                            toParsed = (String[]) CollectionsKt.take(toSplit, toIterator.nextIndex() + 1).toArray(new String[0]);
                            break;
                        }
                    }
                }
                
                if (toParsed == null) {
                    toParsed = (String[]) CollectionsKt.emptyList().toArray(new String[0]);
                }
                
                // Only index 1 is shown; any text after a second "To:" in the same segment would
                // land at a later index.
                holder.getToView().setText("To BSSID: " + toParsed[1]);
            } else if (StringsKt.startsWith(segment, "From:", false)) {
                String separator = "From:";
                // Parsed the same way as the To: branch; "From:aa:bb" puts "aa:bb" at index 1.
                List fromSplit = new Regex(separator).split(segment, 0);
                String[] fromParsed = null;
                
                if (!fromSplit.isEmpty()) {
                    ListIterator fromIterator = fromSplit.listIterator(fromSplit.size());
                    while (fromIterator.hasPrevious()) {
                        if (((String) fromIterator.previous()).length() != 0) {
                            fromParsed = (String[]) CollectionsKt.take(fromSplit, fromIterator.nextIndex() + 1).toArray(new String[0]);
                            break;
                        }
                    }
                }
                
                if (fromParsed == null) {
                    fromParsed = (String[]) CollectionsKt.emptyList().toArray(new String[0]);
                }
                
                holder.getFromView().setText("From BSSID: " + fromParsed[1]);
            } else if (StringsKt.startsWith(segment, "Ch:", false)) {
                String separator = "Ch:";
                // "Ch:36" splits to ["", "36"] and shows as "Channel: 36".
                List chSplit = new Regex(separator).split(segment, 0);
                String[] chParsed = null;
                
                if (!chSplit.isEmpty()) {
                    ListIterator chIterator = chSplit.listIterator(chSplit.size());
                    while (chIterator.hasPrevious()) {
                        if (((String) chIterator.previous()).length() != 0) {
                            chParsed = (String[]) CollectionsKt.take(chSplit, chIterator.nextIndex() + 1).toArray(new String[0]);
                            break;
                        }
                    }
                }
                
                if (chParsed == null) {
                    chParsed = (String[]) CollectionsKt.emptyList().toArray(new String[0]);
                }
                
                holder.getChannelView().setText("Channel: " + chParsed[1]);
            } else if (StringsKt.startsWith(segment, "Freq:", false)) {
                String separator = "Freq:";
                // "Freq:5180" splits to ["", "5180"] and shows as "Frequency: 5180".
                List freqSplit = new Regex(separator).split(segment, 0);
                String[] freqParsed = null;
                
                if (!freqSplit.isEmpty()) {
                    ListIterator freqIterator = freqSplit.listIterator(freqSplit.size());
                    while (freqIterator.hasPrevious()) {
                        if (((String) freqIterator.previous()).length() != 0) {
                            freqParsed = (String[]) CollectionsKt.take(freqSplit, freqIterator.nextIndex() + 1).toArray(new String[0]);
                            break;
                        }
                    }
                }
                
                if (freqParsed == null) {
                    freqParsed = (String[]) CollectionsKt.emptyList().toArray(new String[0]);
                }
                
                holder.getFreqView().setText("Frequency: " + freqParsed[1]);
            }
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates LogViewHolder instances.
        bindHolder((LogViewHolder) holder, position);
    }
    
    // Disconnect and failure entries use the other layout
    @Override
    public int getItemViewType(int position) {
        Object obj = events.get(position);
        String item = (String) obj;
        
        // Both checks are case-sensitive, and "Fail" also matches "Failed Handoff", so failed
        // handoffs get layout 0 while successful ones get layout 1.
        if (!StringsKt.contains(item, "Disconnect", false) && 
            !StringsKt.contains(item, "Fail", false)) {
            return 1;
        }
        return 0;
    }
    
    @Override
    public int getItemCount() {
        return events.size();
    }
    
    /**
     * Looks up the five row TextViews once, at construction, so binding a recycled row does not
     * repeat findViewById.
     */
    public final class LogViewHolder extends RecyclerView.ViewHolder {
        private TextView ssidView;
        private TextView toView;
        private TextView fromView;
        private TextView channelView;
        private TextView freqView;
        
        public LogViewHolder(View itemView) {
            super(itemView);
            
            Object view = itemView.findViewById(R.id.iwLog_ssid);
            ssidView = (TextView) view;
            
            view = itemView.findViewById(R.id.iwLog_toAP);
            toView = (TextView) view;
            
            view = itemView.findViewById(R.id.iwLog_fromAP);
            fromView = (TextView) view;
            
            view = itemView.findViewById(R.id.iwLog_channel);
            channelView = (TextView) view;
            
            view = itemView.findViewById(R.id.iwLog_frequency);
            freqView = (TextView) view;
        }
        
        public final TextView getSsidView() {
            return ssidView;
        }
        
        public final TextView getToView() {
            return toView;
        }
        
        public final TextView getFromView() {
            return fromView;
        }
        
        public final TextView getChannelView() {
            return channelView;
        }
        
        public final TextView getFreqView() {
            return freqView;
        }
    }
}
