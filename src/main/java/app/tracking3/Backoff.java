/*
 * Delay policy exposing a delay, a retry count and a delay setter.
 */
package app.tracking3;

public interface Backoff {

  long getDelay();
  int getRetryCount();

  void setDelay(long delay);
}
