// Stand-in for the classroom PC that receives the projection: it shows its six- and nine-digit codes,
// accepts the phone's Login on the control port (5001) when the key is one of them, answers the RTSP
// session on port 5000 (and tells the phone when it took the stream) and shows no video.
// Run: java stubs/classroompc/ClassroomPc.java [bindHost [controlPort [rtspPort]]]  (default 127.0.0.1 5001 5000);
// a line "stop" on stdin tells the phones to stop pushing.
package classroompc;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClassroomPc {
    public static final int LOGIN = 801001;
    public static final int TOOK_STREAM = 801005;
    public static final int STOP_PUSH = 801007;

    private final String bindHost;
    private final int controlPort;
    private final int rtspPort;
    private final Set<java.io.Closeable> open = ConcurrentHashMap.newKeySet();
    private final List<DataOutputStream> controlClients = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    public ClassroomPc(String bindHost, int controlPort, int rtspPort) {
        this.bindHost = bindHost;
        this.controlPort = controlPort;
        this.rtspPort = rtspPort;
    }

    public static void main(String[] args) throws Exception {
        ClassroomPc pc = new ClassroomPc(args.length > 0 ? args[0] : "127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : 5001,
                args.length > 2 ? Integer.parseInt(args[2]) : 5000);
        pc.start();
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = stdin.readLine()) != null; ) {
            if (line.trim().equals("stop"))
                pc.pushStop();
        }
        Thread.sleep(Long.MAX_VALUE); // stdin closed: keep serving until killed
    }

    public void start() throws IOException {
        InetAddress addr = InetAddress.getByName(bindHost);
        final ServerSocket control = new ServerSocket(controlPort, 50, addr);
        open.add(control);
        final ServerSocket rtsp = new ServerSocket(rtspPort, 50, addr);
        open.add(rtsp);
        accept(control, true);
        accept(rtsp, false);
        String[] codes = codes();
        log("listening on " + bindHost + " control " + controlPort + " rtsp " + rtspPort);
        log("six-digit code " + codes[0] + " (the phone's prefix setting must be the first two octets of "
                + bindHost + "), nine-digit code " + codes[1]);
    }

    public void close() {
        closed = true;
        for (java.io.Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        open.clear();
        controlClients.clear();
    }

    /** Tells every connected phone to stop pushing (801007). */
    public void pushStop() {
        log("push 801007 (stop pushing) to " + controlClients.size() + " client(s)");
        push(STOP_PUSH);
    }

    /**
     * {six-digit, nine-digit} codes for the bind address: the inverse of ProjectionActivity.getIp.
     * Nine digits: first hex digit f, then the address XOR f repeated in all eight nibbles.
     * Six digits: first digit d, then the last two octets XOR d repeated in four nibbles, as five
     * decimal digits (the phone supplies the first two octets from its prefix setting).
     */
    public String[] codes() {
        byte[] a;
        try {
            a = InetAddress.getByName(bindHost).getAddress();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long ip = ((a[0] & 0xffL) << 24) | ((a[1] & 0xff) << 16) | ((a[2] & 0xff) << 8) | (a[3] & 0xff);
        String nine = "1" + String.format("%08X", ip ^ 0x11111111L);
        int low = ((a[2] & 0xff) << 8) | (a[3] & 0xff);
        String six = "1" + String.format("%05d", low ^ 0x1111);
        return new String[]{six, nine};
    }

    private void accept(final ServerSocket server, final boolean isControl) {
        thread(new Runnable() {
            @Override
            public void run() {
                while (!closed) {
                    final Socket s;
                    try {
                        s = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    open.add(s);
                    if (closed) { // accepted while close() ran: it may have missed this one
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                        return;
                    }
                    thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isControl)
                                    control(s);
                                else
                                    rtsp(s);
                            } catch (IOException ignored) {
                            } finally {
                                try {
                                    s.close();
                                } catch (IOException ignored) {
                                }
                                open.remove(s);
                            }
                        }
                    });
                }
            }
        });
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "ClassroomPc");
        t.setDaemon(true);
        t.start();
    }

    private static void log(String s) {
        System.out.println("[pc] " + s);
        System.out.flush();
    }

    // Control socket: frames of length (of the rest), command, request id, protobuf body.

    private void control(Socket s) throws IOException {
        log("control client " + s.getRemoteSocketAddress());
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        controlClients.add(out);
        try {
            while (true) {
                int len = in.readInt();
                int cmd = in.readInt();
                int id = in.readInt();
                byte[] body = new byte[len - 8];
                in.readFully(body);
                if (cmd != LOGIN) {
                    log("unknown command " + cmd);
                    continue;
                }
                String[] login = parseLogin(body);
                boolean ok = Arrays.asList(codes()).contains(login[2]);
                log("login phone=" + login[0] + " nickname=" + login[1] + " key=" + login[2]
                        + (ok ? " -> accepted (code 0)" : " -> refused (code 1)"));
                // LoginRes{code}: field 1 varint; code 0 is the empty message.
                send(out, LOGIN, id, ok ? new byte[0] : new byte[]{0x08, 0x01});
            }
        } finally {
            controlClients.remove(out);
            log("control client gone");
        }
    }

    private static void send(DataOutputStream out, int cmd, int id, byte[] body) throws IOException {
        synchronized (out) {
            out.writeInt(8 + body.length);
            out.writeInt(cmd);
            out.writeInt(id);
            out.write(body);
            out.flush();
        }
    }

    private void push(int cmd) {
        for (DataOutputStream out : controlClients) {
            try {
                send(out, cmd, 0, new byte[0]); // EmptyMessage
            } catch (IOException ignored) {
            }
        }
    }

    /** Login{phone=1, nickname=2, key=3}, all strings, read from the protobuf wire format. */
    private static String[] parseLogin(byte[] b) throws IOException {
        String[] fields = {"", "", ""};
        int[] pos = {0};
        while (pos[0] < b.length) {
            long tag = varint(b, pos);
            int field = (int) (tag >>> 3);
            int type = (int) (tag & 7);
            if (type == 0) {
                varint(b, pos);
            } else if (type == 2) {
                int n = (int) varint(b, pos);
                if (field >= 1 && field <= 3)
                    fields[field - 1] = new String(b, pos[0], n, StandardCharsets.UTF_8);
                pos[0] += n;
            } else {
                // Fixed-width fields and groups (wire types 1, 5 and 3) make this throw, whereas
                // protobuf's own parsers skip such unknown fields.
                throw new IOException("bad Login message");
            }
        }
        return fields;
    }

    private static long varint(byte[] b, int[] pos) throws IOException {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (pos[0] >= b.length)
                throw new IOException("bad Login message");
            int c = b[pos[0]++];
            v |= (long) (c & 0x7f) << shift;
            if ((c & 0x80) == 0)
                return v;
        }
    }

    // RTSP: every request is answered 200 OK; RECORD means the PC took the stream.

    private void rtsp(Socket s) throws IOException {
        log("rtsp client " + s.getRemoteSocketAddress());
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        while (true) {
            String request = readLine(in);
            if (request == null)
                break;
            if (request.isEmpty())
                continue;
            String cseq = "0";
            int length = 0;
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                String lower = line.toLowerCase();
                if (lower.startsWith("cseq:"))
                    cseq = line.substring(5).trim();
                if (lower.startsWith("content-length:"))
                    length = Integer.parseInt(line.substring(15).trim());
            }
            for (int i = 0; i < length; i++)
                in.read();
            String method = request.split(" ")[0];
            log("rtsp " + request);
            String reply = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n";
            if (method.equals("OPTIONS"))
                reply += "Public: OPTIONS, ANNOUNCE, SETUP, RECORD, TEARDOWN\r\n";
            if (method.equals("SETUP"))
                reply += "Session: 12345678;timeout=60\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1;mode=record\r\n";
            out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            if (method.equals("RECORD")) {
                log("took the stream: push 801005 to " + controlClients.size() + " client(s)");
                push(TOOK_STREAM);
            }
            if (method.equals("TEARDOWN"))
                break;
        }
        log("rtsp session ended");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1)
                return line.size() == 0 ? null : line.toString("UTF-8");
            if (c != '\r')
                line.write(c);
        }
        return line.toString("UTF-8");
    }
}
