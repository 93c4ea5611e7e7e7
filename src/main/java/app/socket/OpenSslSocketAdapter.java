/*
 * Final adapter that hands its socket class straight to OpenSslSocketAdapterBase.
 */
package app.socket;

public final class OpenSslSocketAdapter extends OpenSslSocketAdapterBase {
	public OpenSslSocketAdapter(final Class sslSocketClass) throws NoSuchMethodException {
		super(sslSocketClass);
	}
}
