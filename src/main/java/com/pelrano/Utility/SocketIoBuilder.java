/*
 * Makes the socket.io client socket for the live chat, pointed at the same server as the REST
 * client (RetrofitClientInstance.BASE_URL). The socket is returned unconnected; its owner
 * registers the handlers and calls connect().
 */
package com.pelrano.Utility;

import com.pelrano.network.RetrofitClientInstance;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

public class SocketIoBuilder {

    /**
     * Each call gives a socket with its own connection (forceNew), so closing one, as
     * MainViewModel does when it is cleared, leaves no shared manager behind for the next.
     */
    public Socket getSocket() {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        try {
            return IO.socket(RetrofitClientInstance.BASE_URL, options);
        } catch (URISyntaxException e) {
            // BASE_URL is a constant, so this only happens if that setting is malformed.
            throw new IllegalStateException("Invalid server address " + RetrofitClientInstance.BASE_URL, e);
        }
    }
}
