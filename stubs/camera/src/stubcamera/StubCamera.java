/*
 * stubcamera.StubCamera: a stand-in, written for this project, for the tethered camera the app
 * uploads from (a device, so it cannot be had on this machine). It answers PTP for the JPEG files
 * of one folder: each file is one photo on one storage, and a file added to the folder is a new
 * shot (it gets the next object handle). Two transports share the same PTP answers:
 *   - PTP/IP on 127.0.0.1 (default port 15740), as a Wi-Fi camera: the command and event
 *     channels, Init Command/Event, Probe, and operations with Start Data / End Data / Response;
 *   - USB PTP containers ({@link #usbTransaction}), for a test to carry over Robolectric's USB
 *     bulk transfers.
 * Operations: GetDeviceInfo, OpenSession, CloseSession, GetStorageIDs, GetObjectHandles,
 * GetObjectInfo, GetObject, GetThumb (the file itself), and vendor operations (0x9xxx) answered OK.
 * Plain Java 17, no dependencies. Start: java stubcamera.StubCamera <folder> [port]
 */
package stubcamera;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class StubCamera {
    public static final int PTPIP_PORT = 15740;
    public static final int STORAGE_ID = 0x00010001;
    public static final String MODEL = "StubCam";
    public static final String SERIAL = "STUBCAM0001";

    static final int OK = 0x2001, NOT_SUPPORTED = 0x2005, INVALID_HANDLE = 0x2009;
    static final int JPEG = 0x3801;

    private final Path folder;
    /** File name -> object handle, in the order the files were first seen. */
    private final Map<String, Integer> handles = new LinkedHashMap<>();
    private int nextHandle = 1;
    private ServerSocket server;
    private final List<Socket> sockets = new ArrayList<>();

    public StubCamera(Path folder) {
        this.folder = folder;
    }

    public Path folder() {
        return folder;
    }

    /** Starts the PTP/IP responder on 127.0.0.1:port (0 = any free port). */
    public static StubCamera start(Path folder, int port) {
        StubCamera c = new StubCamera(folder);
        try {
            c.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("camera stand-in cannot listen on " + port, e);
        }
        Thread t = new Thread(c::acceptLoop, "stubcamera-accept");
        t.setDaemon(true);
        t.start();
        return c;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (sockets) {
            for (Socket s : sockets) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            sockets.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubcamera.StubCamera <folder of .jpg files> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PTPIP_PORT;
        StubCamera c = start(Paths.get(args[0]), port);
        System.out.println("camera stand-in (PTP/IP) on 127.0.0.1:" + c.port() + " serving " + c.folder.toAbsolutePath());
        Thread.currentThread().join();
    }

    // ---- PTP answers ----

    /** The answer to one operation: a response code and the data phase (null when none). */
    public static final class Reply {
        public final int code;
        public final byte[] data;

        Reply(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }
    }

    /** Files of the folder, with handles; new files get the next handle, removed ones leave. */
    private synchronized Map<Integer, Path> scan() {
        Map<Integer, Path> objects = new LinkedHashMap<>();
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.list(folder)) {
            s.filter(p -> {
                String n = p.getFileName().toString().toLowerCase();
                return Files.isRegularFile(p) && (n.endsWith(".jpg") || n.endsWith(".jpeg"));
            }).sorted().forEach(files::add);
        } catch (IOException e) {
            return objects;
        }
        handles.keySet().retainAll(files.stream().map(p -> p.getFileName().toString()).toList());
        for (Path p : files) {
            String name = p.getFileName().toString();
            handles.computeIfAbsent(name, k -> nextHandle++);
        }
        for (Path p : files) {
            objects.put(handles.get(p.getFileName().toString()), p);
        }
        // in handle order, so a new shot comes last
        Map<Integer, Path> sorted = new LinkedHashMap<>();
        objects.keySet().stream().sorted().forEach(h -> sorted.put(h, objects.get(h)));
        return sorted;
    }

    public synchronized Reply operate(int code, int[] params) {
        switch (code) {
            case 0x1001:
                return new Reply(OK, deviceInfo());
            case 0x1002:
            case 0x1003:
                return new Reply(OK, null);
            case 0x1004: {
                Buf b = new Buf();
                b.u32(1).u32(STORAGE_ID);
                return new Reply(OK, b.bytes());
            }
            case 0x1007: {
                Buf b = new Buf();
                Map<Integer, Path> objects = scan();
                b.u32(objects.size());
                objects.keySet().forEach(b::u32);
                return new Reply(OK, b.bytes());
            }
            case 0x1008:
            case 0x1009:
            case 0x100A: {
                Path p = params.length > 0 ? scan().get(params[0]) : null;
                if (p == null) {
                    return new Reply(INVALID_HANDLE, null);
                }
                try {
                    byte[] file = Files.readAllBytes(p);
                    return new Reply(OK, code == 0x1008 ? objectInfo(p, file) : file);
                } catch (IOException e) {
                    return new Reply(INVALID_HANDLE, null);
                }
            }
            default:
                return new Reply(code >= 0x9000 ? OK : NOT_SUPPORTED, null);
        }
    }

    private byte[] deviceInfo() {
        Buf b = new Buf();
        b.u16(100).u32(0).u16(0).str("").u16(0);
        int[] ops = {0x1001, 0x1002, 0x1003, 0x1004, 0x1007, 0x1008, 0x1009, 0x100A};
        b.u32(ops.length);
        for (int op : ops) {
            b.u16(op);
        }
        b.u32(0).u32(0).u32(0).u32(1).u16(JPEG);
        b.str("Stand-in").str(MODEL).str("1.0").str(SERIAL);
        return b.bytes();
    }

    private byte[] objectInfo(Path p, byte[] file) throws IOException {
        int[] size = jpegSize(file);
        String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss'.0'")
                .format(new Date(Files.getLastModifiedTime(p).toMillis()));
        Buf b = new Buf();
        b.u32(STORAGE_ID).u16(JPEG).u16(0).u32(file.length)
                .u16(JPEG).u32(file.length).u32(size[0]).u32(size[1])
                .u32(size[0]).u32(size[1]).u32(24)
                .u32(0).u16(0).u32(0).u32(0)
                .str(p.getFileName().toString()).str(date).str(date).str("");
        return b.bytes();
    }

    /** Width and height from the JPEG's SOF marker (0, 0 when not found). */
    static int[] jpegSize(byte[] d) {
        int i = 2;
        while (i + 9 < d.length) {
            if ((d[i] & 0xFF) != 0xFF) {
                i++;
                continue;
            }
            int m = d[i + 1] & 0xFF;
            int len = ((d[i + 2] & 0xFF) << 8) | (d[i + 3] & 0xFF);
            if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
                int h = ((d[i + 5] & 0xFF) << 8) | (d[i + 6] & 0xFF);
                int w = ((d[i + 7] & 0xFF) << 8) | (d[i + 8] & 0xFF);
                return new int[]{w, h};
            }
            i += 2 + len;
        }
        return new int[]{0, 0};
    }

    // ---- USB ----

    /**
     * One USB PTP transaction: the command container the app wrote to bulk out, and the
     * containers to send on bulk in (a data container when there is data, then the response).
     */
    public List<byte[]> usbTransaction(byte[] command) {
        ByteBuffer c = ByteBuffer.wrap(command).order(ByteOrder.LITTLE_ENDIAN);
        int length = c.getInt();
        c.getShort();
        int code = c.getShort() & 0xFFFF;
        int txid = c.getInt();
        int[] params = new int[Math.max(0, (length - 12) / 4)];
        for (int i = 0; i < params.length; i++) {
            params[i] = c.getInt();
        }
        Reply r = operate(code, params);
        List<byte[]> out = new ArrayList<>();
        if (r.data != null) {
            out.add(new Buf().u32(12 + r.data.length).u16(2).u16(code).u32(txid).raw(r.data).bytes());
        }
        out.add(new Buf().u32(12).u16(3).u16(r.code).u32(txid).bytes());
        return out;
    }

    // ---- PTP/IP ----

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (sockets) {
                    sockets.add(s);
                }
                Thread t = new Thread(() -> serve(s), "stubcamera-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static ByteBuffer readPacket(DataInputStream in) throws IOException {
        byte[] len = new byte[4];
        in.readFully(len);
        int n = ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (n < 8) {
            throw new EOFException("bad packet length " + n);
        }
        byte[] body = new byte[n - 4];
        in.readFully(body);
        return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Sends one PTP/IP packet (length, type, body) with one write. */
    private static void send(OutputStream out, int type, byte[] body) throws IOException {
        out.write(new Buf().u32(8 + body.length).u32(type).raw(body).bytes());
        out.flush();
    }

    private void serve(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            ByteBuffer first = readPacket(in);
            int type = first.getInt();
            if (type == 1) {
                // Init Command Ack: connection number, GUID, friendly name, version
                send(out, 2, new Buf().u32(1).raw(new byte[16]).wstr(MODEL).u32(0x00010000).bytes());
                while (true) {
                    ByteBuffer p = readPacket(in);
                    if (p.getInt() != 6) {
                        continue;
                    }
                    p.getInt();
                    int code = p.getShort() & 0xFFFF;
                    int txid = p.getInt();
                    int[] params = new int[p.remaining() / 4];
                    for (int i = 0; i < params.length; i++) {
                        params[i] = p.getInt();
                    }
                    Reply r = operate(code, params);
                    if (r.data != null) {
                        send(out, 9, new Buf().u32(txid).u32(r.data.length).u32(0).bytes());
                        send(out, 0x0C, new Buf().u32(txid).raw(r.data).bytes());
                    }
                    send(out, 7, new Buf().u16(r.code).u32(txid).bytes());
                }
            } else if (type == 3) {
                send(out, 4, new byte[0]);
                while (true) {
                    ByteBuffer p = readPacket(in);
                    if (p.getInt() == 0x0D) {
                        send(out, 0x0E, new byte[0]);
                    }
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            synchronized (sockets) {
                sockets.remove(s);
            }
        }
    }

    /** Little-endian byte writer with PTP strings. */
    static final class Buf {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Buf u16(int v) {
            b.write(v);
            b.write(v >>> 8);
            return this;
        }

        Buf u32(int v) {
            u16(v);
            return u16(v >>> 16);
        }

        Buf raw(byte[] d) {
            b.write(d, 0, d.length);
            return this;
        }

        /** PTP string: u8 count of UTF-16 units with the terminator (0 for an empty string). */
        Buf str(String s) {
            if (s.isEmpty()) {
                b.write(0);
                return this;
            }
            b.write(s.length() + 1);
            return wstr(s);
        }

        /** UTF-16LE characters and a zero terminator. */
        Buf wstr(String s) {
            raw(s.getBytes(StandardCharsets.UTF_16LE));
            return u16(0);
        }

        byte[] bytes() {
            return b.toByteArray();
        }
    }
}
