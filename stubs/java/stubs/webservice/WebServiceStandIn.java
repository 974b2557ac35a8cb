/*
 * STAND-IN, not part of the app: a small local HTTPS replacement for the vehicle-tracking web
 * service (every call db/ makes under /ws/services/), for the address-suggestion service
 * (GetSuggestions, db/SearchAddress) and for the report files behind the reports/{rowno} link.
 * State comes from stubs/data/seed.json and changes for the run. TLS with a self-signed
 * certificate for localhost/127.0.0.1 made by the JDK's keytool at start.
 * Run: java -cp <classes>:<gson.jar> stubs.webservice.WebServiceStandIn [port (8443)] [seed file]
 */
package stubs.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServiceStandIn {
    public static final String SERVICE_PATH = "/ws/services/";
    public static final String SUGGEST_PATH = "/locationbox/services";
    private static final DateTimeFormatter Q_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int port;
    public final String trustStore;
    public final String trustStorePassword;
    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final LocalDateTime now = LocalDateTime.now().withNano(0);

    private static class User {
        JsonObject o;
        List<String> groups = new ArrayList<>();
        Map<String, JsonObject> settings = new LinkedHashMap<>();
        Set<Long> read = new HashSet<>();
    }

    private record Trip(long mobile, LocalDateTime start, LocalDateTime end, JsonObject o) {
    }

    private record Event(long rowno, long mobile, LocalDateTime time, JsonObject o) {
    }

    private record Perf(long mobile, LocalDate day, JsonObject o) {
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mobiles = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<Long, JsonObject> points = new TreeMap<>();
    private final List<JsonObject> alarms = new ArrayList<>();
    private final List<Trip> trips = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final List<Perf> performance = new ArrayList<>();
    private final Map<Long, JsonObject> reports = new HashMap<>();
    private final JsonArray reportGroups = new JsonArray();
    private final JsonArray places;
    private final JsonArray settingsTemplate;
    private final List<JsonObject> supportMessages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, Integer> failNext = new HashMap<>();

    /** A request the service refuses: answered in the app's error form. */
    private static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws Exception {
        WebServiceStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                args.length > 1 ? args[1] : "stubs/data/seed.json");
        System.out.println("Web-service stand-in running (Ctrl-C stops it)");
        System.out.println("  serviceURL " + s.serviceURL());
        System.out.println("  suggestURL " + s.suggestURL());
        System.out.println("  trust store " + s.trustStore + " (password " + s.trustStorePassword + ")");
        System.out.println("  client JVM flags: -Dinfomobil.serviceURL=" + s.serviceURL() + " -Dinfomobil.suggestURL=" + s.suggestURL()
                + " -Djavax.net.ssl.trustStore=" + s.trustStore + " -Djavax.net.ssl.trustStorePassword=" + s.trustStorePassword);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the given seed file. */
    public static WebServiceStandIn start(int port, String seedFile) throws Exception {
        return new WebServiceStandIn(port, Path.of(seedFile));
    }

    public String serviceURL() {
        return "https://127.0.0.1:" + port + SERVICE_PATH;
    }

    /** the suggestion service's base (db/SearchAddress adds /locationbox/services) */
    public String suggestURL() {
        return "https://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop(0);
    }

    private WebServiceStandIn(int port, Path seedFile) throws Exception {
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        places = seed.getAsJsonArray("places");
        settingsTemplate = seed.getAsJsonArray("notificationSettings");
        load(seed);

        Path dir = Files.createTempDirectory("standin-tls");
        String password = Long.toHexString(random.nextLong());
        Path keyStoreFile = dir.resolve("server.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost, O=Stand-in", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.toString(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String keytoolOutput = new String(keytool.getInputStream().readAllBytes());
        if (keytool.waitFor() != 0)
            throw new IOException("keytool failed: " + keytoolOutput);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile.toFile())) {
            keyStore.load(in, password.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", keyStore.getCertificate("standin"));
        Path trustFile = dir.resolve("trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile.toFile())) {
            trust.store(out, password.toCharArray());
        }
        trustStore = trustFile.toString();
        trustStorePassword = password;
        dir.toFile().deleteOnExit();
        keyStoreFile.toFile().deleteOnExit();
        trustFile.toFile().deleteOnExit();

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        this.port = server.getAddress().getPort();
    }

    private void load(JsonObject seed) {
        LocalDate today = now.toLocalDate();
        for (JsonElement e : seed.getAsJsonArray("groups"))
            groups.put(str(e.getAsJsonObject(), "groupKey"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = new User();
            u.o = e.getAsJsonObject();
            for (JsonElement g : u.o.remove("groups").getAsJsonArray())
                u.groups.add(g.getAsString());
            for (JsonElement s : settingsTemplate)
                u.settings.put(str(s.getAsJsonObject(), "key"), s.getAsJsonObject().deepCopy());
            users.put(str(u.o, "username"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("mobiles")) {
            JsonObject m = e.getAsJsonObject();
            stampPosition(m, now.minusMinutes(m.remove("minutesAgo").getAsLong()));
            mobiles.put(m.get("mobile").getAsLong(), m);
        }
        for (JsonElement e : seed.getAsJsonArray("devices"))
            devices.put(str(e.getAsJsonObject(), "imei"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("customerPoints"))
            points.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("alarms")) {
            JsonObject a = e.getAsJsonObject();
            alarms.add(alarm(a.get("mobile").getAsLong(), str(a, "alarm_type"), a.get("distance").getAsInt(),
                    a.get("longitude").getAsDouble(), a.get("latitude").getAsDouble(), str(a, "username")));
        }
        for (JsonElement e : seed.getAsJsonArray("trips")) {
            JsonObject t = e.getAsJsonObject();
            LocalDate day = today.plusDays(t.get("day").getAsLong());
            trips.add(new Trip(t.get("mobile").getAsLong(), day.atTime(LocalTime.parse(str(t, "start"))),
                    day.atTime(LocalTime.parse(str(t, "end"))), t));
        }
        trips.sort(Comparator.comparing(Trip::start));
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject v = e.getAsJsonObject();
            events.add(new Event(v.get("rowno").getAsLong(), v.get("mobile").getAsLong(),
                    today.plusDays(v.get("day").getAsLong()).atTime(LocalTime.parse(str(v, "time"))), v));
        }
        events.sort(Comparator.comparing(Event::time).reversed());
        for (JsonElement e : seed.getAsJsonArray("performance")) {
            JsonObject p = e.getAsJsonObject();
            performance.add(new Perf(p.get("mobile").getAsLong(), today.plusDays(p.get("day").getAsLong()), p));
        }
        for (JsonElement e : seed.getAsJsonArray("reportGroups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            for (JsonElement r : g.getAsJsonArray("report")) {
                reports.put(r.getAsJsonObject().get("rowno").getAsLong(), r.getAsJsonObject().deepCopy());
                r.getAsJsonObject().remove("kind");
            }
            reportGroups.add(g);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.startsWith(SERVICE_PATH)) {
                String service = decodePath(path.substring(SERVICE_PATH.length()));
                JsonObject answer;
                synchronized (this) {
                    hits.merge(service, 1, Integer::sum);
                    Integer fail = failNext.get(service);
                    if (fail != null && fail > 0) {
                        failNext.put(service, fail - 1);
                        send(ex, 503, "text/plain", "service unavailable".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    answer = service(method, service, q, "https://" + ex.getRequestHeaders().getFirst("Host"));
                }
                if (answer == null)
                    send(ex, 404, "application/json", json(err("Unknown service " + method + " " + service)));
                else
                    send(ex, 200, "application/json", json(answer));
            } else if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring("/files/".length()));
                }
                if (file == null)
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 200, "application/pdf", file);
            } else if (path.startsWith("/standin/")) {
                synchronized (this) {
                    JsonObject r = ok();
                    if (path.equals("/standin/fail"))
                        failNext.put(q.get("path"), Integer.parseInt(q.get("times")));
                    else
                        r.addProperty("hits", hits.getOrDefault(q.get("path"), 0));
                    send(ex, 200, "application/json", json(r));
                }
            } else if (path.equals(SUGGEST_PATH)) {
                send(ex, 200, "application/json", json(suggestions(q)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", json(err(String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("application/json") ? type + "; charset=utf-8" : type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] json(JsonObject o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** Query string to a map; a bare name (OkHttp's null value) maps to null. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null)
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq < 0)
                    q.put(URLDecoder.decode(part, StandardCharsets.UTF_8), null);
                else
                    q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static String decodePath(String raw) {
        return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- the tracking service

    private JsonObject service(String method, String path, Map<String, String> q, String base) {
        String[] seg = path.split("/", -1);
        String call = method + " " + path;
        try {
            switch (call) {
                case "POST registeractivationpost":
                    return login(q);
                case "GET checkactivation":
                    return signup(q);
                case "GET retrievepasswordwithmail":
                    return retrievePassword(q);
            }
            User u = q.get("token") == null ? null : tokens.get(q.get("token"));
            if (u == null)
                throw new Refused("Session is not valid (token missing or unknown); please log in again");
            if (seg.length == 3 && method.equals("GET") && seg[0].equals("mobiles") && seg[1].equals("group"))
                return mobileList(u, group(u, seg[2]), 40);
            if (seg.length == 3 && method.equals("GET") && seg[0].equals("mobiles") && seg[1].equals("groupstatus"))
                return mobileList(u, isBlank(q.get("groupname")) ? null : group(u, q.get("groupname")), status(seg[2]));
            if (seg.length == 2 && method.equals("GET") && seg[0].equals("mobiles"))
                return singleMobile(mobile(u, seg[1]));
            if (seg.length == 3 && method.equals("GET") && seg[0].equals("intervaldata") && seg[1].equals("trips"))
                return trips(mobile(u, seg[2]), time(q, "startTime"), time(q, "endTime"));
            if (seg.length == 2 && method.equals("GET") && seg[0].equals("lightpositions"))
                return positions(mobile(u, seg[1]), time(q, "startTime"), time(q, "endTime"), "0".equals(q.get("lineMode")));
            if (seg.length == 2 && method.equals("GET") && seg[0].equals("score"))
                return scores(u, mobile(u, seg[1]), time(q, "startTime"), time(q, "endTime"));
            if (seg.length == 3 && method.equals("GET") && seg[0].equals("score") && seg[1].equals("event"))
                return eventScores(u, mobile(u, seg[2]), time(q, "startTime"), time(q, "endTime"));
            if (seg.length == 2 && method.equals("GET") && seg[0].equals("reports") && !seg[1].equals("grouplist"))
                return reportLink(u, seg[1], q, base);
            switch (call) {
                case "GET auth/validate":
                    return ok();
                case "GET user":
                    return user(u, q);
                case "PUT auth/changepassword":
                    return changePassword(u, q);
                case "GET usergroups":
                    return userGroups(u);
                case "GET customerpoint":
                    return customerPoints(q);
                case "PUT customerpoint":
                    return savePoint(u, q, null);
                case "PUT customerpoint/update":
                    return savePoint(u, q, point(q.get("regionId")));
                case "DELETE customerpoint":
                    return deletePoint(u, q);
                case "GET tripsummaryinfo":
                    return tripSummary(mobile(u, q.get("mobile")), q.get("date"));
                case "GET driveperformance":
                    return drivePerformance(u, mobile(u, q.get("mobileId")), time(q, "startTime"), time(q, "endTime"));
                case "GET reports/grouplist":
                    JsonObject r = ok();
                    r.add("reportGroup", reportGroups.deepCopy());
                    return r;
                case "GET usernotification/getusernotificationbyinterval":
                    return notifications(u, q);
                case "PUT usernotification/markallusernotification":
                    return markAll(u, time(q, "startDate"), time(q, "endDate"));
                case "PUT usernotification/marksingleusernotification":
                    return markSingle(u, q);
                case "GET notification/list":
                    return notificationSettings(u);
                case "PUT alarm/set":
                    return setNotification(u, q.get("alarms"));
                case "GET alarm":
                    return alarms(u, q);
                case "PUT alarm":
                    return setAlarm(u, q);
                case "DELETE alarm":
                    return removeAlarm(u, q);
                case "GET lightevents":
                    return lightEvents(u, q);
                case "POST support/sendinfo":
                    return support(u, q);
                case "GET addMobileActivation":
                    return addMobile(u, q);
            }
            return null;
        } catch (Refused e) {
            if (path.equals("addMobileActivation")) {
                JsonObject r = new JsonObject();
                JsonObject d = err(e.getMessage());
                d.addProperty("status", -1);
                r.add("drivePerformance", d);
                return r;
            }
            return err(e.getMessage());
        }
    }

    // -- session and account

    private JsonObject login(Map<String, String> q) {
        User u = users.get(q.get("username"));
        if (u == null || !str(u.o, "password").equals(q.get("password"))) {
            JsonObject r = err("Wrong user name or password");
            r.addProperty("token", "");
            return r;
        }
        JsonObject r = ok();
        r.addProperty("token", newToken(u));
        return r;
    }

    private JsonObject signup(Map<String, String> q) {
        for (String k : new String[]{"email", "password", "imei", "plate"})
            if (isBlank(q.get(k)))
                throw new Refused("Missing " + k);
        String email = q.get("email").trim();
        for (User other : users.values())
            if (str(other.o, "username").equalsIgnoreCase(email) || str(other.o, "email").equalsIgnoreCase(email))
                throw new Refused("This e-mail is already registered");
        JsonObject device = devices.remove(q.get("imei"));
        if (device == null)
            throw new Refused("No device with this IMEI is waiting for activation");
        String key = "U" + (users.size() + 1);
        JsonObject g = new JsonObject();
        g.addProperty("groupKey", key);
        g.addProperty("groupName", email);
        g.addProperty("groupValue", q.get("plate"));
        groups.put(key, g);
        User u = new User();
        u.o = new JsonObject();
        u.o.addProperty("username", email);
        u.o.addProperty("password", q.get("password"));
        u.o.addProperty("email", email);
        u.o.addProperty("msisdn", q.get("gsmNo") == null ? "" : q.get("gsmNo"));
        u.o.addProperty("uname", email.split("@")[0]);
        u.o.addProperty("usurname", "");
        u.o.addProperty("company", key);
        u.o.addProperty("companyDesc", "");
        u.o.addProperty("company_in_use", 1);
        u.o.addProperty("privilege", 1);
        u.o.addProperty("rightgeo", 1);
        u.groups.add(key);
        for (JsonElement s : settingsTemplate)
            u.settings.put(str(s.getAsJsonObject(), "key"), s.getAsJsonObject().deepCopy());
        users.put(email, u);
        activate(device, q.get("plate"), key);
        JsonObject r = ok();
        r.addProperty("token", newToken(u));
        return r;
    }

    private JsonObject retrievePassword(Map<String, String> q) {
        User u = users.get(q.get("username"));
        if (u == null || q.get("email") == null || !str(u.o, "email").equalsIgnoreCase(q.get("email").trim()))
            throw new Refused("No user with this user name and e-mail address");
        JsonObject r = ok();
        r.addProperty("errorDesc", "Your password has been sent to " + str(u.o, "email"));
        r.addProperty("data", "");
        return r;
    }

    private JsonObject user(User u, Map<String, String> q) {
        if (q.get("username") != null && !q.get("username").equals(str(u.o, "username")))
            throw new Refused("This session belongs to another user");
        return u.o.deepCopy();
    }

    private JsonObject changePassword(User u, Map<String, String> q) {
        if (isBlank(q.get("newPassword")))
            throw new Refused("The new password is empty");
        u.o.addProperty("password", q.get("newPassword"));
        JsonObject r = ok();
        r.addProperty("data", "");
        return r;
    }

    private String newToken(User u) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(t, u);
        return t;
    }

    // -- groups and mobiles

    private JsonObject userGroups(User u) {
        JsonArray list = new JsonArray();
        for (String k : u.groups)
            list.add(groups.get(k).deepCopy());
        JsonObject r = ok();
        r.add("userGroup", list);
        return r;
    }

    /** a group of the user, by key or by name */
    private String group(User u, String keyOrName) {
        for (String k : u.groups)
            if (k.equalsIgnoreCase(keyOrName) || str(groups.get(k), "groupName").equalsIgnoreCase(keyOrName))
                return k;
        throw new Refused("Unknown group " + keyOrName);
    }

    private static int status(String s) {
        try {
            int status = Integer.parseInt(s);
            if (status >= 40 && status <= 44)
                return status;
        } catch (NumberFormatException ignored) {
        }
        throw new Refused("Unknown status " + s);
    }

    private JsonObject mobileList(User u, String groupKey, int status) {
        JsonArray list = new JsonArray();
        for (JsonObject m : mobiles.values()) {
            String g = str(m, "groupname");
            if ((groupKey == null ? u.groups.contains(g) : groupKey.equals(g)) && (status == 40 || m.get("mobileStatus").getAsInt() == status))
                list.add(mobileJson(m));
        }
        JsonObject r = ok();
        r.add("mobile", list);
        return r;
    }

    private static JsonObject mobileJson(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.remove("imei");
        o.remove("aciklama");
        return o;
    }

    private JsonObject mobile(User u, String id) {
        try {
            JsonObject m = mobiles.get(Long.parseLong(id.trim()));
            if (m != null && u.groups.contains(str(m, "groupname")))
                return m;
        } catch (RuntimeException ignored) {
        }
        throw new Refused("Unknown vehicle " + id);
    }

    private JsonObject singleMobile(JsonObject m) {
        JsonObject o = mobileJson(m);
        for (String k : new String[]{"Kapi", "Isi1", "Isi2", "Nem"}) {
            JsonElement v = o.remove("s" + k);
            if (v != null)
                o.add("S" + k, v);
        }
        o.addProperty("aciklama", str(m, "aciklama"));
        o.addProperty("lbsLocation", str(m, "addr1") + ", " + str(m, "addr2"));
        o.addProperty("groupname", str(groups.get(str(m, "groupname")), "groupName"));
        double lat = m.get("posLatitude").getAsDouble(), lon = m.get("posLongitude").getAsDouble();
        nearest(o, "lbsCustomerPoint", points.values(), lat, lon);
        nearest(o, "lbsPoint", places, lat, lon);
        o.addProperty("status", 0);
        return o;
    }

    /** The name of the nearest of the places (name, latitude, longitude) under key, its distance
     *  in metres under key + "Distance", as the service answers a vehicle's nearest points. */
    private static void nearest(JsonObject o, String key, Iterable<? extends JsonElement> places, double lat, double lon) {
        double best = Double.MAX_VALUE;
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            double d = metres(lat, lon, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
            if (d < best) {
                best = d;
                o.addProperty(key, str(p, "name"));
                o.addProperty(key + "Distance", Math.round(d));
            }
        }
    }

    private void stampPosition(JsonObject m, LocalDateTime at) {
        m.addProperty("posTimestamp", at.format(STAMP));
        m.addProperty("posTimestampStrtime", at.format(SHOWN));
    }

    private void activate(JsonObject device, String alias, String groupKey) {
        long id = mobiles.keySet().stream().mapToLong(Long::longValue).max().orElse(1000) + 1;
        JsonObject m = new JsonObject();
        m.addProperty("mobile", id);
        m.addProperty("imei", str(device, "imei"));
        m.addProperty("alias", alias);
        m.addProperty("groupname", groupKey);
        m.addProperty("mobileStatus", 44);
        m.addProperty("activityStatus", 0);
        m.addProperty("driverInfo", "");
        m.add("posLatitude", device.get("posLatitude"));
        m.add("posLongitude", device.get("posLongitude"));
        m.addProperty("posSpeed", 0);
        m.addProperty("addr1", str(device, "addr1"));
        m.addProperty("addr2", str(device, "addr2"));
        m.addProperty("totalDistanceTravelled", 0);
        m.addProperty("aciklama", "");
        stampPosition(m, now);
        mobiles.put(id, m);
    }

    private JsonObject addMobile(User u, Map<String, String> q) {
        if (isBlank(q.get("alias")))
            throw new Refused("A plate is needed");
        JsonObject d = new JsonObject();
        JsonObject device = devices.get(q.get("imei"));
        boolean known = mobiles.values().stream().anyMatch(m -> str(m, "imei").equals(q.get("imei")));
        if (device != null) {
            devices.remove(q.get("imei"));
            activate(device, q.get("alias").trim(), u.groups.get(0));
            d.addProperty("status", 1);
            d.addProperty("errorDesc", "The vehicle " + q.get("alias").trim() + " has been added");
        } else if (known) {
            d.addProperty("status", -1);
            d.addProperty("errorDesc", "This device is already registered");
        } else {
            d.addProperty("status", 0);
            d.addProperty("errorDesc", "No device with this IMEI was found");
        }
        JsonObject r = new JsonObject();
        r.add("drivePerformance", d);
        return r;
    }

    // -- customer points

    private JsonObject customerPoints(Map<String, String> q) {
        double lon = number(q, "longitude"), lat = number(q, "latitude");
        double radius = isBlank(q.get("radius")) ? 0 : number(q, "radius");
        JsonArray list = new JsonArray();
        for (JsonObject p : points.values()) {
            double d = metres(lat, lon, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
            if (radius > 0 && d > radius)
                continue;
            JsonObject o = p.deepCopy();
            o.addProperty("distance", Math.round(d));
            list.add(o);
        }
        JsonObject r = ok();
        r.add("region", list);
        return r;
    }

    private JsonObject point(String id) {
        try {
            JsonObject p = points.get(Long.parseLong(id.trim()));
            if (p != null)
                return p;
        } catch (RuntimeException ignored) {
        }
        throw new Refused("Unknown point " + id);
    }

    private JsonObject savePoint(User u, Map<String, String> q, JsonObject existing) {
        if (u.o.get("rightgeo").getAsInt() != 1)
            throw new Refused("You have no right to change points");
        if (isBlank(q.get("regionName")))
            throw new Refused("The point needs a name");
        double lon = number(q, "longitude"), lat = number(q, "latitude"), radius = number(q, "radius");
        int type = (int) number(q, "pointtype");
        if (type < -1 || type > 14 || radius <= 0 || Math.abs(lat) > 90 || Math.abs(lon) > 180)
            throw new Refused("Point values out of range");
        JsonObject p = existing;
        if (p == null) {
            p = new JsonObject();
            long id = points.isEmpty() ? 1 : ((TreeMap<Long, JsonObject>) points).lastKey() + 1;
            p.addProperty("id", id);
            p.addProperty("alfaCustId", "");
            points.put(id, p);
        }
        p.addProperty("name", q.get("regionName").trim());
        p.addProperty("tolerance", decimal(radius));
        p.addProperty("latitude", decimal(lat));
        p.addProperty("longitude", decimal(lon));
        p.addProperty("typ", type);
        JsonObject r = ok();
        r.add("id", p.get("id"));
        return r;
    }

    private JsonObject deletePoint(User u, Map<String, String> q) {
        if (u.o.get("rightgeo").getAsInt() != 1)
            throw new Refused("You have no right to change points");
        points.remove(point(q.get("regionId")).get("id").getAsLong());
        return ok();
    }

    // -- trips and positions

    private List<Trip> tripsOf(long mobile, LocalDateTime from, LocalDateTime to) {
        List<Trip> list = new ArrayList<>();
        for (Trip t : trips)
            if (t.mobile == mobile && !t.start.isBefore(from) && t.start.isBefore(to))
                list.add(t);
        return list;
    }

    private static long minutes(Trip t) {
        return java.time.Duration.between(t.start, t.end).toMinutes();
    }

    private static double km(Trip t) {
        return t.o.get("distance").getAsDouble();
    }

    private JsonObject trips(JsonObject m, LocalDateTime from, LocalDateTime to) {
        long id = m.get("mobile").getAsLong();
        JsonArray rows = new JsonArray();
        double distance = 0, speedMax = 0;
        long time = 0, idle = 0;
        for (Trip t : tripsOf(id, from, to)) {
            double odometerEnd = m.get("totalDistanceTravelled").getAsDouble();
            for (Trip later : trips)
                if (later.mobile == id && later.start.isAfter(t.start))
                    odometerEnd -= km(later);
            JsonArray log = new JsonArray();
            for (Event e : events)
                if (e.mobile == id && !e.time.isBefore(t.start) && !e.time.isAfter(t.end))
                    log.add(event(e));
            JsonObject d = new JsonObject();
            d.addProperty("rowNo", rows.size() + 1);
            d.addProperty("alias", str(m, "alias"));
            d.addProperty("startPosTimeStamp", t.start.format(STAMP));
            d.addProperty("stopPosTimeStamp", t.end.format(STAMP));
            d.addProperty("startLbsLocation", str(t.o, "from"));
            d.addProperty("stopLbsLocation", str(t.o, "to"));
            d.addProperty("distanceTako", Math.round(km(t) * 1000));
            d.addProperty("distanceGps", Math.round(km(t) * 1000));
            d.addProperty("deltaTime", minutes(t));
            d.addProperty("startKm", decimal(odometerEnd - km(t)));
            d.addProperty("stopKm", decimal(odometerEnd));
            d.add("speedMax", t.o.get("speedMax"));
            d.addProperty("speedAvg", Math.round(km(t) * 60 / Math.max(1, minutes(t))));
            d.add("rolantiTotal", t.o.get("idle"));
            d.add("speedExceedTime", t.o.get("speedExceed"));
            d.addProperty("eventCount", log.size());
            d.add("logEvents", log);
            d.addProperty("driverName", str(m, "driverInfo"));
            JsonObject info = new JsonObject();
            info.addProperty("alias", str(m, "alias"));
            info.addProperty("brancfireId", "");
            List<double[]> route = route(t);
            StringBuilder wkt = new StringBuilder("LINESTRING(");
            for (double[] p : route)
                wkt.append(wkt.length() > 11 ? ", " : "").append(p[1]).append(' ').append(p[0]);
            info.addProperty("geometry", wkt.append(')').toString());
            info.addProperty("mobile", id);
            info.addProperty("startLbsLocation", str(t.o, "from"));
            info.addProperty("startPosLatitude", route.get(0)[0]);
            info.addProperty("startPosLongitude", route.get(0)[1]);
            info.addProperty("startPosTimeStamp", t.start.format(STAMP));
            info.addProperty("stopLbsLocation", str(t.o, "to"));
            info.addProperty("stopPosLatitude", route.get(route.size() - 1)[0]);
            info.addProperty("stopPosLongitude", route.get(route.size() - 1)[1]);
            info.addProperty("stopPosTimeStamp", t.end.format(STAMP));
            info.addProperty("tripId", id * 10000 + trips.indexOf(t));
            d.add("tripInfo", info);
            rows.add(d);
            distance += km(t);
            time += minutes(t);
            idle += t.o.get("idle").getAsLong();
            speedMax = Math.max(speedMax, t.o.get("speedMax").getAsDouble());
        }
        JsonObject r = ok();
        r.addProperty("distanceTotal", Math.round(distance * 1000));
        r.addProperty("timeTotal", time);
        r.addProperty("averageSpeed", Math.round(distance * 60 / Math.max(1, time)));
        r.addProperty("rolantiTotal", idle);
        r.addProperty("speedMax", decimal(speedMax));
        r.add("dataTrip", rows);
        return r;
    }

    private static List<double[]> route(Trip t) {
        List<double[]> list = new ArrayList<>();
        for (JsonElement p : t.o.getAsJsonArray("route"))
            list.add(new double[]{p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()});
        return list;
    }

    /** positions along the trips' routes (each leg cut in three), timed by distance covered */
    private JsonObject positions(JsonObject m, LocalDateTime from, LocalDateTime to, boolean points) {
        long id = m.get("mobile").getAsLong();
        JsonArray list = new JsonArray();
        List<double[]> line = new ArrayList<>();
        for (Trip t : trips) {
            if (t.mobile != id || t.end.isBefore(from) || t.start.isAfter(to))
                continue;
            List<double[]> route = route(t), fine = new ArrayList<>();
            for (int i = 0; i + 1 < route.size(); i++)
                for (int k = 0; k < 3; k++) {
                    double f = k / 3.0;
                    double[] a = route.get(i), b = route.get(i + 1);
                    fine.add(new double[]{a[0] + (b[0] - a[0]) * f, a[1] + (b[1] - a[1]) * f});
                }
            fine.add(route.get(route.size() - 1));
            double total = 0;
            double[] along = new double[fine.size()];
            for (int i = 1; i < fine.size(); i++)
                along[i] = total += metres(fine.get(i - 1)[0], fine.get(i - 1)[1], fine.get(i)[0], fine.get(i)[1]);
            long seconds = java.time.Duration.between(t.start, t.end).getSeconds();
            double avg = km(t) * 60 / Math.max(1, minutes(t));
            for (int i = 0; i < fine.size(); i++) {
                LocalDateTime at = t.start.plusSeconds(Math.round(seconds * along[i] / Math.max(1, total)));
                if (at.isBefore(from) || at.isAfter(to))
                    continue;
                boolean first = i == 0, last = i == fine.size() - 1;
                JsonObject p = new JsonObject();
                p.addProperty("latitude", decimal(fine.get(i)[0]));
                p.addProperty("longitude", decimal(fine.get(i)[1]));
                p.addProperty("location", first ? str(t.o, "from") : last ? str(t.o, "to") : nearestPlace(fine.get(i)));
                p.addProperty("eventCode", first ? "IGNITION_ON" : last ? "IGNITION_OFF" : "POSITION");
                p.addProperty("eventDescription", first ? "Kontak açıldı" : last ? "Kontak kapandı" : "Konum");
                p.addProperty("posSpeed", String.valueOf(first || last ? 0
                        : Math.min(t.o.get("speedMax").getAsLong(), Math.round(avg * (0.7 + 0.15 * (i % 4))))));
                p.addProperty("pos_time_stamp", at.format(SHOWN));
                list.add(p);
                line.add(fine.get(i));
            }
        }
        JsonObject r = ok();
        if (points) {
            r.add("dataLightPosition", list);
        } else {
            JsonObject l = new JsonObject();
            l.addProperty("line", polyline(line));
            l.addProperty("latitude", line.isEmpty() ? 0 : decimal(line.get(0)[0]));
            l.addProperty("longitude", line.isEmpty() ? 0 : decimal(line.get(0)[1]));
            l.addProperty("level", "");
            r.add("dataLightPosition", l);
        }
        return r;
    }

    /** the encoded-polyline form of a point list */
    private static String polyline(List<double[]> line) {
        StringBuilder s = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : line) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lon - lastLon}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    s.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                s.append((char) (v + 63));
            }
            lastLat = lat;
            lastLon = lon;
        }
        return s.toString();
    }

    private String nearestPlace(double[] at) {
        String best = "";
        double bestD = 3000;
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            double d = metres(at[0], at[1], p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
            if (d < bestD) {
                bestD = d;
                best = str(p, "name");
            }
        }
        return best;
    }

    private JsonObject tripSummary(JsonObject m, String date) {
        LocalDate day;
        try {
            day = LocalDate.parse(date, DateTimeFormatter.ofPattern("ddMMyyyy"));
        } catch (RuntimeException e) {
            throw new Refused("Bad date " + date);
        }
        double distance = 0, speedMax = 0;
        long drive = 0, idle = 0, exceed = 0, wait = 0;
        LocalDateTime lastEnd = null;
        for (Trip t : tripsOf(m.get("mobile").getAsLong(), day.atStartOfDay(), day.plusDays(1).atStartOfDay())) {
            distance += km(t);
            drive += minutes(t);
            idle += t.o.get("idle").getAsLong();
            exceed += t.o.get("speedExceed").getAsLong();
            speedMax = Math.max(speedMax, t.o.get("speedMax").getAsDouble());
            if (lastEnd != null)
                wait += java.time.Duration.between(lastEnd, t.start).toMinutes();
            lastEnd = t.end;
        }
        JsonObject r = ok();
        r.addProperty("distance", decimal(distance));
        r.addProperty("driveTime", drive - idle);
        r.addProperty("duration", drive);
        r.addProperty("rolantiTotal", idle);
        r.addProperty("speedAvg", Math.round(distance * 60 / Math.max(1, drive)));
        r.addProperty("speedExceedTime", exceed);
        r.addProperty("speedMax", decimal(speedMax));
        r.addProperty("waitTime", wait);
        return r;
    }

    // -- performance

    /** per vehicle of the user's company with events in the range: event name -> [scm sum, score sum, count] */
    private Map<Long, Map<String, double[]>> perfByMobile(User u, LocalDateTime from, LocalDateTime to) {
        Map<Long, Map<String, double[]>> by = new TreeMap<>();
        for (Perf p : performance) {
            JsonObject m = mobiles.get(p.mobile);
            if (p.day.atStartOfDay().isBefore(from.toLocalDate().atStartOfDay()) || p.day.atStartOfDay().isAfter(to)
                    || !companyOf(m).equals(str(u.o, "company")))
                continue;
            double[] v = by.computeIfAbsent(p.mobile, k -> new LinkedHashMap<>())
                    .computeIfAbsent(str(p.o, "eventName") + "\t" + str(p.o, "eventCode") + "\t" + str(p.o, "type"), k -> new double[3]);
            v[0] += p.o.get("scm_value").getAsDouble();
            v[1] += p.o.get("score").getAsDouble();
            v[2]++;
        }
        return by;
    }

    private String companyOf(JsonObject m) {
        for (User u : users.values())
            if (u.groups.contains(str(m, "groupname")))
                return str(u.o, "company");
        return "";
    }

    private static int score(Map<String, double[]> events, String type) {
        double sum = 0;
        int n = 0;
        for (Map.Entry<String, double[]> e : events.entrySet())
            if (type == null || e.getKey().endsWith("\t" + type)) {
                sum += e.getValue()[1] / e.getValue()[2];
                n++;
            }
        return n == 0 ? 100 : (int) Math.round(sum / n);
    }

    private JsonObject drivePerformance(User u, JsonObject m, LocalDateTime from, LocalDateTime to) {
        long id = m.get("mobile").getAsLong();
        Map<Long, Map<String, double[]>> by = perfByMobile(u, from, to);
        JsonArray list = new JsonArray();
        if (by.containsKey(id)) {
            int mine = score(by.get(id), null), sum = 0, rank = 1;
            for (Map<String, double[]> other : by.values()) {
                sum += score(other, null);
                if (score(other, null) > mine)
                    rank++;
            }
            JsonObject d = new JsonObject();
            d.addProperty("userRowNumber", rank);
            d.addProperty("totalRow", by.size());
            d.addProperty("alias", str(m, "alias"));
            d.addProperty("userScore", mine);
            d.addProperty("avgCompanyScore", Math.round((float) sum / by.size()));
            JsonArray evs = new JsonArray();
            for (Map.Entry<String, double[]> e : by.get(id).entrySet()) {
                double companyScm = 0;
                int n = 0;
                for (Map<String, double[]> other : by.values())
                    if (other.containsKey(e.getKey())) {
                        companyScm += other.get(e.getKey())[0];
                        n++;
                    }
                JsonObject ev = new JsonObject();
                ev.addProperty("alias", str(m, "alias"));
                ev.addProperty("eventName", e.getKey().split("\t")[0]);
                ev.addProperty("scm_value", decimal(e.getValue()[0]));
                ev.addProperty("score", Math.round(e.getValue()[1] / e.getValue()[2]));
                ev.addProperty("scp_ratio", decimal(e.getValue()[0] / (companyScm / n)));
                evs.add(ev);
            }
            d.add("events", evs);
            list.add(d);
        }
        JsonObject r = ok();
        r.add("drivePerformance", list);
        return r;
    }

    private JsonObject scores(User u, JsonObject m, LocalDateTime from, LocalDateTime to) {
        Map<Long, Map<String, double[]>> by = perfByMobile(u, from, to);
        Map<String, double[]> mine = by.getOrDefault(m.get("mobile").getAsLong(), Map.of());
        double safe = 0, eco = 0;
        for (Map<String, double[]> other : by.values()) {
            safe += score(other, "safe");
            eco += score(other, "eco");
        }
        JsonArray list = new JsonArray();
        for (int type = 1; type <= 2; type++) {
            JsonObject s = new JsonObject();
            s.addProperty("scoreTypeId", type);
            s.addProperty("scoreTypeName", type == 1 ? str(m, "alias") : "Company mean");
            s.addProperty("safeDriveScore", type == 1 ? score(mine, "safe") : Math.round(safe / Math.max(1, by.size())));
            s.addProperty("ecoDriveScore", type == 1 ? score(mine, "eco") : Math.round(eco / Math.max(1, by.size())));
            list.add(s);
        }
        JsonObject r = ok();
        r.add("score", list);
        return r;
    }

    private JsonObject eventScores(User u, JsonObject m, LocalDateTime from, LocalDateTime to) {
        Map<String, double[]> mine = perfByMobile(u, from, to).getOrDefault(m.get("mobile").getAsLong(), Map.of());
        JsonArray lg = new JsonArray();
        long errors = 0;
        for (Map.Entry<String, double[]> e : mine.entrySet()) {
            JsonObject s = new JsonObject();
            s.addProperty("count", Math.round(e.getValue()[0]));
            s.addProperty("eventCode", e.getKey().split("\t")[1]);
            lg.add(s);
            errors += Math.round(e.getValue()[0]);
        }
        JsonObject r = ok();
        r.addProperty("score", score(mine, null));
        r.addProperty("errorCount", errors);
        r.add("lg", lg);
        return r;
    }

    // -- reports

    private JsonObject reportLink(User u, String rowno, Map<String, String> q, String base) {
        JsonObject report;
        try {
            report = reports.get((long) Double.parseDouble(rowno));
        } catch (NumberFormatException e) {
            report = null;
        }
        if (report == null)
            throw new Refused("Unknown report " + rowno);
        LocalDateTime from = time(q, "start_date"), to = time(q, "end_date");
        if (to.isBefore(from))
            throw new Refused("The end date is before the start date");
        if (isBlank(q.get("mobiles")))
            throw new Refused("Select at least one vehicle");
        List<JsonObject> chosen = new ArrayList<>();
        for (String id : q.get("mobiles").split("-"))
            chosen.add(mobile(u, id));
        String kind = str(report, "kind");
        List<String> rows = new ArrayList<>();
        rows.add(kind.equals("trips") ? String.format("%-12s %-16s %-16s %-24s %-24s %7s", "Vehicle", "Start", "Stop", "From", "To", "km")
                : kind.equals("daily") ? String.format("%-12s %-10s %5s %9s %9s", "Vehicle", "Date", "Trips", "km", "Drive min")
                : String.format("%-12s %-19s %-26s %s", "Vehicle", "Time", "Event", "Location"));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
        for (JsonObject m : chosen) {
            long id = m.get("mobile").getAsLong();
            String alias = str(m, "alias");
            if (kind.equals("trips")) {
                for (Trip t : tripsOf(id, from, to))
                    rows.add(String.format(Locale.ROOT, "%-12s %-16s %-16s %-24.24s %-24.24s %7.1f", alias, t.start.format(f), t.end.format(f),
                            str(t.o, "from"), str(t.o, "to"), km(t)));
            } else if (kind.equals("daily")) {
                for (LocalDate d = from.toLocalDate(); !d.isAfter(to.toLocalDate()); d = d.plusDays(1)) {
                    List<Trip> day = tripsOf(id, d.atStartOfDay(), d.plusDays(1).atStartOfDay());
                    rows.add(String.format(Locale.ROOT, "%-12s %-10s %5d %9.1f %9d", alias, d.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                            day.size(), day.stream().mapToDouble(WebServiceStandIn::km).sum(),
                            day.stream().mapToLong(WebServiceStandIn::minutes).sum()));
                }
            } else {
                for (Event e : events)
                    if (e.mobile == id && !e.time.isBefore(from) && !e.time.isAfter(to))
                        rows.add(String.format("%-12s %-19s %-26.26s %s", alias, e.time.format(SHOWN), str(e.o, "eventCodeDesc"), str(e.o, "location")));
            }
        }
        List<String> header = List.of("Period: " + from.format(Q_TIME) + " - " + to.format(Q_TIME),
                "Vehicles: " + String.join(", ", chosen.stream().map(m -> str(m, "alias")).toList()),
                "User: " + str(u.o, "username") + " (" + str(u.o, "companyDesc") + ")",
                "Created: " + LocalDateTime.now().withNano(0).format(Q_TIME),
                (rows.size() - 1) + " rows");
        String name = "report-" + Long.toHexString(random.nextLong()) + ".pdf";
        files.put(name, ReportPdf.build(str(report, "report_name_translated"), header, rows));
        JsonObject r = ok();
        r.addProperty("link", base + "/files/" + name);
        return r;
    }

    // -- notifications, settings, alarms, events

    private JsonObject notification(User u, Event e) {
        JsonObject m = mobiles.get(e.mobile);
        JsonObject n = new JsonObject();
        n.addProperty("nofityUsername", str(u.o, "username"));
        n.addProperty("notifyLang", "tr");
        n.addProperty("mobile", e.mobile);
        n.addProperty("alias", str(m, "alias"));
        n.addProperty("aliasCopy", str(m, "alias"));
        n.addProperty("alarmStatus", u.read.contains(e.rowno) ? 0 : 1);
        n.addProperty("rowno", e.rowno);
        n.addProperty("recordTimeStamp", e.time.plusSeconds(4).format(STAMP));
        n.addProperty("eventCode", str(e.o, "eventCode"));
        n.addProperty("eventCodeDesc", str(e.o, "eventCodeDesc"));
        n.addProperty("eventDescription", str(e.o, "eventDescription"));
        n.addProperty("eventValue1", str(e.o, "value1"));
        n.addProperty("eventValue2", str(e.o, "value2"));
        n.addProperty("eventValue3", "");
        n.addProperty("posTimeStamp", e.time.format(STAMP));
        n.add("posLatitude", e.o.get("lat"));
        n.add("posLongitude", e.o.get("lon"));
        n.add("posSpeed", e.o.get("speed"));
        n.addProperty("lbsLocation", str(e.o, "location"));
        n.addProperty("lbsCountry", "Türkiye");
        n.addProperty("lbsCity", str(e.o, "city"));
        n.addProperty("lbsTown", str(e.o, "town"));
        n.addProperty("transactionRowno", e.rowno);
        return n;
    }

    private List<Event> eventsOf(User u, LocalDateTime from, LocalDateTime to) {
        List<Event> list = new ArrayList<>();
        for (Event e : events)
            if (u.groups.contains(str(mobiles.get(e.mobile), "groupname")) && !e.time.isBefore(from) && !e.time.isAfter(to))
                list.add(e);
        return list;
    }

    private JsonObject notifications(User u, Map<String, String> q) {
        String status = q.get("alarmStatus");
        Map<String, JsonArray> days = new LinkedHashMap<>();
        for (Event e : eventsOf(u, time(q, "startTime"), time(q, "endTime"))) {
            boolean unread = !u.read.contains(e.rowno);
            if ("1".equals(status) && !unread || "0".equals(status) && unread)
                continue;
            days.computeIfAbsent(e.time.format(DAY), k -> new JsonArray()).add(notification(u, e));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> d : days.entrySet()) {
            JsonObject day = new JsonObject();
            day.addProperty("date", d.getKey());
            day.add("userNotification", d.getValue());
            list.add(day);
        }
        JsonObject r = ok();
        r.addProperty("date", now.format(DAY));
        r.add("getUserNotificationBetweenInterval", list);
        return r;
    }

    private JsonObject markAll(User u, LocalDateTime from, LocalDateTime to) {
        int n = 0;
        for (Event e : eventsOf(u, from, to))
            if (u.read.add(e.rowno))
                n++;
        JsonObject r = ok();
        r.addProperty("count", n);
        return r;
    }

    private JsonObject markSingle(User u, Map<String, String> q) {
        LocalDateTime at = time(q, "posTimeStamp");
        for (Event e : eventsOf(u, at, at))
            if (String.valueOf(e.rowno).equals(q.get("rowno"))) {
                u.read.add(e.rowno);
                return ok();
            }
        throw new Refused("Unknown notification " + q.get("rowno"));
    }

    private JsonObject notificationSettings(User u) {
        JsonArray list = new JsonArray();
        for (JsonObject s : u.settings.values())
            list.add(s.deepCopy());
        JsonObject r = ok();
        r.add("notification", list);
        return r;
    }

    private JsonObject setNotification(User u, String alarms) {
        String[] kv = alarms == null ? new String[0] : alarms.split(",");
        JsonObject s = kv.length == 2 ? u.settings.get(kv[0]) : null;
        if (s == null || !(kv[1].equals("0") || kv[1].equals("1")))
            throw new Refused("Unknown notification setting " + alarms);
        s.addProperty("status", kv[1]);
        JsonObject r = ok();
        r.addProperty("errorDesc", str(s, "description") + (kv[1].equals("1") ? ": on" : ": off"));
        return r;
    }

    private JsonObject alarm(long mobile, String type, int distance, double lon, double lat, String username) {
        JsonObject a = new JsonObject();
        a.addProperty("mobile", mobile);
        a.addProperty("alarm_type", type);
        a.addProperty("exception_no", alarms.stream().mapToLong(x -> x.get("exception_no").getAsLong()).max().orElse(700) + 1);
        a.addProperty("xcoor", decimal(lon));
        a.addProperty("ycoor", decimal(lat));
        a.addProperty("distance", distance);
        a.addProperty("notify_username", username);
        a.addProperty("active_flag", 1);
        a.addProperty("time_stamp", LocalDateTime.now().withNano(0).format(Q_TIME));
        return a;
    }

    private JsonObject alarms(User u, Map<String, String> q) {
        long id = mobile(u, q.get("mobile")).get("mobile").getAsLong();
        JsonArray list = new JsonArray();
        for (JsonObject a : alarms)
            if (a.get("mobile").getAsLong() == id && (isBlank(q.get("alarmType")) || str(a, "alarm_type").equals(q.get("alarmType")))
                    && (!"1".equals(q.get("activeFlag")) || a.get("active_flag").getAsInt() == 1))
                list.add(a.deepCopy());
        JsonObject r = ok();
        r.add("alarm", list);
        return r;
    }

    private JsonObject setAlarm(User u, Map<String, String> q) {
        long id = mobile(u, q.get("mobile")).get("mobile").getAsLong();
        if (isBlank(q.get("alarmType")))
            throw new Refused("Missing alarmType");
        int distance = (int) number(q, "distance");
        if (distance <= 0)
            throw new Refused("The distance must be positive");
        JsonObject a = alarm(id, q.get("alarmType"), distance, number(q, "longitude"), number(q, "latitude"), str(u.o, "username"));
        alarms.removeIf(x -> x.get("mobile").getAsLong() == id && str(x, "alarm_type").equals(q.get("alarmType")));
        alarms.add(a);
        return ok();
    }

    private JsonObject removeAlarm(User u, Map<String, String> q) {
        long id = mobile(u, q.get("mobile")).get("mobile").getAsLong();
        if (!alarms.removeIf(x -> x.get("mobile").getAsLong() == id && str(x, "alarm_type").equals(q.get("alarmType"))))
            throw new Refused("No such alarm on this vehicle");
        return ok();
    }

    private JsonObject event(Event e) {
        JsonObject v = new JsonObject();
        v.addProperty("alias", str(mobiles.get(e.mobile), "alias"));
        v.addProperty("eventCode", str(e.o, "eventCode"));
        v.addProperty("eventDescription", str(e.o, "eventDescription"));
        v.addProperty("eventValue1", str(e.o, "value1"));
        v.addProperty("eventValue2", str(e.o, "value2"));
        v.addProperty("exceptionDescription", str(e.o, "eventCodeDesc"));
        v.addProperty("exceptionNo", str(e.o, "eventCode"));
        v.addProperty("lbsLocation", str(e.o, "location"));
        v.addProperty("mobile", String.valueOf(e.mobile));
        v.addProperty("posLatitude", e.o.get("lat").getAsString());
        v.addProperty("posLongitude", e.o.get("lon").getAsString());
        v.addProperty("posSpeed", e.o.get("speed").getAsString());
        v.addProperty("posTimeStamp", e.time.format(Q_TIME));
        v.addProperty("posTimeStr", e.time.format(DateTimeFormatter.ofPattern("HH:mm")));
        v.addProperty("transactionId", String.valueOf(e.rowno));
        return v;
    }

    /** the newest itemNumber events of each of the user's vehicles, newest first */
    private JsonObject lightEvents(User u, Map<String, String> q) {
        int per = (int) number(q, "itemNumber");
        Map<Long, Integer> count = new HashMap<>();
        JsonArray list = new JsonArray();
        for (Event e : eventsOf(u, LocalDateTime.MIN, LocalDateTime.MAX))
            if (count.merge(e.mobile, 1, Integer::sum) <= per)
                list.add(event(e));
        JsonObject r = ok();
        r.add("getEvent", list);
        return r;
    }

    private JsonObject support(User u, Map<String, String> q) {
        if (!List.of("0", "1", "2", "3").contains(String.valueOf(q.get("type"))))
            throw new Refused("Unknown message type " + q.get("type"));
        if (isBlank(q.get("message")))
            throw new Refused("The message is empty");
        JsonObject m = new JsonObject();
        m.addProperty("username", str(u.o, "username"));
        for (String k : new String[]{"type", "useremail", "usergsmno", "message"})
            m.addProperty(k, q.get(k));
        supportMessages.add(m);
        System.out.println("stand-in: support message #" + supportMessages.size() + " " + m);
        JsonObject r = ok();
        r.addProperty("errorDesc", "Success");
        return r;
    }

    // ---------------------------------------------------------------- the suggestion service

    private JsonObject suggestions(Map<String, String> q) {
        if (!"GetSuggestions".equals(q.get("Cmd")) || isBlank(q.get("Key")))
            return err("Unknown command or missing key");
        int count = isBlank(q.get("Count")) ? 10 : (int) number(q, "Count");
        String[] words = isBlank(q.get("Keyword")) ? new String[0] : fold(q.get("Keyword")).split("\\s+");
        boolean near = !isBlank(q.get("Latitude")) && !isBlank(q.get("Longitude"));
        double lat = near ? number(q, "Latitude") : 0, lon = near ? number(q, "Longitude") : 0;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : places) {
            String name = fold(str(e.getAsJsonObject(), "name"));
            boolean all = true;
            for (String w : words)
                all &= name.contains(w);
            if (all)
                found.add(e.getAsJsonObject());
        }
        if (near)
            found.sort(Comparator.comparingDouble(p -> metres(lat, lon, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble())));
        JsonArray list = new JsonArray();
        for (JsonObject p : found.subList(0, Math.min(count, found.size())))
            list.add(p.deepCopy());
        JsonObject r = new JsonObject();
        r.add("suggestions", list);
        return r;
    }

    /** lower case without accents, so "besiktas" finds "Beşiktaş" */
    private static String fold(String s) {
        return Normalizer.normalize(s.toLowerCase(Locale.ROOT).replace('ı', 'i'), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("errorDesc", "");
        return o;
    }

    private static JsonObject err(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("errorDesc", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static double number(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(q.get(key).trim());
        } catch (RuntimeException e) {
            throw new Refused("Missing or bad number " + key + "=" + q.get(key));
        }
    }

    private static LocalDateTime time(Map<String, String> q, String key) {
        try {
            return LocalDateTime.parse(q.get(key).trim(), Q_TIME);
        } catch (NullPointerException | DateTimeParseException e) {
            throw new Refused("Missing or bad time " + key + "=" + q.get(key) + " (yyyy-MM-dd HH:mm:ss)");
        }
    }

    private static double decimal(double v) {
        return BigDecimal.valueOf(v).setScale(5, RoundingMode.HALF_UP).stripTrailingZeros().doubleValue();
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
