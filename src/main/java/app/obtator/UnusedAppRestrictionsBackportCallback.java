/*
 * Binder callback interface whose Stub.asInterface turns a raw IBinder into this interface. It
 * returns the local object when the binder lives in the same process, and otherwise wraps the
 * binder in a Proxy that only exposes that binder.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsBackportCallback extends IInterface {
   public static abstract class Stub extends Binder implements UnusedAppRestrictionsBackportCallback {
      public static UnusedAppRestrictionsBackportCallback asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
            // queryLocalInterface returns non-null only for a binder in this process that attached
            // a matching descriptor.
            return (UnusedAppRestrictionsBackportCallback)(localInterface != null && localInterface instanceof UnusedAppRestrictionsBackportCallback?(UnusedAppRestrictionsBackportCallback)localInterface:new UnusedAppRestrictionsBackportCallback.Stub.Proxy(binder));
         }
      }

      private static class Proxy implements UnusedAppRestrictionsBackportCallback {
         private IBinder remote;

         Proxy(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }
      }
   }
}
