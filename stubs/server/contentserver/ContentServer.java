// Stand-in for the program's content servers (bb/api/edu/log.kidtunes.example, bb.handsetmedia.example,
// their CDN and web pages): one small HTTP server on the JDK alone that answers the program's requests
// from the made-up content in stubs/server/content.tsv. Run alone: java stubs/server/contentserver/ContentServer.java [port]
// (from the project root); tests call contentserver.ContentServer.start(80) and ContentServer.stop().

package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The content servers' stand-in. Every answer is computed from the request and the data file:
 * category trees by pid, pages by pg/ps or page/pagesize, keyword search, hot words and tips,
 * users, albums, likes and follows kept in memory, pay orders that are never paid, redirects,
 * and small generated pictures, sounds, lyric files and game packages.
 */
public class ContentServer {
    static final String DATA_FILE = "stubs/server/content.tsv";
    /** The games tab asks for pid 0: it stands for this root. */
    static final int GAMES_ROOT = 33;
    static final Set<String> CONTAINERS = Set.of("cat", "galbum");

    private static HttpServer server;
    private static ExecutorService pool;

    /** Items by id (sorted, so lists come in id order; safe while users add and delete works). */
    private final Map<Integer, Node> nodes = new ConcurrentSkipListMap<>();
    private final String cdn;
    private final Map<Long, Map<String, Object>> users = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private final Map<String, Integer> scores = new ConcurrentHashMap<>();
    private final Map<String, Long> boundDevices = new ConcurrentHashMap<>();
    private final Set<String> exchanged = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger(1);
    private final AtomicInteger nextUid = new AtomicInteger(100001);
    /** The feedback texts (log.php act=feedback) received, oldest first. */
    public static final List<String> FEEDBACK = new CopyOnWriteArrayList<>();
    /** The device ids whose VIP was asked for (USR action=dev), oldest first. */
    public static final List<String> DEVICES = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("content server stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
        Thread.currentThread().join();
    }

    /** Starts the server on 127.0.0.1:port with the data file (see dataFile). */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        ContentServer content = new ContentServer(dataFile(), port);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.createContext("/", content::handle);
        // started from a daemon thread, so the server's own thread never keeps a test JVM alive
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }

    /** -Dcontentserver.data if given, else stubs/server/content.tsv in the working directory or one above it. */
    static Path dataFile() {
        String given = System.getProperty("contentserver.data");
        if (given != null) {
            return Paths.get(given);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            if (Files.exists(dir.resolve(DATA_FILE))) {
                return dir.resolve(DATA_FILE);
            }
        }
        return Paths.get(DATA_FILE);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** One item of the data file. */
    static class Node {
        int id, pid;
        String kind, name;
        long playcnt;
        Map<String, String> a = new ConcurrentHashMap<>();

        String attr(String key, String def) {
            return a.getOrDefault(key, def);
        }

        int num(String key, int def) {
            return a.containsKey(key) ? Integer.parseInt(a.get(key)) : def;
        }
    }

    ContentServer(Path data, int port) throws IOException {
        cdn = "http://cdn.kidtunes.example" + (port == 80 ? "" : ":" + port) + "/";
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            Node n = new Node();
            n.id = Integer.parseInt(f[0].trim());
            n.pid = Integer.parseInt(f[1].trim());
            n.kind = f[2].trim();
            n.name = f[3].trim();
            n.playcnt = Long.parseLong(f[4].trim());
            if (f.length > 5) {
                for (String kv : f[5].split(";")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        n.a.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
                    }
                }
            }
            nodes.put(n.id, n);
        }
        for (Node album : new ArrayList<>(nodes.values())) { // "episodes": that many numbered videos
            for (int i = 1; i <= album.num("episodes", 0); i++) {
                Node v = new Node();
                v.id = album.id * 100 + i;
                v.pid = album.id;
                v.kind = "video";
                v.name = album.name + " No. " + i;
                v.a.put("duration", "60");
                nodes.put(v.id, v);
            }
        }
        for (Node n : nodes.values()) {
            if (n.kind.equals("user")) {
                Map<String, Object> u = newUser(n.id, n.name, "", "", 0);
                u.put("fans", n.num("fans", 0));
                u.put("gender", n.num("gender", 0));
                users.put((long) n.id, u);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** One answer: status, body, content type and extra headers. */
    static class Reply {
        int code = 200;
        byte[] body = new byte[0];
        String type = "text/plain; charset=utf-8";
        Map<String, String> headers = new LinkedHashMap<>();

        static Reply of(int code, String type, byte[] body) {
            Reply r = new Reply();
            r.code = code;
            r.type = type;
            r.body = body;
            return r;
        }

        static Reply text(String s) {
            return of(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return of(404, "text/plain; charset=utf-8", new byte[0]);
        }
    }

    void handle(HttpExchange ex) throws IOException {
        Reply r;
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        try {
            Map<String, String> q = parseForm(rawQuery);
            if ("PUT".equals(ex.getRequestMethod())) {
                // an upload (BcsUploadUtil's object store): kept and served back at its path
                files.put(path, ex.getRequestBody().readAllBytes());
            }
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            r = route(ex.getRequestMethod(), path, q, ex.getRequestHeaders().getFirst("Range"));
        } catch (Exception e) {
            r = Reply.of(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.code, head || r.body.length == 0 ? -1 : r.body.length);
        if (!head && r.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        }
        ex.close();
        System.out.println(ex.getRequestMethod() + " " + host + path + (rawQuery == null ? "" : "?" + rawQuery)
                + " -> " + r.code + " " + r.body.length + "b");
    }

    Reply route(String method, String path, Map<String, String> q, String range) throws Exception {
        boolean post = "POST".equals(method);
        if (path.startsWith("/chineseAI/")) {
            return aiword(method, path, q);
        }
        switch (path) {
            case "/baby/bb.php":
                return bb(q);
            case "/baby/v1/bb.php":
                return bb1(q);
            case "/baby/bbedu.php":
                return edu(q);
            case "/ddedu/api/v1/list.php":
                return eduList(q);
            case "/baby/usr/userv2.php":
                return post ? userPost(q) : userGet(q);
            case "/ddedu/api/v1/pay.php":
                return post ? payPost(q) : Reply.notFound();
            case "/baby/log.php":
            case "/ddedu/api/v1/log.php":
                if (post && "feedback".equals(q.get("act"))) {
                    FEEDBACK.add(decrypt(q.getOrDefault("data", "")));
                }
                return post ? aes(map("retCode", 200)) : Reply.notFound();
            case "/baby/bbhd.php":
                return hd(q);
            case "/baby/flowpkg.php":
                return flow(q);
            case "/baby/sharevip.php":
                return shareVip(q);
            default:
                break;
        }
        if ("PUT".equals(method)) {
            return Reply.text("ok");
        }
        if (path.startsWith("/pic/") || path.startsWith("/media/") || path.startsWith("/lyric/")
                || path.startsWith("/game/") || path.startsWith("/duoduoerge/")) {
            byte[] file = file(path);
            return file == null ? Reply.notFound() : ranged(file, contentType(path), range);
        }
        if (path.startsWith("/check/")) {
            return Reply.text("ok");
        }
        if (path.equals("/baby/v1/pay/pages/games/buygame.php")) {
            return buyGamePage(q);
        }
        if (path.endsWith(".html") || path.endsWith(".htm") || path.endsWith(".php")) {
            String title = path.substring(path.lastIndexOf('/') + 1);
            return Reply.of(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h1>" + title + "</h1><p>" + path
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        return Reply.notFound();
    }

    /** The quit screen's app picks (data rows of kind app): enable and sig, with the list when asked. */
    Map<String, Object> quitAds(boolean withList) {
        List<Object> list = new ArrayList<>();
        StringBuilder sig = new StringBuilder();
        for (Node app : ofKind("app")) {
            list.add(map("pic", cdn + "pic/" + app.id + ".png", "pkg", app.attr("pkg", ""), "name", app.name));
            sig.append(app.attr("pkg", "")).append(';');
        }
        Map<String, Object> m = map("enable", list.isEmpty() ? 0 : 1, "sig", Integer.toHexString(sig.toString().hashCode()));
        if (withList) {
            m.put("list", list);
        }
        return m;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                m.put(k, v); // a value sent unescaped (keytips sends the typed text as it is)
            }
        }
        return m;
    }

    static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- the program's encodings

    /** app.text.KeywordEncoder: UTF-8 text as URL-safe Base64 without padding. */
    static String keywordEncode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String keywordDecode(String s) {
        return new String(Base64.getUrlDecoder().decode(s.trim().replace("=", "")), StandardCharsets.UTF_8);
    }

    /** app.support.AesCrypto with the code's key and IV strings: AES-CBC-PKCS5, key and IV the MD5 of them. */
    static Cipher cipher(int mode) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = md5.digest("YOUR_AES_KEY".getBytes(StandardCharsets.UTF_8));
        byte[] iv = MessageDigest.getInstance("MD5").digest("YOUR_AES_IV".getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c;
    }

    static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String base64) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(base64);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    /** A GET answer as JsonObjectRetParser reads it: KeywordEncoder text of the JSON. */
    static Reply json(Map<String, Object> obj) {
        obj.putIfAbsent("ret", 200);
        return Reply.text(keywordEncode(Json.write(obj)));
    }

    /** A bare JSON array (the tablet's nav lists), encoded as the objects are. */
    static Reply json(List<?> arr) {
        return Reply.text(keywordEncode(Json.write(arr)));
    }

    /** A POST answer as JsonObjectParser reads it: KeywordEncoder text of Base64(AES(JSON)). */
    static Reply aes(Map<String, Object> obj) throws Exception {
        return Reply.text(keywordEncode(encrypt(Json.write(obj))));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---------------------------------------------------------------- the content tree

    Node node(int id) {
        return nodes.get(id);
    }

    /** The items under id: those whose parent it is, then those its "links" name. */
    List<Node> children(int id) {
        List<Node> out = nodes.values().stream().filter(n -> n.pid == id && !n.kind.equals("user")
                && !n.kind.equals("app")).collect(Collectors.toList());
        Node n = node(id);
        if (n != null && n.a.containsKey("links")) {
            for (String s : n.attr("links", "").split(",")) {
                Node l = node(Integer.parseInt(s.trim()));
                if (l != null && !out.contains(l)) {
                    out.add(l);
                }
            }
        }
        return out;
    }

    /** List items of id: its own non-category children, else those of its sub-categories. */
    List<Node> items(int id) {
        List<Node> own = children(id).stream().filter(n -> !CONTAINERS.contains(n.kind)).collect(Collectors.toList());
        if (!own.isEmpty()) {
            return own;
        }
        List<Node> deep = new ArrayList<>();
        for (Node c : children(id)) {
            if (CONTAINERS.contains(c.kind)) {
                children(c.id).stream().filter(n -> !CONTAINERS.contains(n.kind)).forEach(deep::add);
            }
        }
        return deep;
    }

    List<Node> navs(int id) {
        return children(id).stream().filter(n -> CONTAINERS.contains(n.kind)).collect(Collectors.toList());
    }

    List<Node> ofKind(String... kinds) {
        Set<String> k = Set.of(kinds);
        return nodes.values().stream().filter(n -> k.contains(n.kind)).collect(Collectors.toList());
    }

    List<Node> subtree(int id, String kind) {
        List<Node> out = new ArrayList<>();
        for (Node c : children(id)) {
            if (c.kind.equals(kind)) {
                out.add(c);
            } else if (CONTAINERS.contains(c.kind)) {
                out.addAll(subtree(c.id, kind));
            }
        }
        return out;
    }

    static <T> List<T> slice(List<T> all, int pg, int ps) {
        int from = Math.max(0, pg) * Math.max(1, ps);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(1, ps))));
    }

    static int hasMore(int size, int pg, int ps) {
        return (Math.max(0, pg) + 1) * Math.max(1, ps) < size ? 1 : 0;
    }

    static final Map<String, Integer> METHODS = Map.of("cat", 100, "galbum", 100, "valbum", 15, "video", 16,
            "aalbum", 1, "song", 4, "game", 27, "star", 21);

    String mediaPath(Node n) {
        switch (n.kind) {
            case "video":
                return "media/video/" + n.id + ".mp4";
            case "song":
                return "media/audio/" + n.id + ".mp3";
            case "work":
                return "media/work/" + n.id + (n.attr("type", "audio").equals("video") ? ".mp4" : ".mp3");
            case "game":
                return "game/" + n.id + "_v" + n.num("ver", 1) + ".zip";
            default:
                return null;
        }
    }

    /**
     * One item in the shape CommonBeanParser and the B models read. host is "" for answers whose
     * reader joins paths with cdnhost (EDU lists and search), the CDN address for the others.
     */
    Map<String, Object> item(Node n, String host) throws Exception {
        Map<String, Object> m = map("id", n.id, "name", n.name, "pic", host + "pic/" + n.id + ".png",
                "playcnt", n.playcnt, "method", METHODS.getOrDefault(n.kind, 0), "pid", n.pid);
        Node parent = node(n.pid);
        m.put("tags", n.attr("tags", ""));
        m.put("desc", n.attr("desc", ""));
        int tracks = items(n.id).size();
        switch (n.kind) {
            case "cat":
            case "galbum":
            case "valbum":
            case "aalbum":
                m.put("tracks", tracks);
                m.put("banlist", n.num("banlist", 0));
                m.put("isend", 1);
                m.put("restype", "melnodex");
                break;
            case "star":
                m.put("starpic", host + "pic/" + n.id + ".png");
                break;
            case "video":
            case "song":
                // a VIP song's address travels encrypted, as a VIP game's (CommonBean.getUrl decrypts it)
                m.put("url", n.num("vip", 0) > 0 ? encrypt(host + mediaPath(n)) : host + mediaPath(n));
                m.put("vip", n.num("vip", 0));
                // a song's sound is generated at most 5 s long (file()); its duration says so
                m.put("duration", n.kind.equals("song") ? Math.min(5, n.num("duration", 5)) : n.num("duration", 60));
                m.put("album", parent == null ? "" : parent.name);
                m.put("albumid", n.pid);
                m.put("artist", n.attr("artist", ""));
                m.put("audioid", n.num("audioid", 0)); // a video's song to sing along with
                // what StoryLocalManager files a download under: a song (1), or a story (0) of a story album
                if (n.kind.equals("song")) {
                    m.put("ismusic", parent != null && parent.attr("tags", "").contains("story") ? 0 : 1);
                }
                m.put("filesize", file("/" + mediaPath(n)).length);
                m.put("restype", "melnodex");
                break;
            case "game": {
                boolean vip = n.num("vip", 0) > 0;
                String url = host + mediaPath(n);
                // a VIP game's address travels encrypted (Game.decode / CommonBean.getUrl decrypt it)
                m.put("game_url", vip ? encrypt(url) : url);
                m.put("gtype", n.num("gtype", 0));
                m.put("ver", n.num("ver", 1));
                m.put("ori", n.num("ori", 0));
                m.put("vip", vip ? 1 : 0);
                m.put("isvip", vip ? 1 : 0);
                m.put("lock", vip ? 1 : 0);
                m.put("price", n.num("price", 0));
                m.put("originalprice", n.num("oriprice", 0));
                m.put("oriprice", n.num("oriprice", 0));
                m.put("vprice", n.num("vprice", 0));
                m.put("buytype", vip ? 1 : 0);
                m.put("album", parent == null ? "" : parent.name);
                m.put("isnew", n.playcnt < 10000 ? 1 : 0);
                m.put("filesize", file("/" + mediaPath(n)).length);
                break;
            }
            case "work": {
                Map<String, Object> u = users.get((long) n.pid);
                m.put("uid", n.pid);
                m.put("uname", u == null ? "" : u.get("name"));
                m.put("uavatar", u == null ? "" : u.get("icon"));
                m.put("url", host + mediaPath(n));
                m.put("duration", n.num("duration", 60));
                m.put("method", n.attr("type", "audio").equals("video") ? 1001 : 101);
                m.put("albumid", n.num("album", 0));
                m.put("praise", likers(n.id).size());
                m.put("share", n.num("share", 0));
                break;
            }
            case "ualbum":
                m.put("uid", n.pid);
                m.put("tracks", (int) nodes.values().stream().filter(w -> w.kind.equals("work") && w.num("album", 0) == n.id).count());
                break;
            default:
                break;
        }
        return m;
    }

    List<Map<String, Object>> items(List<Node> list, String host) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Node n : list) {
            out.add(item(n, host));
        }
        return out;
    }

    /** HeaderArrayPagedParser's shape: [{hasmore, curpage}, item, item...]. */
    List<Object> headerArray(List<Node> all, int pg, int ps, String host) throws Exception {
        List<Object> arr = new ArrayList<>();
        arr.add(map("hasmore", hasMore(all.size(), pg, ps), "curpage", pg));
        arr.addAll(items(slice(all, pg, ps), host));
        return arr;
    }

    /** B's ListModel: {hasmore, curpage, data:[...]}. */
    Map<String, Object> listModel(List<Node> all, int pg, int ps) throws Exception {
        return map("hasmore", hasMore(all.size(), pg, ps), "curpage", pg, "data", items(slice(all, pg, ps), ""));
    }

    /** B's BaseModel for node id: the node's own fields, nav (sub-categories) and list (paged items). */
    Map<String, Object> baseModel(int id, int pg, int ps) throws Exception {
        Node n = node(id);
        Map<String, Object> m = map("cdnhost", cdn, "id", id, "name", n == null ? "" : n.name,
                "pic", n == null ? "" : "pic/" + id + ".png", "tags", n == null ? "" : n.attr("tags", ""),
                "tracks", items(id).size(), "banlist", n == null ? 0 : n.num("banlist", 0));
        List<Node> nav = navs(id);
        if (!nav.isEmpty()) {
            m.put("nav", listModel(nav, 0, nav.size()));
        }
        m.put("list", listModel(items(id), pg, ps));
        return m;
    }

    // ---------------------------------------------------------------- EDU: api.kidtunes.example/baby/bbedu.php

    Reply edu(Map<String, String> q) throws Exception {
        String type = q.getOrDefault("type", "");
        int pg = intParam(q, "pg", 0);
        int ps = intParam(q, "ps", 30);
        switch (type) {
            case "list": {
                int pid = intParam(q, "pid", 0);
                if (pid == 0) {
                    pid = GAMES_ROOT;
                }
                Node n = node(pid);
                if (n != null && n.attr("style", "").equals("subjects")) {
                    return json(subjects(n));
                }
                Map<String, Object> m = baseModel(pid, pg, ps);
                if (n != null && n.a.containsKey("song")) {
                    // the games page's video row: a BaseModel of that album as a JSON string
                    int album = n.num("song", 0);
                    Map<String, Object> song = baseModel(album, 0, 10);
                    song.remove("cdnhost");
                    m.put("song", Json.write(song));
                }
                return json(m);
            }
            case "hotkey":
                return json(map("cdnhost", cdn, "hotkey", hotWords(8, "valbum", "game"), "star", items(ofKind("star"), ""),
                        "list", hotWordItems(8, "valbum", "game")));
            case "keytips": {
                String kw = q.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
                List<String> tips = nodes.values().stream()
                        .filter(n -> METHODS.containsKey(n.kind) && !kw.isEmpty() && n.name.toLowerCase(Locale.ROOT).startsWith(kw))
                        .sorted(Comparator.comparingLong((Node n) -> -n.playcnt)).map(n -> n.name).distinct()
                        .limit(10).collect(Collectors.toList());
                return json(map("list", tips));
            }
            case "search":
                return json(search(keywordDecode(q.getOrDefault("keyword", "")), pg, ps, intParam(q, "method", -1)));
            default:
                return Reply.notFound();
        }
    }

    Map<String, Object> subjects(Node root) throws Exception {
        List<Object> list = new ArrayList<>();
        for (Node s : navs(root.id)) {
            list.add(map("id", s.id, "name", s.name, "recpic", "pic/" + s.id + ".png", "list", items(items(s.id), "")));
        }
        List<Node> head = children(root.id).stream().filter(n -> !CONTAINERS.contains(n.kind)).collect(Collectors.toList());
        return map("cdnhost", cdn, "id", root.id, "name", root.name, "nav", listModel(head, 0, head.size()), "list", list);
    }

    List<Node> matches(String kw, String kind) {
        String k = kw.trim().toLowerCase(Locale.ROOT);
        Predicate<Node> p = n -> !k.isEmpty() && (n.name.toLowerCase(Locale.ROOT).contains(k)
                || n.attr("tags", "").toLowerCase(Locale.ROOT).contains(k));
        return ofKind(kind).stream().filter(p).sorted(Comparator.comparingLong((Node n) -> -n.playcnt)).collect(Collectors.toList());
    }

    static final String[][] SEARCH_GROUPS = {{"15", "valbum"}, {"16", "video"}, {"1", "aalbum"}, {"4", "song"}, {"27", "game"}};

    /** EDU search: rec (the best match) and one group per kind, or only the group asked for. */
    Map<String, Object> search(String kw, int pg, int ps, int method) throws Exception {
        Map<String, Object> m = map("cdnhost", cdn, "keyword", kw);
        List<Object> groups = new ArrayList<>();
        Node best = null;
        for (String[] g : SEARCH_GROUPS) {
            int gm = Integer.parseInt(g[0]);
            List<Node> found = matches(kw, g[1]);
            if (method == -1 && best == null && !found.isEmpty() && (g[1].endsWith("album") || g[1].equals("game"))) {
                best = found.stream().filter(n -> n.name.equalsIgnoreCase(kw.trim())).findFirst().orElse(found.get(0));
            }
            if (method == -1 || method == gm) {
                groups.add(map("method", gm, "hasmore", hasMore(found.size(), pg, ps), "curpage", pg,
                        "list", items(slice(found, pg, ps), "")));
            }
        }
        if (best != null && pg == 0) {
            m.put("rec", List.of(item(best, "")));
        }
        m.put("list", groups);
        return m;
    }

    /**
     * Hot words: the names of the most played items of the kinds that the asking search page lists
     * (the phone's: video albums and games; the tablet's: video and audio albums).
     */
    List<String> hotWords(int n, String... kinds) {
        return ofKind(kinds).stream().sorted(Comparator.comparingLong((Node x) -> -x.playcnt))
                .limit(n).map(x -> x.name).collect(Collectors.toList());
    }

    List<Object> hotWordItems(int n, String... kinds) {
        List<Object> arr = new ArrayList<>();
        arr.add(map("hasmore", 0, "curpage", 0));
        int i = 1;
        for (String w : hotWords(n, kinds)) {
            arr.add(map("id", i++, "name", w, "searchkey", w, "method", 29));
        }
        return arr;
    }

    // ---------------------------------------------------------------- BB: bb.kidtunes.example/baby/bb.php

    Reply bb(Map<String, String> q) throws Exception {
        String type = q.getOrDefault("type", "");
        int pg = intParam(q, "page", 0);
        int ps = intParam(q, "pagesize", 30);
        switch (type) {
            case "getconf":
                return json(map("cdn1", hostOf(cdn), "cdn1check", "/check/verify.dat", "cdn2", "",
                        "timeout", 8000, "retry", 3, "checktype", 1, "duohost", "bb.kidtunes.example",
                        "duocheck", "/check/verify.dat", "deal302", 1, "timelimit", map("type", 1),
                        "ad", map("enable", 0, "splash", 0, "banner", 0), "quitad", quitAds(false)));
            case "getcate":
                return json(listWithNav(intParam(q, "cateid", 0), pg, ps));
            case "getlist": {
                if (q.containsKey("hotsong") || q.containsKey("hotstory")) {
                    List<Node> hot = ofKind("song").stream().sorted(Comparator.comparingLong((Node n) -> -n.playcnt))
                            .collect(Collectors.toList());
                    return json(map("list", headerArray(hot, pg, ps, cdn)));
                }
                return json(map("list", headerArray(items(intParam(q, "listid", 0)), pg, ps, cdn)));
            }
            case "getvideos":
                return json(map("list", headerArray(items(intParam(q, "collectid", 0)), pg, ps, cdn)));
            case "getnav":
                return json(map("list", headerArray(children(intParam(q, "parentType", 0)), pg, ps, cdn)));
            case "getlistv2": {
                Map<String, Object> m = listWithNav(intParam(q, "pid", 0), pg, ps);
                Node album = node(intParam(q, "pid", 0));
                if ("show".equals(q.get("act")) && album != null) {
                    m.putAll(item(album, cdn)); // act=show: the album itself heads its episode list
                }
                return json(m);
            }
            case "getpicturelist":
            case "getpicturestory":
                // the data holds no picture books: an empty first page
                return json(map("list", headerArray(new ArrayList<>(), pg, ps, cdn)));
            case "gethotkey":
                return json(map("list", hotWordItems(10, "valbum", "aalbum")));
            case "searchv2": {
                String kw = keywordDecode(q.getOrDefault("keyword", ""));
                List<Node> albums = matches(kw, "valbum");
                albums.addAll(matches(kw, "aalbum"));
                return json(map("nav", headerArray(pg == 0 ? albums : new ArrayList<>(), 0, 50, cdn),
                        "story", headerArray(pg == 0 ? matches(kw, "song") : new ArrayList<>(), 0, 50, cdn),
                        "list", headerArray(matches(kw, "video"), pg, ps, cdn)));
            }
            case "getgames": {
                int pid = intParam(q, "pid", GAMES_ROOT);
                List<Node> games = subtree(node(pid) == null ? GAMES_ROOT : pid, "game");
                return json(map("cdnhost", cdn, "list", map("hasmore", hasMore(games.size(), pg, ps), "curpage", pg,
                        "list", items(slice(games, pg, ps), cdn))));
            }
            case "quitad":
                return json(quitAds(true));
            case "appupdate": {
                Node latest = ofKind("update").stream().max(Comparator.comparingInt((Node n) -> Integer.parseInt(n.attr("ver", "0"))))
                        .orElse(null);
                return latest == null ? json(map("ver", 0)) : json(map("ver", Integer.parseInt(latest.attr("ver", "0")),
                        "vername", latest.attr("vername", ""), "content", latest.attr("content", ""), "size", Long.parseLong(latest.attr("size", "0")),
                        "url", cdn + "media/update/babysong-" + latest.attr("vername", "") + ".apk"));
            }
            case "geturl": {
                String ori = q.getOrDefault("oriurl", "");
                if (!ori.startsWith("http://") && !ori.startsWith("https://")) {
                    return Reply.notFound();
                }
                Reply r = Reply.of(302, "text/plain; charset=utf-8", new byte[0]);
                r.headers.put("Location", ori);
                return r;
            }
            default:
                return Reply.notFound();
        }
    }

    Map<String, Object> listWithNav(int id, int pg, int ps) throws Exception {
        Map<String, Object> m = map("cdnhost", cdn, "list", headerArray(items(id), pg, ps, cdn));
        List<Node> nav = navs(id);
        if (!nav.isEmpty()) {
            m.put("nav", headerArray(nav, 0, nav.size(), cdn));
        }
        return m;
    }

    static String hostOf(String url) {
        return url.replaceFirst("^https?://", "").replaceFirst("/.*$", "");
    }

    /** BB1: bb.kidtunes.example/baby/v1/bb.php (lyric, play errors) and api.kidtunes.example's buylist. */
    Reply bb1(Map<String, String> q) throws Exception {
        switch (q.getOrDefault("type", "")) {
            case "lyric": {
                Node n = node(intParam(q, "rid", 0));
                if (n == null || !n.a.containsKey("lyric")) {
                    return Reply.notFound();
                }
                return Reply.text(cdn + "lyric/" + n.id + "." + lyricExt(n)); // the body is the lyric file's address
            }
            case "buylist": {
                // what this user has paid for: orders are never paid, so nothing
                String uid = q.getOrDefault("uid", "");
                List<Object> bought = new ArrayList<>();
                for (Map<String, Object> o : orders.values()) {
                    if (Boolean.TRUE.equals(o.get("paid")) && uid.equals(String.valueOf(o.get("uid")))) {
                        bought.add(map("id", o.get("gid"), "name", o.get("name")));
                    }
                }
                return json(map("listtype", "buy", "curpage", intParam(q, "pg", 0), "hasmore", 0,
                        "method", intParam(q, "method", 0), "cdnhost", cdn, "data", bought));
            }
            case "playerr":
                return json(map("rid", intParam(q, "rid", 0)));
            default:
                return Reply.notFound();
        }
    }

    /** EL: edu.kidtunes.example/ddedu/api/v1/list.php (an audio album's songs, a category's albums). */
    Reply eduList(Map<String, String> q) throws Exception {
        int pid = intParam(q, "pid", 0);
        int pg = intParam(q, "pg", 0);
        int ps = intParam(q, "ps", 30);
        switch (q.getOrDefault("act", "")) {
            case "getlist": // with the album's banlist, which the album page reads
                return json(map("cdnhost", cdn, "banlist", node(pid) == null ? 0 : node(pid).num("banlist", 0),
                        "list", headerArray(items(pid), pg, ps, cdn)));
            case "getalbumlist":
                return json(map("cdnhost", cdn, "list", headerArray(children(pid), pg, ps, cdn)));
            default:
                return Reply.notFound();
        }
    }

    /** HD / HD0: bbhd.php (the tablet pages: categories, videos, search). */
    @SuppressWarnings("unchecked")
    Reply hd(Map<String, String> q) throws Exception {
        int pg = intParam(q, "page", 0);
        int ps = intParam(q, "pagesize", 30);
        switch (q.getOrDefault("act", "")) {
            case "getnav": // a bare array of the categories under parentType (5 songs, 6 stories)
                return json(items(children(intParam(q, "parentType", 0)), cdn));
            case "getvideo": { // a bare array of the cartoon series, most played first
                List<Node> v = ofKind("valbum").stream().sorted(Comparator.comparingLong((Node n) -> -n.playcnt))
                        .collect(Collectors.toList());
                return json(items(v, cdn));
            }
            case "search": {
                String kw = q.getOrDefault("keyword", "");
                List<Node> found = matches(kw, "song");
                found.addAll(matches(kw, "video"));
                List<Node> albums = matches(kw, "valbum");
                albums.addAll(matches(kw, "aalbum"));
                List<Object> list = headerArray(found, pg, ps, cdn);
                // the tablet asks next for the page that "curpage" names (ModuleFragment.appendContent)
                ((Map<String, Object>) list.get(0)).put("curpage", pg + 1);
                return json(map("nav", headerArray(pg == 0 ? albums : new ArrayList<>(), 0, 50, cdn),
                        "list", list));
            }
            default:
                return Reply.notFound();
        }
    }

    /** FLOW: carrier data plans. No number has one, and none can be bought here. */
    Reply flow(Map<String, String> q) {
        String act = q.getOrDefault("act", "");
        if (act.equals("unsubscribe")) {
            return json(map("code", 1002, "resMessage", "not subscribed", "phone", q.getOrDefault("phone", "")));
        }
        return json(map("code", 1001, "resMessage", "no data plan for this number", "act", act,
                "phone", q.getOrDefault("phone", "")));
    }

    /** Share points per device: each activated share earns one, three buy one month once. */
    Reply shareVip(Map<String, String> q) {
        String did = q.getOrDefault("did", "");
        int score = scores.getOrDefault(did, 0);
        switch (q.getOrDefault("act", "")) {
            case "score":
                return json(map("retCode", 200, "score", score));
            case "active":
            case "ttactive":
                scores.put(did, score + 1);
                return json(map("retCode", 200, "score", score + 1));
            case "consume":
                if (exchanged.contains(did)) {
                    return json(map("retCode", 1001, "score", score));
                }
                if (score < 3) {
                    return json(map("retCode", 1002, "score", score, "msg", "not enough points"));
                }
                scores.put(did, score - 3);
                exchanged.add(did);
                return json(map("retCode", 200, "score", score - 3, "viptime", date(30)));
            default:
                return Reply.notFound();
        }
    }

    static String date(int daysFromNow) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
    }

    // ---------------------------------------------------------------- USR: users kept in memory

    Map<String, Object> newUser(long uid, String name, String openId, String unionId, int platform) {
        return new ConcurrentHashMap<>(map("uid", uid, "name", name, "icon", cdn + "pic/" + uid + ".png",
                "platform", platform, "gender", 0, "vip", 0, "viptime", "", "autopay", 0, "openId", openId,
                "key_unionid", unionId, "fans", 0, "works", 0, "bgimg", "", "intro", "", "umid", "",
                "likes", new ConcurrentHashMap<String, Boolean>(), "follow", new ConcurrentHashMap<String, Boolean>()));
    }

    @SuppressWarnings("unchecked")
    static Set<String> set(Map<String, Object> u, String key) {
        return ((Map<String, Boolean>) u.get(key)).keySet();
    }

    /** A user as DuoUser.fromJson reads it (platform as its code, likes as offsets from "pre"). */
    Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        long uid = ((Number) u.get("uid")).longValue();
        m.remove("likes");
        m.remove("follow");
        m.put("works", nodes.values().stream().filter(n -> n.kind.equals("work") && n.pid == uid).count());
        m.put("fans", ((Number) u.get("fans")).intValue() + users.values().stream()
                .filter(o -> set(o, "follow").contains(String.valueOf(uid))).count());
        m.put("follows", set(u, "follow").size());
        m.put("followlist", String.join("|", set(u, "follow")));
        m.put("likes", map("pre", 0, "vids", String.join("|", set(u, "likes"))));
        return m;
    }

    Set<String> likers(int workId) {
        Set<String> s = new LinkedHashSet<>();
        users.forEach((uid, u) -> {
            if (set(u, "likes").contains(String.valueOf(workId))) {
                s.add(String.valueOf(uid));
            }
        });
        return s;
    }

    Map<String, Object> page(String key, List<?> all, int pg, int ps) {
        return map("hasmore", hasMore(all.size(), pg, ps), "curpage", pg, key, slice(all, pg, ps));
    }

    Reply userGet(Map<String, String> q) throws Exception {
        int pg = intParam(q, "pg", 0);
        int ps = intParam(q, "ps", 20);
        long uid = intParam(q, "uid", 0);
        List<Node> works = ofKind("work");
        Comparator<Node> newest = Comparator.comparingInt((Node n) -> -n.id);
        switch (q.getOrDefault("act", "")) {
            case "getinfo": {
                Map<String, Object> u = users.get(uid);
                return u == null ? Reply.notFound() : json(userJson(u));
            }
            case "getnewlist":
                works.sort(newest);
                return json(page("list", items(works, cdn), pg, ps));
            case "gethotlist":
                works.sort(Comparator.comparingLong((Node n) -> -n.playcnt - 100L * likers(n.id).size()));
                return json(page("list", items(works, cdn), pg, ps));
            case "getstaruser": {
                List<Map<String, Object>> list = users.values().stream().map(this::userJson)
                        .sorted(Comparator.comparingLong((Map<String, Object> u) -> -((Number) u.get("fans")).longValue()))
                        .collect(Collectors.toList());
                return json(page("list", list, pg, ps));
            }
            case "gethomelist": {
                List<Node> mine = works.stream().filter(n -> n.pid == uid).sorted(newest).collect(Collectors.toList());
                Map<String, Object> m = page("list", items(mine, cdn), pg, ps);
                m.put("albumlist", items(ofKind("ualbum").stream().filter(n -> n.pid == uid).collect(Collectors.toList()), cdn));
                return json(m);
            }
            case "getslist": {
                int album = intParam(q, "albumid", 0);
                return json(page("list", items(works.stream().filter(n -> n.num("album", 0) == album)
                        .collect(Collectors.toList()), cdn), pg, ps));
            }
            case "getalist":
                return json(page("list", items(ofKind("ualbum").stream().filter(n -> n.pid == uid)
                        .collect(Collectors.toList()), cdn), pg, ps));
            case "svworkslist":
                return json(page("list", items(works.stream().filter(n -> n.pid == uid && n.attr("type", "").equals("video"))
                        .collect(Collectors.toList()), cdn), pg, ps));
            case "svlikelist": {
                Map<String, Object> u = users.get(uid);
                Set<String> liked = u == null ? Set.of() : set(u, "likes");
                return json(page("list", items(works.stream().filter(n -> liked.contains(String.valueOf(n.id)))
                        .collect(Collectors.toList()), cdn), pg, ps));
            }
            case "fanslist":
            case "followlist": {
                boolean fans = q.get("act").equals("fanslist");
                Map<String, Object> me = users.get(uid);
                List<Map<String, Object>> list = users.values().stream()
                        .filter(o -> fans ? set(o, "follow").contains(String.valueOf(uid))
                                : me != null && set(me, "follow").contains(String.valueOf(o.get("uid"))))
                        .map(this::userJson).collect(Collectors.toList());
                return json(page("list", list, pg, ps));
            }
            case "dsvideo": {
                int tag = intParam(q, "pid", 0);
                return json(page("list", items(works.stream().filter(n -> n.attr("type", "").equals("video")
                        && (tag == 0 || n.num("tag", 0) == tag)).sorted(newest).collect(Collectors.toList()), cdn), pg, ps));
            }
            default:
                return Reply.notFound();
        }
    }

    @SuppressWarnings("unchecked")
    Reply userPost(Map<String, String> form) throws Exception {
        String act = form.getOrDefault("act", "");
        Map<String, Object> d;
        try {
            d = (Map<String, Object>) Json.read(decrypt(form.getOrDefault("data", "")));
        } catch (Exception e) {
            return Reply.of(400, "text/plain; charset=utf-8", "data is not the program's AES form".getBytes(StandardCharsets.UTF_8));
        }
        long uid = num(d.get("uid"));
        Map<String, Object> u = users.get(uid);
        switch (act) {
            case "reg": {
                String openId = String.valueOf(d.getOrDefault("openId", ""));
                String unionId = String.valueOf(d.getOrDefault("unionId", ""));
                Map<String, Object> found = users.values().stream()
                        .filter(o -> !openId.isEmpty() && openId.equals(o.get("openId"))).findFirst().orElse(null);
                if (found == null) {
                    long id = nextUid.getAndIncrement();
                    String pf = String.valueOf(d.getOrDefault("platform", ""));
                    found = newUser(id, String.valueOf(d.getOrDefault("name", "user" + id)), openId, unionId,
                            pf.equals("qq") ? 1 : pf.equals("wx") ? 2 : pf.equals("hw") ? 3 : 0);
                    String icon = String.valueOf(d.getOrDefault("icon", ""));
                    if (!icon.isEmpty()) {
                        found.put("icon", icon);
                    }
                    found.put("umid", String.valueOf(d.getOrDefault("umid", "")));
                    users.put(id, found);
                }
                return aes(map("retCode", 200, "user", userJson(found)));
            }
            case "login":
                return u == null ? aes(map("retCode", 2004, "msg", "no such user")) : aes(map("retCode", 200, "user", userJson(u)));
            case "dev": {
                String did = String.valueOf(d.getOrDefault("did", ""));
                DEVICES.add(did);
                return aes(map("retCode", 200, "dev", map("vip", 0, "viptime", "", "autopay", 0,
                        "score", scores.getOrDefault(did, 0), "more", 3)));
            }
            case "bindvip": {
                // the device has no VIP to hand over (nothing is ever paid); a device binds to one account only
                if (u == null) {
                    return aes(map("retCode", 2004));
                }
                Long owner = boundDevices.putIfAbsent(String.valueOf(d.getOrDefault("did", "")), uid);
                return owner != null && owner != uid ? aes(map("retCode", 2003, "msg", "device bound to another account"))
                        : aes(map("retCode", 200, "user", userJson(u)));
            }
            case "destroy":
                return users.remove(uid) == null ? aes(map("retCode", 2004)) : aes(map("retCode", 200));
            case "upinfo": {
                if (u == null) {
                    return aes(map("retCode", 2004));
                }
                if (d.containsKey("nickname")) {
                    d.put("name", d.get("nickname")); // the profile editor sends the name as nickname
                }
                for (String k : new String[]{"name", "icon", "gender", "bbgender", "bbirth", "intro", "bgimg"}) {
                    if (d.containsKey(k)) {
                        // an uploaded picture comes as its object key: kept as its address on the pictures' CDN
                        String v = String.valueOf(d.get(k));
                        u.put(k, (k.equals("icon") || k.equals("bgimg")) && !v.startsWith("http")
                                ? "http://cdn.story.example/duoduoerge/" + v : d.get(k));
                    }
                }
                return aes(map("retCode", 200, "user", userJson(u), "icon", u.get("icon"), "bgimg", u.get("bgimg")));
            }
            case "mkalbum": {
                if (u == null) {
                    return aes(map("retCode", 2004));
                }
                Node album = addNode((int) uid, "ualbum", String.valueOf(d.getOrDefault("name", "")), 0);
                Map<String, Object> r = map("retCode", 200, "album", item(album, cdn));
                r.putAll(item(album, cdn)); // the new album's own fields, as UserAddAlbumFragment parses the answer
                return aes(r);
            }
            case "delworks": {
                Node w = node((int) num(d.get("rid")));
                if (w == null || !w.kind.equals("work") || w.pid != uid) {
                    return aes(map("retCode", 404));
                }
                nodes.remove(w.id);
                return aes(map("retCode", 200));
            }
            case "praise": {
                if (u == null) {
                    return aes(map("retCode", 2004));
                }
                String vid = String.valueOf(num(d.get("vid")));
                boolean on = num(d.get("praise")) == 1;
                boolean changed = on ? ((Map<String, Boolean>) u.get("likes")).put(vid, true) == null
                        : ((Map<String, Boolean>) u.get("likes")).remove(vid) != null;
                return aes(map("retCode", changed ? 200 : 201, "praise", likers((int) num(d.get("vid"))).size()));
            }
            case "follow": {
                Map<String, Object> f = users.get(num(d.get("fuid")));
                if (f == null || !users.containsKey(num(d.get("tuid")))) {
                    return aes(map("retCode", 2004));
                }
                String t = String.valueOf(num(d.get("tuid")));
                boolean on = num(d.get("isfollow")) == 1;
                boolean changed = on ? ((Map<String, Boolean>) f.get("follow")).put(t, true) == null
                        : ((Map<String, Boolean>) f.get("follow")).remove(t) != null;
                return aes(map("retCode", changed ? 200 : 201));
            }
            case "uvideoshare": {
                Node w = node((int) num(d.get("id")));
                if (w == null) {
                    return aes(map("retCode", 404));
                }
                w.a.put("share", String.valueOf(w.num("share", 0) + 1));
                return aes(map("retCode", 200, "share", w.num("share", 0)));
            }
            default:
                return aes(map("retCode", 404, "msg", "unknown act " + act));
        }
    }

    synchronized Node addNode(int pid, String kind, String name, long playcnt) {
        Node n = new Node();
        n.id = nodes.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        n.pid = pid;
        n.kind = kind;
        n.name = name;
        n.playcnt = playcnt;
        nodes.put(n.id, n);
        return n;
    }

    static long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return o == null ? 0 : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- PAY: orders that are never paid

    @SuppressWarnings("unchecked")
    Reply payPost(Map<String, String> form) throws Exception {
        String act = form.getOrDefault("act", "");
        Map<String, Object> d;
        try {
            d = (Map<String, Object>) Json.read(decrypt(form.getOrDefault("data", "")));
        } catch (Exception e) {
            return Reply.of(400, "text/plain; charset=utf-8", "data is not the program's AES form".getBytes(StandardCharsets.UTF_8));
        }
        switch (act) {
            case "order": {
                Object g = d.get("gid");
                long gid = g instanceof List ? num(((List<Object>) g).get(0)) : num(g);
                Node goods = node((int) gid);
                if (goods == null) {
                    return aes(map("retCode", 3004, "errMsg", "no such goods"));
                }
                String tid = "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq.getAndIncrement();
                String channel = String.valueOf(d.getOrDefault("channel", "Wx"));
                int price = goods.num("price", 0);
                orders.put(tid, map("tid", tid, "gid", gid, "name", goods.name, "uid", num(d.get("uid")),
                        "channel", channel, "price", price, "paid", false));
                Object data = channel.equalsIgnoreCase("wx")
                        ? map("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", "prepay-" + tid,
                        "noncestr", Integer.toHexString(tid.hashCode()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                        "package", "Sign=WXPay", "sign", Integer.toHexString((tid + price).hashCode()))
                        : "out_trade_no=" + tid + "&total_fee=" + price + "&subject=" + URLEncoder.encode(goods.name, "UTF-8");
                return aes(map("retCode", 200, "tid", tid, "cid", "C" + tid, "data", data));
            }
            case "csign": {
                String tid = "S" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq.getAndIncrement();
                orders.put(tid, map("tid", tid, "gid", 0, "name", "monthly plan", "uid", 0, "price", 0, "paid", false,
                        "channel", String.valueOf(d.getOrDefault("channel", ""))));
                return aes(map("retCode", 200, "tid", tid, "cid", String.valueOf(d.getOrDefault("cid", "")),
                        "data", "contract-" + tid));
            }
            case "check": {
                Map<String, Object> o = orders.get(String.valueOf(d.getOrDefault("tid", "")));
                if (o == null) {
                    return aes(map("retCode", 404, "errMsg", "no such order"));
                }
                return Boolean.TRUE.equals(o.get("paid")) ? aes(map("retCode", 200))
                        : aes(map("retCode", 101, "errMsg", "order not paid", "tid", o.get("tid")));
            }
            case "verify":
                return aes(map("retCode", 403, "errMsg", "payment not verified"));
            default:
                return aes(map("retCode", 404, "errMsg", "unknown act " + act));
        }
    }

    // ---------------------------------------------------------------- generated files

    static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (path.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (path.endsWith(".zip")) {
            return "application/zip";
        }
        return "text/plain; charset=utf-8";
    }

    /** The file's bytes, made once per path: a picture, a sound, a lyric file or a game package. */
    byte[] file(String path) throws IOException {
        byte[] cached = files.get(path);
        if (cached != null) {
            return cached;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (Node u : ofKind("update")) { // the update package that appupdate names, of its size
            if (path.equals("/media/update/babysong-" + u.attr("vername", "") + ".apk")) {
                return new byte[Integer.parseInt(u.attr("size", "0"))];
            }
        }
        int id;
        try {
            id = Integer.parseInt(name.replaceFirst("[._].*$", ""));
        } catch (NumberFormatException e) {
            return null;
        }
        Node n = node(id);
        byte[] out = null;
        if (path.startsWith("/pic/") && name.endsWith(".png")) {
            out = png(id);
        } else if (path.startsWith("/media/") && n != null && ("/" + mediaPath(n)).equals(path)) {
            int seconds = Math.min(5, n.num("duration", 5));
            out = path.endsWith(".mp4") ? mp4(seconds) : silentMp3(seconds);
        } else if (path.startsWith("/lyric/") && n != null && n.a.containsKey("lyric") && name.endsWith("." + lyricExt(n))) {
            out = lrc(n).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/game/") && n != null && n.kind.equals("game") && ("/" + mediaPath(n)).equals(path)) {
            out = gameZip(n);
        }
        if (out != null) {
            files.put(path, out);
        }
        return out;
    }

    /** Whole file, or the part a "Range: bytes=a-[b]" header asks for (206). */
    static Reply ranged(byte[] file, String type, String range) {
        if (range == null || !range.startsWith("bytes=")) {
            return Reply.of(200, type, file);
        }
        String[] se = range.substring(6).split("-", -1);
        long start = se[0].isEmpty() ? 0 : Long.parseLong(se[0].trim());
        long end = se.length < 2 || se[1].isEmpty() ? file.length - 1 : Math.min(file.length - 1, Long.parseLong(se[1].trim()));
        if (start >= file.length || start > end) {
            Reply r = Reply.of(416, type, new byte[0]);
            r.headers.put("Content-Range", "bytes */" + file.length);
            return r;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(file, (int) start, part, 0, part.length);
        Reply r = Reply.of(206, type, part);
        r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        r.headers.put("Accept-Ranges", "bytes");
        return r;
    }

    /** An 8x8 PNG in one colour taken from the id. */
    static byte[] png(int id) throws IOException {
        int rgb = (int) ((id * 2654435761L) & 0xffffff);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 8; y++) {
            raw.write(0);
            for (int x = 0; x < 8; x++) {
                raw.write(rgb >> 16);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater z = new Deflater();
        z.setInput(raw.toByteArray());
        z.finish();
        byte[] buf = new byte[1024];
        int len = z.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, len));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** Silent MPEG-1 Layer III, 32 kHz mono 32 kbit/s: 144-byte frames of 36 ms. */
    static byte[] silentMp3(int seconds) {
        int frames = Math.max(1, seconds) * 1000 / 36;
        byte[] out = new byte[frames * 144];
        for (int f = 0; f < frames; f++) {
            out[f * 144] = (byte) 0xFF;
            out[f * 144 + 1] = (byte) 0xFB;
            out[f * 144 + 2] = (byte) 0x18;
            out[f * 144 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /**
     * A small MP4 (ISO BMFF): ftyp, moov with one sound track whose samples are silentMp3's frames
     * (mp4a with MPEG-1 audio, object type 0x6B; 1152 samples a frame at 32 kHz), then mdat.
     */
    static byte[] mp4(int seconds) throws IOException {
        byte[] mp3 = silentMp3(seconds);
        int frames = mp3.length / 144;
        int samples = frames * 1152;
        int ms = (int) (samples * 1000L / 32000);
        byte[] ftyp = box("ftyp", ascii("isom"), i32(512), ascii("isommp41"));
        byte[] moov = moov(frames, samples, ms, 0);
        moov = moov(frames, samples, ms, ftyp.length + moov.length + 8);
        return cat(ftyp, moov, box("mdat", mp3));
    }

    static byte[] moov(int frames, int samples, int ms, int dataOffset) throws IOException {
        byte[] matrix = cat(i32(0x10000), i32(0), i32(0), i32(0), i32(0x10000), i32(0), i32(0), i32(0), i32(0x40000000));
        byte[] mvhd = box("mvhd", i32(0), i32(0), i32(0), i32(1000), i32(ms), i32(0x10000), i16(0x100), new byte[10],
                matrix, new byte[24], i32(2));
        byte[] tkhd = box("tkhd", i32(7), i32(0), i32(0), i32(1), i32(0), i32(ms), new byte[8], i16(0), i16(0),
                i16(0x100), i16(0), matrix, i32(0), i32(0));
        byte[] mdhd = box("mdhd", i32(0), i32(0), i32(0), i32(32000), i32(samples), i16(0x55C4), i16(0));
        byte[] hdlr = box("hdlr", i32(0), i32(0), ascii("soun"), new byte[12], ascii("SoundHandler\0"));
        byte[] dinf = box("dinf", box("dref", i32(0), i32(1), box("url ", i32(1))));
        byte[] decoder = cat(new byte[]{0x04, 13, 0x6B, 0x15, 0, 0, 0}, i32(32000), i32(32000));
        byte[] es = cat(new byte[]{0x03, (byte) (3 + decoder.length + 3), 0, 1, 0}, decoder, new byte[]{0x06, 1, 2});
        byte[] mp4a = box("mp4a", new byte[6], i16(1), new byte[8], i16(1), i16(16), i16(0), i16(0), i32(32000 << 16),
                box("esds", i32(0), es));
        byte[] stbl = box("stbl", box("stsd", i32(0), i32(1), mp4a), box("stts", i32(0), i32(1), i32(frames), i32(1152)),
                box("stsc", i32(0), i32(1), i32(1), i32(frames), i32(1)), box("stsz", i32(0), i32(144), i32(frames)),
                box("stco", i32(0), i32(1), i32(dataOffset)));
        byte[] minf = box("minf", box("smhd", i32(0), i32(0)), dinf, stbl);
        return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
    }

    static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = cat(parts);
        return cat(i32(body.length + 8), ascii(type), body);
    }

    static byte[] cat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p);
        }
        return out.toByteArray();
    }

    static byte[] i32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    static byte[] i16(int v) {
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    static String lyricExt(Node n) {
        return n.attr("lyricfmt", "lrc");
    }

    /**
     * An LRC file: the song's lines spread evenly over the length of its generated sound (see file()).
     * As .lrcx each word carries &lt;a,b&gt; with a = offset + length, b = offset - length (ms in the
     * line), which LrcxParser turns back into the word's start and end (no kuwo tag: scale 1).
 * A "lyricoffset" attribute adds an [offset:ms] tag.
     */
    static String lrc(Node n) {
        String[] lines = n.attr("lyric", "").split("/");
        boolean lrcx = lyricExt(n).equals("lrcx");
        int step = Math.max(100, Math.min(5, n.num("duration", 5)) * 1000 / (lines.length + 1));
        StringBuilder sb = new StringBuilder("[ti:" + n.name + "]\n[ar:" + n.attr("artist", "") + "]\n");
        if (n.a.containsKey("lyricoffset")) sb.append("[offset:").append(n.attr("lyricoffset", "")).append("]\n");
        for (int i = 0; i < lines.length; i++) {
            int t = step * (i + 1);
            sb.append(String.format(Locale.ROOT, "[%02d:%02d.%02d]", t / 60000, t / 1000 % 60, t % 1000 / 10));
            String[] words = lines[i].trim().split(" ");
            for (int w = 0; w < words.length; w++) {
                int len = step / words.length, off = len * w;
                sb.append(w > 0 ? " " : "").append(lrcx ? "<" + (off + len) + "," + (off - len) + ">" : "").append(words[w]);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * A game package: the game's files and the .cfg.dat manifest ("name:size" per line) that
     * CocosLoadingActivity checks after unzipping. HTML games (gtype 1) get index.html, which
     * GameServerActivity opens; the others get the files a cocos game directory holds.
     */
    static byte[] gameZip(Node n) throws IOException {
        Map<String, byte[]> content = new LinkedHashMap<>();
        if (n.num("gtype", 0) == 1) {
            content.put("index.html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n.name
                    + "</title><script src=\"game.js\"></script></head><body><img src=\"img/logo.png\"><canvas id=\"game\" width=\"320\" height=\"240\"></canvas></body></html>\n")
                    .getBytes(StandardCharsets.UTF_8));
            content.put("img/logo.dd", png(n.id)); // StaticFileServer answers img/logo.png with it
            content.put("game.js", ("var game = {id: " + n.id + ", name: \"" + n.name + "\", version: " + n.num("ver", 1) + "};\n")
                    .getBytes(StandardCharsets.UTF_8));
        } else {
            content.put("main.js", ("cc.game.run({id: " + n.id + ", name: \"" + n.name + "\"});\n").getBytes(StandardCharsets.UTF_8));
            content.put("project.json", ("{\"id\":" + n.id + ",\"name\":\"" + n.name + "\",\"version\":" + n.num("ver", 1) + "}\n")
                    .getBytes(StandardCharsets.UTF_8));
            content.put("res/readme.txt", (n.attr("desc", n.name) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder manifest = new StringBuilder();
        content.forEach((k, v) -> manifest.append(k).append(':').append(v.length).append('\n'));
        content.put(".cfg.dat", manifest.toString().getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : content.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(1577836800000L); // fixed, so every request gets the same bytes
                CRC32 crc = new CRC32();
                crc.update(e.getValue());
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(e.getValue().length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        byte[] out = bytes.toByteArray();
        if (n.num("damaged", 0) > 0) {
            // a package that does not match what it declares: its first file's first byte is changed
            // after packing, so that file no longer has the checksum the package gives for it
            byte[] first = content.values().iterator().next();
            for (int i = 0; i + first.length <= out.length; i++) {
                if (java.util.Arrays.equals(out, i, i + first.length, first, 0, first.length)) {
                    out[i] ^= 0x20;
                    break;
                }
            }
        }
        return out;
    }

    /**
     * GameDetailActivity's page of a paid game (buygame.php?isbuy&id&price&vprice&oriprice): the
     * game, its prices and, while it is not bought (isbuy=0), the buy link ddip://.../buystudy.
     */
    Reply buyGamePage(Map<String, String> q) {
        Node n = node(intParam(q, "id", 0));
        if (n == null || !n.kind.equals("game")) {
            return Reply.notFound();
        }
        String buy = intParam(q, "isbuy", 0) == 0
                ? "<a id=\"buy\" href=\"ddip://kidsapp/buystudy?id=" + n.id + "\">Buy " + intParam(q, "price", 0) / 100.0 + "</a>"
                : "<p>Bought</p>";
        return Reply.of(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n.name
                + "</title></head><body><h1>" + n.name + "</h1><p>" + n.attr("desc", "") + "</p><p>Price "
                + intParam(q, "price", 0) / 100.0 + ", members " + intParam(q, "vprice", 0) / 100.0 + ", was "
                + intParam(q, "oriprice", 0) / 100.0 + "</p>" + buy + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- a tiny JSON reader and writer

    /** JSON text to and from Map / List / String / Long / Double / Boolean / null. */
    // ---------------------------------------------------------------- The picture-book part's server (picture books and characters)
    // The picture-book part's Retrofit ApiService posts forms to http://cdn.example/chineseAI/api/<call>; every answer is plain
    // JSON {status:{code (0 ok), pn, hasmore, msg}, baseUrl, list | info | usrinfo | ...}. Its files (book
    // pictures and sounds, character strokes and sounds, uploads) live under /chineseAI/ too. Data rows:
    // atab (library tabs), acollect (collections of a tab), abook (picture books of a collection or tab),
    // azi (characters: strokes), auser (readers), arecord (their recordings of a book), agood (VIP goods).

    private final Map<String, Map<String, Object>> aUsers = new ConcurrentHashMap<>();
    private final Map<String, Set<Long>> aFavors = new ConcurrentHashMap<>();
    private final Map<String, List<Long>> aHistory = new ConcurrentHashMap<>();
    private final Map<String, Integer> aSteps = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> aLikes = new ConcurrentHashMap<>();
    /** Recordings readers add (addRecord), newest last. */
    private final List<Map<String, Object>> aAdded = new CopyOnWriteArrayList<>();

    String aBase() {
        return "http://cdn.example/chineseAI/";
    }

    Reply aJson(Map<String, Object> obj) {
        return Reply.of(200, "application/json; charset=utf-8", Json.write(obj).getBytes(StandardCharsets.UTF_8));
    }

    Reply aOk(Object... kv) {
        Map<String, Object> m = map(kv);
        m.put("status", map("code", 0, "msg", "ok"));
        m.put("baseUrl", aBase());
        return aJson(m);
    }

    Reply aFail(int code, String msg) {
        return aJson(map("status", map("code", code, "msg", msg), "baseUrl", aBase()));
    }

    /** A page pn of pc items of list, with status.pn and status.hasmore. */
    Reply aPage(List<?> all, Map<String, String> q, Object... extra) {
        int pn = Math.max(0, intParam(q, "pn", 0)), pc = Math.max(1, intParam(q, "pc", 20));
        List<?> page = all.subList(Math.min(all.size(), pn * pc), Math.min(all.size(), (pn + 1) * pc));
        Map<String, Object> m = map(extra);
        m.put("status", map("code", 0, "pn", pn, "hasmore", (pn + 1) * pc < all.size(), "msg", "ok"));
        m.put("baseUrl", aBase());
        m.put("list", new ArrayList<>(page));
        return aJson(m);
    }

    static List<Integer> aIds(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String p : csv.replaceAll("[\\[\\] ]", "").split(",")) {
            if (!p.isEmpty()) {
                out.add(Integer.parseInt(p));
            }
        }
        return out;
    }

    /** The goods row that has a discount price (discount=, in fen): its gid and that price. */
    Map<String, Object> aDiscount() {
        for (Node g : ofKind("agood")) {
            if (g.attr("discount", null) != null) {
                return map("gid", "a" + g.id, "price", g.num("discount", 0));
            }
        }
        return null;
    }

    Map<String, Object> aUser(Map<String, String> q) {
        return aUsers.get(q.getOrDefault("uid", ""));
    }

    @SuppressWarnings("unchecked")
    List<Integer> aKnown(Map<String, String> q) {
        Map<String, Object> u = aUser(q);
        return u == null ? new ArrayList<>() : (List<Integer>) u.get("know");
    }

    /** Rank: the share (percent) of readers knowing fewer characters; level: from characters and books. */
    @SuppressWarnings("unchecked")
    void aScore(Map<String, Object> u) {
        int know = ((List<Integer>) u.get("know")).size();
        u.put("rank", Math.round(1000.0 * know / (know + 20)) / 10.0);
        u.put("level", know / 10 + (Integer) u.get("read") / 3);
    }

    Map<String, Object> aBook(Node b, Map<String, String> q) {
        String uid = q.getOrDefault("uid", "");
        List<Integer> unknow = aIds(b.attr("unknow", ""));
        unknow.removeAll(aKnown(q));
        return map("bid", b.id, "cid", b.pid, "title", b.name, "cover", "/cover.png", "audio", "/title.mp3",
                "type", b.attr("free", "0").equals("1") ? "free" : "vip", "forFree", b.attr("free", "0").equals("1"),
                "favor", aFavors.getOrDefault(uid, Set.of()).contains((long) b.id), "unknow", unknow,
                "step", aSteps.getOrDefault(uid + "/" + b.id, 0), "count", b.attr("pages", b.name).replace("/", "").length(), "time", b.attr("time", "2026-01-01"));
    }

    /** The books of a tab or collection id (tab: its own and its collections'), "0": all. */
    List<Node> aBooksOf(String id) {
        int n = id.matches("\\d+") ? Integer.parseInt(id) : 0;
        List<Node> out = new ArrayList<>();
        for (Node b : ofKind("abook")) {
            Node parent = node(b.pid);
            if (n == 0 || b.pid == n || (parent != null && parent.pid == n)) {
                out.add(b);
            }
        }
        return out;
    }

    Map<String, Object> aRecord(Node r) {
        Node owner = node(r.num("user", 0));
        Node book = node(r.pid);
        return map("rid", r.id, "bid", r.pid, "title", book == null ? r.name : book.name, "uname", owner == null ? "" : owner.name,
                "uid", owner == null ? "" : owner.attr("uid", ""), "headpic", "", "ctime", r.attr("ctime", "2026-01-01 10:00:00"),
                "cover", "cover.png", "audio", "record/" + r.id + ".mp3", "like", r.playcnt + aLikes.getOrDefault((long) r.id, Set.of()).size(),
                "level", owner == null ? 0 : owner.num("level", 0), "age", owner == null ? 0 : owner.num("age", 0),
                "read", owner == null ? 0 : owner.num("read", 0), "days", owner == null ? 0 : owner.num("days", 0),
                "count", 1, "type", "record");
    }

    @SuppressWarnings("unchecked")
    Reply aiword(String method, String path, Map<String, String> q) throws Exception {
        byte[] stored = files.get(path);
        if (stored != null) {
            return Reply.of(200, contentType(path), stored);
        }
        if ("PUT".equals(method)) {
            return Reply.text("ok");
        }
        if (!path.startsWith("/chineseAI/api/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.contains("/character/v1/stroke/")) { // a character's strokes: count from its azi row
                Node zi = node(Integer.parseInt(name.replace(".json", "")));
                if (zi == null) {
                    return Reply.notFound();
                }
                List<Object> strokes = new ArrayList<>();
                for (int i = 0; i < zi.num("strokes", 1); i++) {
                    int y = 112 + i * 800 / zi.num("strokes", 1);
                    strokes.add(List.of(List.of(160, y), List.of(512, y + 40), List.of(864, y)));
                }
                return aJson(map("id", zi.id, "strokes", strokes));
            }
            if (name.endsWith(".png") || name.endsWith(".jpg")) {
                return Reply.of(200, "image/png", png(path.hashCode()));
            }
            if (name.endsWith(".mp3") || name.endsWith(".m4a")) {
                return Reply.of(200, "audio/mpeg", silentMp3(1));
            }
            return Reply.notFound();
        }
        String call = path.substring("/chineseAI/api/".length());
        String uid = q.getOrDefault("uid", "");
        Map<String, Object> u = aUser(q);
        switch (call) {
            case "register": { // first sign-in makes the reader (isreg 0); later ones find them (isreg 1)
                if (uid.isEmpty()) {
                    return aFail(1, "no uid");
                }
                Map<String, Object> user = aUsers.get(uid);
                if (user == null) {
                    user = new LinkedHashMap<>(map("uid", uid, "unionId", q.getOrDefault("unionId", ""), "name", "",
                            "headpic", q.getOrDefault("headpic", ""), "sex", 0, "birth", "", "age", 0, "istest", 0, "isreg", 0,
                            "know", new ArrayList<Integer>(), "level", 0, "date", java.time.LocalDate.now().toString(),
                            "rank", 0, "read", 0, "time", 0, "count", 0, "like", 0, "free", map("total", 3, "cur", 0)));
                    aUsers.put(uid, user);
                    Map<String, Object> first = new LinkedHashMap<>(user);
                    user.put("isreg", 1);
                    return aOk("usrinfo", first, "discount", aDiscount());
                }
                return aOk("usrinfo", user, "discount", aDiscount());
            }
            case "checkName": { // refused when another reader has it
                String name = q.getOrDefault("name", "").trim();
                boolean taken = ofKind("auser").stream().anyMatch(n -> n.name.equals(name))
                        || aUsers.values().stream().anyMatch(o -> name.equals(o.get("name")) && !o.get("uid").equals(uid));
                return name.isEmpty() || taken ? aFail(1, "name taken") : aOk();
            }
            case "checkPic":
                return aOk();
            case "update": {
                if (u == null) {
                    return aFail(1, "no user");
                }
                for (String k : List.of("name", "headpic", "birth")) {
                    if (q.containsKey(k)) {
                        u.put(k, q.get(k));
                    }
                }
                if (q.containsKey("sex")) {
                    u.put("sex", intParam(q, "sex", 0));
                }
                if (q.containsKey("birth") && q.get("birth").length() >= 4) {
                    u.put("age", java.time.LocalDate.now().getYear() - Integer.parseInt(q.get("birth").substring(0, 4)));
                }
                if (q.containsKey("know")) {
                    List<Integer> know = (List<Integer>) u.get("know");
                    for (Integer id : aIds(q.get("know"))) {
                        if (!know.contains(id)) {
                            know.add(id);
                        }
                    }
                }
                if (q.containsKey("istest")) {
                    u.put("istest", 1);
                }
                u.put("read", (Integer) u.get("read") + intParam(q, "read", 0));
                u.put("time", (Integer) u.get("time") + intParam(q, "time", 0));
                if (q.containsKey("incfree")) {
                    Map<String, Object> free = (Map<String, Object>) u.get("free");
                    free.put("cur", Math.min((Integer) free.get("total"), (Integer) free.get("cur") + 1));
                }
                aScore(u);
                return aOk("usrinfo", u);
            }
            case "unregister":
                aUsers.remove(uid);
                return aOk();
            case "getLevel": { // the level, and the next level's targets: recordings made, likes on them
                if (u == null) {
                    return aFail(1, "no user");
                }
                int level = (Integer) u.get("level");
                long likes = aAdded.stream().filter(r -> uid.equals(r.get("uid"))).mapToLong(r -> ((Number) r.get("like")).longValue()).sum();
                return aOk("level", level, "date", u.get("date"), "record", map("cur", u.get("count"), "total", (level + 1) * 2),
                        "ulike", map("cur", likes, "total", (level + 1) * 5));
            }
            case "getUserLevels": {
                List<Object> levels = new ArrayList<>();
                for (int l = 1; u != null && l <= (Integer) u.get("level"); l++) {
                    levels.add(map("level", l, "date", u.get("date")));
                }
                return aOk("levels", levels, "level", u == null ? 0 : u.get("level"), "rank", u == null ? 0 : u.get("rank"));
            }
            case "getBookTabs": {
                List<Object> tabs = new ArrayList<>();
                for (Node t : ofKind("atab")) {
                    tabs.add(map("id", t.id, "title", t.name, "audio", "tab/" + t.id + ".mp3", "islib", t.attr("islib", "0").equals("1")));
                }
                return aOk("list", tabs);
            }
            case "getCollectBooks": {
                List<Object> list = new ArrayList<>();
                for (Node c : ofKind("acollect")) {
                    if (c.pid == intParam(q, "id", -1)) {
                        list.add(map("cid", c.id, "title", c.name, "desc", c.attr("desc", ""), "cover", "collect/" + c.id + ".png",
                                "pic", "collect/" + c.id + "_pic.png", "audio", "collect/" + c.id + ".mp3", "finish", false));
                    }
                }
                return aPage(list, q);
            }
            case "getBookList": { // id "0": all books; "a-b": those with a to b new characters; else a tab or collection
                String id = q.getOrDefault("id", "0");
                List<Object> list = new ArrayList<>();
                for (Node b : aBooksOf(id.contains("-") ? "0" : id)) {
                    Map<String, Object> m = aBook(b, q);
                    int n = ((List<?>) m.get("unknow")).size();
                    if (!id.contains("-") || (n >= Integer.parseInt(id.split("-")[0]) && n <= Integer.parseInt(id.split("-")[1]))) {
                        list.add(m);
                    }
                }
                return aPage(list, q);
            }
            case "getBookDetail": {
                Node b = node(intParam(q, "bid", -1));
                if (b == null || !b.kind.equals("abook")) {
                    return aFail(1, "no book");
                }
                List<Object> sen = new ArrayList<>();
                String[] pages = b.attr("pages", b.name).split("/");
                for (int i = 0; i < pages.length; i++) {
                    sen.add(map("text", pages[i], "imgUrl", "p" + (i + 1) + ".png", "audioUrl", "p" + (i + 1) + ".mp3", "textIdArr", List.of()));
                }
                if (u != null && !aHistory.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).contains((long) b.id)) {
                    aHistory.get(uid).add(0, (long) b.id);
                }
                return aOk("info", aBook(b, q), "sen", Json.write(sen));
            }
            case "favorBook": {
                if (u == null) {
                    return aFail(1, "no user");
                }
                Set<Long> fav = aFavors.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
                long bid = intParam(q, "bid", -1);
                if (!fav.remove(bid)) {
                    fav.add(bid);
                }
                return aOk();
            }
            case "updateStep":
                aSteps.merge(uid + "/" + q.getOrDefault("bid", ""), intParam(q, "step", 0), Math::max);
                return aOk();
            case "getFavorBooks":
            case "getReadHistory": {
                List<Long> bids = call.equals("getFavorBooks") ? new ArrayList<>(aFavors.getOrDefault(uid, Set.of()))
                        : aHistory.getOrDefault(uid, List.of());
                List<Object> list = new ArrayList<>();
                for (Long bid : bids) {
                    Map<String, Object> m = aBook(node(bid.intValue()), q);
                    m.put("rtime", java.time.LocalDate.now().toString());
                    list.add(m);
                }
                return aPage(list, q);
            }
            case "getRecordList":
            case "getRecordBookList":
            case "getRecordBooks":
            case "getRecordWall": { // hot: most liked; star: readers' best; new: newest; mine; a book's wall
                List<Map<String, Object>> list = new ArrayList<>();
                List<Map<String, Object>> all = new ArrayList<>();
                ofKind("arecord").forEach(r -> all.add(aRecord(r)));
                all.addAll(aAdded);
                for (Map<String, Object> m : all) {
                    boolean mine = uid.equals(m.get("uid"));
                    long bid = ((Number) m.get("bid")).longValue();
                    if ((call.equals("getRecordBooks") && !mine) || (call.equals("getRecordWall") && bid != intParam(q, "bid", (int) bid))) {
                        continue;
                    }
                    list.add(m);
                }
                if (call.equals("getRecordBookList")) {
                    list.sort((a, b) -> String.valueOf(b.get("ctime")).compareTo(String.valueOf(a.get("ctime"))));
                } else {
                    list.sort((a, b) -> Long.compare(((Number) b.get("like")).longValue(), ((Number) a.get("like")).longValue()));
                }
                return aPage(list, q);
            }
            case "likeRecord": {
                long rid = intParam(q, "rid", -1);
                aLikes.computeIfAbsent(rid, k -> ConcurrentHashMap.newKeySet()).add(uid);
                Node r = node((int) rid);
                return r == null ? aFail(1, "no record") : aOk("like", aRecord(r).get("like"));
            }
            case "addRecord": { // a reader's recording of a book: its pages were uploaded as book/BID/record/UID_PAGE.wav
                Node b = node(intParam(q, "bid", -1));
                if (u == null || b == null) {
                    return aFail(1, "no user or book");
                }
                List<Object> sen = new ArrayList<>();
                for (int i = 0; i < intParam(q, "pages", 0); i++) {
                    String audio = "book/" + b.id + "/record/" + uid + "_" + i + ".wav";
                    if (!files.containsKey("/chineseAI/" + audio)) {
                        return aFail(2, "page " + i + " not uploaded");
                    }
                    sen.add(map("audioUrl", audio, "imgUrl", "p" + (i + 1) + ".png"));
                }
                Map<String, Object> rec = map("rid", 800000 + seq.getAndIncrement(), "bid", b.id, "title", b.name, "uname", u.get("name"),
                        "uid", uid, "headpic", u.get("headpic"), "ctime", java.time.LocalDateTime.now().toString().replace('T', ' ').substring(0, 19),
                        "cover", "cover.png", "audio", "record/" + uid + "_0.wav", "like", 0, "level", u.get("level"), "age", u.get("age"),
                        "read", u.get("read"), "days", 1, "count", 1, "type", "record", "score", intParam(q, "score", 0), "sen", sen);
                aAdded.add(rec);
                u.put("count", (Integer) u.get("count") + 1);
                return aOk("rid", rec.get("rid"));
            }
            case "delRecord":
                aAdded.removeIf(r -> r.get("rid").equals(intParam(q, "rid", -1)) && uid.equals(r.get("uid")));
                return aOk();
            case "getGrowRecords": {
                String today = java.time.LocalDate.now().toString();
                int know = u == null ? 0 : ((List<?>) u.get("know")).size();
                int read = u == null ? 0 : (Integer) u.get("read");
                return aOk("know", map(today, know), "read", map(today, read), "level", u == null ? 0 : u.get("level"));
            }
            case "getGoods": {
                List<Object> goods = new ArrayList<>();
                for (Node g : ofKind("agood")) {
                    goods.add(map("gid", "a" + g.id, "name", g.name, "price", g.num("price", 0), "desc", g.attr("desc", ""),
                            "rec", g.attr("rec", "0").equals("1")));
                }
                return aOk("glist", goods, "discount", aDiscount());
            }
            case "getList":
                return aPage(new ArrayList<>(), q);
            default:
                return aFail(404, "unknown call " + call);
        }
    }

    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object read(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length()) {
                throw new IllegalArgumentException("trailing text at " + j.i);
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}') {
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']') {
                        return l;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return true;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return false;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String num = s.substring(start, i);
            if (num.isEmpty()) {
                throw new IllegalArgumentException("bad JSON at " + start);
            }
            return num.matches("-?\\d+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof Iterable) {
                sb.append('[');
                boolean first = true;
                for (Object o : (Iterable<?>) v) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                quote(sb, String.valueOf(v));
            }
        }

        private static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
