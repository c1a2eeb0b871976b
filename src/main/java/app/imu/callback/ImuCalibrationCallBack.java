/*
 * Binder-based callback interface for four report calls, each carrying an int followed by one or
 * three doubles. Stub is the receiving side: onTransact reads a request's transaction code, checks
 * the interface token, unpacks the arguments and calls the matching abstract method on itself.
 * Proxy is the sending side: it writes the token and arguments into a Parcel, makes a blocking
 * transact on the remote binder and rethrows any exception sent back. Proxy and Stub must agree on
 * the descriptor, the codes and the argument order. A single static fallback, set once through
 * Stub, receives a call when transact returns false.
 */
package app.imu.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException, because a Proxy implementation sends the call across a
 * binder.
 */
public interface ImuCalibrationCallBack extends IInterface {
    void reportValue(int i, double d) throws RemoteException;

    void reportError(int i, double d) throws RemoteException;

    void reportResult(int i, double d) throws RemoteException;

    void reportVector(int i, double d, double d2, double d3) throws RemoteException;


    /**
     * Subclass Stub and implement the four methods to receive calls. The Binder framework calls
     * onTransact, which dispatches to those methods.
     */
    public static abstract class Stub extends Binder implements ImuCalibrationCallBack {
        /**
         * The Proxy writes this string as the interface token and enforceInterface checks it on
         * receipt. A mismatch makes enforceInterface throw, so both ends must use the identical
         * string.
         */
        private static final String DESCRIPTOR = "com.mega.megaimusensorservice.ImuCalibrationCallBack";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. Proxy and onTransact must
         * map each method to the same code.
         */
        static final int TRANSACTION_reportValue = 1;
        static final int TRANSACTION_reportError = 2;
        static final int TRANSACTION_reportResult = 3;
        static final int TRANSACTION_reportVector = 4;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface on this binder
            // return it, so asInterface skips the Proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ImuCalibrationCallBack interface,
         * generating a proxy if needed.
         */
        public static ImuCalibrationCallBack asInterface(IBinder obj) {
            // A null binder yields a null interface, not a Proxy.
            if (obj == null) {
                return null;
            }
            // When the binder is a local Stub, it is returned directly and calls are not
            // marshalled.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ImuCalibrationCallBack) {
                return (ImuCalibrationCallBack) iin;
            }
            return new Stub.Proxy(obj);
        }

        /**
         * Installs the fallback that Proxy uses when transact returns false. Passing null returns
         * false and leaves the fallback unset. Once a fallback is set, any further call throws
         * IllegalStateException, even one passing null.
         */
        public static boolean setDefaultImpl2(ImuCalibrationCallBack impl) {
            if (Stub.Proxy.sDefaultImpl == null) {
                if (impl == null) {
                    return false;
                }
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
        }

        public static ImuCalibrationCallBack getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }


        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // The descriptor query is answered without enforceInterface, since the caller has
                // not yet written a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_reportValue: {
                    // enforceInterface must come first so it consumes the token. After it, the
                    // arguments must be read in the order the Proxy wrote them: the int, then the
                    // double.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    double _arg1;
                    _arg1 = data.readDouble();
                    this.reportValue(_arg0, _arg1);
                    // Writing the no-exception marker lets the caller's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportError: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    double _arg1;
                    _arg1 = data.readDouble();
                    this.reportError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportResult: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    double _arg1;
                    _arg1 = data.readDouble();
                    this.reportResult(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportVector: {
                    // Same pattern, with three doubles read in x, y, z order after the int.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    double _arg1;
                    _arg1 = data.readDouble();
                    double _arg2;
                    _arg2 = data.readDouble();
                    double _arg3;
                    _arg3 = data.readDouble();
                    this.reportVector(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unrecognised codes are handed to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Sending side. Each call obtains two Parcels, transacts with flags 0, which makes a
         * blocking two-way call, and recycles both Parcels in finally.
         */
        private static class Proxy implements ImuCalibrationCallBack {
            /**
             * Shared by every Proxy instance and written only by setDefaultImpl2. It stays null
             * until that call succeeds.
             */
            public static ImuCalibrationCallBack sDefaultImpl;
            /**
             * The remote binder that every call transacts on. asBinder also returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void reportValue(int type, double value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeDouble(value);
                    // A false status means the remote side did not handle the code. The call then
                    // goes to the fallback if one is set. Otherwise readException runs on the
                    // reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_reportValue, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().reportValue(type, value);
                        return;
                    }
                    // Rethrows any exception the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels on every exit, including the
                    // fallback's early return and a thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportError(int type, double value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeDouble(value);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_reportError, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().reportError(type, value);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportResult(int type, double value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeDouble(value);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_reportResult, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().reportResult(type, value);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportVector(int type, double x, double y, double z) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeDouble(x);
                    _data.writeDouble(y);
                    _data.writeDouble(z);
                    // The write order here, int then x, y and z, must match the read order in the
                    // reportVector case of onTransact.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_reportVector, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().reportVector(type, x, y, z);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Every method is empty and asBinder returns null. An instance can serve as a no-op fallback
     * for setDefaultImpl2.
     */
    class DefaultCallback implements ImuCalibrationCallBack {

        @Override
        public void reportValue(int type, double value) throws RemoteException {

        }

        @Override
        public void reportError(int type, double value) throws RemoteException {

        }

        @Override
        public void reportResult(int type, double value) throws RemoteException {

        }

        @Override
        public void reportVector(int type, double x, double y, double z) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
