/*
 * Backoff with a constant delay and zero retries; reported delays are ignored, and the no-argument
 * constructor leaves the delay at 0.
 */
package app.tracking3;

public final class FixedBackoff implements Backoff {

  public long delay;

  public FixedBackoff(long delay) {
    this.delay = delay;
  }

  @Override
  public long getDelay() {
    return delay;
  }

  @Override
  public int getRetryCount() {
    return 0;
  }

  @Override
  public void setDelay(long delay) {
    // no-op
  }

  public FixedBackoff() {
  }
}
