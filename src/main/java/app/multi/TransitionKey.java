/*
 * Pairs from and to states; matches needs both given states to equal them in order, and neither
 * argument may be null.
 */
package app.multi;

public interface TransitionKey {
    default boolean matches(Enum initialState, Enum targetState) {
        return initialState.equals(getFrom()) && targetState.equals(getTo());
    }

    Object getFrom();

    Object getTo();
}
