/*
 * Stand-in for the home Wi-Fi router (the mesh master) that the app finds and manages, and for the
 * web servers of its legal documents and support pages. It is not the device: a small program that
 * answers the app's SSDP M-SEARCH on 127.0.0.1:1900 and serves HTTPS /Login and /Configure (the JSON
 * of the app's http.module.* commands and json.* replies) from an in-memory state seeded from
 * seed.json, and the document pages of pages/ by Host header. Nothing is sent off the machine.
 * Alone: java -cp <gson.jar> stubs/router/RouterStandIn.java [seed.json]
 * In a test: RouterStandIn.start(...) and stop(). Settings: see the README section "Router stand-in".
 */
package router;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RouterStandIn {
    /** Definitions.HUMAXDDNS: the DDNS host is the DDNS name (or the serial number) + this. */
    static final String DDNS_SUFFIX = ".ddns-host.example";
    /** search.UPnPDiscovery drops an SSDP reply that lacks this substring. */
    static final String SSDP_MARKER = "Humax";
    static final String SSDP_ST = "upnp:quantumdevice";
    static final List<String> DOC_HOSTS = Arrays.asList("docs.example", "legal-docs.example");
    static final List<String> SUPPORT_HOSTS = Arrays.asList("help-site.example", "support-site.example", "support.example");
    static final String NO_IP = "0.0.0.0";
    public static final String STORE_PASSWORD = "standin";
    /** timeLeft of an "always" pause: PersonalPage shows 7195 or more as always. */
    static final int ALWAYS_LEFT = 7200;
    /** Download progress added by each get_firmware while a download runs. */
    static final int PROGRESS_STEP = 25;

    /** What start() opened: ports (-1 = not listening) and the trust store for HttpsURLConnection. */
    public static final class Info {
        public final int httpsPort, pagesPort, ssdpPort;
        public final Path trustStore;
        public final String trustStorePassword = STORE_PASSWORD;

        Info(int httpsPort, int pagesPort, int ssdpPort, Path trustStore) {
            this.httpsPort = httpsPort;
            this.pagesPort = pagesPort;
            this.ssdpPort = ssdpPort;
            this.trustStore = trustStore;
        }

        @Override
        public String toString() {
            return "https=" + httpsPort + " pages=" + pagesPort + " ssdp=" + ssdpPort + " trustStore=" + trustStore;
        }
    }

    private interface Handler {
        void handle(JsonObject q, JsonObject r) throws Fail;
    }

    /** Ends a command with a result code other than 0. */
    private static final class Fail extends Exception {
        final int result;

        Fail(int result) {
            super(null, null, false, false);
            this.result = result;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static RouterStandIn running;

    private final JsonObject seed;
    private final Path pagesDir;
    private final String ip;
    private final long tokenIdleMillis;
    private final boolean log;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Integer, HttpsServer> servers = new TreeMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "router-stand-in");
        t.setDaemon(true);
        return t;
    });
    private JsonObject state;
    private SSLContext ssl;
    private DatagramSocket ssdp;
    private int httpsPort;
    private boolean endSession;

    // ---------------------------------------------------------------- start / stop

    /** Starts with the ports of the settings (router.port, router.pages.port, router.ssdp.port). */
    public static Info start(Path seedFile) throws Exception {
        return start(seedFile, Integer.parseInt(setting("port", "8090")),
                Integer.parseInt(setting("pages.port", "443")), Integer.parseInt(setting("ssdp.port", "1900")));
    }

    /** Ports: 0 = any free port, -1 = none. A pages port that cannot be bound is left out. */
    public static synchronized Info start(Path seedFile, int httpsPort, int pagesPort, int ssdpPort) throws Exception {
        if (running != null) {
            throw new IllegalStateException("router stand-in already running");
        }
        RouterStandIn router = new RouterStandIn(seedFile);
        try {
            Info info = router.open(httpsPort, pagesPort, ssdpPort);
            running = router;
            return info;
        } catch (Exception e) {
            router.close();
            throw e;
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /** A copy of the router's current state (same tree as seed.json). */
    public static synchronized JsonObject state() {
        synchronized (running) {
            return running.state.deepCopy();
        }
    }

    /** Changes the running router's state, e.g. to set internet_disconnected. */
    public static synchronized void update(Consumer<JsonObject> change) {
        synchronized (running) {
            change.accept(running.state);
        }
    }

    public static void main(String[] args) throws Exception {
        Path seedFile = Paths.get(args.length > 0 ? args[0] : setting("seed", "stubs/router/seed.json"));
        Info info = start(seedFile);
        Runtime.getRuntime().addShutdownHook(new Thread(RouterStandIn::stop));
        System.out.println("router stand-in: " + info);
        System.out.println("app JVM: -Dssdp.address=" + running.ip + " -Djavax.net.ssl.trustStore=" + info.trustStore
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djdk.net.hosts.file=stubs/router/hosts");
        Thread.currentThread().join();
    }

    private static String setting(String name, String def) {
        return System.getProperty("router." + name, def);
    }

    private RouterStandIn(Path seedFile) throws Exception {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        pagesDir = Paths.get(setting("pages", seedFile.toAbsolutePath().getParent().resolve("pages").toString()));
        ip = setting("bind", "127.0.0.1");
        tokenIdleMillis = Long.parseLong(setting("token.idle", "1200")) * 1000L;
        log = Boolean.parseBoolean(setting("log", "true"));
        registerHandlers();
    }

    private Info open(int httpsPort, int pagesPort, int ssdpPort) throws Exception {
        Path trustStore = makeCertificate();
        this.httpsPort = listen(httpsPort);
        state = seeded();
        int pages = -1;
        if (pagesPort >= 0) {
            try {
                pages = pagesPort == this.httpsPort ? pagesPort : listen(pagesPort);
            } catch (Exception e) {
                System.err.println("router stand-in: no pages port " + pagesPort + ": " + e);
            }
        }
        int udp = -1;
        if (ssdpPort >= 0) {
            ssdp = new DatagramSocket(null);
            ssdp.setReuseAddress(true);
            ssdp.bind(new InetSocketAddress(InetAddress.getByName(ip), ssdpPort));
            udp = ssdp.getLocalPort();
            pool.execute(this::answerSearches);
        }
        return new Info(this.httpsPort, pages, udp, trustStore);
    }

    private void close() {
        if (ssdp != null) {
            ssdp.close();
        }
        for (HttpsServer server : servers.values()) {
            server.stop(0);
        }
        pool.shutdownNow();
    }

    /** The seed with what depends on this run: remote access (DDNS) reaches the HTTPS port. */
    private JsonObject seeded() {
        JsonObject s = seed.deepCopy();
        s.getAsJsonObject("advanced").addProperty("remotePort", httpsPort);
        return s;
    }

    // ---------------------------------------------------------------- certificate (keytool)

    /**
     * One certificate per JVM: the JVM reads javax.net.ssl.trustStore only once, so a later start()
     * in the same test JVM must keep the certificate that trust store holds.
     */
    private static SSLContext sharedSsl;
    private static Path sharedTrustStore;

    private Path makeCertificate() throws Exception {
        if (sharedSsl != null) {
            ssl = sharedSsl;
            return sharedTrustStore;
        }
        Path dir = setting("dir", null) != null ? Files.createDirectories(Paths.get(setting("dir", null)))
                : Files.createTempDirectory("router-stand-in");
        Path keyStore = dir.resolve("router.p12"), cert = dir.resolve("router.crt"), trustStore = dir.resolve("truststore.p12");
        for (Path p : Arrays.asList(keyStore, cert, trustStore)) {
            Files.deleteIfExists(p);
        }
        StringBuilder san = new StringBuilder("dns:localhost,ip:127.0.0.1");
        if (ip.matches("[0-9.]+") && !ip.equals("127.0.0.1")) {
            san.append(",ip:").append(ip);
        }
        for (String host : concat(DOC_HOSTS, SUPPORT_HOSTS)) {
            san.append(",dns:").append(host);
        }
        san.append(",dns:").append(seed.getAsJsonObject("master").get("serialNum").getAsString().toLowerCase()).append(DDNS_SUFFIX);
        keytool("-genkeypair", "-alias", "router", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=router stand-in", "-ext", "SAN=" + san, "-keystore", keyStore.toString(),
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        keytool("-exportcert", "-alias", "router", "-rfc", "-file", cert.toString(), "-keystore", keyStore.toString(),
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        keytool("-importcert", "-noprompt", "-alias", "router", "-file", cert.toString(), "-keystore", trustStore.toString(),
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        sharedSsl = ssl;
        sharedTrustStore = trustStore;
        return trustStore;
    }

    private static void keytool(String... args) throws Exception {
        Path tool = Paths.get(System.getProperty("java.home"), "bin", "keytool");
        List<String> cmd = new ArrayList<>();
        cmd.add(Files.exists(tool) ? tool.toString() : "keytool");
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + out);
        }
    }

    // ---------------------------------------------------------------- SSDP

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(in);
                String query = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                if (query.startsWith("M-SEARCH") && (query.contains(SSDP_ST) || query.contains("ssdp:all"))) {
                    byte[] reply = ssdpReply().getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                    log("SSDP M-SEARCH from " + in.getSocketAddress());
                }
            } catch (Exception e) {
                if (!ssdp.isClosed()) {
                    System.err.println("router stand-in: SSDP " + e);
                }
            }
        }
    }

    private synchronized String ssdpReply() {
        JsonObject master = obj("master");
        String firmware = obj("firmware").get("fwVersion").getAsString();
        return "HTTP/1.1 200 OK\r\n"
                + "CACHE-CONTROL: max-age=1800\r\n"
                + "SERVER: Linux UPnP/1.0 " + SSDP_MARKER + "/" + firmware + "\r\n"
                + "ST: " + SSDP_ST + "\r\n"
                + "USN: uuid:" + str(master, "serialNum") + "::" + SSDP_ST + "\r\n"
                + "LOCATION: https://" + ip + ":" + httpsPort + "/\r\n"
                + "IP: " + ip + "\r\n"
                + "SerialNumber: " + str(master, "serialNum") + "\r\n"
                + "Mac: " + str(obj("device"), "mac") + "\r\n"
                + "Model: " + str(master, "modelName") + "\r\n"
                + "FirmwareVersion: " + firmware + "\r\n"
                + "\r\n";
    }

    // ---------------------------------------------------------------- HTTPS

    private int listen(int port) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ip), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::exchange);
        server.setExecutor(pool);
        server.start();
        int bound = server.getAddress().getPort();
        servers.put(bound, server);
        return bound;
    }

    private void exchange(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            if (DOC_HOSTS.contains(host) || SUPPORT_HOSTS.contains(host)) {
                String page = page(host, path, ex.getRequestHeaders().getFirst("Accept-Language"));
                send(ex, page == null ? 404 : 200, page == null ? "not found" : page);
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String reply = null;
            if ("POST".equals(ex.getRequestMethod())) {
                synchronized (this) {
                    if (path.equals("/Login")) {
                        reply = login(body, ex.getLocalAddress().getPort());
                    } else if (path.equals("/Configure")) {
                        reply = configure(body);
                    }
                }
            }
            send(ex, reply == null ? 404 : 200, reply == null ? "not found" : reply);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, String.valueOf(e));
            } catch (Exception ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
    }

    /**
     * support.LinkData: {"docList":[{"value":"<html>"}]} from pages/<kind>.<lang>.html, English if
     * missing; pages/<kind>.<lang>.json, if there, is the whole answer.
     */
    private String page(String host, String path, String acceptLanguage) throws Exception {
        String kind, lang;
        Matcher m = Pattern.compile("/api/v1/legaldoc/(terms|privacy)/([A-Za-z-]*)/?").matcher(path);
        if (DOC_HOSTS.contains(host) && m.matches()) {
            kind = m.group(1);
            lang = m.group(2);
        } else if (SUPPORT_HOSTS.contains(host) && path.matches("/support/?")) {
            kind = "support";
            lang = acceptLanguage == null ? "en" : acceptLanguage;
        } else {
            return null;
        }
        lang = lang.length() >= 2 ? lang.substring(0, 2).toLowerCase() : "en";
        Path answer = pagesDir.resolve(kind + "." + lang + ".json");
        if (Files.exists(answer)) {
            // the server's whole answer for this language, e.g. an empty list: no document in it
            return new String(Files.readAllBytes(answer), StandardCharsets.UTF_8);
        }
        Path file = pagesDir.resolve(kind + "." + lang + ".html");
        if (!Files.exists(file)) {
            file = pagesDir.resolve(kind + ".en.html");
        }
        JsonObject doc = new JsonObject();
        doc.addProperty("value", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        JsonArray list = new JsonArray();
        list.add(doc);
        JsonObject reply = new JsonObject();
        reply.add("docList", list);
        log("page " + host + path + " <- " + file.getFileName());
        return GSON.toJson(reply);
    }

    // ---------------------------------------------------------------- login, configure, envelope

    /** LoginCommand {"cmd":"login","password":...} -> json.v2.LoginData. */
    private String login(String body, int port) {
        JsonObject q = parse(body);
        JsonObject r = new JsonObject();
        boolean ok = q != null && q.has("password") && q.get("password").getAsString().equals(str(obj("login"), "password"));
        r.addProperty("result", ok ? 0 : 2);
        if (ok) {
            r.addProperty("token", newToken());
            r.addProperty("port", port);
            r.addProperty("internetState", state.get("internet_disconnected").getAsInt());
            r.addProperty("clientCount", online());
        }
        envelope(r);
        log("login -> " + r.get("result"));
        return GSON.toJson(r);
    }

    /** ConfigureCommand {"cmd":...,"token":...,fields} -> ResultData header + the page's json class. */
    private String configure(String body) {
        JsonObject q = parse(body);
        String cmd = q == null || !q.has("cmd") ? "?" : q.get("cmd").getAsString();
        String token = q == null || !q.has("token") || q.get("token").isJsonNull() ? null : q.get("token").getAsString();
        JsonObject r = new JsonObject();
        r.addProperty("result", 0);
        r.add("token", null);
        Long lastUse = token == null ? null : tokens.get(token);
        int result = 0;
        if (q == null) {
            result = 1;
        } else if (lastUse == null) {
            result = 2;
        } else if (System.currentTimeMillis() - lastUse > tokenIdleMillis) {
            tokens.remove(token);
            result = 3;
        } else if (!handlers.containsKey(cmd)) {
            result = 1;
        } else {
            endSession = false;
            try {
                handlers.get(cmd).handle(q, r);
            } catch (Fail f) {
                result = f.result;
            }
        }
        r.addProperty("result", result);
        if (result == 0 || result == 4) {
            // The app takes the reply's token for its next command (after result 0 or 4 only).
            tokens.remove(token);
            if (!endSession) {
                r.addProperty("token", newToken());
            }
        } else if (lastUse != null && result != 3) {
            tokens.put(token, System.currentTimeMillis());
        }
        if (r.get("token").isJsonNull()) {
            r.remove("token");
        }
        envelope(r);
        log(cmd + " -> " + result);
        return GSON.toJson(r);
    }

    private void envelope(JsonObject r) {
        r.addProperty("internet_disconnected", state.get("internet_disconnected").getAsInt());
        boolean slaveDown = false;
        for (JsonElement node : state.getAsJsonArray("slaver")) {
            slaveDown |= node.getAsJsonObject().get("connectStatus").getAsInt() == 2;
        }
        r.addProperty("slave_disconnected", slaveDown ? 1 : 0);
    }

    private String newToken() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) {
            t.append(String.format("%02x", x));
        }
        tokens.put(t.toString(), System.currentTimeMillis());
        return t.toString();
    }

    // ---------------------------------------------------------------- command table

    private void registerHandlers() {
        // Account and system
        handlers.put("logout", (q, r) -> endSession = true);
        handlers.put("factory_reset", (q, r) -> {
            state = seeded();
            tokens.clear();
            endSession = true;
        });
        handlers.put("change_password", (q, r) -> {
            if (!str(q, "oldPassword").equals(str(obj("login"), "password"))) {
                throw new Fail(2);
            }
            copyIn(q, obj("login"), "newPassword>password");
        });
        handlers.put("get_system_setting", (q, r) -> {
            copyOut(obj("system"), r);
            r.addProperty("currentTime", now() + zoneOffset());
        });
        handlers.put("set_system_time", (q, r) -> copyIn(q, obj("system"), "timeZoneInt", "daylightEnable"));
        handlers.put("switch_led", (q, r) -> copyIn(q, obj("system"), "enable>ledEnable"));
        handlers.put("switch_power", (q, r) -> copyIn(q, obj("system"), "enable>savePower"));
        handlers.put("get_timezone", (q, r) -> r.add("timezoneList", state.get("timezoneList").deepCopy()));
        handlers.put("get_firmware", (q, r) -> {
            JsonObject fw = obj("firmware");
            if (fw.get("checkFwStatus").getAsInt() == 1) {
                // Unlike a real download, which moves with the transfer, progress here moves only
                // when the app polls. Each get_firmware while checkFwStatus is 1 adds 25, so four
                // polls take it 0, 25, 50, 75, 100, however much time passes between them, and it
                // then stays capped at 100.
                fw.addProperty("progress", Math.min(100, fw.get("progress").getAsInt() + PROGRESS_STEP));
            }
            copyOut(fw, r);
        });
        handlers.put("download_firmware", (q, r) -> {
            obj("firmware").addProperty("checkFwStatus", 1);
            obj("firmware").addProperty("progress", 0);
        });
        handlers.put("upgrade_firmware", (q, r) -> {
            JsonObject fw = obj("firmware");
            if (fw.get("progress").getAsInt() < 100) {
                throw new Fail(2);
            }
            copyIn(fw, fw, "latestFwVersion>fwVersion", "_latestBuildTime>buildTime");
            fw.addProperty("checkFwStatus", 0);
            fw.addProperty("progress", 0);
        });

        // Home: mesh nodes and clients
        handlers.put("get_master_slave", (q, r) -> {
            r.add("master", copyOut(obj("master"), new JsonObject()));
            JsonArray slaver = new JsonArray();
            for (JsonElement node : state.getAsJsonArray("slaver")) {
                slaver.add(copyOut(node.getAsJsonObject(), new JsonObject()));
            }
            r.add("slaver", slaver);
            r.addProperty("deviceCount", online());
        });
        handlers.put("search_slave", (q, r) -> r.add("slaverList", state.get("_searchable").deepCopy()));
        handlers.put("add_slave", (q, r) -> {
            JsonObject found = removeBySerial(state.getAsJsonArray("_searchable"), str(q, "serialNum"));
            JsonObject node = new JsonObject();
            copyIn(found, node, "modelName", "serialNum");
            node.addProperty("ip", freeNodeIp());
            node.addProperty("connectStatus", 1);
            node.addProperty("rssi", -55);
            node.addProperty("location", -1);
            node.addProperty("band", true);
            node.addProperty("internetStatus", 0);
            node.addProperty("pairState", 0);
            state.getAsJsonArray("slaver").add(node);
        });
        handlers.put("delete_slave", (q, r) -> {
            JsonObject node = removeBySerial(state.getAsJsonArray("slaver"), str(q, "serialNum"));
            JsonObject found = new JsonObject();
            copyIn(node, found, "modelName", "serialNum");
            state.getAsJsonArray("_searchable").add(found);
        });
        handlers.put("set_slave", (q, r) -> {
            JsonObject node = str(obj("master"), "serialNum").equals(str(q, "serialNum")) ? obj("master") : null;
            for (JsonElement e : state.getAsJsonArray("slaver")) {
                if (str(e.getAsJsonObject(), "serialNum").equals(str(q, "serialNum"))) {
                    node = e.getAsJsonObject();
                }
            }
            copyIn(q, must(node), "location");
        });
        handlers.put("get_connected_list", (q, r) -> r.add("deviceList", clients(c -> true,
                "type", "name", "mac", "ip", "connectStatus", "qosPriority", "internetPause", "qosStatus", "parentalStatus", "reservedIP")));
        handlers.put("get_client_settings", (q, r) -> {
            copyIn(view(must(client(q, false))), r, "type", "qosPriority", "reservedIP", "ip", "timeLeft", "connectStatus");
            JsonObject rule = rule(str(q, "mac"));
            r.addProperty("parentalCount", rules().size());
            r.addProperty("blockedCount", rule == null ? 0 : blocked(rule));
            r.addProperty("reservedCount", clients(c -> !str(c, "reservedIP").equals(NO_IP)).size());
            r.addProperty("qosCount", clients(c -> c.get("qosStatus").getAsBoolean()).size());
        });
        handlers.put("set_device_type", (q, r) -> copyIn(q, client(q, true), "name", "type"));
        handlers.put("pause_device", (q, r) -> {
            int period = q.has("timePeriod") ? q.get("timePeriod").getAsInt() : 0;
            client(q, true).addProperty("_pauseUntil", period == 0 ? 0 : period == 255 ? -1 : now() + period * 60L);
        });

        // Internet: LAN, DHCP, connect type, reservations
        handlers.put("get_internet", (q, r) -> copyOut(obj("internet"), r));
        handlers.put("set_connection", (q, r) -> copyIn(q, obj("internet"), "connectType>nConnectType"));
        handlers.put("set_dhcp", (q, r) -> copyIn(q, obj("internet"), "startIP>strStartIP", "endIP>strEndIP"));
        handlers.put("set_lan", (q, r) -> {
            String lan = str(q, "lanIP");
            renumber(state, prefix(str(obj("internet"), "strLanIP")), prefix(lan));
            obj("internet").addProperty("strLanIP", lan);
            obj("master").addProperty("ip", lan);
        });
        handlers.put("get_reserved", (q, r) -> r.add("deviceList", clients(c -> !str(c, "reservedIP").equals(NO_IP),
                "type", "name", "mac", "connectStatus", "reservedIP")));
        handlers.put("get_no_reserved", (q, r) -> r.add("deviceList", clients(c -> str(c, "reservedIP").equals(NO_IP),
                "type", "name", "mac", "connectStatus", "ip")));
        handlers.put("set_reserved", (q, r) -> {
            String reserved = str(q, "reservedIP");
            for (JsonElement e : state.getAsJsonArray("clients")) {
                JsonObject c = e.getAsJsonObject();
                if (!reserved.equals(NO_IP) && str(c, "reservedIP").equals(reserved) && !sameMac(str(c, "mac"), str(q, "mac"))) {
                    throw new Fail(4);
                }
            }
            copyIn(q, client(q, true), "reservedIP");
        });

        // Wi-Fi
        handlers.put("get_wifi", (q, r) -> copyOut(obj("wifi"), r));
        handlers.put("set_wifi", (q, r) -> copyIn(q, obj("wifi"), "ssid>strSsid", "password>strPassword", "hideSSID>nHideSSID",
                "guestNetwork>nGuestNetwork", "guestSSID>strGuestSSID", "guestPassword>strGuestPwd", "securityType"));

        // QoS
        handlers.put("get_qos", (q, r) -> {
            copyOut(obj("qos"), r);
            r.add("deviceList", clients(c -> c.get("qosStatus").getAsBoolean(), "type", "name", "mac", "connectStatus", "priority"));
        });
        handlers.put("get_no_qos", (q, r) -> r.add("deviceList", clients(c -> !c.get("qosStatus").getAsBoolean(),
                "type", "name", "mac", "connectStatus", "priority")));
        handlers.put("set_qos", (q, r) -> copyIn(q, client(q, true), "priority>qosPriority"));
        handlers.put("delete_qos", (q, r) -> must(client(q, false)).addProperty("qosPriority", -1));
        handlers.put("switch_qos", (q, r) -> copyIn(q, obj("qos"), "enable"));

        // Parental control
        handlers.put("get_parental", (q, r) -> {
            r.addProperty("enable", obj("parental").get("enable").getAsBoolean());
            int blocked = 0;
            for (JsonElement rule : rules()) {
                blocked += blocked(rule.getAsJsonObject());
            }
            r.addProperty("blockedCount", blocked);
            r.addProperty("deviceCount", rules().size());
            r.add("deviceList", clients(c -> rule(str(c, "mac")) != null,
                    "type", "name", "mac", "blockedStatus", "scheduleStatus", "parentalEnable"));
        });
        handlers.put("get_no_parental", (q, r) -> r.add("deviceList", clients(c -> rule(str(c, "mac")) == null,
                "type", "name", "mac", "connectStatus")));
        handlers.put("switch_parental", (q, r) -> copyIn(q, obj("parental"), "enable"));
        handlers.put("switch_parental_client", (q, r) -> copyIn(q, must(rule(str(q, "mac"))), "enable>parentalEnable"));
        handlers.put("get_blocked_name", (q, r) -> r.add("nameList", copyOut(obj("blockedNames"), new JsonObject())));
        handlers.put("get_blocked_service", (q, r) -> {
            JsonObject rule = rule(str(q, "mac"));
            r.addProperty("timeSchedule", rule == null ? repeat('0', 168) : str(rule, "timeSchedule"));
            JsonObject services = new JsonObject();
            for (Map.Entry<String, JsonElement> category : obj("blockedNames").entrySet()) {
                if (category.getKey().startsWith("_")) {
                    continue;
                }
                JsonObject flags = new JsonObject();
                for (JsonElement name : category.getValue().getAsJsonArray()) {
                    flags.addProperty(name.getAsString(), isBlocked(rule, category.getKey(), name.getAsString()));
                }
                services.add(category.getKey(), flags);
            }
            r.add("serviceList", services);
        });
        handlers.put("set_blocked_service", (q, r) -> {
            JsonObject rule = rule(str(q, "mac"));
            JsonObject client = client(q, true);
            if (rule == null) {
                rule = new JsonObject();
                rule.addProperty("mac", str(client, "mac"));
                rule.addProperty("parentalEnable", true);
                rule.add("serviceList", new JsonObject());
                rules().add(rule);
            }
            copyIn(q, rule, "timeSchedule", "serviceList");
            if (blocked(rule) == 0 && !str(rule, "timeSchedule").contains("1")) {
                rules().remove(rule);
            }
        });

        // Advanced: DDNS, IPv6
        handlers.put("get_advanced", (q, r) -> {
            copyOut(obj("advanced"), r);
            r.addProperty("ip", str(obj("internet"), "strWanIP"));
        });
        handlers.put("set_ddns", (q, r) -> {
            JsonObject adv = obj("advanced");
            copyIn(q, adv, "ddnsEnable", "ddnsEnable>remoteEnable", "serviceType", "username", "password", "ddnsToken", "remotePort");
            copyIn(q, adv, adv.get("serviceType").getAsInt() == 0 ? "hostName>domainNameHumax" : "hostName>domainName");
            if (adv.get("ddnsEnable").getAsBoolean() && !servers.containsKey(adv.get("remotePort").getAsInt())) {
                try {
                    listen(adv.get("remotePort").getAsInt());
                } catch (Exception e) {
                    System.err.println("router stand-in: remote port " + adv.get("remotePort") + ": " + e);
                }
            }
            r.addProperty("ip", str(obj("internet"), "strWanIP"));
            r.addProperty("errorCode", 0);
            r.addProperty("upnp", adv.get("upnpEnable").getAsBoolean());
        });
        handlers.put("set_ipv6", (q, r) -> copyIn(q, obj("advanced"), "ipv6Enable", "ipv6WanType", "ipv6LanType"));

        // Media: USB drive, FTP and Samba
        handlers.put("get_usb", (q, r) -> {
            JsonObject usb = obj("usb");
            boolean present = usb.get("_present").getAsBoolean();
            r.addProperty("name", present ? str(usb, "name") : "");
            r.addProperty("available", present ? usb.get("available").getAsDouble() : 0);
            r.addProperty("total", present ? usb.get("total").getAsDouble() : 0);
        });
        handlers.put("remove_usb", (q, r) -> {
            r.addProperty("state", obj("usb").get("_present").getAsBoolean());
            obj("usb").addProperty("_present", false);
        });
        handlers.put("get_media_shared", (q, r) -> {
            r.addProperty("ftp", obj("ftp").get("state").getAsBoolean());
            r.addProperty("samba", obj("samba").get("state").getAsBoolean());
            r.addProperty("usb_state", obj("usb").get("_present").getAsBoolean());
        });
        handlers.put("get_ftp", (q, r) -> copyOut(server(q), r));
        handlers.put("set_ftp", (q, r) -> copyIn(q, server(q), "state", "folderPath>folder_path", "username", "password",
                "anonymous>anonymous_access"));
        handlers.put("get_folder_list", (q, r) -> {
            JsonObject folder = obj("usb").get("_present").getAsBoolean() ? obj("folders") : new JsonObject();
            String path = q.has("path") ? str(q, "path") : "";
            for (String part : path.isEmpty() ? new String[0] : path.split("/")) {
                folder = folder.has(part) ? folder.getAsJsonObject(part) : new JsonObject();
            }
            JsonArray list = new JsonArray();
            for (String name : folder.keySet()) {
                if (!name.startsWith("_")) {
                    list.add(name);
                }
            }
            r.add("list", list);
        });
    }

    // ---------------------------------------------------------------- state helpers

    private JsonObject obj(String key) {
        return state.getAsJsonObject(key);
    }

    private JsonArray rules() {
        return obj("parental").getAsJsonArray("rules");
    }

    private JsonObject server(JsonObject q) {
        return obj(!q.has("isFTP") || q.get("isFTP").getAsBoolean() ? "ftp" : "samba");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static <T> T must(T found) throws Fail {
        if (found == null) {
            throw new Fail(2);
        }
        return found;
    }

    /** Copies request keys into a state object: "key" or "requestKey>stateKey"; absent keys stay. */
    private static void copyIn(JsonObject from, JsonObject to, String... pairs) {
        for (String pair : pairs) {
            String[] k = pair.split(">");
            if (from.has(k[0]) && !from.get(k[0]).isJsonNull()) {
                to.add(k.length > 1 ? k[1] : k[0], from.get(k[0]).deepCopy());
            }
        }
    }

    /** Copies every key of a state object that is sent (not starting with '_'). */
    private static JsonObject copyOut(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                to.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return to;
    }

    private static String norm(String mac) {
        return mac == null ? "" : mac.replaceAll("[:-]", "").toUpperCase();
    }

    private static boolean sameMac(String a, String b) {
        return norm(a).equals(norm(b));
    }

    /** The client with the request's mac (any case, with or without colons); added when create is set. */
    private JsonObject client(JsonObject q, boolean create) {
        for (JsonElement e : state.getAsJsonArray("clients")) {
            if (sameMac(str(e.getAsJsonObject(), "mac"), str(q, "mac"))) {
                return e.getAsJsonObject();
            }
        }
        if (!create || norm(str(q, "mac")).length() != 12) {
            return null;
        }
        JsonObject c = new JsonObject();
        c.addProperty("type", q.has("type") ? q.get("type").getAsInt() : -1);
        c.addProperty("name", str(q, "name"));
        c.addProperty("mac", String.join(":", norm(str(q, "mac")).split("(?<=\\G..)")));
        c.addProperty("ip", NO_IP);
        c.addProperty("connectStatus", 2);
        c.addProperty("qosPriority", -1);
        c.addProperty("reservedIP", NO_IP);
        c.addProperty("_pauseUntil", 0);
        state.getAsJsonArray("clients").add(c);
        return c;
    }

    private JsonObject rule(String mac) {
        for (JsonElement e : rules()) {
            if (sameMac(str(e.getAsJsonObject(), "mac"), mac)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int blocked(JsonObject rule) {
        int n = 0;
        for (Map.Entry<String, JsonElement> category : rule.getAsJsonObject("serviceList").entrySet()) {
            for (Map.Entry<String, JsonElement> service : category.getValue().getAsJsonObject().entrySet()) {
                n += service.getValue().getAsBoolean() ? 1 : 0;
            }
        }
        return n;
    }

    private static boolean isBlocked(JsonObject rule, String category, String name) {
        if (rule == null || !rule.getAsJsonObject("serviceList").has(category)) {
            return false;
        }
        JsonObject flags = rule.getAsJsonObject("serviceList").getAsJsonObject(category);
        return flags.has(name) && flags.get(name).getAsBoolean();
    }

    /** A client with the values worked out from other parts of the state. */
    private JsonObject view(JsonObject c) {
        JsonObject v = c.deepCopy();
        long until = c.get("_pauseUntil").getAsLong();
        long left = until == -1 ? ALWAYS_LEFT : Math.max(0, until - now());
        v.addProperty("timeLeft", left);
        v.addProperty("internetPause", left > 0);
        int priority = c.get("qosPriority").getAsInt();
        v.addProperty("priority", priority);
        v.addProperty("qosStatus", priority == 0 || priority == 1);
        JsonObject rule = rule(str(c, "mac"));
        boolean ruleOn = rule != null && rule.get("parentalEnable").getAsBoolean();
        v.addProperty("parentalEnable", ruleOn);
        v.addProperty("parentalStatus", ruleOn);
        v.addProperty("blockedStatus", rule != null && blocked(rule) > 0);
        v.addProperty("scheduleStatus", rule != null && str(rule, "timeSchedule").contains("1"));
        return v;
    }

    /** The clients (as views) that pass the filter, each cut down to the keys of the reply bean. */
    private JsonArray clients(Predicate<JsonObject> filter, String... keys) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("clients")) {
            JsonObject v = view(e.getAsJsonObject());
            if (filter.test(v)) {
                JsonObject bean = new JsonObject();
                copyIn(v, bean, keys);
                list.add(bean);
            }
        }
        return list;
    }

    private int online() {
        return clients(c -> c.get("connectStatus").getAsInt() != 2).size();
    }

    private static JsonObject removeBySerial(JsonArray nodes, String serial) throws Fail {
        for (JsonElement e : nodes) {
            if (str(e.getAsJsonObject(), "serialNum").equals(serial)) {
                nodes.remove(e);
                return e.getAsJsonObject();
            }
        }
        throw new Fail(2);
    }

    /** The first address x.y.z.2 .. x.y.z.9 that no node uses, for a node added to the mesh. */
    private String freeNodeIp() {
        String prefix = prefix(str(obj("internet"), "strLanIP"));
        for (int i = 2; i < 10; i++) {
            boolean used = false;
            for (JsonElement e : state.getAsJsonArray("slaver")) {
                used |= str(e.getAsJsonObject(), "ip").equals(prefix + i);
            }
            if (!used) {
                return prefix + i;
            }
        }
        return NO_IP;
    }

    private static String prefix(String ip) {
        return ip.substring(0, ip.lastIndexOf('.') + 1);
    }

    /** Moves every address of the old LAN prefix ("a.b.c.") to the new one, all through the state. */
    private static JsonElement renumber(JsonElement e, String from, String to) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(renumber(entry.getValue(), from, to));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, renumber(a.get(i), from, to));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith(from)
                && e.getAsString().substring(from.length()).matches("\\d+")) {
            return new JsonPrimitive(to + e.getAsString().substring(from.length()));
        }
        return e;
    }

    /** Seconds to add to UTC for the router's zone: "(GMT+09:00) Seoul" at timeZoneInt (standard time: the app adds the DST hour). */
    private long zoneOffset() {
        JsonArray zones = state.getAsJsonArray("timezoneList");
        int index = obj("system").get("timeZoneInt").getAsInt();
        Matcher m = Pattern.compile("GMT([+-])(\\d\\d):(\\d\\d)").matcher(index < zones.size() ? zones.get(index).getAsString() : "");
        return m.find() ? (m.group(1).equals("-") ? -1 : 1) * (Long.parseLong(m.group(2)) * 3600 + Long.parseLong(m.group(3)) * 60) : 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String repeat(char c, int n) {
        char[] a = new char[n];
        Arrays.fill(a, c);
        return new String(a);
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void log(String line) {
        if (log) {
            System.out.println("[router] " + line);
        }
    }
}
