/*
 * Defines the chat service contract (connect, login, connection check, sending a message,
 * disconnect) and the Binder code that lets it be called from another process. A client turns an
 * IBinder into an IChatInterface with Stub.asInterface. It gets the Stub itself when the binder
 * lives in the same process, and a Proxy otherwise. Each Proxy method writes the interface token
 * and its arguments into a Parcel and calls transact with a TRANSACTION_ code. On the remote side,
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the concrete
 * implementation and writes the reply. Both sides rely on the same DESCRIPTOR and codes, so a
 * change to either must be made in both.
 */
package com.calmetix.market;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IChatInterface extends IInterface {
    void connect() throws RemoteException;

    void login(String name) throws RemoteException; // 带入参数用户名

    boolean isConnect() throws RemoteException;

    void sendMsg(String userId, String content) throws RemoteException;

    /**
     * The boolean result crosses the process boundary as an int, 1 or 0, written by the stub and
     * read back by the proxy.
     */
    boolean disconnect() throws RemoteException;

    //--------------------------------------------AIDL声明接口---------------------------------------------------------------------------------//

    abstract class Stub extends Binder implements IChatInterface {
        /**
         * This token is written first into every proxy request and checked by the stub. It is also
         * the key that queryLocalInterface matches, so it must be identical in both processes.
         */
        private static final String DESCRIPTOR = "com.calmetix.market.IChatInterface";

        // 用于辨识方法(connect login isConnect sendMsg disconnect)
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 0;
        /**
         * Codes start at FIRST_CALL_TRANSACTION so they don't clash with system codes. They need
         * not follow declaration order: isConnect is +4 here. The proxy and the stub only agree
         * because they share these constants.
         */
        static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendMsg = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isConnect = IBinder.FIRST_CALL_TRANSACTION + 4;

        //将stub与接口描述符绑定
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface return it
            // in the same process, so asInterface can skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        //获取接口实例，跨进程时返回代理
        public static IChatInterface asInterface(IBinder obj) {
            if ((obj == null)) return null;
            // Non-null only when the binder is a local Stub. In that case calls go straight to the
            // object with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IChatInterface)))
                return ((IChatInterface) iin);
            // The binder belongs to another process, so each call is marshalled through a Proxy.
            return new Proxy(obj); // 代理
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // api调用的核心所在
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read its arguments in exactly the order the matching Proxy method
            // wrote them.
            switch (code) {
                // This is the system's query for the descriptor, so it is answered without
                // checking an interface token.
                case INTERFACE_TRANSACTION://返回接口描述符
                    reply.writeString(DESCRIPTOR);
                    return true;
                //调用login
                case TRANSACTION_login:
                    // enforceInterface throws a SecurityException if the request does not start
                    // with this descriptor's token.
                    data.enforceInterface(DESCRIPTOR); // 校验接口描述符
                    String name = data.readString();
                    login(name);
                    // The no-exception header must come first, because the proxy calls
                    // readException before reading any result.
                    reply.writeNoException();
                    return true;
                //调用connect
                case TRANSACTION_connect:
                    data.enforceInterface(DESCRIPTOR);
                    connect();
                    reply.writeNoException();
                    return true;
                //调用sendMsg
                case TRANSACTION_sendMsg:
                    data.enforceInterface(DESCRIPTOR);
                    // userId is read before content, matching the write order in Proxy.sendMsg.
                    String userId = data.readString();
                    String content = data.readString();
                    sendMsg(userId, content);
                    reply.writeNoException();
                    return true;
                //调用disconnect
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.disconnect();
                    reply.writeNoException();
                    // true is sent as 1 and false as 0. The proxy treats any nonzero value as
                    // true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                //调用isConnect
                case TRANSACTION_isConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isConnect();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        //------------------- 代理------------------------------//
        private static class Proxy implements IChatInterface {
            /**
             * The binder of the remote object. Every proxy method forwards its call through it.
             */
            private IBinder mRemote; // 远程api

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return (DESCRIPTOR);
            }

            @Override
            public void connect() throws RemoteException {
                // Parcels come from a shared pool and have to be recycled after use, which the
                // finally block does.
                Parcel _data = Parcel.obtain(); // 代理端写
                Parcel _reply = Parcel.obtain(); // 远程返回后取出
                try {
                    _data.writeInterfaceToken(DESCRIPTOR); // 写入接口描述符
                    // Flags 0 makes this a blocking call that returns only after the remote
                    // onTransact has filled _reply.
                    mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0); //事务调度
                    // Rethrows any exception the remote side recorded in the reply. Void methods
                    // read nothing else.
                    _reply.readException();
                } finally {
                    // Running in finally returns both parcels to the pool even when transact
                    // throws a RemoteException.
                    _reply.recycle(); //回收
                    _data.recycle(); //回收
                }
            }

            @Override
            public void login(String account) throws RemoteException {
                Parcel _data = Parcel.obtain(); // 代理端写
                Parcel _reply = Parcel.obtain(); // 远程返回后取出
                try {
                    _data.writeInterfaceToken(DESCRIPTOR); // 写入接口描述符
                    // The account string is the only argument; the stub reads it back with a
                    // single readString.
                    _data.writeString(account); // 写入账号
                    mRemote.transact(Stub.TRANSACTION_login, _data, _reply, 0); //事务调度
                    _reply.readException();
                } finally {
                    _reply.recycle(); //回收
                    _data.recycle(); //回收
                }
            }

            @Override
            public void sendMsg(String userId, String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userId);
                    _data.writeString(content);

                    mRemote.transact(Stub.TRANSACTION_sendMsg, _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                    // The result int follows the exception header, so it can only be read after
                    // readException.
                    _result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // _result is always assigned here, because any exception in the try block leaves
                // the method before this line.
                return _result;
            }

            @Override
            public boolean isConnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConnect, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
