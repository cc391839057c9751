// Stand-in for the app's backend (not part of the app): the file area of the replacement server.
// POST /file/upload.do (multipart: text part "folder", file part "filedata") keeps the bytes in the Store;
// GET /files/<folder>/<name> serves them; the presence icons are small generated PNG dots.
package backend;

import backend.BackendServer.HttpError;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FileArea {

    private static final byte[] ONLINE = dot(0xFF2ECC40, 16);
    private static final byte[] OFFLINE = dot(0xFFAAAAAA, 16);

    private final Store store;

    FileArea(BackendServer s) {
        store = s.store;
        s.route("POST", "/file/upload.do", this::upload);
        s.route("GET", "/files/openfire/online.png", r -> png(ONLINE));
        s.route("GET", "/files/openfire/offline.png", r -> png(OFFLINE));
        // Openfire presence plugin: jid=<mbrSeq>@host
        s.route("GET", "/plugins/presence/status", r -> {
            String jid = r.query.getOrDefault("jid", "");
            int at = jid.indexOf('@');
            return png(store.presence(Store.parse(at < 0 ? jid : jid.substring(0, at))) ? ONLINE : OFFLINE);
        });
        s.route("GET", "/files/{folder}/{name}", this::serve);
    }

    private static Reply png(byte[] bytes) {
        return new Reply(200, "image/png", bytes);
    }

    /** A small PNG: a solid round dot of the given ARGB colour on a transparent square. */
    static byte[] dot(int argb, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        double c = (size - 1) / 2.0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean in = (x - c) * (x - c) + (y - c) * (y - c) <= c * c + c;
                img.setRGB(x, y, in ? argb : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String contentType(String name, String given) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return given == null || given.isEmpty() ? "application/octet-stream" : given;
    }

    /** Serves a stored file; a "Range: bytes=a-b" header gets a 206 with that part (MediaPlayer streaming). */
    private Reply serve(Req r) {
        Store.StoredFile f = store.file(r.param("folder"), r.param("name"));
        if (f == null) {
            throw new HttpError(404, "no file");
        }
        byte[] data = f.data();
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(r.headers.getFirst("Range")));
        if (m.matches() && data.length > 0 && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int from, to;
            if (m.group(1).isEmpty()) {
                from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
                to = data.length - 1;
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            }
            if (from >= data.length || from > to) {
                return new Reply(416, f.contentType(), new byte[0], Map.of("Content-Range", "bytes */" + data.length));
            }
            return new Reply(206, f.contentType(), Arrays.copyOfRange(data, from, to + 1),
                    Map.of("Content-Range", "bytes " + from + "-" + to + "/" + data.length, "Accept-Ranges", "bytes"));
        }
        return new Reply(200, f.contentType(), data, Map.of("Accept-Ranges", "bytes"));
    }

    /** multipart/form-data upload: answers {saveUploadName, filedataFileName} as JSON text. */
    private Object upload(Req r) {
        String type = String.valueOf(r.headers.getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.toLowerCase().startsWith("multipart/form-data") || !bm.find()) {
            throw new HttpError(400, "multipart/form-data expected");
        }
        Map<String, String> texts = new HashMap<>();
        String fileName = null, fileType = null;
        byte[] fileData = null;
        byte[] body = r.body;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)); // drop CRLF
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    if (name.group(1).equals("filedata")) {
                        String f = file.group(1);
                        fileName = f.substring(Math.max(f.lastIndexOf('/'), f.lastIndexOf('\\')) + 1);
                        fileType = ct.find() ? ct.group(1).trim() : null;
                        fileData = content;
                    }
                } else {
                    texts.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        String folder = texts.get("folder");
        if (folder == null || !folder.matches("[A-Za-z0-9_-]+") || fileData == null) {
            throw new HttpError(400, "folder and filedata expected");
        }
        JsonObject o = new JsonObject();
        o.addProperty("saveUploadName", store.saveUpload(folder, fileName, fileType, fileData));
        o.addProperty("filedataFileName", fileName);
        return o;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
