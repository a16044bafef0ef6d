/*
 * Contract through which a board-specific strategy pushes the stored band choice to the service.
 */
package app.styles;

import com.welviro.slnkvqo.SlnkVqoServiceImpl;

public interface BandStrategy {
    Holder HOLDER = Holder.INSTANCE;

    void applyBand(SlnkVqoServiceImpl service);
    
    final class Holder {
        static final Holder INSTANCE = new Holder();

        private Holder() {}
    }
    
    // Used on boards without a dedicated strategy; does nothing.
    public static final BandStrategy fallback = new BandStrategy() {
        @Override
        public void applyBand(SlnkVqoServiceImpl service) {
        }
    };
}
