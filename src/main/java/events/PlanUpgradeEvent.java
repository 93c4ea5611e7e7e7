package events;

/**
 * Posted (sticky) to show or hide the plan-upgrade card.
 */
public class PlanUpgradeEvent {

    public final boolean visible;

    public PlanUpgradeEvent(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "PlanUpgradeEvent{" + "visible=" + this.visible + '}';
    }
}
