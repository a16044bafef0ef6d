package settings;

import com.welviro.slnkvqo.R;

/**
 * Styles applied by the base activities.
 */
public abstract class StyleIds {
    public static final int appTheme = R.style.AppTheme;
}
