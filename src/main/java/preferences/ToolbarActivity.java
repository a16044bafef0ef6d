package preferences;

import settings.ViewIds;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.n_2;
import androidx.appcompat.app.c_2;
import androidx.appcompat.widget.Toolbar;

import java.lang.invoke.MethodHandles;

/**
 * Base activity that binds the layout's optional toolbar after every setContentView. Back presses
 * go to onHandleBackPressed once registerBackCallback has run.
 */
public abstract class ToolbarActivity extends c_2 {

    private final static String logTag = MethodHandles.lookup().lookupClass()
        .getSimpleName();

    public static String overlayRedirectionKey = "manage_overlay_redirection";

    private TextView titleView;
    private Toolbar toolbar;
    private n_2 backCallback;

    @Override
    public void setContentView(int layoutResID) {
        // The toolbar is looked up again after each content change, so it binds to the views just
        // inflated.
        super.setContentView(layoutResID);
        this.setupToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.setupToolbar();
    }

    private void onNavigationClick(View view) {
        c().k();
    }

    abstract protected boolean isHomeUpEnabled();

    /**
     * Back presses go to onHandleBackPressed, which subclasses override. The default finishes the
     * activity.
     */
    protected void registerBackCallback() {
        backCallback = new n_2(true) {
            @Override
            public void d() {
                onHandleBackPressed();
            }
        };
        c().h(this, backCallback);
    }

    protected void onHandleBackPressed() {
        Log.d("SlnkPreferencesUI.SlnkConfigHelper", logTag + ", onHandleBackPressed, finishing activity");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback exists only if registerBackCallback was called.
        if (backCallback != null)
            backCallback.h();
    }

    public void setHomeUpEnabled(boolean enabled) {
        if (X() != null) {
            X().r(enabled);
        }
        if(toolbar != null) {
            // The click listener is attached whether enabled is true or false.
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        }
    }

    public void setupToolbar() {
        toolbar = (Toolbar)findViewById(ViewIds.toolbar);
        if(toolbar != null) {
            titleView = (TextView)toolbar.findViewById(ViewIds.toolbarTitle);
            // The built-in title stays empty, and titleView shows the title instead.
            toolbar.setTitle("");
            h0(toolbar);
            if (isHomeUpEnabled()) {
                setHomeUpEnabled(true);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleTextView = titleView;
        // titleView stays null until a layout containing the toolbar title view is set.
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
