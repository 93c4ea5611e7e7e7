/*
 * Provides six named constants in pairs that share a kind of 0, 1 or 2, each carrying its own name
 * as label. A second constructor makes kind-3 bindings labelled by an ActionHandler. toString
 * returns the name for kinds 0 to 2 and falls back to the default Object form for kind 3, whose
 * label is not a String.
 */
package app.window;

import app.actions.ActionHandler;
import app.heartbeat.CompositeCallbacks;

public final class ActionBinding implements WindowDefaultsProvider {
    public static final ActionBinding VERTICAL;
    public static final ActionBinding HORIZONTAL;
    public static final ActionBinding FLAT;
    public static final ActionBinding HALF_OPENED;
    public static final ActionBinding FOLD;
    public static final ActionBinding HINGE;

    static {
        VERTICAL = new ActionBinding("VERTICAL", 0);
        HORIZONTAL = new ActionBinding("HORIZONTAL", 0);
        FLAT = new ActionBinding("FLAT", 1);
        HALF_OPENED = new ActionBinding("HALF_OPENED", 1);
        FOLD = new ActionBinding("FOLD", 2);
        HINGE = new ActionBinding("HINGE", 2);
    }

    public final int kind;
    public final Object label;

    public ActionBinding(String str, int i) {

        this.kind = i;

        this.label = str;

    }

    /**
     * Only the handler is kept; api and callbacks are not stored.
     */
    public ActionBinding(ApiImpl api, ActionHandler handler, CompositeCallbacks callbacks) {

        kind = 3;

        this.label = handler;

    }

    @Override
    public String toString() {
        // The three string-labelled kinds cast label back to String; any other kind uses
        // Object.toString.
        switch (kind) {
            case 0:
                return (String) label;
            case 1:
                return (String) label;
            case 2:
                return (String) label;
            default:
                return super.toString();
        }

    }
}
