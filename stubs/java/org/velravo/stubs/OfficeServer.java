// Stand-in for the office exchange server (stubs/): see the class comment below.
package org.velravo.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the office server of the data exchange (ExchangeService's TCP packages). Written
 * apart from the app's Package / SocketReader / PacketSender so a fault on either side shows.
 *
 * Wire format, one request and one answer a connection: a 160-byte header of zero-padded ASCII
 * fields (ID 32, sessionId 47, compressed 1, packageId 48, data length as decimal text 32), then
 * the data, gzip-compressed when the flag is "1". Requests by ID:
 *   1000  data = device id: answers OK with a new sessionId (ERROR when empty).
 *   2000 / 5000 / 4000  order / ПКО / GPS XML, packageId = its id (GPS: its file name without .xml): kept as
 *         ID_packageId.xml in the folder; ERROR when not well-formed.
 *   3000  answers with the rows of stubs/data/office/*.txt (tab-separated, field 0 the DataTables id,
 *         lines starting with # skipped), windows-1251, lines ending with CR LF.
 * Any request but 1000 with an unknown session gets ERROR. Answers are compressed when the
 * request was.
 *
 * On its own, from the project folder (PORT default 55000, FOLDER default target/office-docs):
 *   java stubs/java/org/velravo/stubs/OfficeServer.java [PORT [FOLDER]]
 */
public class OfficeServer {
    static final Charset CP1251 = Charset.forName("windows-1251");

    final File folder;
    final File dataDir;
    final Set<String> sessions = new HashSet<>();
    ServerSocket server;

    public OfficeServer(File folder, File dataDir) {
        this.folder = folder;
        this.dataDir = dataDir;
    }

    /** Listens on 127.0.0.1 (port 0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        folder.mkdirs();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    serve(s);
                } catch (Exception e) {
                    if (!server.isClosed()) e.printStackTrace();
                }
            }
        }, "office-server");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    void serve(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] h = new byte[160];
        in.readFully(h);
        String id = field(h, 0, 32), session = field(h, 32, 47), packageId = field(h, 80, 48);
        boolean gz = field(h, 79, 1).equals("1");
        byte[] data = new byte[Integer.parseInt(field(h, 128, 32))];
        in.readFully(data);
        if (gz && data.length > 0) data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();

        String answer = "OK";
        byte[] out = new byte[0];
        if (id.equals("1000")) {
            if (data.length == 0) answer = "ERROR";
            else {
                session = UUID.randomUUID().toString();
                sessions.add(session);
            }
        } else if (!sessions.contains(session)) {
            answer = "ERROR";
            out = "unknown session".getBytes(CP1251);
        } else if (id.equals("3000")) {
            out = rows().getBytes(CP1251);
        } else if (id.equals("2000") || id.equals("4000") || id.equals("5000")) {
            try {
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
                Files.write(new File(folder, id + "_" + packageId.replaceAll("[^\\w-]", "_") + ".xml").toPath(), data);
            } catch (Exception e) {
                answer = "ERROR";
                out = ("not well-formed: " + e.getMessage()).getBytes(CP1251);
            }
        } else {
            answer = "ERROR";
        }

        if (gz && out.length > 0) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(b)) { z.write(out); }
            out = b.toByteArray();
        }
        byte[] head = new byte[160];
        put(head, 0, answer);
        put(head, 32, session);
        put(head, 79, gz ? "1" : "");
        put(head, 80, packageId);
        put(head, 128, String.valueOf(out.length));
        OutputStream o = s.getOutputStream();
        o.write(head);
        o.write(out);
        o.flush();
    }

    String rows() throws IOException {
        StringBuilder sb = new StringBuilder();
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".txt"));
        Arrays.sort(files);
        for (File f : files)
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
                if (!line.isEmpty() && !line.startsWith("#")) sb.append(line).append("\r\n");
        return sb.toString();
    }

    static String field(byte[] h, int from, int len) {
        int end = from;
        while (end < from + len && h[end] != 0) end++;
        return new String(h, from, end - from, StandardCharsets.US_ASCII).trim();
    }

    static void put(byte[] h, int at, String v) {
        byte[] b = v.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, at, b.length);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 55000;
        File folder = new File(args.length > 1 ? args[1] : "target/office-docs");
        new OfficeServer(folder, new File("stubs/data/office")).start(port);
        System.out.println("Office server on 127.0.0.1:" + port + ", documents in " + folder.getAbsolutePath());
        Thread.currentThread().join();
    }
}
