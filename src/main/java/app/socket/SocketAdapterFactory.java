package app.socket;

import javax.net.ssl.SSLSocket;

/**
 * The factory to create the [SocketAdapter] and check if it should be used and supported.
 */

public interface SocketAdapterFactory {

	/**
	 * Returns true if this factory can create an adapter for the connection SSLSocket type.
	 */
	abstract boolean isSupported(SSLSocket sslSocket);

	/**
	 * Creates a socket adapter for a given SSLSocket instance.
	 */
	abstract SocketAdapter create(SSLSocket sslSocket) throws NoSuchMethodException;

}
