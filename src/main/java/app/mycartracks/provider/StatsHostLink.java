package app.mycartracks.provider;

/**
 * The link from the recording map to the screen that hosts it: source is that screen
 * (StatsActivity3), which shows the alert cards of the driving assistant.
 */
public final class StatsHostLink {

    public final Object source;

    public StatsHostLink(Object source) {
        this.source = source;
    }
}
