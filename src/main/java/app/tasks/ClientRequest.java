/*
 * Holds a request owner, a client id and a callback set in final fields set once by the
 * constructor.
 */
package app.tasks;

import api.CallbackSet;

public final class ClientRequest {
	public final RequestOwner owner;
	public final int clientId;
	public final CallbackSet callbacks;

	public ClientRequest(final RequestOwner owner, final int clientId, final CallbackSet callbacks) {
		this.owner = owner;
		this.clientId = clientId;
		this.callbacks = callbacks;
	}
}
