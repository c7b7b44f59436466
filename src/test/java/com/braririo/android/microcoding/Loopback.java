package com.braririo.android.microcoding;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.braririo.lib.nuwaoauthjavaclient.jwtparser.JwtParser;
import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.ConnectionManagerService;
import com.braririo.lib.net.NetworkType;
import com.braririo.lib.network.Protocol;
import com.braririo.lib.oauth.OAuthClient;
import com.braririo.lib.oauth.model.TokenExchangeRequest;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the tests share to join the app to its connection service and to the stand-ins on 127.0.0.1. */
public final class Loopback {
    private Loopback() {
    }

    /** Makes the connection service; Robolectric hands its binder to the app when it binds it, as Android would. */
    public static ServiceController<ConnectionManagerService> bindConnectionService(Application app) {
        ServiceController<ConnectionManagerService> service =
                Robolectric.buildService(ConnectionManagerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ConnectionManagerService.class), service.get().onBind(null));
        return service;
    }

    /** Connects to the robot listening on NetworkConfig.wifiPort and makes it the app's connection. */
    public static Connection connectOverWifi(KGApplication app) throws Exception {
        List<Connection> connected = new CopyOnWriteArrayList<>();
        app.getConnectionManager().connect(NetworkType.Wifi, "127.0.0.1", null, new ConnectionManager.ConnectCallback() {
            @Override
            public void onConnected(Connection connection) {
                connected.add(connection);
            }

            @Override
            public void onError(int errCode) {
            }

            @Override
            public void onDisconnected(Connection connection) {
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (connected.isEmpty()) {
            assertTrue("not connected", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        app.setConnection(connected.get(0));
        return connected.get(0);
    }

    /** The access token the sign-in stand-in gives for a Google account's id token. */
    public static String googleToken(HttpServer signIn, String googleAccount) {
        TokenExchangeRequest request = new TokenExchangeRequest();
        request.setIdToken(googleAccount);
        request.setConnection("google");
        return new OAuthClient.Factory().setProtocol(Protocol.HTTP).setHost("127.0.0.1")
                .setPort(signIn.getAddress().getPort()).build().exchangeToken(request).blockingFirst().getAccessToken();
    }

    /** The user id in a token's subject, "<provider>|<id>". */
    public static String userId(String token) {
        return new JwtParser(token).parse().split("\\|")[1];
    }
}
