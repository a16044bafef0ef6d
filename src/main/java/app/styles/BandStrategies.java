/*
 * Chooses the band strategy once, in the static initializer, by looking up Build.BOARD in a fixed
 * board-name map. getStrategy then returns that same instance for the life of the process.
 */
package app.styles;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import android.os.Build;

import java.util.Map;

public final class BandStrategies {
    public static final BandStrategies INSTANCE = new BandStrategies();
    
    // Board name -> band strategy
    private static final Map BANDS;
    
    private static BandStrategy current;

    static {
        // Two boards share TwoBandStrategy and one maps to TriBandStrategy; the lookup is an exact
        // string match on the board name.
        BANDS = MapsKt.mapOf(
            new Pair("apollo", TwoBandStrategy.INSTANCE),
            new Pair("saturn", TwoBandStrategy.INSTANCE),
            new Pair("x1", TriBandStrategy.INSTANCE)
        );
        
        // Unknown boards get the no-op fallback
        current = (BandStrategy) BANDS.get(Build.BOARD);
        if (null == current) {
            current = BandStrategy.fallback;
        }
    }

    private BandStrategies() {
        super();
    }

    public final BandStrategy getStrategy() {
        return current;
    }

}
