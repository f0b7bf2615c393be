// Stand-in for the app's backend server, which can't be had here: a small working HTTP server
// for the API the app calls (bus lines, routes, ratings, reports with pictures, problem
// categories, news, accounts, version check). It does the real work over its own in-memory store,
// seeded from /backend/seed.json on the class path (or stubs/backend/seed.json from the working
// directory). It listens on 127.0.0.1 only; the base URL is http://127.0.0.1:<port>/apiV2/.
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class BackendServer {
    public static final int PAGE_SIZE = 5;
    private static final String PREFIX = "/apiV2/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private static final byte[] PLACEHOLDER = placeholderPng();

    // The store. Field names map to the seed's snake_case keys (startGate <-> "start_gate").
    static final class Line { int id; String name, startGate, endGate; List<String> route = new ArrayList<>(); }
    static final class Vehicle { int id, lineId; String number; }
    static final class Category { int id; String name; }
    static final class Article { int id; String title, shortDescription, longDescription, postDate; }
    static final class User { String id, userName, role, profilePic, email, token; }
    static final class Rating { int lineId; String user, busNum; float rating; }
    static final class Report {
        int id, lineId, vehicleId, problemId, isKnow, isReply;
        String socialId, description, reportDate, reportReply;
        transient byte[] picture;
    }
    static final class Store {
        int currentVersion;
        List<Line> lines = new ArrayList<>();
        List<Vehicle> vehicles = new ArrayList<>();
        List<Category> problems = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Report> reports = new ArrayList<>();
        List<Rating> ratings = new ArrayList<>();
        List<Article> news = new ArrayList<>();
    }

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String base;

    private BackendServer(int port) throws IOException {
        store = loadSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with a fresh store from the seed. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.base);
    }

    // ---- HTTP plumbing ----

    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }
    private static HttpError notFound(String what) { return new HttpError(404, "not found: " + what); }
    private static HttpError bad(String what) { return new HttpError(400, "bad request: " + what); }

    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }
    private static Reply json(int status, Object o) {
        return new Reply(status, JSON, GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }
    private static Reply json(Object o) { return json(200, o); }

    private static final class Request {
        final String method; final String[] path; final Map<String, String> query;
        final Headers headers; final byte[] body;
        Request(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            if (!raw.startsWith(PREFIX)) throw notFound(raw);
            raw = raw.substring(PREFIX.length());
            if (raw.endsWith("/")) raw = raw.substring(0, raw.length() - 1);
            path = Arrays.stream(raw.split("/", -1)).map(s -> decode(s.replace("+", "%2B")))
                    .toArray(String[]::new);
            query = parseForm(ex.getRequestURI().getRawQuery());
            headers = ex.getRequestHeaders();
            this.body = body;
        }
        /** True when the method matches and the path matches the pattern ('*' = any one segment). */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != path.length) return false;
            for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(path[i])) return false;
            return true;
        }
        Map<String, String> form() { return parseForm(new String(body, StandardCharsets.UTF_8)); }
        String user() { String u = headers.getFirst("Authorization"); return u == null ? "" : u; }
        int page() {
            String p = query.get("page");
            return p == null ? 1 : Math.max(1, parseInt(p, "page"));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Request request = new Request(ex, body);
            synchronized (store) { reply = route(request); }
        } catch (HttpError e) {
            reply = json(e.status, Map.of("error", e.getMessage()));
        } catch (IllegalArgumentException e) {
            reply = json(400, Map.of("error", "bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            reply = json(500, Map.of("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
    }

    // ---- endpoints ----

    private Reply route(Request r) {
        if (r.is("GET", "buses") || r.is("GET", "buses_rating")) {
            return data(store.lines.stream().map(this::busJson).collect(Collectors.toList()));
        }
        if (r.is("GET", "buses/report_reply")) {
            return data(reportsJson(store.reports.stream().filter(x -> x.socialId.equals(r.user()))
                    .sorted(NEWEST_FIRST)));
        }
        if (r.is("GET", "buses/report_check/*")) {
            String number = r.path[2].trim();
            return data(store.vehicles.stream().filter(v -> v.number.equalsIgnoreCase(number))
                    .map(v -> map("id", v.id)).collect(Collectors.toList()));
        }
        if (r.is("GET", "buses/*")) {
            Line line = line(pathInt(r.path[1]));
            List<Map<String, Object>> stops = line.route.stream().map(s -> map("name_mm", s)).collect(Collectors.toList());
            return json(map("route", stops, "bus", summaryJson(line)));
        }
        if (r.is("POST", "buses/rating")) {
            Map<String, String> f = r.form();
            Rating rating = new Rating();
            rating.lineId = line(parseInt(f.get("bus_id"), "bus_id")).id;
            rating.rating = parseRating(f.get("rating"));
            rating.busNum = f.getOrDefault("bus_num", "");
            rating.user = r.user();
            store.ratings.add(rating);
            return json(map("status", "success"));
        }
        if (r.is("POST", "buses/report")) return postReport(r);
        if (r.is("GET", "report")) {
            return data(page(reportsJson(store.reports.stream().sorted(NEWEST_FIRST)), r.page()));
        }
        if (r.is("GET", "report_reply_all")) {
            return data(page(reportsJson(store.reports.stream().filter(x -> x.isReply == 1)
                    .sorted(NEWEST_FIRST)), r.page()));
        }
        if (r.is("GET", "most_report")) {
            return data(store.lines.stream().filter(l -> reportCount(l) > 0)
                    .sorted(Comparator.comparingLong(this::reportCount).reversed()
                            .thenComparingInt(l -> l.id))
                    .map(this::summaryJson).collect(Collectors.toList()));
        }
        if (r.is("GET", "most_report/*")) {
            Line line = line(pathInt(r.path[1]));
            return data(reportsJson(store.reports.stream().filter(x -> x.lineId == line.id)
                    .sorted(Comparator.comparing((Report x) -> problemName(x.problemId))
                            .thenComparing(NEWEST_FIRST))));
        }
        if (r.is("GET", "problem")) {
            return data(store.problems.stream().map(c -> map("id", c.id, "name", c.name))
                    .collect(Collectors.toList()));
        }
        if (r.is("GET", "news")) {
            List<Map<String, Object>> news = store.news.stream()
                    .sorted(Comparator.comparing((Article a) -> a.postDate).thenComparingInt(a -> a.id).reversed())
                    .map(a -> map("title", a.title, "short_description", a.shortDescription,
                            "long_description", a.longDescription, "post_date", a.postDate))
                    .collect(Collectors.toList());
            return data(page(news, r.page()));
        }
        if (r.is("POST", "account/store")) return storeAccount(r.form());
        if (r.is("POST", "check_version")) {
            int version = parseInt(r.form().get("version"), "version");
            return json(map("status", version < store.currentVersion ? 0 : 1));
        }
        if (r.is("GET", "img/bus/*")) {
            line(pathInt(r.path[2]));
            return new Reply(200, "image/png", PLACEHOLDER);
        }
        if (r.is("GET", "img/report/*")) {
            int id = pathInt(r.path[2]);
            Report report = store.reports.stream().filter(x -> x.id == id && x.picture != null)
                    .findFirst().orElseThrow(() -> notFound("picture " + id));
            return new Reply(200, imageType(report.picture), report.picture);
        }
        throw notFound(String.join("/", r.path));
    }

    private Reply postReport(Request r) {
        Map<String, byte[]> parts = multipart(r.headers.getFirst("Content-Type"), r.body);
        Report report = new Report();
        report.lineId = line(parseInt(text(parts, "bus_id"), "bus_id")).id;
        String vehicle = text(parts, "bus_detail_id");
        report.vehicleId = vehicle == null || vehicle.isEmpty() ? 0 : parseInt(vehicle, "bus_detail_id");
        if (report.vehicleId != 0) vehicle(report.vehicleId);
        report.problemId = parseInt(text(parts, "problem_id"), "problem_id");
        if (problem(report.problemId) == null) throw notFound("problem " + report.problemId);
        String social = text(parts, "social_id");
        report.socialId = social == null ? "" : social;
        String description = text(parts, "description");
        report.description = description == null ? "" : description;
        report.reportDate = LocalDateTime.now(ZoneId.of("Asia/Yangon")).format(DATE);
        report.reportReply = "";
        byte[] picture = parts.get("picture");
        if (picture != null && picture.length > 0) report.picture = picture;
        report.id = store.reports.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        store.reports.add(report);
        return json(map("status", "success"));
    }

    private Reply storeAccount(Map<String, String> f) {
        String id = f.get("id");
        if (id == null || id.isEmpty()) throw bad("id missing");
        User user = store.users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.id = id;
            user.role = "user";
            store.users.add(user);
        }
        if (f.containsKey("user_name")) user.userName = f.get("user_name");
        if (f.containsKey("profile_pic")) user.profilePic = f.get("profile_pic");
        if (f.containsKey("email")) user.email = f.get("email");
        if (f.containsKey("token")) user.token = f.get("token");
        return json(map("status", "success"));
    }

    // ---- store queries and JSON shapes ----

    private static final Comparator<Report> NEWEST_FIRST =
            Comparator.comparing((Report x) -> x.reportDate).thenComparingInt(x -> x.id).reversed();

    private Line line(int id) {
        return store.lines.stream().filter(l -> l.id == id).findFirst().orElseThrow(() -> notFound("bus " + id));
    }
    private Vehicle vehicle(int id) {
        return store.vehicles.stream().filter(v -> v.id == id).findFirst().orElseThrow(() -> notFound("vehicle " + id));
    }
    private Category problem(int id) {
        return store.problems.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }
    private String problemName(int id) {
        Category c = problem(id);
        return c == null ? "" : c.name;
    }
    private long reportCount(Line line) { return store.reports.stream().filter(x -> x.lineId == line.id).count(); }
    private String busImg(Line line) { return base + "img/bus/" + line.id; }

    private Map<String, Object> busJson(Line line) {
        List<Rating> rs = store.ratings.stream().filter(x -> x.lineId == line.id).collect(Collectors.toList());
        double average = rs.stream().mapToDouble(x -> x.rating).average().orElse(0);
        return map("id", line.id, "name", line.name, "bus_img", busImg(line),
                "rating", rs.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", average),
                "user_rating_count", rs.size());
    }

    private Map<String, Object> summaryJson(Line line) {
        return map("id", line.id, "name", line.name, "count_report", reportCount(line),
                "bus_img", busImg(line), "start_gate", line.startGate, "end_gate", line.endGate);
    }

    private List<Map<String, Object>> reportsJson(Stream<Report> reports) {
        return reports.map(x -> {
            Line line = line(x.lineId);
            String number = store.vehicles.stream().filter(v -> v.id == x.vehicleId).map(v -> v.number)
                    .findFirst().orElse("All");
            String role = store.users.stream().filter(u -> u.id.equals(x.socialId)).map(u -> u.role)
                    .findFirst().orElse("user");
            return map("id", x.id, "bus_name", line.name,
                    "bus_img", x.picture != null ? base + "img/report/" + x.id : busImg(line),
                    "description", x.description, "bus_num", number, "problem", problemName(x.problemId),
                    "report_date", x.reportDate, "is_know", x.isKnow, "is_reply", x.isReply,
                    "report_reply", x.reportReply == null ? "" : x.reportReply,
                    "status", "admin".equals(role) ? "admin" : "user");
        }).collect(Collectors.toList());
    }

    private static Reply data(List<?> items) { return json(map("data", items)); }

    private static <T> List<T> page(List<T> all, int page) {
        long from = (long) (page - 1) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    // ---- parsing ----

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    private static int parseInt(String s, String what) {
        if (s == null) throw bad(what + " missing");
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { throw bad(what + " = " + s); }
    }

    private static int pathInt(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { throw notFound(s); }
    }

    private static float parseRating(String s) {
        if (s == null) throw bad("rating missing");
        float f;
        try { f = Float.parseFloat(s.trim()); } catch (NumberFormatException e) { throw bad("rating = " + s); }
        if (!(f >= 0 && f <= 5)) throw bad("rating out of range: " + s);
        return f;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] p = parts.get(name);
        return p == null ? null : new String(p, StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into its parts, keyed by field name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            throw bad("multipart/form-data expected");
        }
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) throw bad("multipart boundary missing");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) throw bad("malformed multipart body");
        while (true) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return parts;
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int headerEnd = indexOf(body, blank, pos);
            if (headerEnd < 0) throw bad("malformed multipart part");
            String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
            int start = headerEnd + blank.length;
            int end = indexOf(body, next, start);
            if (end < 0) throw bad("unterminated multipart part");
            String disposition = null;
            for (String h : headers.split("\r\n")) {
                if (h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = h;
            }
            String name = disposition == null ? null : headerParam(disposition, "name");
            if (name != null) parts.put(name, Arrays.copyOfRange(body, start, end));
            pos = end + 2;
        }
    }

    /** The value of parameter {@code name} in a header like {@code form-data; name="x"}. */
    private static String headerParam(String header, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + Pattern.quote(name) + "\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))")
                .matcher(header);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- seed and pictures ----

    private static Store loadSeed() throws IOException {
        String text;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            if (in != null) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } else {
                Path file = Path.of("stubs", "backend", "seed.json");
                if (!Files.exists(file)) throw new IOException("seed not found: /backend/seed.json or " + file);
                text = Files.readString(file, StandardCharsets.UTF_8);
            }
        }
        Store s = GSON.fromJson(text, Store.class);
        for (Report x : s.reports) if (x.socialId == null) x.socialId = "";
        return s;
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        return "application/octet-stream";
    }

    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 50, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
