package settings;

import com.welviro.slnkvqo.R;

/**
 * Colours used as defaults by the views.
 */
public abstract class ColorIds {
    public static final int DEFAULT_RES_ID = R.color.toolbar_background;
}
