/*
 * Base activity that installs a layout's toolbar as the action bar and routes back presses through
 * an overridable hook. Both setContentView overloads run setupToolbar after inflating. It finds
 * the toolbar, clears the toolbar's own title, keeps the custom title view for setTitle and
 * enables the up arrow when the subclass asks. Once registerBackCallback has run, both the arrow
 * and system back reach onHandleBackPressed through the dispatcher.
 */
package preferences;

import settings.ViewIds;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.lang.invoke.MethodHandles;

public abstract class ToolbarActivity extends AppCompatActivity {

    private final static String logTag = MethodHandles.lookup().lookupClass()
        .getSimpleName();

    public static String overlayRedirectionKey = "manage_overlay_redirection";

    private TextView titleView;
    private Toolbar toolbar;
    private OnBackPressedCallback backCallback;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.setupToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.setupToolbar();
    }

    private void onNavigationClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    abstract protected boolean isHomeUpEnabled();

    protected void registerBackCallback() {
        // The callback is enabled from the start, so it receives every back press from the
        // dispatcher until onDestroy removes it.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onHandleBackPressed();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);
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
        if (backCallback != null)
            backCallback.remove();
    }

    public void setHomeUpEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
        if(toolbar != null) {
            // The up arrow sends a back press through the dispatcher, so it behaves exactly like
            // system back.
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        }
    }

    public void setupToolbar() {
        // A layout without this id leaves the toolbar null, so no action bar is installed and no
        // up arrow is set.
        toolbar = (Toolbar)findViewById(ViewIds.toolbar);
        if(toolbar != null) {
            titleView = (TextView)toolbar.findViewById(ViewIds.toolbarTitle);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            if (isHomeUpEnabled()) {
                setHomeUpEnabled(true);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleTextView = titleView;
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
