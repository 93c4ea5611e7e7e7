package app.socket;

import javax.net.ssl.SSLSocket;

import platform.SslFlags;

/**
 * The factory to create the [SocketAdapter] and check if it should be used and supported.
 */
public final class NoOpSocketAdapterFactory implements SocketAdapterFactory {

	/**
	 * Never supports a socket.
	 */
	@Override
	public boolean isSupported(SSLSocket sslSocket) {
		// reading the flag initializes SslFlags
		final boolean enabled = SslFlags.isEnabled;
		// This always returns false, so create is reached only if a caller skips this check. The
		// flag read above is kept for its side effect.
		return false;
	}

	/**
	 * Creates a [NoOpSocketAdapter].
	 */
	@Override
	public SocketAdapter create(final SSLSocket sslSocket) {
		return new NoOpSocketAdapter();
	}
}
