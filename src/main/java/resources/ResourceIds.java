/*
 * Holds numeric style resource IDs for the text appearance of log text, log titles and log values.
 */
package resources;

public abstract class ResourceIds {

    public static final int logTextAppearanceResId = 2131886643;

    public static final int logTitleTextAppearanceResId = 2131886655;

    public static final int logValueTextAppearanceResId = 2131886656;
}
