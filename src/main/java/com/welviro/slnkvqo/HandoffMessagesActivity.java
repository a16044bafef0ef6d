/*
 * Screen that lists handoff log messages in a RecyclerView. onCreate binds a LogAdapter over the
 * items list, then observeLogs subscribes to two WifiAlertManager LiveData streams tied to this
 * activity's lifecycle. Each log text is added to the adapter and the list scrolls to the first
 * row. Each Wi-Fi info update calls vibrateForFrequency with that info.
 */
package com.welviro.slnkvqo;

import app.styles.LogAdapter;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import preferences.ToolbarActivity;

public final class HandoffMessagesActivity extends ToolbarActivity {
    private RecyclerView recyclerView;
    /**
     * Backing list handed to every LogAdapter created here, so a rebuilt adapter keeps the earlier
     * events.
     */
    private final ArrayList items = new ArrayList();
    private LogAdapter adapter;

    @Override
    protected boolean isHomeUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.handoff_messages_activity);

        recyclerView = findViewById(R.id.recycler_view);

        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }

        Context context = VQOapp.getAppContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");

        adapter = new LogAdapter(context, items);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

        // Runs after the adapter is set, although the callback also builds an adapter if none
        // exists.
        observeLogs();
    }

    private final void observeLogs() {
        WifiAlertManager.INSTANCE.getLogEvents().observe(this,
                new FunctionObserver(
                        (Function1) (message) -> {
                            if (adapter == null) {
                                Context context = VQOapp
                                        .getAppContext();
                                Intrinsics.checkNotNullExpressionValue(context,
                                        "getContext(...)");
                                adapter = new LogAdapter(context,
                                        items);
                            }

                            // Copied to a local so the null check and the call use the same
                            // reference.
                            LogAdapter logAdapter = adapter;
                            if (logAdapter != null) {
                                // Each log event must be a non-null String; the check throws
                                // otherwise.
                                String text = (String) message;
                                Intrinsics.checkNotNull(text);
                                logAdapter.addEvent(text,
                                        false
                                );
                            }
                            RecyclerView list = recyclerView;
                            if (list != null) {
                                list.scrollToPosition(0);
                            }

                            return Unit.INSTANCE;
                        }));

        WifiAlertManager.INSTANCE.getWifiInfoEvents().observe(
                this, new FunctionObserver(
                        (Function1) (info) -> {
                            WifiAlertManager manager = WifiAlertManager.INSTANCE;
                            Intrinsics.checkNotNull(info);
                            // Each info value must be a non-null WifiInfoProvider for this cast.
                            manager.vibrateForFrequency((WifiInfoProvider) info);
                            return Unit.INSTANCE;
                        }));
    }
}
