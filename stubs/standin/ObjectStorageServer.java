// Stand-in for Aliyun OSS (object storage), which can't be had here: a small HTTP/1.1 server on
// 127.0.0.1 that the real OSS Android SDK uploads to. It keeps the objects of PUT requests in memory
// by bucket and key, and answers as the SDK checks a PutObject: status 200 with an ETag (quoted MD5),
// x-oss-request-id and x-oss-hash-crc64ecma (the CRC-64/ECMA of the bytes). The SDK names the bucket
// in the path for an IP endpoint (/bucket/key); a bucket in the host (bucket.127.0.0.1) works too.
// It writes plain sockets, not com.sun.net.httpserver, because the SDK reads the response headers
// case-sensitively ("ETag", "x-oss-...") and that server changes their case.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ObjectStorageServer {
    private static final String HOST = "127.0.0.1";

    private final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>();
    private final ServerSocket socket;

    private ObjectStorageServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName(HOST));
    }

    public static ObjectStorageServer start() {
        try {
            ObjectStorageServer s = new ObjectStorageServer();
            Thread accept = new Thread(s::acceptLoop, "object-storage-server");
            accept.setDaemon(true);
            accept.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the object-storage server", e);
        }
    }

    public String endpoint() {
        return "http://" + HOST + ":" + socket.getLocalPort();
    }

    public byte[] get(String bucket, String key) {
        Map<String, byte[]> objects = buckets.get(bucket);
        return objects == null ? null : objects.get(key);
    }

    public Set<String> keys(String bucket) {
        Map<String, byte[]> objects = buckets.get(bucket);
        return objects == null ? new TreeSet<>() : new TreeSet<>(objects.keySet());
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "object-storage-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    // One request per connection: it answers with "Connection: close".
    private void serve(Socket client) {
        try (client) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);

            String host = headers.getOrDefault("host", HOST).replaceFirst(":\\d+$", "");
            String path = new URI(requestLine[1]).getPath().substring(1);
            String bucket;
            String key;
            if (host.endsWith("." + HOST)) {
                bucket = host.substring(0, host.length() - HOST.length() - 1);
                key = path;
            } else {
                int slash = path.indexOf('/');
                bucket = slash < 0 ? path : path.substring(0, slash);
                key = slash < 0 ? "" : path.substring(slash + 1);
            }
            String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            if (!requestLine[0].equals("PUT") || bucket.isEmpty() || key.isEmpty()) {
                String error = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>MethodNotAllowed</Code>"
                        + "<Message>only PutObject is served here</Message><RequestId>" + requestId
                        + "</RequestId><HostId>" + HOST + "</HostId></Error>";
                respond(out, "405 Method Not Allowed", "Content-Type: application/xml\r\nx-oss-request-id: " + requestId,
                        error.getBytes(StandardCharsets.UTF_8));
                return;
            }
            buckets.computeIfAbsent(bucket, b -> new ConcurrentHashMap<>()).put(key, body);
            respond(out, "200 OK", "ETag: \"" + md5Hex(body) + "\"\r\nx-oss-request-id: " + requestId
                    + "\r\nx-oss-hash-crc64ecma: " + Long.toUnsignedString(crc64(body)), new byte[0]);
        } catch (Exception e) {
            // A broken request or a closed connection: nothing to answer.
        }
    }

    private static void respond(OutputStream out, String status, String headers, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n" + headers + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(in.readNBytes(size));
            }
            while (!readLine(in).isEmpty()) {
                // trailers
            }
            return body.toByteArray();
        }
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] body = in.readNBytes(length);
        if (body.length < length) {
            // The connection was cut (a cancelled upload): a broken request, nothing is stored.
            throw new IOException("connection closed");
        }
        return body;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static String md5Hex(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    // CRC-64 with the reflected ECMA-182 polynomial, all-ones start and final inversion, as OSS reports it.
    private static long crc64(byte[] data) {
        long crc = ~0L;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc >>> 1) ^ ((crc & 1) != 0 ? 0xC96C5795D7870F42L : 0);
            }
        }
        return ~crc;
    }
}
