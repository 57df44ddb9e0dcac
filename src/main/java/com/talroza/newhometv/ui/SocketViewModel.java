/*
 * Passes device ids pushed over a Socket.IO connection to the UI as LiveData. Subscribing in
 * getListDeviceIdNeedToLogout opens the socket, every "message" event feeds its id into a
 * PublishSubject, and the subscriber posts it to _deviceSocketData, which the UI reads through
 * deviceSocketData. closeSocket, disConnectSocket and reConnectSocket all act on the single socket
 * held in mSocket.
 */
package com.talroza.newhometv.ui;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public class SocketViewModel extends ViewModel {
    /**
     * Read once when the class loads, from a system property, falling back to a built-in default.
     */
    private static String SOCKET_URL = System.getProperty("newhometv.socket.url", "http://203.0.113.1");
    private Socket mSocket;
    /**
     * A PublishSubject keeps no history, so ids that arrive before a subscriber exists are lost.
     */
    private PublishSubject<String> deviceIdNeedToLogOut = PublishSubject.create();

    private MutableLiveData<String> _deviceSocketData = new MutableLiveData<>();
    public LiveData<String> deviceSocketData = _deviceSocketData;


    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The first event argument is taken as the id and cast to String.
            String deviceId = (String) args[0];
            deviceIdNeedToLogOut.onNext(deviceId);
            Log.e("tester", "socket new message = " + deviceId);
        }
    };
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e("tester", "socket connected" );
        }
    };
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.e("tester", "socket disconnected" );
        }
    };
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e("tester", "socket connect error" );
        }
    };

    /**
     * Each call adds another subscriber, and through onSubscribe it replaces the socket. The
     * subscription is never stored or disposed.
     */
    public void getListDeviceIdNeedToLogout() {
        deviceIdNeedToLogOut.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        initSocket();
                    }

                    @Override
                    public void onNext(String deviceId) {
                        // postValue hands the value to the main thread from any thread.
                        _deviceSocketData.postValue(deviceId);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initSocket() {
        // A socket from an earlier call is closed first, so only one stays connected.
        closeSocket();
        try {
            // A malformed URL throws here. The exception is caught and logged, and mSocket stays
            // null.
            mSocket = IO.socket(SOCKET_URL);
            mSocket.on("message", onNewMessage);
            mSocket.on("connect", onConnect);
            mSocket.on("disconnect", onDisconnect);
            mSocket.on("connect_error", onConnectError);
            mSocket.connect();
            Log.e("tester", mSocket.toString() );
        } catch (Exception e) {
            Log.e("tester", e.getMessage());
        }
    }

    public void closeSocket() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    /**
     * Keeps the socket object, so reConnectSocket can connect it again. closeSocket discards it
     * instead.
     */
    public void disConnectSocket() {
        if (mSocket != null) {
            if (mSocket.isActive()) {
                mSocket.disconnect();
            }
        }
    }

    public void reConnectSocket() {
        if (mSocket != null) {
            if (!mSocket.isActive()) {
                mSocket.connect();
            }
        }
    }

}
