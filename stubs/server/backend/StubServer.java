/*
 * Stand-in for the app's PHP backend (http://www.app-server.example/MOBILESTORE/mobil and the
 * check_con.php hosts), which cannot be had. Built from what the app sends and parses
 * (the endpoints, params and envelope its code uses). JDK only.
 *
 * - Listens on -Dstub.host (default 127.0.0.1), port -Dstub.port (default 80), for every Host header.
 * - GET /check_con.php -> "ONLINE". GET /MOBILESTORE/mobil/images/<name>.png -> a generated PNG.
 *   GET /MOBILESTORE/mobil/account_panel/custormer_images/<userId> -> the user's uploaded photo.
 *   GET /MOBILESTORE/mobil/uploads/files/<n> -> a file uploaded through mobil_resource_uploads.php.
 * - POST /MOBILESTORE/mobil/<endpoint>.php: form params are URL-decoded, then Base64-decoded with the
 *   MIME decoder; the reply is the XML envelope the app parses (get_address_details part1 plain).
 * - Anything else -> 404.
 * - State comes from the seed file (-Dstub.seed, default stubs/server/seed.txt); reset() reloads it.
 *
 * Endpoints of ServerUtilities, PasswordChange and UploadActivity (every value b64 like the others):
 * - /gcm/register_customer.php: param1 = user id, param2 = registration id
 *   -> part1 "OK" (kept for regIdOf), "NO" for an unknown user or an empty id.
 * - /account_panel/change_password.php: param1 = user id, param2 = current password, param3 = new
 *   password -> part1 "OK"/"NO", part2 a Turkish message ("Şifreniz değiştirildi.", "Mevcut şifreniz hatalı.").
 * - /uploads/mobil_image_uploads.php: multipart/form-data, text field user_id (plain; b64 also
 *   accepted) and file field image -> stored as the user's photo; part1 "OK", part2 the new photo URL
 *   (.../account_panel/custormer_images/<id>?v=<n>); "NO" for an unknown user or an empty file.
 * - /uploads/mobil_resource_uploads.php: the same form -> part1 "OK", part2 the file's URL.
 * Also regis.php answers part3 = the user's profile-closed flag and part4 the chat-closed flag.
 *
 * Pushes (in the format GCMIntentService.onMessage parses) are queued per user id for takePushes(): "friend[#]<text>" to the target of a
 * friend request, "chat[#]b64(id)[#]b64(name)[#]b64(image)[#]<name>: <text>" to a message's recipient,
 * and plain text to the requester when a request is accepted. Requests and accepts also add a
 * notification (get_notifications.php) for the other user.
 *
 * Settings for set(key, value), as in seed.txt ("@/x" stands for <path>/x):
 *   version           get_intro_screen_items part3, the current versionName ("1.0")
 *   maintenance       get_intro_screen_items part2: "NO", or "line1[#]line2" for the Repair screen
 *   home_maintenance  get_category part5: "" or a text for Main's maintenance view
 *   special_day       get_category part6: "" or "[#]"-joined data; a non-empty [0] opens SelfAd (extra "onemli")
 *   survey            get_category part8: "" or a URL that opens Survey (extra "link"); sent once to each user, as a
 *                     server that knows who answered would (Main reloads get_category when Survey returns)
 *   gift              get_category part7: "" or "<any>[#]<text>"; a non-empty [0] shows the gift dialog with [1]
 *   title1..title3    get_category part11: the titles of the three home lists
 *   video             get_category part14: the home background video URI
 *
 * For tests, answer(endpoint, body) makes POSTs to that endpoint ("/get_notifications.php") get that
 * raw body, as a broken or empty server reply would, until the next reset().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final String PREFIX = "/MOBILESTORE/mobil";
    private static StubServer instance;

    private final Backend backend = new Backend();
    private final HttpServer http;
    private final Map<String, String> answers = new HashMap<>();
    private final ExecutorService pool;

    private StubServer() throws IOException {
        reset();
        int port = Integer.parseInt(System.getProperty("stub.port", "80"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1")), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once per JVM; later calls return the running instance. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public void stop() {
        synchronized (StubServer.class) {
            http.stop(0);
            pool.shutdownNow();
            if (instance == this) instance = null;
        }
    }

    /** Reloads the seed: fresh state. */
    public synchronized void reset() {
        try {
            backend.load(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.txt")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        answers.clear();
    }

    /** Makes every later POST to endpoint get body as it is, until reset(). */
    public synchronized void answer(String endpoint, String body) { answers.put(endpoint, body); }

    /** Changes a scalar setting of the seed (keys in the header comment). */
    public void set(String key, String value) { backend.set(key, value); }

    /** Returns and clears the push payloads queued for that user. */
    public List<String> takePushes(String userId) { return backend.takePushes(userId); }

    public String regIdOf(String userId) { return backend.regIdOf(userId); }

    /** A user's field (id, email, password, name, surname, phone, city, photo, gender, statu, checkin,
     *  points, points_prefix, profile, chat, and the device info of the last sign-in: lat, lon,
     *  android_id, model, os, version, lang, ...); null for an unknown user or field. */
    public String userField(String userId, String field) { return backend.userField(userId, field); }

    public boolean areFriends(String a, String b) { return backend.areFriends(a, b); }

    /** "0" pending, "2" rejected, or null when there is no request from -> to. */
    public String requestStatus(String from, String to) { return backend.requestStatus(from, to); }

    public boolean isBlocked(String blocker, String blocked) { return backend.isBlocked(blocker, blocked); }

    /** Mails and suggestions sent through send_mail, send_friend_mail and send_proposal, "|"-joined, oldest first. */
    public List<String> outbox() { return backend.outbox(); }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server on http://" + System.getProperty("stub.host", "127.0.0.1") + ":" + System.getProperty("stub.port", "80") + PREFIX);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            String sub = path.startsWith(PREFIX + "/") ? path.substring(PREFIX.length()) : null;
            if (method.equals("GET") && path.equals("/check_con.php")) {
                send(ex, 200, "text/html; charset=UTF-8", "ONLINE".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && sub != null) {
                Object[] f = backend.file(sub);
                if (f == null) notFound(ex);
                else send(ex, 200, (String) f[1], (byte[]) f[0]);
            } else if (method.equals("POST") && sub != null) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String reply;
                synchronized (this) { reply = answers.get(sub); }
                if (reply == null) reply = type != null && type.toLowerCase().startsWith("multipart/form-data")
                        ? upload(sub, type, body) : backend.post(sub, form(body));
                if (reply == null) notFound(ex);
                else send(ex, 200, "text/xml; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form-decodes the body, then Base64-decodes each value leniently. */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            m.put(k, unb64(eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8)));
        }
        return m;
    }

    static String unb64(String v) {
        try {
            return new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    /** Reads a multipart/form-data body: the text field user_id and the first file part. */
    private String upload(String sub, String type, byte[] body) {
        String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String userId = null, fileType = null;
        byte[] file = null;
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            part.write(body, headEnd + 4, next - headEnd - 4);
            String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.toLowerCase().contains("filename=")) {
                if (file == null) {
                    file = part.toByteArray();
                    fileType = head.matches("(?is).*content-type:\\s*([^\\r\\n]+).*")
                            ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : null;
                }
            } else if (name.equals("user_id")) {
                userId = new String(part.toByteArray(), StandardCharsets.UTF_8);
            }
            pos = next + 2;
        }
        return backend.upload(sub, userId, file, fileType);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
