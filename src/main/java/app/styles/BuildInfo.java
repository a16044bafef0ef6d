package app.styles;

import java.util.Date;

public abstract class BuildInfo {
    /**
     * Fixed build timestamp in epoch milliseconds.
     */
    public static final Date BUILD_DATE = new Date(1760138609047L);
}
