package app.socket;

import javax.net.ssl.SSLSocket;

import kotlin.text.StringsKt;

/**
 * The factory to create the [SocketAdapter] and check if it should be used and supported.
 */
public final class PlayServicesSocketAdapterFactory implements SocketAdapterFactory {

	/**
	 * Supported for sockets whose class is in the Play Services Conscrypt package.
	 */
	@Override
	public boolean isSupported(final SSLSocket sslSocket) {
		final var className = sslSocket.getClass().getName();
		// This is a case-sensitive prefix match. The trailing dot keeps other packages that merely
		// start with the same text from matching.
		return StringsKt.startsWith(className, "com.google.android.gms.org.conscrypt.", false);
	}

	/**
	 * Finds the "OpenSSLSocketImpl" superclass of the socket's class and
	 * creates an adapter for it.
	 */
	@Override
	public SocketAdapter create(SSLSocket sslSocket) throws NoSuchMethodException {

		Class sslSocketClass = sslSocket.getClass();

		Class socketSuperClass = sslSocketClass;
		// The walk up the hierarchy matches by simple name only, so an OpenSSLSocketImpl in any
		// package stops it, and the nearest one wins.
		while (!socketSuperClass.getSimpleName().equals("OpenSSLSocketImpl")) {
			socketSuperClass = socketSuperClass.getSuperclass();
			if (socketSuperClass == null) {
				// A null superclass means the top of the hierarchy was reached. This throws
				// AssertionError, not the declared NoSuchMethodException.
				throw new AssertionError("No OpenSSLSocketImpl superclass of socket of type " + sslSocketClass);
			}
		}

		return new OpenSslSocketAdapterBase(socketSuperClass);
	}

}
