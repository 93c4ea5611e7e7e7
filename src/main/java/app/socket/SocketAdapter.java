/*
 * Contract for per-socket TLS adapters: matches tells whether an adapter fits a socket,
 * configureTls applies a hostname and protocol list, and getSelectedProtocol reads the chosen
 * protocol back.
 */
package app.socket;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public interface SocketAdapter {
	abstract boolean matches(SSLSocket sslSocket);

	abstract void configureTls(SSLSocket sslSocket, String hostname, List protocols) throws IOException, NoSuchMethodException;

	abstract String getSelectedProtocol(SSLSocket sslSocket) throws NoSuchMethodException;

	abstract boolean supportsTlsExtension();

}
