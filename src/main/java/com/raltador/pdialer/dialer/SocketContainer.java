/*
 * Application class that owns the single Socket.IO client used by the activities. It also sets up
 * ACRA crash reporting, which sends reports by HTTP POST and shows a toast.
 */
package com.raltador.pdialer.dialer;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.raltador.pdialer.BuildConfig;
import com.raltador.pdialer.R;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.annotation.AcraToast;
import org.acra.sender.HttpSender;

@AcraCore(buildConfigClass = BuildConfig.class)

@AcraHttpSender(uri = "http://reports.example:8080/adminapi/acra",
        httpMethod = HttpSender.Method.POST,
        connectionTimeout = 30000, socketTimeout = 30000)
@AcraToast(resText = R.string.acra_toast, length = Toast.LENGTH_LONG)
public class SocketContainer extends Application {
    {
        try {
            // Created once per application instance; a malformed URI aborts startup with a
            // RuntimeException.
            mSocket = IO.socket("http://engine.dialer.example:8773");
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Initialised in attachBaseContext so that crashes later in startup are reported.
        ACRA.init(this);
    }

    /**
     * Declared without an initializer, so the earlier block's assignment is kept.
     */
    private Socket mSocket;
    public SocketContainer(){

    }

    public Socket getSocket() {
        return mSocket;
    }
}
