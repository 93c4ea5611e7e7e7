package events;

/**
 * Posted to show the card asking the user to rate the app.
 */
public class RateCardEvent {
}
