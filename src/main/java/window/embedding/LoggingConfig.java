/*
 * Holds the fixed log level that gates debug logging in the embedding probe.
 */
package window.embedding;

public abstract class LoggingConfig {
    public static final LogLevel logLevel = LogLevel.QUIET;
}
