package app.socket;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

import platform.GmsFlags;

/**
 * The factory to create the [SocketAdapter] and check if it should be used and supported.
 */
public final class ConscryptSocketAdapterFactory implements SocketAdapterFactory {

	/**
	 * Supported when "GmsFlags.isEnabled" is set and the socket is a Conscrypt socket.
	 */
	@Override
	public boolean isSupported(final SSLSocket sslSocket) {
		// The flag is tested first, so Conscrypt.isConscrypt is not called while the flag is
		// false.
		return GmsFlags.isEnabled && Conscrypt.isConscrypt(sslSocket);
	}

	/**
	 * Creates a [ConscryptSocketAdapter].
	 */
	@Override
	public SocketAdapter create(final SSLSocket sslSocket) {

		// The adapter takes no socket, so the argument is ignored.
		return new ConscryptSocketAdapter();
	}

}
