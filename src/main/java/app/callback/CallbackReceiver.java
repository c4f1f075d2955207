/*
 * Carries a result code and Bundle from a sender to a receiver, possibly across processes. Writing
 * it to a Parcel publishes a binder stub. The copy read back from the Parcel holds a proxy to that
 * stub and, with viaHandler false, sends results over it. On the original side the stub runs
 * onReceiveResult, posted to the handler when one exists or called directly on the binder thread
 * otherwise.
 */
package app.callback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.android.internal.os.IResultReceiver;

/**
 * Parcelable receiver that delivers a result code and data either locally or through a binder.
 */
@SuppressLint("BanParcelableUsage")
public class CallbackReceiver implements Parcelable {
    final boolean viaHandler;
    final Handler handler;
    /**
     * Created lazily in writeToParcel on the sending side of the parcel, or a proxy read from the
     * Parcel on the receiving side.
     */
    IResultReceiver callback;

    public void send(int result, Bundle data) {
        if (viaHandler) {
            if (handler != null) {
                handler.post(new ResultNotifier(result, data));
            } else {
                onReceiveResult(result, data);
            }
        } else {
            if (callback != null) {
                try {
                    // If the other process is gone, the RemoteException is swallowed and the
                    // result is dropped.
                    callback.send(result, data);
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    /**
     * Subclasses override this to handle results; the base does nothing.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {

    }

    class CallbackStub extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultNotifier(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultNotifier implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultNotifier(int code, Bundle data) {
            resultCode = code;
            resultData = data;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    CallbackReceiver(Parcel parcel) {
        viaHandler = false;
        handler = null;
        callback = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The lock makes concurrent writes create a single stub, so every parcelled copy reaches
        // the same receiver.
        synchronized (this) {
            if (callback == null) {
                callback = new CallbackStub();
            }
            parcel.writeStrongBinder(callback.asBinder());
        }
    }

    public static final Creator<CallbackReceiver> CREATOR = new Creator<CallbackReceiver>() {
        @Override
        public CallbackReceiver createFromParcel(Parcel parcel) {
            return new CallbackReceiver(parcel);
        }

        @Override
        public CallbackReceiver[] newArray(int size) {
            return new CallbackReceiver[size];
        }
    };
}
