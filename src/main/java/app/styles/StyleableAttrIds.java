package app.styles;

import com.welviro.slnkvqo.R;

/**
 * Styleable of ChSelMultiSelectListPreference: index 0 is the band tag, the flag key of its band.
 */
public abstract class StyleableAttrIds {
    public static final int[] channelSelectionAttrs = R.styleable.ChannelSelection;
}
