/*
 * Binder service interface for registering a callback. The Stub attaches its descriptor on
 * construction, and onTransact decodes incoming calls: it answers the interface query with the
 * descriptor and turns transaction 1 into registerCallback.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsBackportService extends IInterface {
   void registerCallback(UnusedAppRestrictionsBackportCallback callback);

   public abstract static class Stub extends Binder implements UnusedAppRestrictionsBackportService {
      public Stub() {
         this.attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Codes 1 through 16777215 are the user call range, whose parcels start with the
         // interface token; enforceInterface throws on a mismatch.
         if (code >= 1 && code <= 16777215) {
            data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
         }

         // 1598968902 is the interface transaction, answered with the descriptor
         if (code != 1598968902) {
            if (code != 1) {
               return super.onTransact(code, data, reply, flags);
            } else {
               // The callback binder is converted through asInterface, so a null binder registers
               // null.
               this.registerCallback(app.obtator.UnusedAppRestrictionsBackportCallback.Stub.asInterface(data.readStrongBinder()));
               return true;
            }
         } else {
            reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            return true;
         }
      }
   }
}
