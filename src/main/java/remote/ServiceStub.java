/*
 * Server-side Binder that registers itself under the given descriptor. onTransact hands system
 * codes to the base Binder and checks the interface token on all other codes. Anything not handled
 * goes to handleLocalTransaction, which subclasses override; by default it returns false.
 */
package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceStub extends Binder implements IInterface {

	protected ServiceStub(String descriptor) {
		attachInterface(this, descriptor);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	protected boolean handleLocalTransaction(int code, Parcel data, Parcel reply, int flags) {
		return false;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean result = false;
		// codes above 0xFFFFFF are handled by the base Binder
		if (code > 0xFFFFFF) {
			result = super.onTransact(code, data, reply, flags);
		} else {
			// Rejects a request whose interface token does not match this stub's descriptor.
			data.enforceInterface(getInterfaceDescriptor());
		}
		if (result) {
			return true;
		}

		// Also reached for high codes that the base Binder did not handle.
		return handleLocalTransaction(code, data, reply, flags);
	}

}
