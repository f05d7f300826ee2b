/*
 * Binder plumbing for the device-ID service. A client calls requestDeviceId with its own callback,
 * or updateDeviceId with a DeviceIdUpdate. Proxy packs these into Parcels and transacts them, and
 * Stub.onTransact on the service side unpacks them and calls the service implementation. The
 * callback travels as a strong binder, and IDeviceIdCallback.Stub.asInterface turns it back into a
 * callback, so the service answers through that callback's own transactions.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garsatia.core.DeviceIdUpdate;

/** The interface DeviceIdService binds other apps to; the Binder classes aidl would generate. */
public interface IDeviceIdService extends IInterface {

  void requestDeviceId(IDeviceIdCallback callback) throws RemoteException;

  void updateDeviceId(DeviceIdUpdate update) throws RemoteException;

  abstract class Stub extends Binder implements IDeviceIdService {
    /**
     * Written as the interface token by Proxy and checked with enforceInterface in onTransact;
     * both sides must use the same text.
     */
    private static final String DESCRIPTOR = "ipc.IDeviceIdService";
    static final int TRANSACTION_requestDeviceId = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_updateDeviceId = IBinder.FIRST_CALL_TRANSACTION + 1;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder from this process that holds this interface is cast and
     * called directly; any other binder is wrapped in a Proxy.
     */
    public static IDeviceIdService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      return local instanceof IDeviceIdService ? (IDeviceIdService) local : new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_requestDeviceId:
          data.enforceInterface(DESCRIPTOR);
          // readStrongBinder returns the caller's callback binder. asInterface turns null into
          // null, a same-process callback into itself, and a remote one into a callback Proxy.
          requestDeviceId(IDeviceIdCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_updateDeviceId:
          data.enforceInterface(DESCRIPTOR);
          // Presence flag as written by Proxy.updateDeviceId: 0 passes null, any other value
          // parcels a DeviceIdUpdate.
          updateDeviceId(data.readInt() != 0 ? DeviceIdUpdate.CREATOR.createFromParcel(data) : null);
          reply.writeNoException();
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy implements IDeviceIdService {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void requestDeviceId(IDeviceIdCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder and reaches requestDeviceId on the service
          // side as null.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          remote.transact(TRANSACTION_requestDeviceId, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void updateDeviceId(DeviceIdUpdate update) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Writes flag 1 followed by the update, or flag 0 for null, matching the read in
          // onTransact.
          if (update != null) {
            data.writeInt(1);
            update.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // Blocking two-way call; readException rethrows any exception the service wrote into the
          // reply.
          remote.transact(TRANSACTION_updateDeviceId, data, reply, 0);
          reply.readException();
        } finally {
          // Both Parcels are recycled even if the transaction throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
