/*
 * Client-side helper for Binder calls. newRequestParcel starts a request with the interface token.
 * transactAndRead sends it and rethrows any exception the remote side wrote. The request is always
 * recycled, the reply only on failure, so callers must recycle the reply they get back.
 */
package remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxy implements IInterface {

	private final IBinder binder;
	private final String descriptor;

	protected ServiceProxy(IBinder binder, String descriptor) {
		this.binder = binder;
		this.descriptor = descriptor;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	protected final Parcel newRequestParcel() {
		var req = Parcel.obtain();
		req.writeInterfaceToken(descriptor);
		return req;
	}

	protected final Parcel transactAndRead(int id, Parcel req) throws RemoteException {
		var reply = Parcel.obtain();
		try {
			binder.transact(id, req, reply, 0);
			// Turns an exception written by the remote side into one thrown here.
			reply.readException();
		} catch (RuntimeException | RemoteException ex) {
			// The reply is recycled only on failure; on success the caller owns it.
			reply.recycle();
			throw ex;
		} finally {
			req.recycle();
		}
		return reply;
	}
}
