package runnables;

/**
 * The action a picker dialog runs when it is cancelled (its Cancel button or a dismiss);
 * TimePickerFragment keeps it as cancelAction.
 */
public interface CancelRunnable extends Runnable {
}
