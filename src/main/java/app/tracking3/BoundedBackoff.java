/*
 * Backoff that halves the last delay passed to setDelay, truncates it to whole seconds and clamps
 * it between minDelay and maxDelay; the retry count is fixed at construction.
 */
package app.tracking3;

public final class BoundedBackoff implements Backoff {

  public final long minDelay;
  public final long maxDelay;
  public final int retryCount;

  public long current;

  public BoundedBackoff(int retryCount, long minDelay, long maxDelay) {
    this.minDelay = minDelay;
    this.maxDelay = maxDelay;
    this.retryCount = retryCount;
  }

  @Override
  public long getDelay() {
    long newMillis = (current / 2);
    // Round down to whole seconds.
    newMillis = newMillis / 1000;
    newMillis = newMillis * 1000;
    // With current 7500, min 1000 and max 60000 the result is 3000; if minDelay exceeds maxDelay,
    // minDelay always wins.
    return Math.max(Math.min(maxDelay, newMillis), minDelay);
  }

  @Override
  public int getRetryCount() {
    return retryCount;
  }

  @Override
  public void setDelay(long delay) {
    this.current = delay;
  }
}
