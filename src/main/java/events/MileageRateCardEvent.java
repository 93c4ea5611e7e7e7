package events;

/**
 * Posted to show or hide the card that invites the user to set up mileage rates.
 */
public class MileageRateCardEvent {

    public final boolean show;

    public MileageRateCardEvent(boolean show) {
        this.show = show;
    }

    @Override
    public String toString() {
        return "MileageRateCardEvent{" + "show=" + this.show + '}';
    }
}
