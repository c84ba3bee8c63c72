package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Stand-in for the relay boards (devices) and the cloud server, which we do not have.
 * It speaks the boards' and the cloud's protocols, from state it keeps (no canned replies):
 * - boards i = 0..N-1 at 127.0.0.(2+i), MAC aa:bb:cc:dd:ee:(i+1): TCP 8080 with the board frames
 *   `6AA6 LL TT data CS`, and a UDP socket on their own address port 988 (search `hlk2`, AT set-up);
 * - one UDP socket on the wildcard address port 988: the search sent to the broadcast address
 *   127.0.0.255 arrives there (on Linux every 127.x address is local, so 127.0.0.255 is delivered like
 *   a unicast to the wildcard socket); every board answers from its own socket. A datagram sent to a
 *   board's own address goes to that board's socket (the more specific bind) and only it answers;
 * - the cloud on 127.0.0.1: TCP 9999 with the cloud frames (05 is passed to the board in-process,
 *   its answer comes back as 04; a board taken off the cloud answers nothing there, and each app link whose user
 *   subscribed it gets frame 06 when it goes off or on), HTTP 9998 with users, tokens and bindings in memory.
 * Run alone: `java stubs/RelayBoardsAndCloud.java [boards]`. Tests: start(n), board(i), setOnCloud(i, on),
 * sendToApps(bytes), dropLinks(address), stop().
 */
public class RelayBoardsAndCloud {

    public static void main(String[] args) throws Exception {
        int n = args.length > 0 ? Integer.parseInt(args[0]) : 2;
        start(n);
        System.out.println("stand-in: " + n + " boards from 127.0.0.2 (TCP 8080, UDP 988), cloud 127.0.0.1 (TCP 9999, HTTP 9998)");
        Thread.sleep(Long.MAX_VALUE);
    }

    static final byte[] CLOUD_HEAD = "gicisky".getBytes(StandardCharsets.US_ASCII);
    static final int HEARTBEAT_SECONDS = 60;

    public final List<Board> boards = new ArrayList<>();
    final List<Closeable> open = new ArrayList<>();
    final Timer timer = new Timer("stub-jog", true);
    HttpServer http;
    final Map<String, String> users = new HashMap<>();          // user -> password
    final Map<String, String> tokens = new HashMap<>();         // token -> user
    final Map<String, Set<String>> bindings = new HashMap<>();  // user -> MACs (upper case, no colons)
    final Map<Socket, String> cloudUsers = new HashMap<>();      // open app link -> user logged in on it

    public static RelayBoardsAndCloud start(int boards) throws IOException {
        RelayBoardsAndCloud s = new RelayBoardsAndCloud();
        try {
            s.open(boards);
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    private void open(int n) throws IOException {
        DatagramSocket all = udp(new InetSocketAddress(988));
        for (int i = 0; i < n; i++) {
            Board b = new Board("127.0.0." + (2 + i), String.format("aa:bb:cc:dd:ee:%02x", i + 1));
            boards.add(b);
            b.udp = udp(new InetSocketAddress(b.ip, 988));
            listen(new InetSocketAddress(b.ip, 8080), b);
        }
        for (Board b : boards) {
            receive(b.udp, b);
        }
        receive(all, null);
        listen(new InetSocketAddress("127.0.0.1", 9999), null);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9998), 0);
        http.createContext("/", this::http);
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        Thread t = new Thread(http::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        timer.cancel();
        if (http != null) http.stop(0);
        synchronized (open) {
            for (Closeable c : open) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
            open.clear();
        }
    }

    /** Board i (0 = 127.0.0.2). */
    public Board board(int i) {
        return boards.get(i);
    }

    public void setInputs(int board, int bits) {
        boards.get(board).inputs = bits & 0xFFFF;
    }

    /** Takes board i off the cloud or puts it back; each app link whose user subscribed it gets frame 06. */
    public void setOnCloud(int board, boolean on) {
        Board b = boards.get(board);
        b.onCloud = on;
        byte[] f = cloudFrame(6, cat(mac(b.id()), new byte[]{(byte) (on ? 1 : 2)}));
        synchronized (cloudUsers) {
            for (Map.Entry<Socket, String> e : cloudUsers.entrySet()) {
                if (!bindings.getOrDefault(e.getValue(), Set.of()).contains(b.id())) continue;
                try {
                    synchronized (e.getKey()) {
                        e.getKey().getOutputStream().write(f);
                    }
                    log("cloud -> " + hex(f));
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Writes bytes as they are to each app link logged in on the cloud, such as a stray byte between frames. */
    public void sendToApps(byte[] bytes) {
        synchronized (cloudUsers) {
            for (Socket s : cloudUsers.keySet()) {
                try {
                    synchronized (s) {
                        s.getOutputStream().write(bytes);
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Closes the open TCP links on an address (the cloud's 127.0.0.1 or a board's), as a dropped link. */
    public void dropLinks(String address) {
        synchronized (open) {
            for (Closeable c : open) {
                if (c instanceof Socket && ((Socket) c).getLocalAddress().getHostAddress().equals(address)) {
                    try {
                        c.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /** One simulated relay board. Tests read its fields; the board threads change them. */
    public class Board {
        public final String ip;
        public final String mac;                 // aa:bb:cc:dd:ee:01
        public volatile int inputs = 0x0F0F;     // bit i = input channel i
        public volatile int relays;              // bit i = relay i, 1 on
        public final int[] jogTimes = new int[16];
        public final int[] delayTimes = new int[16];
        public final int[] cycleTimes = new int[16];
        public volatile int modbusAddress = 1;
        volatile boolean onCloud = true;         // off: no 05 answers, HTTP state 2
        public volatile String wifiSsid, wifiPwd;  // from at+wifi_conf
        private LocalDateTime clockBase = LocalDateTime.now().withNano(0);
        private long clockSetAt = System.currentTimeMillis();
        DatagramSocket udp;

        Board(String ip, String mac) {
            this.ip = ip;
            this.mac = mac;
        }

        /** MAC as the app writes it: upper case, no colons. */
        public String id() {
            return mac.replace(":", "").toUpperCase();
        }

        public synchronized LocalDateTime clock() {
            return clockBase.plusSeconds((System.currentTimeMillis() - clockSetAt) / 1000);
        }

        public synchronized void setClock(LocalDateTime t) {
            clockBase = t;
            clockSetAt = System.currentTimeMillis();
        }

        /** Answer to one whole board frame, or null when the board does not answer it. */
        synchronized byte[] answer(byte[] f) {
            int tt = f[3] & 0xFF;
            byte[] d = Arrays.copyOfRange(f, 4, f.length - 1);
            if (tt == 0xFE && d.length >= 1) {
                byte[] data = read(d[0] & 0xFF);
                return data == null ? null : boardFrame(cat(new byte[]{d[0]}, data));
            }
            if (tt == 0x01 && d.length >= 3) {
                int mask = (d[1] & 0xFF) | (d[2] & 0xFF) << 8;
                switch (d[0] & 0x3F) {
                    case 0: relays &= ~mask; break;
                    case 1: relays |= mask; break;
                    case 2: relays ^= mask; break;
                    case 3:
                        relays |= mask;
                        for (int ch = 0; ch < 16; ch++) {
                            final int bit = 1 << ch;
                            if ((mask & bit) != 0) {
                                timer.schedule(new TimerTask() {
                                    public void run() {
                                        synchronized (Board.this) {
                                            relays &= ~bit;
                                        }
                                    }
                                }, jogTimes[ch] * 1000L);
                            }
                        }
                        break;
                }
                return boardFrame(cat(new byte[]{6}, read(6)));
            }
            int result;
            switch (tt) {
                case 0x02:
                    if (d.length < 6) return null;
                    try {
                        setClock(LocalDateTime.of(2018 + (d[0] & 0xFF), d[1] & 0xFF, d[2] & 0xFF, d[3] & 0xFF, d[4] & 0xFF, d[5] & 0xFF));
                        result = 0;
                    } catch (DateTimeException e) {
                        result = 1;
                    }
                    break;
                case 0x03: result = store(jogTimes, d); break;
                case 0x04: result = store(delayTimes, d); break;
                case 0x08: result = store(cycleTimes, d); break;
                case 0x05:
                    if (d.length < 1) return null;
                    result = (d[0] & 0xFF) >= 1 && (d[0] & 0xFF) <= 247 ? 0 : 1;
                    if (result == 0) modbusAddress = d[0] & 0xFF;
                    break;
                default:
                    return null;
            }
            return boardFrame(new byte[]{(byte) 0xFF, (byte) tt, 0, (byte) result});
        }

        private byte[] read(int what) {
            switch (what) {
                case 0x02:
                    LocalDateTime c = clock();
                    return new byte[]{(byte) (c.getYear() - 2018), (byte) c.getMonthValue(), (byte) c.getDayOfMonth(),
                            (byte) c.getHour(), (byte) c.getMinute(), (byte) c.getSecond()};
                case 0x03: return values(jogTimes);
                case 0x04: return values(delayTimes);
                case 0x08: return values(cycleTimes);
                case 0x05: return new byte[]{(byte) modbusAddress};
                case 0x06: return new byte[]{(byte) relays, (byte) (relays >> 8)};
                case 0x07: return new byte[]{(byte) inputs, (byte) (inputs >> 8)};
            }
            return null;
        }

        private byte[] values(int[] v) {
            byte[] b = new byte[32];
            for (int i = 0; i < 16; i++) {
                b[2 * i] = (byte) v[i];
                b[2 * i + 1] = (byte) (v[i] >> 8);
            }
            return b;
        }

        private int store(int[] v, byte[] d) {
            for (int i = 0; i < 16 && 2 * i + 1 < d.length; i++) {
                v[i] = (d[2 * i] & 0xFF) | (d[2 * i + 1] & 0xFF) << 8;
            }
            return 0;
        }
    }

    // ---- board frames ----

    /** `6AA6` LL payload CS, LL = payload bytes + 1, CS = (LL + payload) & 0xFF. */
    static byte[] boardFrame(byte[] payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = 0x6A;
        f[1] = (byte) 0xA6;
        f[2] = (byte) (payload.length + 1);
        System.arraycopy(payload, 0, f, 3, payload.length);
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) sum += f[i] & 0xFF;
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /** Length of the whole board frame at the start of buf, 0 if more bytes are needed, -1 to drop a byte. */
    static int boardLength(byte[] buf, int n) {
        if (buf[0] != 0x6A || (n > 1 && buf[1] != (byte) 0xA6)) return -1;
        if (n < 3) return 0;
        int total = 3 + (buf[2] & 0xFF);
        if ((buf[2] & 0xFF) < 2) return -1;
        if (n < total) return 0;
        int sum = 0;
        for (int i = 2; i < total - 1; i++) sum += buf[i] & 0xFF;
        return (byte) sum == buf[total - 1] ? total : -1;
    }

    // ---- cloud frames ----

    /** Length of the whole cloud frame at the start of buf (LEN at bytes 8-9, high byte first), as boardLength. */
    static int cloudLength(byte[] buf, int n) {
        for (int i = 0; i < CLOUD_HEAD.length && i < n; i++) {
            if (buf[i] != CLOUD_HEAD[i]) return -1;
        }
        if (n < 10) return 0;
        int len = (buf[8] & 0xFF) << 8 | (buf[9] & 0xFF);
        if (len < 13) return -1;
        return n < len ? 0 : len;
    }

    /** header, TYPE, LEN(2, whole frame), 00 00, body, CHECK (two's complement of the byte sum). */
    static byte[] cloudFrame(int type, byte[] body) {
        int len = 13 + body.length;
        byte[] f = cat(CLOUD_HEAD, new byte[]{(byte) type, (byte) (len >> 8), (byte) len, 0, 0}, body, new byte[1]);
        int sum = 0;
        for (byte b : f) sum += b & 0xFF;
        f[len - 1] = (byte) -sum;
        return f;
    }

    byte[] cloudAnswer(byte[] f) {
        byte[] body = Arrays.copyOfRange(f, 12, f.length - 1);
        switch (f[7]) {
            case 0x01: // login: body 01 + name; reply name + heartbeat period, padded to the 28 bytes the app wants
                byte[] reply = cat(Arrays.copyOfRange(body, Math.min(1, body.length), body.length), new byte[]{(byte) HEARTBEAT_SECONDS});
                return cloudFrame(1, Arrays.copyOf(reply, Math.max(reply.length, 28 - 13)));
            case 0x02: // heartbeat
                return cloudFrame(2, body);
            case 0x05: // to a board: MAC(6) + board frame; its answer comes back as 04
                if (body.length < 6) return null;
                byte[] mac = Arrays.copyOf(body, 6);
                byte[] frame = Arrays.copyOfRange(body, 6, body.length);
                Board b = boardById(hex(mac));
                if (b == null || !b.onCloud || frame.length < 4 || boardLength(frame, frame.length) != frame.length) return null;
                byte[] a = b.answer(frame);
                return a == null ? null : cloudFrame(4, cat(mac, a));
        }
        return null;
    }

    // ---- sockets ----

    private DatagramSocket udp(InetSocketAddress at) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);  // the wildcard and the boards' own addresses share port 988
        synchronized (open) {
            open.add(s);
        }
        s.bind(at);
        return s;
    }

    /** TCP listener: board frames for board b, cloud frames when b is null. */
    private void listen(InetSocketAddress at, final Board b) throws IOException {
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        synchronized (open) {
            open.add(ss);
        }
        ss.bind(at);
        daemon(() -> {
            while (true) {
                final Socket c;
                try {
                    c = ss.accept();
                } catch (IOException e) {
                    return;
                }
                synchronized (open) {
                    open.add(c);
                }
                daemon(() -> serve(c, b));
            }
        });
    }

    private void serve(Socket c, Board b) {
        try (Socket s = c) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[70000];
            int n = 0, r;
            while ((r = in.read(buf, n, buf.length - n)) > 0) {
                n += r;
                int len;
                while (n > 0 && (len = b != null ? boardLength(buf, n) : cloudLength(buf, n)) != 0) {
                    if (len > 0) {
                        byte[] f = Arrays.copyOf(buf, len);
                        byte[] a = b != null ? b.answer(f) : cloudAnswer(f);
                        log((b != null ? b.ip : "cloud") + " <- " + hex(f) + (a != null ? " -> " + hex(a) : ""));
                        if (b == null && f[7] == 0x01) {
                            synchronized (cloudUsers) {
                                cloudUsers.put(s, new String(f, 13, len - 14, StandardCharsets.UTF_8));
                            }
                        }
                        synchronized (s) {
                            if (a != null) out.write(a);
                        }
                    }
                    int k = Math.abs(len);
                    System.arraycopy(buf, k, buf, 0, n - k);
                    n -= k;
                }
            }
        } catch (IOException ignored) {
        }
        synchronized (cloudUsers) {
            cloudUsers.remove(c);
        }
    }

    /** UDP on port 988: `hlk2` search (each board answers from its own socket), AT commands to a board. */
    private void receive(final DatagramSocket s, final Board only) {
        daemon(() -> {
            byte[] buf = new byte[1024];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                    String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).replaceAll("[\\r\\n]+$", "");
                    log("udp " + (only != null ? only.ip : "*") + " <- " + text);
                    if (text.equals("hlk2")) {
                        for (Board b : boards) {
                            if (only == null || only == b) {
                                send(b.udp, "HLK-RM08K_GC_D(" + b.mac + ",8080)", p);
                            }
                        }
                    } else if (only != null && text.toLowerCase().startsWith("at+")) {
                        if (text.toLowerCase().startsWith("at+wifi_conf=")) {
                            String[] v = text.substring(13).split(",", 3);  // SSID,wpa2_aes,PASSWORD
                            only.wifiSsid = v[0];
                            only.wifiPwd = v.length == 3 ? v[2] : "";
                        }
                        send(s, "ok", p);
                    }
                } catch (IOException e) {
                    if (s.isClosed()) return;
                }
            }
        });
    }

    private static void send(DatagramSocket s, String text, DatagramPacket to) throws IOException {
        byte[] d = text.getBytes(StandardCharsets.UTF_8);
        s.send(new DatagramPacket(d, d.length, to.getSocketAddress()));
    }

    // ---- cloud HTTP: POST /<name>, form fields, JSON {"code":N,...}, 1 = success ----

    private void http(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        String name = ex.getRequestURI().getPath().substring(1);
        String json = api(name, p);
        log("http " + name + " " + p + " -> " + json);
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String api(String name, Map<String, String> p) {
        String user = p.get("user"), pwd = p.get("pwd");
        if (name.equals("register")) {
            if (user == null || user.isEmpty()) return "{\"code\":2,\"msg\":" + q("用户名为空") + "}";
            if (users.containsKey(user)) return "{\"code\":2,\"msg\":" + q("用户已存在") + "}";
            users.put(user, pwd == null ? "" : pwd);
            return "{\"code\":1}";
        }
        if (name.equals("login")) {
            if (!users.containsKey(user)) return "{\"code\":2,\"msg\":" + q("用户不存在") + "}";
            if (!users.get(user).equals(pwd)) return "{\"code\":2,\"msg\":" + q("密码错误") + "}";
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, user);
            return "{\"code\":1,\"token\":" + q(token) + "}";
        }
        String owner = tokens.get(p.get("token"));
        if (owner == null) return "{\"code\":2,\"msg\":" + q("token无效") + "}";
        Set<String> bound = bindings.computeIfAbsent(owner, k -> new HashSet<>());
        String mac = p.get("mac") == null ? "" : norm(p.get("mac"));
        switch (name) {
            case "subscribe":
                if (boardById(mac) == null) return "{\"code\":2,\"code2\":119}";
                bound.add(mac);
                return "{\"code\":1}";
            case "unbind":
                return bound.remove(mac) ? "{\"code\":1}" : "{\"code\":2}";
            case "state": {
                StringBuilder sb = new StringBuilder();
                for (String m : p.getOrDefault("macs", "").split(",")) {
                    if (m.isEmpty()) continue;
                    Board b = boardById(norm(m));
                    int status = b == null ? 0 : !bound.contains(norm(m)) ? 4 : b.onCloud ? 1 : 2;
                    sb.append(sb.length() > 0 ? "," : "").append("{\"mac\":").append(q(m)).append(",\"status\":").append(status).append("}");
                }
                return "{\"code\":1,\"devices\":[" + sb + "]}";
            }
        }
        return "{\"code\":2,\"msg\":" + q("unknown request " + name) + "}";
    }

    // ---- helpers ----

    Board boardById(String id) {
        for (Board b : boards) if (b.id().equalsIgnoreCase(id)) return b;
        return null;
    }

    static byte[] mac(String id) {
        byte[] m = new byte[6];
        for (int i = 0; i < 6; i++) m[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
        return m;
    }

    static String norm(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static byte[] cat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] r = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, r, n, p.length);
            n += p.length;
        }
        return r;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub");
        t.setDaemon(true);
        t.start();
    }

    static void log(String s) {
        System.out.println("[stub] " + s);
    }
}
