/*
 * connect opens the socket on a new thread, reports the outcome through ConnCallBack and then
 * stays on that thread reading frames. emit writes a frame from any thread and parks its callback
 * in pending under a fresh request id. readLoop routes each reply back by id and each push (id 0)
 * to the handler registered with on. When a read fails, the socket is closed and every pending
 * callback gets CONN_ERROR, unless onDestory closed the connection first.
 */
package cn.cyronex.iat4.projection.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TCP control connection to the classroom PC on port 5001. Every frame is: 4-byte big-endian length
 * of the rest, 4-byte command, 4-byte request id, then the protobuf body. A reply carries the
 * request's command and id; a push from the PC carries request id 0.
 * Callbacks run on the connection's own thread, never on the UI thread.
 */
public class SocketCLient {
    public static final int PORT = 5001;
    /** oError code when the connection is lost or the request could not be sent. */
    public static final int CONN_ERROR = -1;

    private final String ip;
    /**
     * incrementAndGet returns 1 on the first call, so a request never uses id 0, which marks
     * pushes.
     */
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, ProtoCallback<?>> pending = new ConcurrentHashMap<>();
    private final Map<Integer, ProtoCallback<?>> handlers = new ConcurrentHashMap<>();
    private volatile Socket socket;
    private volatile DataOutputStream out;
    private volatile boolean closed;

    public SocketCLient(String ip) {
        this.ip = ip;
    }

    public void connect(final ConnCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataInputStream in;
                try {
                    Socket s = new Socket();
                    // The socket is published before connecting, so onDestory can close a
                    // connection that is still being made.
                    socket = s;
                    s.connect(new InetSocketAddress(ip, PORT), 3000);
                    in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                    out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                } catch (Exception e) {
                    // After onDestory, failures are not reported, including the one caused by
                    // closing the socket.
                    if (!closed)
                        callBack.onFaile();
                    return;
                }
                if (closed)
                    return;
                callBack.onConSuccess();
                readLoop(in);
            }
        }, "SocketCLient-" + ip).start();
    }

    private void readLoop(DataInputStream in) {
        try {
            while (true) {
                int len = in.readInt();
                int cmd = in.readInt();
                int id = in.readInt();
                // len also counts cmd and id: a len of 20 means a 12-byte body. A len under 8
                // throws here and ends the loop like a lost connection.
                byte[] body = new byte[len - 8];
                in.readFully(body);
                // Replies are removed from pending, so each request callback runs at most once,
                // while handlers stay registered for every later push.
                ProtoCallback<?> cb = id == 0 ? handlers.get(cmd) : pending.remove(id);
                if (cb != null && !closed)
                    cb.onBody(body);
            }
        } catch (Exception e) {
            // Connection lost (or closed by onDestory).
        }
        close();
        // When closed is set, onDestory has already cleared pending, so no callback is called
        // after destruction.
        if (!closed)
            failPending();
    }

    private void failPending() {
        for (Integer id : new ArrayList<>(pending.keySet())) {
            ProtoCallback<?> cb = pending.remove(id);
            if (cb != null)
                cb.onError(CONN_ERROR);
        }
    }

    /** Sends a request; the PC's reply (same cmd and request id) goes to cb. */
    public void emit(int cmd, byte[] body, File file, ProtoCallback<?> cb) {
        int id = ids.incrementAndGet();
        if (cb != null)
            pending.put(id, cb);
        DataOutputStream o = out;
        try {
            if (o == null || closed)
                throw new IOException("not connected");
            // Writers lock on the stream, so frames sent from different threads never interleave.
            synchronized (o) {
                o.writeInt(8 + body.length);
                o.writeInt(cmd);
                o.writeInt(id);
                o.write(body);
                o.flush();
            }
        } catch (IOException e) {
            // The callback is failed only if it is still in pending, so a reply that has already
            // been delivered is never followed by an error.
            if (cb != null && pending.remove(id) != null && !closed)
                cb.onError(CONN_ERROR);
        }
    }

    /** Registers the handler for pushes of cmd from the PC. */
    public void on(int cmd, ProtoCallback<?> cb) {
        handlers.put(cmd, cb);
    }

    private void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void onDestory() {
        // closed is set before the socket is closed, so the reading thread sees it and reports
        // nothing.
        closed = true;
        close();
        pending.clear();
        handlers.clear();
    }
}
