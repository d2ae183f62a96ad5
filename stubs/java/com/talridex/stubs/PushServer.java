package com.talridex.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the push server, which can't be had: listens on loopback and sends the lines it is
 * given to whoever connects, then closes that connection.
 */
public final class PushServer extends Thread {
    private final ServerSocket server;
    private final String[] lines;

    public PushServer(int port, String... lines) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.lines = lines;
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket client = server.accept();
                OutputStream out = client.getOutputStream();
                for (String line : lines) {
                    out.write((line + "\n").getBytes("UTF-8"));
                }
                client.close();
            }
        } catch (IOException closed) {
            // close() ends the server
        }
    }

    public void close() throws IOException {
        server.close();
    }
}
