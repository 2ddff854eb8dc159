// Stand-in for the screen capture/encode/RTSP push engine: the RTSP session is real, it captures and
// encodes nothing and sends no media.
package net.screenpush;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs OPTIONS, ANNOUNCE (one H264 video track), SETUP (RTP over TCP, record mode) and RECORD against
 * the endpoint, then holds the session until the server closes it or stop() sends TEARDOWN.
 * The listener is called on the pusher's own thread, and never after stop().
 */
public class RtspPusher {
    public interface Listener {
        void onConnected();

        void onFailed(String reason);

        void onDisconnected();
    }

    private final String endpoint;
    private final Listener listener;
    private volatile Socket socket;
    private volatile boolean stopped;
    private volatile boolean recording;
    private InputStream in;
    private OutputStream out;
    private int cseq;
    private String session;

    public RtspPusher(String endpoint, Listener listener) {
        this.endpoint = endpoint;
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                session();
            }
        }, "RtspPusher").start();
    }

    /** Sends TEARDOWN (when recording) and closes, off the caller's thread. */
    public void stop() {
        stopped = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recording)
                        send("TEARDOWN", endpoint, "", null);
                } catch (IOException ignored) {
                }
                close();
            }
        }, "RtspPusher-stop").start();
    }

    private void session() {
        try {
            URI uri = URI.create(endpoint);
            Socket s = new Socket();
            socket = s;
            s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? 554 : uri.getPort()), 3000);
            s.setSoTimeout(5000);
            in = new BufferedInputStream(s.getInputStream());
            out = s.getOutputStream();
            String sdp = "v=0\r\n"
                    + "o=- 0 0 IN IP4 " + uri.getHost() + "\r\n"
                    + "s=Screen\r\n"
                    + "c=IN IP4 " + uri.getHost() + "\r\n"
                    + "t=0 0\r\n"
                    + "m=video 0 RTP/AVP 96\r\n"
                    + "a=rtpmap:96 H264/90000\r\n"
                    + "a=fmtp:96 packetization-mode=1\r\n"
                    + "a=control:trackID=0\r\n";
            request("OPTIONS", endpoint, "", null);
            request("ANNOUNCE", endpoint, "Content-Type: application/sdp\r\n", sdp);
            Map<String, String> setup = request("SETUP", endpoint + "/trackID=0",
                    "Transport: RTP/AVP/TCP;unicast;interleaved=0-1;mode=record\r\n", null);
            String sessionHeader = setup.get("session");
            if (sessionHeader == null)
                throw new IOException("SETUP reply has no Session");
            session = sessionHeader.split(";")[0].trim();
            request("RECORD", endpoint, "Range: npt=0.000-\r\n", null);
            recording = true;
            s.setSoTimeout(0);
        } catch (Exception e) {
            close();
            if (!stopped)
                listener.onFailed(e.toString());
            return;
        }
        if (stopped) {
            close();
            return;
        }
        listener.onConnected();
        try {
            while (in.read() != -1) {
                // Nothing is expected from the server while recording.
            }
        } catch (IOException ignored) {
        }
        close();
        if (!stopped)
            listener.onDisconnected();
    }

    private void close() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException ignored) {
        }
    }

    private synchronized void send(String method, String url, String headers, String body) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(url).append(" RTSP/1.0\r\n");
        sb.append("CSeq: ").append(++cseq).append("\r\n");
        if (session != null)
            sb.append("Session: ").append(session).append("\r\n");
        sb.append(headers);
        byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (b.length > 0)
            sb.append("Content-Length: ").append(b.length).append("\r\n");
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.write(b);
        out.flush();
    }

    /** Sends a request and reads its reply; anything but 200 is an IOException. */
    private Map<String, String> request(String method, String url, String headers, String body) throws IOException {
        send(method, url, headers, body);
        String status = readLine();
        if (!status.startsWith("RTSP/1.0 200"))
            throw new IOException(method + ": " + status);
        Map<String, String> reply = new HashMap<>();
        for (String line = readLine(); !line.isEmpty(); line = readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0)
                reply.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        String length = reply.get("content-length");
        for (int n = length == null ? 0 : Integer.parseInt(length); n > 0; n--) {
            if (in.read() == -1)
                throw new IOException("closed");
        }
        return reply;
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1)
                throw new IOException("closed");
            if (c != '\r')
                line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
