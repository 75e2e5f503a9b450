/*
 * Stand-in for the Thingz Firewall appliance (a device that can't be had here).
 *
 * An HTTPS server on 127.0.0.1 that answers the app's JSON API, using only the JDK. Its certificate
 * (appliance.p12, beside this file) is the one the app bundles as assets/certificate.crt. It keeps
 * the appliance's state in memory, loaded from a JSON file; every call that changes something
 * changes that state, and every reply is computed from the state and the request's query string
 * (or the keys of a JSON object sent as its body).
 *
 *   java stubs/appliance/Appliance.java [port] [state.json]      (defaults: 5002, state.json beside it)
 *
 * Run it from the project's root: the key store is read from stubs/appliance/appliance.p12, and
 * the state file may be anywhere.
 *
 * Tests start it in-process through start(...).
 *
 * HTTP is served by hand over an SSLServerSocket, one request per connection: the app puts
 * unencoded spaces and quotes in its query strings (start_time=2025-01-01 10:00, data=["5","9"]),
 * which the JDK's HttpServer truncates or rejects. The request target is everything between the
 * method and the protocol on the request line.
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

@SuppressWarnings("unchecked")
public class Appliance {

    /** Rows per page of every paged list (the app asks again while a page is full). */
    static final int PAGE = 20;
    static final List<String> FEATURES = List.of("adblock", "antivirus", "adult", "ai_detection", "gambling",
            "games", "safesearch", "social", "vpn", "dhcpmode");
    static final List<String> CONTROLS = List.of("Ad block", "Safe Search", "Adult");
    static final List<String> WEEK = List.of("All", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun");
    /** /clearlist listname -> {state list, id field, status the rows must have (or ""), what they are called}. */
    static final Map<String, String[]> CLEARABLE = Map.of(
            "notifications", new String[]{"alarms", "notification_id", "", "notifications"},
            "threats", new String[]{"threats", "notification_id", "", "threats"},
            "devices", new String[]{"devices", "device_id", "", "devices"},
            "allowedAttacks", new String[]{"attacks", "id", "0", "allowed attacks"},
            "blockedAttacks", new String[]{"attacks", "id", "1", "blocked attacks"},
            "pendingAttacks", new String[]{"attacks", "id", "2", "pending attacks"},
            "profiling", new String[]{"devices", "device_id", "", "device profiles"},
            "policies", new String[]{"rules", "rule_id", "", "rules"});
    static final DateTimeFormatter GRAPH_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm:ss a", Locale.US);

    /** The appliance's state: the parsed state file, changed by the calls. */
    final Map<String, Object> state;
    private final SSLServerSocket server;
    private final Thread acceptor = new Thread(this::serve, "appliance-accept");
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "appliance");
        t.setDaemon(true);
        return t;
    });
    /** path -> reply, from the query and the address the request reached the appliance at. */
    private final Map<String, BiFunction<Map<String, String>, String, Object>> routes = new HashMap<>();
    /** The appliance's certificate in PEM, the CA of the VPN client profile. */
    private final String certificate;

    private Appliance(int port, Path stateFile) throws Exception {
        state = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(stateFile), StandardCharsets.UTF_8));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/appliance/appliance.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        certificate = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(
                keys.getCertificate(keys.aliases().nextElement()).getEncoded()) + "\n-----END CERTIFICATE-----";
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, "changeit".toCharArray());
        // the default provider: inside Robolectric that is Conscrypt, which the app's client needs
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port), 50);
        routes();
    }

    /** Starts an appliance on 127.0.0.1:port (0 picks a free port) with the state read from stateFile. */
    public static Appliance start(int port, String stateFile) throws Exception {
        Appliance appliance = new Appliance(port, Paths.get(stateFile));
        appliance.acceptor.setDaemon(true);
        appliance.acceptor.start();
        return appliance;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
            workers.shutdownNow();
            acceptor.join(2000);
        } catch (IOException | InterruptedException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5002;
        String stateFile = args.length > 1 ? args[1] : "stubs/appliance/state.json";
        Appliance appliance = start(port, stateFile);
        System.out.println("Appliance stand-in listening on https://127.0.0.1:" + appliance.port() + " (state " + stateFile + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------
    // routes: path -> reply computed from the state and the query

    private void route(String path, Function<Map<String, String>, Object> reply) {
        routes.put(path, (q, local) -> reply.apply(q));
    }

    private void routes() {
        // The pairing probe: names the address the request reached the appliance at, once any
        // reboot is over (a reboot answers the next few probes with "false"), unless pairing is
        // switched off on the appliance.
        routes.put("/working", (q, local) -> {
            int booting = num(str(state.remove("booting")));
            if (booting > 0) {
                state.put("booting", booting - 1);
                return reply("false", "The firewall is booting");
            }
            return "off".equals(state.get("pairing"))
                    ? reply("false", "Pairing is switched off on this firewall") : reply("true", local);
        });

        // Dashboard
        route("/status", q -> {
            Map<String, Object> wifi = obj(state, "wifi");
            Map<String, Object> m = map("status", "true", "version", state.get("version"),
                    "counts", List.of(map("count", "" + rows("alarms").size()), map("count", "" + active().size()),
                            map("count", "" + rows("threats").size())),
                    "wifi_credentials", List.of(map("wifi_name", wifi.get("name"), "wifi_password", wifi.get("password"))),
                    "physical_topology", topology(), "router", state.get("router"));
            for (String f : FEATURES) {
                m.put(f, str(obj(state, "features").getOrDefault(f, "0")));
            }
            m.put("mode", state.get("mode"));
            return m;
        });
        route("/staticgraph", q -> {
            // the day's hourly rows, moved to the current day so the charts show "today"
            List<Map<String, Object>> data = new ArrayList<>();
            long days = 0;
            for (Map<String, Object> row : rows("traffic")) {
                LocalDateTime time = LocalDateTime.parse(str(row.get("time")), GRAPH_TIME);
                if (data.isEmpty()) {
                    days = ChronoUnit.DAYS.between(time.toLocalDate(), LocalDate.now());
                }
                Map<String, Object> r = new LinkedHashMap<>(row);
                r.put("time", time.plusDays(days).format(GRAPH_TIME));
                data.add(r);
            }
            return reply("true", List.of(map("graphtype", "24 Hours", "data", data)));
        });
        route("/systemstats", q -> reply("True", List.of(obj(state, "system"))));
        route("/gettoken", q -> {
            if (q.getOrDefault("token", "").isEmpty()) {
                return reply("false", "token is required");
            }
            obj(state, "tokens").put(q.getOrDefault("mac", ""), q.get("token"));
            return map("status", "true", "token", q.get("token"));
        });

        // Alarms and AI threats
        route("/alarms", q -> reply("true", page(rows("alarms"), q.get("count"))));
        route("/aialarms", q -> reply("true", page(rows("threats"), q.get("count"))));
        String[][] answers = {{"/profilingallownotification", "4", "Device profiling alert %s allowed"},
                {"/profilingblocknotification", "4", "Device profiling alert %s blocked"},
                {"/securitypoliciesallownotification", "2", "Security alert %s allowed"},
                {"/aidetectionallownotification", "5", "AI detection alert %s allowed"}};
        for (String[] a : answers) {
            route(a[0], q -> {
                String id = q.getOrDefault("notification_id", "");
                for (String list : new String[]{"alarms", "threats"}) {
                    Map<String, Object> n = find(rows(list), "notification_id", id);
                    if (n != null && !a[1].equals(str(n.get("alarm_type")))) {
                        return reply("false", "Notification " + id + " is not of type " + a[1]);
                    } else if (n != null) {
                        rows(list).remove(n);
                        return reply("true", String.format(a[2], id));
                    }
                }
                return reply("false", "Notification " + id + " not found");
            });
        }
        route("/clearlist", this::clearList);

        // Devices
        route("/devices", q -> {
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> d : page(rows("devices"), q.get("count"))) {
                page.add(pick(d, "host", "ip", "mac", "active", "type", "device_id"));
            }
            return map("status", "true", "active_count", active().size(), "response", page);
        });
        route("/stats", q -> {
            Map<String, Object> d = device(q.get("mac"));
            if (d == null) {
                return reply("false", "Device not found");
            }
            List<Object> controls = new ArrayList<>();
            for (String c : CONTROLS) {
                controls.add(map("name", c, "status", str(obj(d, "controls").getOrDefault(c, "0"))));
            }
            return map("status", "true", "control", controls, "internet", List.of(map("internetstatus", str(d.getOrDefault("internet", "0")))),
                    "response", List.of(map("is_private", num(str(d.get("private"))), "is_profiled", d.containsKey("profile") ? 1 : 0)));
        });
        route("/updatedevice", q -> {
            Map<String, Object> d = device(q.get("mac"));
            String host = q.getOrDefault("host", "").trim();
            String type = q.getOrDefault("type", "");
            if (d == null) {
                return reply("false", "Device not found");
            } else if (host.isEmpty() || !type.matches("[1-6]")) {
                return reply("false", "A device needs a name and a type from 1 to 6");
            }
            d.put("host", host);
            d.put("type", type);
            return map("status", "true", "host", host, "type", type);
        });
        route("/controls", q -> {
            Map<String, Object> d = device(q.get("mac"));
            String name = q.getOrDefault("deviceName", "");
            String status = q.getOrDefault("status", "");
            if (d == null || !CONTROLS.contains(name) || !status.matches("[01]")) {
                return reply("false", d == null ? "Device not found" : "Unknown control " + name + " or status " + status);
            }
            obj(d, "controls").put(name, status);
            return map("status", "true", "deviceName", name, "response", status);
        });
        route("/privatedevice", q -> {
            Map<String, Object> d = device(q.get("mac"));
            String status = q.getOrDefault("status", "");
            if (d == null || !status.matches("[01]")) {
                return reply("false", d == null ? "Device not found" : "status must be 0 or 1");
            }
            d.put("private", num(status));
            String message = "Private device mode " + (status.equals("1") ? "activated" : "deactivated") + " for " + d.get("host") + ".";
            if (status.equals("1") && d.remove("profile") != null) {
                message += " Its device profile has been deleted.";
            }
            return reply("true", List.of(map("is_private", num(status), "is_profiled", d.containsKey("profile") ? 1 : 0, "message", message)));
        });
        route("/morestats", q -> {
            Map<String, Object> d = device(q.get("mac"));
            if (d == null) {
                return reply("false", "Device not found");
            }
            // each flow is a pair of entries: the upload rate with its details, then the download rate
            List<Object> entries = new ArrayList<>();
            for (Map<String, Object> f : page(list(d, "flows"), q.get("count"))) {
                entries.add(map("time", f.get("time"), "destination", f.get("destination"), "rate", f.get("up"), "type", f.get("type")));
                entries.add(map("rate", f.get("down")));
            }
            return reply("true", entries);
        });
        route("/internetinfo", q -> reply("true", rows("internet_log")));

        // Feature switches: path -> the flag /status reports and the service that has to run to turn it on
        String dns = "DNS filter";
        String[][] switches = {{"/adblock", "adblock", dns}, {"/adult", "adult", dns}, {"/safesearch", "safesearch", dns},
                {"/antivirus", "antivirus", "Antivirus (ClamAV)"}, {"/gambling", "gambling", dns}, {"/gaming", "games", dns},
                {"/socialmedia", "social", dns}, {"/vpn", "vpn", "OpenVPN server"}, {"/aidetection", "ai_detection", "AI detection"},
                {"/dhcpmode", "dhcpmode", "DHCP server (dnsmasq)"}};
        for (String[] s : switches) {
            route(s[0], q -> {
                String status = q.getOrDefault("status", "");
                Map<String, Object> service = find(rows("services"), "name", s[2]);
                if (!status.matches("[01]")) {
                    return reply("false", "status must be 0 or 1");
                } else if (status.equals("1") && service != null && !"running".equals(service.get("status"))) {
                    return reply("false", s[2] + " is " + service.get("status") + ", so it cannot be turned on");
                }
                obj(state, "features").put(s[1], status);
                return reply("true", status);
            });
        }
        route("/changemode", q -> {
            String mode = q.getOrDefault("mode", "").toLowerCase(Locale.ROOT);
            if (!mode.equals("wifi") && !mode.equals("dhcp")) {
                return reply("False", "mode must be wifi or dhcp");
            }
            state.put("mode", mode);
            log("mode: firewall switched to " + mode + " mode");
            return reply("True", mode);
        });

        // AI detection
        route("/getaidetection", q -> {
            String mode = q.getOrDefault("mode", "2");
            List<Map<String, Object>> matching = new ArrayList<>();
            for (Map<String, Object> a : rows("attacks")) {
                if (str(a.get("status")).equals(mode)) {
                    matching.add(a);
                }
            }
            return reply("true", page(matching, q.get("count")));
        });
        route("/updateaidetection", q -> {
            Map<String, Object> a = find(rows("attacks"), "id", q.getOrDefault("id", ""));
            String status = q.getOrDefault("status", "");
            if (a == null || !status.matches("[01]")) {
                return reply("false", a == null ? "Attack not found" : "status must be 0 or 1");
            }
            a.put("status", (long) num(status));
            return reply("true", "Attack " + a.get("id") + (status.equals("1") ? " blocked" : " allowed"));
        });

        // Children behaviour: the categories as shares of the device's visits, or one category's sites
        route("/devicebehaviour", q -> behaviour(q, false));
        route("/devicebehaviourreset", q -> behaviour(q, true));

        // Internet blocking schedule
        route("/getinternetmanagement", q -> {
            Map<String, Object> d = device(q.get("mac"));
            if (d == null) {
                return reply("False", "Device not found");
            }
            return list(d, "slots").isEmpty() ? reply("True", "No Data for Related Device") : reply("True", list(d, "slots"));
        });
        route("/internetmanagement", q -> {
            Map<String, Object> d = device(q.get("mac"));
            String status = q.getOrDefault("status", "");
            if (d == null || !status.matches("[01]")) {
                return reply("False", d == null ? "Device not found" : "status must be 0 or 1");
            } else if (status.equals("1") && list(d, "slots").isEmpty()) {
                return reply("True", "Specify at least one Internet Blocking time");
            }
            d.put("internet", status);
            return reply("True", "Internet blocking " + (status.equals("1") ? "enabled" : "disabled") + " for " + d.get("host"));
        });
        route("/updateinternetmanagement", this::updateBlocking);

        // Device profiling
        route("/profileddevices", q -> {
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> d : page(rows("devices"), q.get("count"))) {
                Map<String, Object> row = pick(d, "host", "ip", "mac", "type", "device_id");
                row.put("profiled", d.containsKey("profile") ? "1" : "0");
                page.add(row);
            }
            return reply("true", page);
        });
        route("/getprofiling", q -> {
            Map<String, Object> d = device(q.get("mac"));
            return d == null ? reply("false", "Device not found") : reply("true", page(sites(d), q.get("count")));
        });
        route("/setprofiling", q -> {
            Map<String, Object> d = device(q.get("mac"));
            String start = q.getOrDefault("start_time", "").trim();
            String end = q.getOrDefault("end_time", "").trim();
            String format = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}";
            if (d == null || num(str(d.get("private"))) == 1) {
                return reply("false", d == null ? "Device not found" : d.get("host") + " is a private device and cannot be profiled");
            } else if (!start.matches(format) || !end.matches(format) || end.compareTo(start) <= 0) {
                return reply("false", "The end time must come after the start time (yyyy-MM-dd HH:mm)");
            }
            // the profile lists every address the device has talked to, undecided ("3") until set
            Map<String, Object> profile = obj(d, "profile");
            profile.put("start_time", start);
            profile.put("end_time", end);
            List<Map<String, Object>> sites = list(profile, "sites");
            for (Map<String, Object> f : list(d, "flows")) {
                if (find(sites, "ip", str(f.get("ip"))) == null) {
                    String url = str(f.get("destination"));
                    sites.add(map("type", "3", "ip", f.get("ip"), "url", url.equals(f.get("ip")) ? "-" : url));
                }
            }
            Map<String, Object> m = reply("true", page(sites, "0"));
            m.put("message", "Profiling " + d.get("host") + " from " + start + " to " + end + ": " + (sites.isEmpty() ? "no traffic seen yet" : sites.size() + " addresses seen"));
            return m;
        });
        route("/deleteprofiling", q -> {
            Map<String, Object> d = device(q.get("mac"));
            if (d == null || d.remove("profile") == null) {
                return reply("false", d == null ? "Device not found" : "This device has no profile");
            }
            return reply("true", "Profile of " + d.get("host") + " deleted");
        });
        route("/setblacklist", q -> listSite(q, "2"));
        route("/setwhitelist", q -> listSite(q, "1"));

        // Security policies
        route("/getrules", q -> reply("true", page(rows("rules"), q.get("count"))));
        route("/addrule", q -> {
            String type = q.getOrDefault("type", "");
            String ip = q.getOrDefault("ip", "").trim();
            String dest = q.getOrDefault("dest", "").trim();
            if (!type.matches("[123]") || ip.isEmpty() || dest.isEmpty()) {
                return reply("false", "A rule needs a device, a target type (1 IP, 2 domain, 3 port) and a target");
            }
            Map<String, Object> d = find(rows("devices"), "ip", ip);
            String name = q.getOrDefault("name", "").trim();
            Map<String, Object> rule = map("rule_id", nextId(rows("rules"), "rule_id"), "type", type, "ip", ip,
                    "device_name", name.isEmpty() && d != null ? d.get("host") : name, "rule_message", q.getOrDefault("message", ""), "destination", dest);
            rows("rules").add(0, rule);
            Map<String, Object> m = map("status", "true");
            m.putAll(rule);
            return m;
        });
        route("/deleterule", q -> {
            Map<String, Object> rule = find(rows("rules"), "rule_id", q.getOrDefault("rule_id", ""));
            if (rule == null) {
                return reply("false", "Rule not found");
            }
            rows("rules").remove(rule);
            return reply("true", "Rule " + rule.get("rule_id") + " deleted");
        });

        // Open ports
        route("/openports", q -> map("status", "true", "external", rows("external_ports"), "ip", state.get("public_ip"),
                "internal", internalPorts()));
        route("/externalports", q -> map("status", "true", "ip", state.get("public_ip"), "response", rows("external_ports")));
        route("/internalports", q -> reply("true", page(internalPorts(), q.get("count"))));

        // Topology
        route("/physicaltopology", q -> map("status", "true", "router", state.get("router"), "response", topology()));

        // VPN
        route("/vpninitialcredentials", q -> reply("true", List.of(
                map("VPN Public IP", obj(state, "vpn").get("public_ip"), "VPN Passwd", obj(state, "vpn").get("password")))));
        route("/getvpnpublicip", q -> {
            String address = q.getOrDefault("vpnIP", "").trim();
            if (!address.matches("[A-Za-z0-9.:-]+")) {
                return reply("false", "Enter a public IP address or host name");
            }
            obj(state, "vpn").put("public_ip", address);
            return reply("true", List.of(map("VPN Public IP", address)));
        });
        route("/vpnresetpasswd", q -> {
            String letters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
            SecureRandom random = new SecureRandom();
            StringBuilder password = new StringBuilder();
            while (password.length() < 10) {
                password.append(letters.charAt(random.nextInt(letters.length())));
            }
            obj(state, "vpn").put("password", password.toString());
            return reply("True", List.of(map("VPN New Password", password.toString(), "msg", "VPN password has been reset")));
        });
        route("/vpnconfiguration", q -> {
            Map<String, Object> vpn = obj(state, "vpn");
            return reply("True", "client\ndev tun\nproto " + vpn.get("proto") + "\nremote " + vpn.get("public_ip") + " " + vpn.get("port")
                    + "\nresolv-retry infinite\nnobind\npersist-key\npersist-tun\nremote-cert-tls server\nauth-user-pass\n"
                    + "cipher AES-256-GCM\nverb 3\n# user " + vpn.get("user") + "\n<ca>\n" + certificate + "\n</ca>\n");
        });

        // Settings
        route("/reset", q -> {
            log("kernel: reboot requested from the app");
            state.put("booting", 3);
            return reply("true", "The firewall is restarting");
        });
        route("/checkupdates", q -> {
            boolean update = !state.get("version").equals(state.get("latest_version"));
            return map("status", "true", "action", update ? "1" : "0", "response", update
                    ? "Version " + state.get("latest_version") + " is available (installed: " + state.get("version") + "). Update now?"
                    : "The firewall is up to date (version " + state.get("version") + ").");
        });
        route("/getupdates", q -> {
            Object latest = state.get("latest_version");
            if (latest.equals(state.get("version"))) {
                return reply("false", "The firewall is already up to date (version " + latest + ")");
            }
            state.put("version", latest);
            log("update: firmware " + latest + " installed, rebooting");
            state.put("booting", 3);
            rows("alarms").add(0, map("notification_id", nextId(rows("alarms"), "notification_id"), "alarm_type", "3",
                    "desc", "Firmware updated to " + latest, "time", now()));
            return reply("true", "Firmware " + latest + " installed. The firewall is restarting.");
        });
        route("/logs", q -> {
            List<Object> lines = new ArrayList<>();
            for (Object line : (List<Object>) state.getOrDefault("logs", List.of())) {
                lines.add(map("log", line));
            }
            return reply("true", lines);
        });
        route("/services", q -> reply("true", rows("services")));
        route("/wificonfiguration", q -> {
            Map<String, Object> wifi = obj(state, "wifi");
            String name = q.getOrDefault("name", "").trim();
            String password = q.getOrDefault("newpasswd", "");
            if (!wifi.get("password").equals(q.get("oldpasswd"))) {
                return reply("false", "The current Wi-Fi password is wrong");
            } else if (name.isEmpty() || password.length() < 8) {
                return reply("false", "The name must not be empty and the password needs at least 8 characters");
            }
            wifi.put("name", name);
            wifi.put("password", password);
            log("wifi: network " + name + " configured");
            return reply("true", "Wi-Fi configured");
        });
    }

    /** /clearlist: listname, data = ["clearAll"] | ["all"] | ["id","id"] (brackets and quotes optional). */
    private Object clearList(Map<String, String> q) {
        String[] spec = CLEARABLE.get(q.getOrDefault("listname", ""));
        if (spec == null) {
            return reply("False", "Unknown list " + q.get("listname"));
        }
        List<String> ids = List.of(q.getOrDefault("data", "").replaceAll("[\\[\\]\"\\s]", "").split(","));
        boolean all = ids.contains("all") || ids.contains("clearAll");
        int removed = 0;
        for (Map<String, Object> row : new ArrayList<>(rows(spec[0]))) {
            if ((spec[2].isEmpty() || spec[2].equals(str(row.get("status")))) && (all || ids.contains(str(row.get(spec[1]))))) {
                if (q.get("listname").equals("profiling") ? row.remove("profile") != null : rows(spec[0]).remove(row)) {
                    removed++;
                }
            }
        }
        if (removed == 0 && !all) {
            return reply("False", "No matching " + spec[3] + " found");
        }
        return reply("True", removed + " " + spec[3] + " removed");
    }

    /** /devicebehaviour (categories, or with name= one category's sites) and /devicebehaviourreset. */
    private Object behaviour(Map<String, String> q, boolean reset) {
        Map<String, Object> d = device(q.get("mac"));
        if (d == null) {
            return reply("false", "Device not found");
        }
        if (reset) {
            d.remove("behaviour");
        }
        Map<String, Object> visits = obj(d, "behaviour");
        String name = q.getOrDefault("name", "");
        if (!name.isEmpty() && !reset) {
            for (Map<String, Object> c : rows("behaviour_categories")) {
                if (str(c.get("control")).equalsIgnoreCase(name)) {
                    List<Map<String, Object>> sites = new ArrayList<>(list(visits, str(c.get("control"))));
                    sites.sort((a, b) -> num(str(b.get("count"))) - num(str(a.get("count"))));
                    return reply("true", sites);
                }
            }
            return reply("false", "Unknown behaviour " + name);
        }
        long total = 0;
        for (Object sites : visits.values()) {
            for (Map<String, Object> s : (List<Map<String, Object>>) sites) {
                total += num(str(s.get("count")));
            }
        }
        List<Object> categories = new ArrayList<>();
        for (Map<String, Object> c : rows("behaviour_categories")) {
            long count = 0;
            for (Map<String, Object> s : list(visits, str(c.get("control")))) {
                count += num(str(s.get("count")));
            }
            categories.add(map("color", c.get("color"), "control", c.get("control"), "percentage", total == 0 ? 0 : Math.round(100.0 * count / total)));
        }
        Map<String, Object> m = reply("true", categories);
        if (reset) {
            m.put("message", "Behaviour of " + d.get("host") + " has been reset");
        }
        return m;
    }

    /** /updateinternetmanagement: action add (mac), update, delete or status, on a slot_id. */
    private Object updateBlocking(Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        if (action.equals("add")) {
            Map<String, Object> d = device(q.get("mac"));
            if (d == null) {
                return reply("False", "Device not found");
            }
            Map<String, Object> slot = map("slot_id", 0, "day", null, "start_time", null, "end_time", null, "status", 1);
            String problem = setSlot(slot, q);
            if (problem != null) {
                return reply("False", problem);
            }
            long id = 0;
            for (Map<String, Object> other : rows("devices")) {
                id = Math.max(id, nextId(list(other, "slots"), "slot_id"));
            }
            slot.put("slot_id", id);
            list(d, "slots").add(slot);
            return reply("True", "Blocking time added");
        }
        for (Map<String, Object> d : rows("devices")) {
            Map<String, Object> slot = find(list(d, "slots"), "slot_id", q.getOrDefault("slot_id", ""));
            if (slot == null) {
                continue;
            } else if (action.equals("update")) {
                String problem = setSlot(slot, q);
                return problem == null ? reply("True", "Blocking time updated") : reply("False", problem);
            } else if (action.equals("delete")) {
                list(d, "slots").remove(slot);
                if (list(d, "slots").isEmpty()) {
                    d.put("internet", "0");
                }
                return reply("True", "Blocking time removed");
            } else if (action.equals("status") && q.getOrDefault("status", "").matches("[01]")) {
                slot.put("status", (long) num(q.get("status")));
                return reply("True", "Blocking time " + (num(q.get("status")) == 1 ? "enabled" : "disabled"));
            }
            return reply("False", "Cannot " + action + " blocking time " + q.get("slot_id"));
        }
        return reply("False", "Blocking time " + q.get("slot_id") + " not found");
    }

    /** Sets a slot's days and times from days=["Mon","Wed"] | ["All"], start and end (H:m:s); a problem, or null. */
    private static String setSlot(Map<String, Object> slot, Map<String, String> q) {
        List<Object> days = new ArrayList<>();
        for (String day : q.getOrDefault("days", "").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (WEEK.contains(day) && !days.contains(day)) {
                days.add(day);
            }
        }
        String start = hms(q.get("start"));
        String end = hms(q.get("end"));
        if (days.isEmpty() || start == null || end == null || end.compareTo(start) <= 0) {
            return "Choose at least one day and an end time after the start time";
        }
        slot.put("day", days.contains("All") || days.size() == 7 ? List.of("All") : days);
        slot.put("start_time", start);
        slot.put("end_time", end);
        return null;
    }

    /** "9:5:0" -> "09:05:00"; null unless it is a time of day. */
    private static String hms(String time) {
        try {
            String[] p = time.trim().split(":");
            int h = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]), s = p.length > 2 ? Integer.parseInt(p[2]) : 0;
            return h < 24 && m < 60 && s < 60 ? String.format("%02d:%02d:%02d", h, m, s) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** /setblacklist ("2", blocked) and /setwhitelist ("1", allowed): one address of the device's profile. */
    private Object listSite(Map<String, String> q, String type) {
        Map<String, Object> d = device(q.get("mac"));
        int changed = 0;
        if (d != null) {
            for (Map<String, Object> site : sites(d)) {
                if (str(site.get("ip")).equals(q.get("selectedip"))) {
                    site.put("type", type);
                    changed++;
                }
            }
        }
        return changed > 0 ? reply("true", type) : reply("false", q.get("selectedip") + " is not in this device's profile");
    }

    /** The addresses of a device's profile (none without a profile). */
    static List<Map<String, Object>> sites(Map<String, Object> d) {
        return d.containsKey("profile") ? list(obj(d, "profile"), "sites") : new ArrayList<>();
    }

    private List<Object> internalPorts() {
        List<Object> devices = new ArrayList<>();
        for (Map<String, Object> d : rows("devices")) {
            if (d.containsKey("ports")) {
                Map<String, Object> ports = obj(d, "ports");
                devices.add(map("device_name", d.get("host"), "device_ip", d.get("ip"), "time", ports.get("time"), "port", list(ports, "port")));
            }
        }
        return devices;
    }

    private List<Map<String, Object>> active() {
        List<Map<String, Object>> active = new ArrayList<>();
        for (Map<String, Object> d : rows("devices")) {
            if ("1".equals(str(d.get("active")))) {
                active.add(d);
            }
        }
        return active;
    }

    private List<Object> topology() {
        List<Object> nodes = new ArrayList<>();
        for (Map<String, Object> d : active()) {
            nodes.add(pick(d, "host", "ip", "type"));
        }
        return nodes;
    }

    private Map<String, Object> device(String mac) {
        for (Map<String, Object> d : rows("devices")) {
            if (str(d.get("mac")).equalsIgnoreCase(mac == null ? "" : mac.trim())) {
                return d;
            }
        }
        return null;
    }

    private void log(String line) {
        ((List<Object>) state.computeIfAbsent("logs", k -> new ArrayList<>())).add(now() + " " + line);
    }

    // ---------------------------------------------------------------------------------------------
    // state helpers

    private List<Map<String, Object>> rows(String key) {
        return list(state, key);
    }

    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) m.computeIfAbsent(key, k -> new ArrayList<>());
    }

    static Map<String, Object> obj(Map<String, Object> m, String key) {
        return (Map<String, Object>) m.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    static Map<String, Object> find(List<Map<String, Object>> rows, String field, String value) {
        for (Map<String, Object> row : rows) {
            if (str(row.get(field)).equals(value)) {
                return row;
            }
        }
        return null;
    }

    static long nextId(List<Map<String, Object>> rows, String field) {
        long id = 0;
        for (Map<String, Object> row : rows) {
            id = Math.max(id, num(str(row.get(field))));
        }
        return id + 1;
    }

    /** The page of 20 rows that starts at offset count (not a number: 0). */
    static <T> List<T> page(List<T> rows, String count) {
        int from = Math.min(Math.max(num(count), 0), rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + PAGE, rows.size())));
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, row.get(k));
        }
        return m;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static Map<String, Object> reply(String status, Object response) {
        return map("status", status, "response", response);
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ---------------------------------------------------------------------------------------------
    // plumbing: one HTTP/1.1 request per TLS connection

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                workers.execute(() -> exchange(socket));
            } catch (Exception e) {
                // closed by stop(), or one failed accept
            }
        }
    }

    private void exchange(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = line(in);
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = num(header.substring(15));
                }
            }
            // the parameters are in the query, or in a JSON object body
            String sent = new String(in.readNBytes(length), StandardCharsets.UTF_8).trim();
            // method, then the target (which may hold spaces), then the protocol
            int first = line.indexOf(' ');
            int last = line.lastIndexOf(' ');
            int code = 400;
            Object body = reply("false", "Bad request");
            if (first > 0 && last > first && line.startsWith("HTTP/", last + 1)) {
                String target = line.substring(first + 1, last);
                int mark = target.indexOf('?');
                String path = mark < 0 ? target : target.substring(0, mark);
                BiFunction<Map<String, String>, String, Object> route = routes.get(path);
                code = route == null ? 404 : 200;
                if (route == null) {
                    body = reply("false", "Unknown path " + path);
                } else {
                    try {
                        synchronized (state) {
                            Map<String, String> q = query(mark < 0 ? "" : target.substring(mark + 1));
                            if (sent.startsWith("{")) {
                                ((Map<String, Object>) Json.parse(sent)).forEach((k, v) -> q.putIfAbsent(k, v instanceof String ? (String) v : Json.write(v)));
                            }
                            body = route.apply(q, s.getLocalAddress().getHostAddress());
                        }
                    } catch (RuntimeException e) {
                        code = 500;
                        body = reply("false", "Failed: " + e);
                    }
                }
            }
            byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : code == 400 ? " Bad Request" : " Error")
                    + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            // the client went away or failed the handshake
        }
    }

    /** One CRLF-terminated line ("" at the end of the stream). */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    /**
     * The query string as the app sends it: key=value pairs split at '&', values mostly raw
     * (spaces, quotes, brackets), some URL-encoded ('+' and %XX). A value holding a raw space, or
     * that is not valid URL-encoding, is taken as it is.
     */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            if (s.contains(" ")) {
                return s;
            }
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // a small JSON reader and writer (the JDK has none)

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) {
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
                    i++; // ':'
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
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.contains(".") || n.contains("e") || n.contains("E")) {
                return Double.parseDouble(n);
            }
            return Long.parseLong(n);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++; // opening quote
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(b, e.getKey());
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<Object>) v) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    switch (c) {
                        case '"': b.append("\\\""); break;
                        case '\\': b.append("\\\\"); break;
                        case '\n': b.append("\\n"); break;
                        case '\r': b.append("\\r"); break;
                        case '\t': b.append("\\t"); break;
                        default:
                            if (c < 0x20) {
                                b.append(String.format("\\u%04x", (int) c));
                            } else {
                                b.append(c);
                            }
                    }
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
