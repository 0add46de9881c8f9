// Stand-in for the app's PHP backend: the in-memory state and every endpoint (see StubServer).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

/** State loaded from the seed and the endpoint logic; every public entry is synchronized. */
final class Backend {
    static final String BASE = "http://www.app-server.example/MOBILESTORE/mobil";
    static final String[] USER_FIELDS = {"id", "email", "password", "name", "surname", "phone", "city",
            "photo", "gender", "statu", "checkin", "points", "points_prefix", "profile", "chat"};

    static final class Req { String from, to, status, date; }
    static final class Note { int id; String user, title, text, date; boolean read; }
    static final class Msg { int id; String from, to, text, date; boolean read; }

    final Map<String, String> settings = new LinkedHashMap<>();
    final List<String[]> intros = new ArrayList<>();     // lang, title, desc, image
    final List<String[]> branches = new ArrayList<>();   // id, name, city, address, tel, tel2, fax, email, lat, lon, minOrder
    final List<String[]> products = new ArrayList<>();   // list no, then the 11 MenuItems fields
    final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    final Set<String> friends = new HashSet<>();         // "a:b" with a < b
    final List<Req> requests = new ArrayList<>();
    final List<String[]> blocks = new ArrayList<>();     // blocker, blocked, date
    final List<Note> notes = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final Map<String, String> regIds = new HashMap<>();
    final Set<String> surveyed = new HashSet<>();       // users the survey link was sent to
    final Map<String, List<String>> pushes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();   // served path below BASE -> bytes
    final Map<String, String> fileTypes = new HashMap<>();
    final Map<String, byte[]> pngs = new HashMap<>();
    final List<String> outbox = new ArrayList<>();
    int nextNote, nextMsg, uploads;
    private Map<String, String> p;

    // ---------------------------------------------------------------- seed

    synchronized void load(Path seed) throws IOException {
        settings.clear(); intros.clear(); branches.clear(); products.clear(); users.clear(); friends.clear();
        requests.clear(); blocks.clear(); notes.clear(); msgs.clear(); regIds.clear(); surveyed.clear(); pushes.clear();
        files.clear(); fileTypes.clear(); outbox.clear();
        nextNote = 1; nextMsg = 1; uploads = 0;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = expand(f[i]);
            String[] t = java.util.Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "set": settings.put(f[1], f[2]); break;
                case "intro": intros.add(t); break;
                case "branch": branches.add(t); break;
                case "product": products.add(t); break;
                case "user":
                    Map<String, String> u = new LinkedHashMap<>();
                    for (int i = 0; i < USER_FIELDS.length; i++) u.put(USER_FIELDS[i], t[i]);
                    users.put(t[0], u);
                    break;
                case "friend": friends.add(pair(t[0], t[1])); break;
                case "request": addReq(t[0], t[1], t[2], t[3]); break;
                case "block": blocks.add(t); break;
                case "notification": addNote(t[0], t[1], t[2], t[3], "1".equals(t[4])); break;
                case "message": addMsg(t[0], t[1], t[4], t[2], "1".equals(t[3])); break;
                default: throw new IllegalArgumentException("seed line: " + line);
            }
        }
    }

    synchronized void set(String key, String value) {
        if (!settings.containsKey(key)) throw new IllegalArgumentException("unknown setting " + key);
        settings.put(key, expand(value));
    }

    static String expand(String v) {
        return v.startsWith("@/") ? BASE + v.substring(1) : v;
    }

    // ---------------------------------------------------------------- read access for StubServer's API

    synchronized List<String> takePushes(String user) {
        List<String> l = pushes.remove(user);
        return l == null ? new ArrayList<String>() : l;
    }

    synchronized String regIdOf(String user) { return regIds.get(user); }

    synchronized String userField(String user, String field) {
        Map<String, String> u = users.get(user);
        return u == null ? null : u.get(field);
    }

    synchronized boolean areFriends(String a, String b) { return friends.contains(pair(a, b)); }

    synchronized String requestStatus(String from, String to) {
        Req r = req(from, to);
        return r == null ? null : r.status;
    }

    synchronized boolean isBlocked(String blocker, String blocked) { return blocked(blocker, blocked); }

    synchronized List<String> outbox() { return new ArrayList<>(outbox); }

    // ---------------------------------------------------------------- POST endpoints

    /** The reply body for a form POST to path (below BASE), or null for an unknown path. */
    synchronized String post(String path, Map<String, String> params) {
        p = params;
        switch (path) {
            case "/get_intro_screen_items.php": return intro();
            case "/account_panel/regis.php": return login();
            case "/account_panel/check_account_exist.php":
                return byEmail(p(1)) == null ? env("OK", "E-posta adresi kullanılabilir.")
                        : env("NO", p(1).trim() + " adresi ile kayıtlı bir hesap var.");
            case "/account_panel/new_account.php": return newAccount();
            case "/account_panel/change_account_settings.php": return changeSettings();
            case "/account_panel/change_password.php": return changePassword();
            case "/account_panel/get_nof_follower.php": return counters();
            case "/account_panel/close_settings.php": return closeSettings();
            case "/account_panel/get_launcher_notitication_count.php": return env(badges(p(1))[3]);
            case "/get_branches_details.php": return branchList();
            case "/get_address_details.php": return address();
            case "/get_category.php": return category();
            case "/send_mail.php": return contactMail();
            case "/get_friends_list.php": return friendList();
            case "/get_searching_result.php": return search();
            case "/get_random_people_list.php": return randomPeople();
            case "/send_friend_request.php": return sendRequest();
            case "/get_friend_request.php": return requestList(true);
            case "/accept_reject_friend_request.php": return answerRequest();
            case "/get_sended_friend_request.php": return requestList(false);
            case "/remove_friend_request.php": return removeRequest();
            case "/remove_friend.php": return removeFriend();
            case "/blocked_user.php": return block();
            case "/get_blocked_friends_list.php": return blockedList();
            case "/get_friends_list_for_chat.php": return chatFriends();
            case "/get_messages.php": return messages();
            case "/send_message.php": return sendMessage();
            case "/send_friend_mail.php": return friendMail();
            case "/send_proposal.php": return proposal();
            case "/get_notifications.php": return noteList();
            case "/remove_notification.php": return removeNote();
            case "/gcm/register_customer.php": return registerPush();
            default: return null;
        }
    }

    private String p(int n) {
        String v = p.get("param" + n);
        return v == null ? "" : v;
    }

    private String intro() {
        List<String> recs = new ArrayList<>();
        for (int pass = 0; pass < 2 && recs.isEmpty(); pass++)
            for (String[] i : intros)
                if (i[0].equals(pass == 0 ? p(4) : "1")) recs.add(join("[#]", i[1], i[2], i[3]));
        return env(join("[##]", recs), settings.get("maintenance"), settings.get("version"));
    }

    private String login() {
        Map<String, String> u = byEmail(p(1));
        if (u == null || !u.get("password").equals(p(2)))
            return env("NO", "E-posta adresiniz veya şifreniz hatalı.", "", "");
        device(u, "lat", 3, "lon", 4, "device_city", 5, "sub_city", 6, "android_id", 7, "platform", 8,
                "model", 10, "os", 12, "version", 14, "lang", 15);
        return env("OK", join("[#]", u.get("id"), u.get("name"), u.get("surname"), u.get("email"), u.get("phone"),
                u.get("city"), u.get("photo")), u.get("profile"), u.get("chat"));
    }

    private String newAccount() {
        String email = p(3).trim();
        if (email.isEmpty() || p(4).isEmpty()) return env("NO", "E-posta adresi ve şifre gerekli.", "", "");
        if (byEmail(email) != null) return env("NO", email + " adresi ile kayıtlı bir hesap var.", "", "");
        int id = 0;
        for (String k : users.keySet()) id = Math.max(id, Integer.parseInt(k));
        Map<String, String> u = new LinkedHashMap<>();
        String[] v = {String.valueOf(id + 1), email, p(4), p(1).trim(), p(2).trim(), p(5), p(6), "0", "", "", "0", "0", "", "0", "0"};
        for (int i = 0; i < USER_FIELDS.length; i++) u.put(USER_FIELDS[i], v[i]);
        device(u, "android_id", 7, "platform", 8, "lat", 9, "lon", 10, "device_city", 11, "sub_city", 12,
                "model", 15, "os", 16, "version", 18, "lang", 19);
        users.put(v[0], u);
        return env("OK", "Hesabınız oluşturuldu. Hoş geldiniz " + v[3] + "!", v[0], "");
    }

    private String changeSettings() {
        Map<String, String> u = users.get(p(6));
        if (u == null) return env("NO", "Kullanıcı bulunamadı.", "");
        String email = p(3).trim();
        if (email.isEmpty()) return env("NO", "E-posta adresi boş olamaz.", "");
        Map<String, String> other = byEmail(email);
        if (other != null && other != u) return env("NO", email + " adresi başka bir hesapta kayıtlı.", "");
        u.put("name", p(1).trim()); u.put("surname", p(2).trim()); u.put("email", email);
        u.put("phone", p(4)); u.put("city", p(5));
        return env("OK", "Bilgileriniz güncellendi.", "");
    }

    private String changePassword() {
        Map<String, String> u = users.get(p(1));
        if (u == null) return env("NO", "Kullanıcı bulunamadı.");
        if (!u.get("password").equals(p(2))) return env("NO", "Mevcut şifreniz hatalı.");
        if (p(3).isEmpty()) return env("NO", "Yeni şifreniz boş olamaz.");
        u.put("password", p(3));
        return env("OK", "Şifreniz değiştirildi.");
    }

    private String counters() {
        Map<String, String> u = users.get(p(1));
        String[] b = badges(p(1));
        return env(String.valueOf(friendsOf(p(1)).size()), u == null ? "0" : u.get("checkin"),
                u == null ? "0" : u.get("points"), b[0], b[1], b[2], b[3], u == null ? "" : u.get("points_prefix"));
    }

    private String closeSettings() {
        Map<String, String> u = users.get(p(1));
        String key = p(2).equals("1") ? "profile" : p(2).equals("2") ? "chat" : null;
        if (u == null || key == null || !(p(3).equals("0") || p(3).equals("1"))) return env("NO");
        u.put(key, p(3));
        return env("OK");
    }

    private String branchList() {
        List<String> recs = new ArrayList<>();
        for (String[] b : branches) recs.add(join("[#]", b) + "[#]0[#]0[#]0[#]0");
        return env(recs.isEmpty() ? "NO" : join("[##]", recs));
    }

    private String address() {
        String[] b = branch(p(1));
        String text = b == null ? "" : join("[#]", b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9]);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><row><part1>"
                + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</part1></row></rows>";
    }

    private String category() {
        String[] lists = {"", "", ""};
        if (branch(p(5)) != null)
            for (String[] pr : products) {
                int l = Integer.parseInt(pr[0]) - 1;
                String rec = join("[#]", java.util.Arrays.copyOfRange(pr, 1, pr.length));
                lists[l] = lists[l].isEmpty() ? rec : lists[l] + "[##]" + rec;
            }
        String[] b = badges(p(1));
        return env(lists[0], lists[1], lists[2], "", settings.get("home_maintenance"), settings.get("special_day"),
                settings.get("gift"), settings.get("survey").isEmpty() || !surveyed.add(p(1)) ? "" : settings.get("survey"), "", "",
                join("[#]", settings.get("title1"), settings.get("title2"), settings.get("title3")), "", "",
                settings.get("video"), b[3], b[0], b[1], b[2]);
    }

    private String contactMail() {
        String name = p.getOrDefault("name", ""), email = p.getOrDefault("email", ""), text = p.getOrDefault("message", "");
        if (name.trim().isEmpty() || email.trim().isEmpty() || text.trim().isEmpty()) return env("NO");
        outbox.add("contact|" + name + "|" + p.getOrDefault("phone", "") + "|" + email + "|" + text);
        return env("YES");
    }

    private String friendList() {
        String me = p(1);
        List<String> recs = new ArrayList<>();
        for (Map<String, String> f : friendsOf(me)) {
            String id = f.get("id");
            recs.add(join("[#]", id, display(f), f.get("gender"), f.get("photo"), f.get("email"), f.get("phone"),
                    f.get("city"), f.get("statu"), String.valueOf(friendsOf(id).size()), f.get("checkin"),
                    f.get("chat"), f.get("profile"), String.valueOf(unread(id, me)), flag(blocked(me, id)),
                    flag(blocked(id, me))));
        }
        return env(recs.isEmpty() ? "NOFRD" : join("[##]", recs), "NOFRD");
    }

    /** Users that me may send a request to: no friendship, block or open request between them. */
    private List<Map<String, String>> strangers(String me) {
        List<Map<String, String>> l = new ArrayList<>();
        if (!users.containsKey(me)) return l;
        for (Map<String, String> u : users.values()) {
            String id = u.get("id");
            Req in = req(id, me);
            if (id.equals(me) || areFriends(me, id) || blocked(me, id) || blocked(id, me) || req(me, id) != null
                    || (in != null && in.status.equals("0"))) continue;
            l.add(u);
        }
        return l;
    }

    private String search() {
        String q = p(2).trim().toLowerCase(), g = p(3);
        List<String> recs = new ArrayList<>();
        for (Map<String, String> u : strangers(p(1)))
            if ((g.equals("0") || g.isEmpty() || g.equals(u.get("gender"))) && display(u).toLowerCase().contains(q))
                recs.add(join("[#]", u.get("id"), display(u), u.get("gender"), u.get("photo"), nz(u.get("city"))));
        return recs.isEmpty() ? env("NO", "") : env("OK", join("[##]", recs));
    }

    private String randomPeople() {
        List<Map<String, String>> l = strangers(p(1));
        List<String> recs = new ArrayList<>();
        for (int i = 0; i < Math.min(9, l.size() - l.size() % 3); i++) {
            Map<String, String> u = l.get(i);
            recs.add(join("[#]", u.get("id"), display(u), u.get("photo"), nz(u.get("city"))));
        }
        return env(recs.isEmpty() ? "NO" : join("[##]", recs));
    }

    private String sendRequest() {
        String to = p(1), me = p(2);
        Map<String, String> t = users.get(to), m = users.get(me);
        Req in = req(to, me);
        String why = t == null || m == null ? "Kullanıcı bulunamadı."
                : to.equals(me) ? "Kendinize istek gönderemezsiniz."
                : areFriends(me, to) ? "Bu kişi zaten arkadaşınız."
                : blocked(me, to) || blocked(to, me) ? "Bu kişiye istek gönderemezsiniz."
                : req(me, to) != null ? "Bu kişiye daha önce istek gönderdiniz."
                : in != null && in.status.equals("0") ? "Bu kişi size zaten istek gönderdi." : null;
        if (why != null) return env("FAIL", why);
        addReq(me, to, "0", now());
        String text = (p(3).trim().isEmpty() ? display(m) : p(3).trim()) + " size arkadaşlık isteği gönderdi.";
        addNote(to, "Arkadaşlık isteği", text, now(), false);
        push(to, "friend[#]" + text);
        return env("OK", "İsteğiniz gönderildi.");
    }

    /** get_friend_request (incoming = true: pending requests to me) or get_sended_friend_request (my sent requests, pending or rejected). */
    private String requestList(boolean incoming) {
        List<String> recs = new ArrayList<>();
        for (Req r : requests) {
            String other = incoming ? r.from : r.to;
            Map<String, String> u = users.get(other);
            if (u == null || !p(1).equals(incoming ? r.to : r.from) || r.status.equals("1")
                    || (incoming && !r.status.equals("0"))) continue;
            recs.add(join("[#]", other, display(u), u.get("gender"), u.get("photo"), r.date, r.status));
        }
        return env(join("[##]", recs));
    }

    private String answerRequest() {
        String from = p(2), me = p(3);
        Req r = req(from, me);
        if (r == null || !r.status.equals("0") || !(p(1).equals("1") || p(1).equals("2"))) return env("NO");
        if (p(1).equals("2")) {
            r.status = "2";
            return env("OK");
        }
        requests.remove(r);
        friends.add(pair(from, me));
        String text = display(users.get(me)) + " arkadaşlık isteğinizi kabul etti.";
        addNote(from, "Arkadaşlık isteği kabul edildi", text, now(), false);
        push(from, text);
        return env("OK");
    }

    private String removeRequest() {
        Req r = req(p(1), p(2));
        if (r == null || r.status.equals("1")) return env("NO");
        requests.remove(r);
        return env("OK");
    }

    private String removeFriend() {
        if (!friends.remove(pair(p(1), p(2)))) return env("NO", "Bu kişi arkadaş listenizde değil.");
        return env("OK", "Arkadaşlıktan çıkarıldı.");
    }

    private String block() {
        String me = p(1), other = p(2);
        if (!users.containsKey(me) || !users.containsKey(other) || me.equals(other)) return env("NO");
        if (p(3).equals("1")) {
            if (!blocked(me, other)) blocks.add(new String[]{me, other, now()});
        } else if (p(3).equals("0")) {
            blocks.removeIf(b -> b[0].equals(me) && b[1].equals(other));
        } else return env("NO");
        return env("OK");
    }

    private String blockedList() {
        List<String> recs = new ArrayList<>();
        for (String[] b : blocks) {
            Map<String, String> u = users.get(b[1]);
            if (b[0].equals(p(1)) && u != null) recs.add(join("[#]", b[1], display(u), u.get("photo"), b[2]));
        }
        return env(join("[##]", recs));
    }

    private String chatFriends() {
        String me = p(1);
        List<String> recs = new ArrayList<>();
        for (Map<String, String> f : friendsOf(me)) {
            String id = f.get("id");
            boolean closed = f.get("chat").equals("1") || blocked(me, id) || blocked(id, me);
            recs.add(join("[#]", id, display(f), f.get("photo"), nz(f.get("city")), flag(closed),
                    String.valueOf(unread(id, me))));
        }
        return env(recs.isEmpty() ? "NOFRD" : join("[##]", recs));
    }

    private String messages() {
        String me = p(1), other = p(2);
        Map<String, String> o = users.get(other);
        if (o == null || !users.containsKey(me)) return env("NO", "", "", "");
        List<String> recs = new ArrayList<>();
        for (Msg m : msgs) {
            boolean mine = m.from.equals(me) && m.to.equals(other);
            if (!mine && !(m.from.equals(other) && m.to.equals(me))) continue;
            if (!mine) m.read = true;
            recs.add(join("[#]", mine ? "1" : "2", String.valueOf(m.id), b64(m.text), m.date));
        }
        String sub = o.get("statu").isEmpty() ? o.get("city") : o.get("statu");
        return env(recs.isEmpty() ? "NO" : "OK", join("[##]", recs), sub, "");
    }

    private String sendMessage() {
        String me = p(1), to = p(2), text = p(3);
        Map<String, String> m = users.get(me), t = users.get(to);
        String why = m == null || t == null ? "Kullanıcı bulunamadı."
                : text.trim().isEmpty() ? "Mesajınız boş olamaz."
                : !areFriends(me, to) ? "Yalnızca arkadaşlarınıza mesaj gönderebilirsiniz."
                : blocked(me, to) || blocked(to, me) ? "Bu kişiye mesaj gönderemezsiniz."
                : t.get("chat").equals("1") ? "Bu kişi sohbeti kapattı." : null;
        if (why != null) return env("FAIL", why);
        addMsg(me, to, text, now(), false);
        push(to, "chat[#]" + b64(me) + "[#]" + b64(display(m)) + "[#]" + b64(m.get("photo")) + "[#]"
                + display(m) + ": " + text);
        return env("OK", "");
    }

    private String friendMail() {
        if (byEmail(p(1)) == null) return env("NO", "Alıcı bulunamadı.");
        if (p(5).trim().isEmpty()) return env("NO", "Lütfen mesajınızı yazın.");
        outbox.add("friend_mail|" + p(1) + "|" + p(2) + "|" + p(3) + "|" + p(4) + "|" + p(6) + "|" + p(5));
        return env("OK", "E-postanız gönderildi.");
    }

    private String proposal() {
        if (p(4).trim().isEmpty()) return env("NO", "Lütfen mesajınızı yazın.");
        outbox.add("proposal|" + p(1) + "|" + p(2) + "|" + p(3) + "|" + p(4));
        return env("OK", "Öneriniz için teşekkür ederiz.");
    }

    private String noteList() {
        List<String> recs = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (!n.user.equals(p(1))) continue;
            recs.add(join("[#]", String.valueOf(n.id), n.title, n.text, n.date, "0", flag(n.read)));
            n.read = true;
        }
        return env(join("[##]", recs));
    }

    private String removeNote() {
        for (Iterator<Note> it = notes.iterator(); it.hasNext(); ) {
            Note n = it.next();
            if (n.user.equals(p(1)) && String.valueOf(n.id).equals(p(2).trim())) {
                it.remove();
                return env("OK");
            }
        }
        return env("NO");
    }

    private String registerPush() {
        if (!users.containsKey(p(1)) || p(2).trim().isEmpty()) return env("NO");
        regIds.put(p(1), p(2).trim());
        return env("OK");
    }

    /** mobil_image_uploads/mobil_resource_uploads: a multipart upload with the text field user_id and a file; null for an unknown path. */
    synchronized String upload(String path, String userId, byte[] file, String type) {
        boolean image = path.equals("/uploads/mobil_image_uploads.php");
        if (!image && !path.equals("/uploads/mobil_resource_uploads.php")) return null;
        String id = userId == null ? "" : userId.trim();
        if (!users.containsKey(id)) id = StubServer.unb64(id).trim();
        if (!users.containsKey(id) || file == null || file.length == 0) return env("NO", "");
        String served = image ? "/account_panel/custormer_images/" + id : "/uploads/files/" + (uploads + 1);
        files.put(served, file);
        fileTypes.put(served, type == null || type.isEmpty() ? "application/octet-stream" : type);
        String url = BASE + served + (image ? "?v=" + (uploads + 1) : "");
        uploads++;
        if (image) users.get(id).put("photo", url);
        return env("OK", url);
    }

    /** A GET below BASE: an uploaded file or a generated PNG for /images/<name>.png; null if none. */
    synchronized Object[] file(String path) throws IOException {
        if (files.containsKey(path)) return new Object[]{files.get(path), fileTypes.get(path)};
        if (!path.matches("/images/[A-Za-z0-9_-]+\\.png")) return null;
        byte[] png = pngs.get(path);
        if (png == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int color = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            for (int y = 0; y < 96; y++)
                for (int x = 0; x < 96; x++)
                    img.setRGB(x, y, (x - 48) * (x - 48) + (y - 48) * (y - 48) < 900 ? 0xffffff : color);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            pngs.put(path, png);
        }
        return new Object[]{png, "image/png"};
    }

    // ---------------------------------------------------------------- helpers

    /** pending incoming requests, unread notifications, unread messages, total. */
    private String[] badges(String me) {
        int r = 0, n = 0, m = 0;
        for (Req q : requests) if (q.to.equals(me) && q.status.equals("0") && users.containsKey(q.from)) r++;
        for (Note q : notes) if (q.user.equals(me) && !q.read) n++;
        for (Msg q : msgs) if (q.to.equals(me) && !q.read) m++;
        return new String[]{String.valueOf(r), String.valueOf(n), String.valueOf(m), String.valueOf(r + n + m)};
    }

    private int unread(String from, String to) {
        int c = 0;
        for (Msg q : msgs) if (q.from.equals(from) && q.to.equals(to) && !q.read) c++;
        return c;
    }

    private List<Map<String, String>> friendsOf(String me) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> u : users.values()) if (areFriends(me, u.get("id"))) l.add(u);
        return l;
    }

    private Map<String, String> byEmail(String email) {
        for (Map<String, String> u : users.values()) if (u.get("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private String[] branch(String id) {
        for (String[] b : branches) if (b[0].equals(id.trim())) return b;
        return null;
    }

    private Req req(String from, String to) {
        for (Req r : requests) if (r.from.equals(from) && r.to.equals(to)) return r;
        return null;
    }

    private boolean blocked(String blocker, String blocked) {
        for (String[] b : blocks) if (b[0].equals(blocker) && b[1].equals(blocked)) return true;
        return false;
    }

    private void device(Map<String, String> u, Object... keyAndParam) {
        for (int i = 0; i < keyAndParam.length; i += 2) u.put((String) keyAndParam[i], p((Integer) keyAndParam[i + 1]));
    }

    private void addReq(String from, String to, String status, String date) {
        Req r = new Req();
        r.from = from; r.to = to; r.status = status; r.date = date;
        requests.add(r);
    }

    private void addNote(String user, String title, String text, String date, boolean read) {
        Note n = new Note();
        n.id = nextNote++; n.user = user; n.title = title; n.text = text; n.date = date; n.read = read;
        notes.add(n);
    }

    private void addMsg(String from, String to, String text, String date, boolean read) {
        Msg m = new Msg();
        m.id = nextMsg++; m.from = from; m.to = to; m.text = text; m.date = date; m.read = read;
        msgs.add(m);
    }

    private void push(String user, String payload) {
        pushes.computeIfAbsent(user, k -> new ArrayList<>()).add(payload);
    }

    private static String display(Map<String, String> u) { return (u.get("name") + " " + u.get("surname")).trim(); }

    private static String pair(String a, String b) {
        a = a.trim();
        b = b.trim();
        boolean swap = a.matches("\\d{1,9}") && b.matches("\\d{1,9}") ? Integer.parseInt(a) > Integer.parseInt(b) : a.compareTo(b) > 0;
        return swap ? b + ":" + a : a + ":" + b;
    }

    private static String flag(boolean b) { return b ? "1" : "0"; }

    /** A list field that must not be empty (the client's split drops empty trailing fields). */
    private static String nz(String s) { return s == null || s.trim().isEmpty() ? "-" : s; }

    private static String now() { return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()); }

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    private static String join(String sep, String... parts) { return String.join(sep, parts); }

    private static String join(String sep, List<String> parts) { return String.join(sep, parts); }

    /** The reply envelope: XML declaration, one row, every part b64 of UTF-8. */
    static String env(String... parts) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><row>");
        for (int i = 0; i < parts.length; i++)
            sb.append("<part").append(i + 1).append('>').append(b64(parts[i] == null ? "" : parts[i]))
                    .append("</part").append(i + 1).append('>');
        return sb.append("</row></rows>").toString();
    }
}
