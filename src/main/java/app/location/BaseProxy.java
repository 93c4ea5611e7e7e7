/*
 * Base for client-side binder proxies: a subclass fixes the remote IBinder and interface
 * descriptor, builds a request Parcel headed by that descriptor, and sends it through a transact
 * helper. Each helper obtains a reply, transacts synchronously with flags 0, and calls
 * readException so that an error written by the remote side is rethrown here. The request is
 * always recycled. Void helpers also recycle the reply, while reply-returning helpers recycle it
 * only on a RuntimeException and otherwise hand it to the caller. Checked variants let any
 * Throwable, RemoteException included, escape undeclared.
 */
package app.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseProxy implements IInterface {
  /**
   * Subclasses here pass 0, and each switch on kind below takes the same steps in every branch.
   */
  public final int kind;
  public final IBinder remote;
  public final String interfaceDescriptor;

  public BaseProxy(IBinder remote, String interfaceDescriptor, int kind) {
    this.kind = kind;
    this.remote = remote;
    this.interfaceDescriptor = interfaceDescriptor;
  }

  public void transactVoid(Parcel data, int code) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(code, data, reply, 0);
      // Throws if the reply carries an exception from the remote side, so a normal return means
      // the call succeeded there.
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  public Parcel transactForReply(Parcel data, int code) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(code, data, reply, 0);
      reply.readException();
      // The caller owns this reply and must recycle it after reading.
      return reply;
    } catch (RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
  }

  public Parcel transactRecyclingReply(Parcel data, int code) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(code, data, reply, 0);
      reply.readException();
      return reply;
    } catch (RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
  }

  /**
   * Requests must start with the interface token so the receiving side can check the descriptor,
   * and arguments are appended after it.
   */
  public Parcel createInterfaceParcel() {
    switch (kind) {
      case 0: { Parcel data = Parcel.obtain(); data.writeInterfaceToken(interfaceDescriptor); return data; }
      case 1: { Parcel data = Parcel.obtain(); data.writeInterfaceToken(interfaceDescriptor); return data; }
      default: { Parcel data = Parcel.obtain(); data.writeInterfaceToken(interfaceDescriptor); return data; }
    }
  }

  /**
   * Same steps as transactForReply, but any exception leaves through rethrowUnchecked undeclared.
   */
  public Parcel transactChecked(Parcel data, int code) {
    try {
      Parcel reply = Parcel.obtain();
      try {
        remote.transact(code, data, reply, 0);
        reply.readException();
        return reply;
      } catch (RuntimeException e) {
        reply.recycle();
        throw e;
      } finally {
        data.recycle();
      }
    } catch (Throwable t) {
      throw rethrowUnchecked(t);
    }
  }

  public Parcel transactCheckedWithReply(Parcel data, int code) {
    try {
      Parcel reply = Parcel.obtain();
      try {
        remote.transact(code, data, reply, 0);
        reply.readException();
        return reply;
      } catch (RuntimeException e) {
        reply.recycle();
        throw e;
      } finally {
        data.recycle();
      }
    } catch (Throwable t) {
      throw rethrowUnchecked(t);
    }
  }

  public void transactVoidChecked(Parcel data, int code) {
    try {
      Parcel reply = Parcel.obtain();
      try {
        remote.transact(code, data, reply, 0);
        reply.readException();
      } finally {
        data.recycle();
        reply.recycle();
      }
    } catch (Throwable t) {
      throw rethrowUnchecked(t);
    }
  }

  /**
   * This is the helper that every proxy and op in this package uses: nothing is returned and both
   * parcels are recycled.
   */
  public void transactVoidByType(Parcel data, int code) {
    try {
      switch (kind) {
        case 0: {
          Parcel reply = Parcel.obtain();
          try {
            remote.transact(code, data, reply, 0);
            reply.readException();
          } finally {
            data.recycle();
            reply.recycle();
          }
          return;
        }
        default: {
          Parcel reply = Parcel.obtain();
          try {
            remote.transact(code, data, reply, 0);
            reply.readException();
          } finally {
            data.recycle();
            reply.recycle();
          }
          return;
        }
      }
    } catch (Throwable t) {
      throw rethrowUnchecked(t);
    }
  }

  public Parcel createTokenParcel() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(interfaceDescriptor);
    return data;
  }

  @Override
  public final IBinder asBinder() {
    switch (kind) {
      case 0: return remote;
      case 1: return remote;
      case 2: return remote;
      case 3: return remote;
      case 4: return remote;
      default: return remote;
    }
  }

  public void transactVoidRaw(Parcel data, int code) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(code, data, reply, 0);
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  /**
   * T is inferred as RuntimeException at each call site, so the compiler accepts throwing a
   * checked Throwable unchanged. The method never returns, and its return type only lets callers
   * write throw.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
    throw (T) t;
  }
}
