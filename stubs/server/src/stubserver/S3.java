// Backend replacement (stand-in) for the app's REST API: the S3 part that the app's AWS SDK uploads reach over HTTPS
// (path style "/bucket/key": PutObject, multipart upload and its abort, GetObject). Bodies are de-chunked
// (aws-chunked), ETag = MD5 of the de-chunked body; objects land in Store.objects, signatures are not checked.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class S3 implements HttpHandler {
    private final Store st;
    private final Map<String, Map<Integer, byte[]>> uploads = new HashMap<>();
    private int uploadCount;

    S3(Store st) {
        this.st = st;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String m = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
            Map<String, String> q = StubServer.parse(raw);
            byte[] body = ex.getRequestBody().readAllBytes();
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) body = dechunk(body);
            int slash = path.indexOf('/', 1);
            String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash), key = slash < 0 ? "" : path.substring(slash + 1);
            synchronized (st) {
                st.requests.add("S3 " + m + " " + path + (raw == null ? "" : "?" + raw));
                String uploadId = q.get("uploadId");
                // Any bucket name is accepted here and none has to be created first, whereas
                // Amazon S3 answers a request to a bucket that does not exist with a NoSuchBucket
                // error.
                if (m.equals("POST") && q.containsKey("uploads")) {
                    uploadId = "upload-" + (++uploadCount);
                    uploads.put(uploadId, new TreeMap<>());
                    xml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
                            + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
                } else if (uploadId != null && !uploads.containsKey(uploadId)) {
                    xml(ex, 404, "<Error><Code>NoSuchUpload</Code></Error>");
                } else if (m.equals("PUT") && uploadId != null) {
                    // Part numbers and part sizes are not checked here; Amazon S3 allows only part
                    // numbers 1 to 10,000 and rejects a completion in which any part but the last
                    // is under 5 MiB.
                    uploads.get(uploadId).put(Integer.parseInt(q.get("partNumber")), body);
                    ex.getResponseHeaders().set("ETag", "\"" + HexFormat.of().formatHex(md5(body)) + "\"");
                    ex.sendResponseHeaders(200, -1);
                } else if (m.equals("POST") && uploadId != null) {
                    Map<Integer, byte[]> parts = uploads.remove(uploadId);
                    ByteArrayOutputStream all = new ByteArrayOutputStream(), md5s = new ByteArrayOutputStream();
                    Matcher pn = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
                    int n = 0;
                    for (; pn.find(); n++) {
                        // A part number listed in the completion body but never uploaded gives
                        // null here, so the request ends with status 500; Amazon S3 answers that
                        // case with an InvalidPart error.
                        byte[] part = parts.get(Integer.parseInt(pn.group(1)));
                        all.write(part);
                        md5s.write(md5(part));
                    }
                    st.objects.put(path, all.toByteArray());
                    xml(ex, 200, "<CompleteMultipartUploadResult><Location>https://" + ex.getRequestHeaders().getFirst("Host") + esc(path)
                            + "</Location><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key) + "</Key><ETag>\""
                            + HexFormat.of().formatHex(md5(md5s.toByteArray())) + "-" + n + "\"</ETag></CompleteMultipartUploadResult>");
                } else if (m.equals("DELETE") && uploadId != null) {
                    uploads.remove(uploadId);
                    ex.sendResponseHeaders(204, -1);
                } else if (m.equals("PUT")) {
                    st.objects.put(path, body);
                    ex.getResponseHeaders().set("ETag", "\"" + HexFormat.of().formatHex(md5(body)) + "\"");
                    ex.sendResponseHeaders(200, -1);
                } else if (m.equals("GET")) {
                    byte[] b = st.objects.get(path);
                    if (b == null) {
                        xml(ex, 404, "<Error><Code>NoSuchKey</Code><Key>" + esc(key) + "</Key></Error>");
                        return;
                    }
                    ex.getResponseHeaders().set("ETag", "\"" + HexFormat.of().formatHex(md5(b)) + "\"");
                    ex.getResponseHeaders().set("Content-Type", contentType(path));
                    ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
                    ex.getResponseBody().write(b);
                } else {
                    // DELETE of an object and any HEAD request end here with 501, while Amazon S3
                    // serves them as DeleteObject and HeadObject.
                    xml(ex, 501, "<Error><Code>NotImplemented</Code></Error>");
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** aws-chunked: hex(size);chunk-signature=...\r\n data \r\n ... 0;chunk-signature=...\r\n\r\n */
    static byte[] dechunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (in[eol] != '\r' || in[eol + 1] != '\n') eol++;
            int len = Integer.parseInt(new String(in, i, eol - i, StandardCharsets.US_ASCII).split(";")[0].trim(), 16);
            out.write(in, eol + 2, len);
            i = eol + 2 + len + 2;
            if (len == 0) break;
        }
        return out.toByteArray();
    }

    static byte[] md5(byte[] b) {
        try {
            return MessageDigest.getInstance("MD5").digest(b);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String contentType(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t != null ? t : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void xml(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }
}
