/*
 * Binder plumbing for the callback a device-ID service uses to answer a request. Stub is the
 * receiving side: onTransact decodes each incoming transaction and calls the app's onDeviceId or
 * onError. Proxy is the sending side: it packs the same arguments into a Parcel and transacts them
 * to the remote binder. asInterface chooses between them, using a binder from this process
 * directly and wrapping any other binder in a Proxy. The Parcel carries no field names, so both
 * sides must agree on the descriptor, the transaction codes and the order of the fields.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garsatia.core.DeviceIdResponse;

/** Callback through which DeviceIdService answers requestDeviceId; the Binder classes aidl would generate. */
public interface IDeviceIdCallback extends IInterface {

  void onDeviceId(DeviceIdResponse response) throws RemoteException;

  void onError(int code, String message, String packageName) throws RemoteException;

  abstract class Stub extends Binder implements IDeviceIdCallback {
    /**
     * Proxy writes this as the interface token and onTransact checks it with enforceInterface;
     * changing it on one side only makes every call fail that check.
     */
    private static final String DESCRIPTOR = "ipc.IDeviceIdCallback";
    /**
     * Codes are counted up from FIRST_CALL_TRANSACTION; Stub and Proxy must map each method to the
     * same code.
     */
    static final int TRANSACTION_onDeviceId = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. If queryLocalInterface finds an object of this interface in the
     * same process, that object is called directly with no Parcel round trip.
     */
    public static IDeviceIdCallback asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      return local instanceof IDeviceIdCallback ? (IDeviceIdCallback) local : new Proxy(obj);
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
        case TRANSACTION_onDeviceId:
          data.enforceInterface(DESCRIPTOR);
          // The leading int is the presence flag that Proxy.onDeviceId writes: 0 means a null
          // response, any other value means a DeviceIdResponse follows in the Parcel.
          onDeviceId(data.readInt() != 0 ? DeviceIdResponse.CREATOR.createFromParcel(data) : null);
          reply.writeNoException();
          return true;
        case TRANSACTION_onError:
          data.enforceInterface(DESCRIPTOR);
          // Arguments are read in the order Proxy.onError writes them: code, then message, then
          // packageName.
          onError(data.readInt(), data.readString(), data.readString());
          reply.writeNoException();
          return true;
        default:
          // Codes this interface does not know are passed to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy implements IDeviceIdCallback {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onDeviceId(DeviceIdResponse response) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Writes flag 1 followed by the parcelled response, or flag 0 alone for null, which
          // matches the read in onTransact.
          if (response != null) {
            data.writeInt(1);
            response.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // Flags 0 make this a blocking two-way call; readException rethrows any exception the
          // remote side wrote into the reply.
          remote.transact(TRANSACTION_onDeviceId, data, reply, 0);
          reply.readException();
        } finally {
          // The finally block returns both Parcels to the pool even when transact or readException
          // throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onError(int code, String message, String packageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(code);
          data.writeString(message);
          data.writeString(packageName);
          remote.transact(TRANSACTION_onError, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
