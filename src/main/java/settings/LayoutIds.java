/*
 * Holds R.layout ids under names that mix two naming styles. Each constant names a different
 * layout resource, so no two fields share an id.
 */
package settings;

import com.welviro.slnkvqo.R;

/**
 * Layouts inflated by the base activities, preferences and views.
 */
public abstract class LayoutIds {
    public static final int about = R.layout.about;
    public static final int INVALID_DEVICE_LAYOUT = R.layout.invalid_device;
    public static final int DIVIDER_LAYOUT = R.layout.preference_divider;
    public static final int seekBarLayout = R.layout.preference_seekbar;
    public static final int TOOLBAR_LAYOUT = R.layout.slnk_toolbar;
    public static final int TOOLBAR_BACKGROUND_LAYOUT = R.layout.toolbar_background;
}
