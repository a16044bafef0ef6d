/*
 * A callback for span clicks that receives the view and an Arguments object. The nested abstract
 * classes are memberless subtypes of Arguments, and any of their subclasses can be passed through
 * that parameter.
 */
package accessibility;

import android.view.View;

public interface SpanClickListener {

    public abstract class Arguments {}

    public abstract class SelectionArguments extends Arguments {}

    public abstract class ProgressArguments extends Arguments {}

    public abstract class GranularityArguments extends Arguments {}

    public abstract class PositionArguments extends Arguments {}

    public abstract class HtmlArguments extends Arguments {}

    public abstract class TextArguments extends Arguments {}

    public abstract class WindowArguments extends Arguments {}

    boolean onSpanClick(View view, Arguments arguments);
}
