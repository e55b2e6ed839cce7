/*
 * Stands in for the app's server, which can't be had on this machine. Runs and tests point
 * Instant.URL_INSTANT at url() and get the four calls the screens make answered from a JSON data
 * file (server-data.json next to this class, or a file given as a path): people nearby and groups
 * nearby (path "aq"), a person's and a group's profile (path "sop"), in the form the request classes
 * in com.melrabex.chatroulette.request parse: GET with the query unencoded except "a", "i" and "lc",
 * one line of JSON back, "r" 0 on success.
 *
 * It is also the HTTP proxy (http.proxyHost/http.proxyPort, see asHttpProxy) through which the app
 * reaches the three location-by-IP services of LocationMgrInstant: ipinfo.io/json, ip-api.com/json
 * and location.example/match/cip. Each answers, as those services do, for the address the request
 * comes from, looked up in the data's "ipLocations" (address: country, region, city, lat, lon), in
 * the form its _parseLocationBy... method reads; an address not in it gets that service's failure
 * answer. Any other host is out of reach (502).
 */
package com.renlevik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerStandIn {

    /** The client pages on until a page comes back empty, so any size works; 20 a page. */
    static final int PEOPLE_PAGE = 20;
    /** InstantFindGroupAdapter takes a page shorter than 15 as the last one. */
    static final int GROUP_PAGE = 15;
    /** Buddy.isRaised: the top 17 bits of "j" count hours from this time. */
    static final long RAISE_EPOCH = 1356998400000L;
    /** Buddy.getAgeStr: bits 20-34 of "nn" count days from this time. */
    static final long AGE_EPOCH = -504921600000L;
    /** Error codes from IRequest.JSType: no user for the id, and a failed action. */
    static final int R_NO_USER = 102, R_FAILED = 195;
    /** The keys of a person that a list row (Buddy.createFromJSON) reads, plus the cursor "pt". */
    static final String[] ROW_KEYS = {"h", "n", "g", "img", "ls", "ut", "v", "sm", "p", "j", "nn",
            "lc", "c", "a", "i", "pt"};

    private final HttpServer server;
    /** Every relative time in the data ("ago", "raised", "days", "activeMin") counts back from it. */
    private final long now = System.currentTimeMillis();
    private int versionCode;
    /** People in wire form, newest first: raised ones by raise time, then the rest by last seen. */
    private final List<JSONObject> people = new ArrayList<>();
    private final Map<String, JSONObject> personById = new HashMap<>();
    /** Groups by id as the data gives them (in data order), and their summaries in wire form. */
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();
    private final Map<String, JSONObject> groupById = new HashMap<>();
    /** Location by IP: caller address to country, region, city, lat, lon; null without the table. */
    private JSONObject ipLocations;

    /** Loads the data (the bundled resource when the path is null) and binds a free port. */
    public ServerStandIn(String dataPathOrNull) throws IOException {
        final byte[] bytes;
        if (dataPathOrNull == null) {
            try (InputStream in = ServerStandIn.class.getResourceAsStream("server-data.json")) {
                if (in == null) throw new IOException("server-data.json not on the classpath");
                bytes = in.readAllBytes();
            }
        } else {
            bytes = Files.readAllBytes(Paths.get(dataPathOrNull));
        }
        try {
            load(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException("bad server data", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static ServerStandIn start(String dataPathOrNull) {
        try {
            final ServerStandIn s = new ServerStandIn(dataPathOrNull);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base address to put in Instant.URL_INSTANT; it ends with "/" like that field. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Makes this server the JVM's HTTP proxy, through which the app looks up its location by IP. */
    public ServerStandIn asHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: ServerStandIn [data.json]. Prints the URL; the server thread keeps the JVM alive. */
    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? args[0] : null).url());
    }

    // ---------------------------------------------------------------- data

    private void load(JSONObject data) throws Exception {
        versionCode = data.getInt("versionCode");
        ipLocations = data.optJSONObject("ipLocations");
        final JSONArray ps = data.getJSONArray("people");
        for (int i = 0; i < ps.length(); i++) {
            final JSONObject p = person(ps.getJSONObject(i));
            people.add(p);
            personById.put(p.getString("h"), p);
        }
        people.sort(Comparator.comparingLong((JSONObject p) -> -p.optLong("pt", 0))
                .thenComparingLong(p -> -p.optLong("ls")));
        final JSONArray gs = data.getJSONArray("groups");
        for (int i = 0; i < gs.length(); i++) {
            final JSONObject g = gs.getJSONObject(i);
            groups.put(g.getString("_id"), g);
            groupById.put(g.getString("_id"), groupSummary(g));
        }
    }

    /**
     * Turns a data record into the wire form: "ago" (minutes) gives "ls"; "birth" (yyyy-mm-dd)
     * gives "bir" and the age bits of "nn"; "vipLv", "inv" and the page visibilities "fbVis" and
     * "twVis" (0 public, 1 friends, 2 private) the other "nn" bits; "score",
     * "bind" (m mobile, f facebook, t twitter, e email), "voice" and "raised" (minutes ago) the
     * bits of "j"; "voice" also the "ot" field, "raised" the raise time "pt".
     */
    private JSONObject person(JSONObject d) throws Exception {
        final JSONObject p = new JSONObject(d.toString());
        for (String k : new String[]{"ago", "birth", "vipLv", "inv", "fbVis", "twVis", "score", "bind", "voice",
                "raised"}) {
            p.remove(k);
        }
        p.put("ls", now - d.getLong("ago") * 60000L);
        long nn = 0;
        if (d.has("birth")) {
            final long bir = LocalDate.parse(d.getString("birth")).atTime(12, 0)
                    .toInstant(ZoneOffset.UTC).toEpochMilli();
            p.put("bir", bir);
            nn |= (((bir - AGE_EPOCH) / 86400000L) & 0x7FFF) << 20;
        }
        final int vipType = p.optInt("ut") & 3;
        if (vipType != 0) {
            nn |= (d.optLong("vipLv") & 0x3FF) << (vipType == 2 ? 10 : 0);
        }
        if (d.optBoolean("inv")) nn |= 1L << 45;
        nn |= (d.optLong("fbVis") & 3) << 51 | (d.optLong("twVis") & 3) << 49;
        p.put("nn", nn);
        long j = d.optLong("score") & 0xFFFFFFFFL;
        final String bind = d.optString("bind");
        if (bind.contains("f")) j |= 1L << 32;
        if (bind.contains("t")) j |= 2L << 32;
        if (bind.contains("e")) j |= 12L << 32;
        if (bind.contains("m")) j |= 16L << 32;
        if (d.has("voice")) {
            j |= 1L << 40;
            p.put("ot", new JSONObject().put("voice", d.getJSONObject("voice")).toString());
        }
        if (d.has("raised")) {
            final long raisedAt = now - d.getLong("raised") * 60000L;
            j |= ((raisedAt - RAISE_EPOCH) / 3600000L) << 47;
            p.put("pt", raisedAt);
        }
        p.put("j", j);
        return p;
    }

    /**
     * A group row as Group's JSON constructor reads it. Data keys besides the wire ones: "owner"
     * gives "h", "lv" (level) and the owner's gender "st", "activeMin" and "days" (ago) "ta" and
     * "tc", "mem" "gnum"; "ann", "act" and "adm" are for the profile (groupProfile).
     */
    private JSONObject groupSummary(JSONObject g) throws Exception {
        final JSONObject owner = personById.get(g.getString("owner"));
        final JSONObject s = new JSONObject();
        for (String k : new String[]{"_id", "n", "c", "lc", "li", "ln", "des", "img", "k"}) {
            if (g.has(k)) s.put(k, g.get(k));
        }
        s.put("h", g.getString("owner"));
        s.put("st", g.optInt("lv") | (owner != null && owner.optInt("g") == 1 ? 0x10 : 0));
        s.put("ta", now - g.optLong("activeMin") * 60000L);
        s.put("tc", now - g.optLong("days") * 86400000L);
        s.put("gnum", g.getJSONArray("mem").length());
        return s;
    }

    // ---------------------------------------------------------------- calls

    private void handle(HttpExchange ex) throws IOException {
        JSONObject out;
        try {
            final URI uri = ex.getRequestURI();
            // An absolute URL is a request through this server as the proxy.
            out = uri.getHost() != null ? locate(uri, ex.getRemoteAddress().getAddress().getHostAddress()) : call(uri);
            if (out == null) {
                ex.sendResponseHeaders(502, -1);
                ex.close();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new JSONObject();
            try {
                out.put("r", R_FAILED);
            } catch (Exception ignored) {
            }
        }
        // HttpRequester keeps only the first line of a GET reply; JSONObject.toString() is one line.
        final byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A call of the app's server, by its path and the query's "gt". */
    private JSONObject call(URI uri) throws Exception {
        final Map<String, String> q = query(uri.getRawQuery());
        switch (uri.getPath() + " " + q.get("gt")) {
            case "/aq ft": return findPeople(q);
            case "/aq fgn": return findGroups(q);
            case "/sop agp": return personProfile(q.get("d"));
            case "/sop agg": return groupProfile(q.get("gid"));
            default: return new JSONObject().put("r", R_FAILED);
        }
    }

    /**
     * A request through the proxy, by its absolute URL: the location of the caller's address in
     * each lookup service's form, that service's failure answer for an address not in the table,
     * or null for any other URL.
     */
    private JSONObject locate(URI url, String caller) throws Exception {
        final JSONObject l = ipLocations == null ? null : ipLocations.optJSONObject(caller);
        switch (url.getHost() + url.getPath()) {
            case "ipinfo.io/json":
                // ipinfo.io also sends hostname, org, postal and timezone, and writes "loc" with
                // four decimals. This stub sends only city, region, country and loc, with loc in
                // Java's full double form.
                final JSONObject info = new JSONObject().put("ip", caller);
                return l == null ? info.put("bogon", true) : info.put("city", l.getString("city"))
                        .put("region", l.getString("region")).put("country", l.getString("country"))
                        .put("loc", l.getDouble("lat") + "," + l.getDouble("lon"));
            case "ip-api.com/json":
                // A success answer from ip-api.com also holds country, region, zip, timezone, isp,
                // org and as. This stub fills only the fields set here.
                final JSONObject api = new JSONObject().put("query", caller);
                return l == null ? api.put("status", "fail").put("message", "reserved range")
                        : api.put("status", "success").put("countryCode", l.getString("country"))
                        .put("regionName", l.getString("region")).put("city", l.getString("city"))
                        .put("lat", l.getDouble("lat")).put("lon", l.getDouble("lon"));
            case "location.example/match/cip":
                return l == null ? new JSONObject().put("r", R_FAILED)
                        : new JSONObject().put("r", 0).put("c", l.getString("country"));
            default:
                return null;
        }
    }

    private static Map<String, String> query(String raw) {
        final Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            final int eq = kv.indexOf('=');
            if (eq > 0) {
                m.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static long num(Map<String, String> q, String key) {
        try {
            return Long.parseLong(q.get(key));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "ft": people of country "c", raised ones first, then newest last-seen first. The cursor
     * follows FindMoreTimeInstantReq: "of" above 0 is a position in that order; otherwise a
     * "ts" sent with "of" (after a page of raised people only) skips the raised people whose
     * "pt" is not below it, and a "ts" alone (after a page that ended on someone else) starts at
     * the first non-raised person last seen before it. The reply's "of" is where the next page
     * starts; a page past the end is empty. "ii", "a", "i" and "lc" don't narrow the list.
     */
    private JSONObject findPeople(Map<String, String> q) throws Exception {
        final List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : people) {
            if (p.optString("c").equals(q.get("c"))) all.add(p);
        }
        final long of = num(q, "of"), ts = num(q, "ts");
        int start = 0;
        if (of > 0) {
            start = (int) Math.min(of, all.size());
        } else if (ts > 0) {
            final boolean raiseCursor = q.containsKey("of");
            while (start < all.size() && (all.get(start).has("pt")
                    ? !raiseCursor || all.get(start).getLong("pt") >= ts
                    : !raiseCursor && all.get(start).getLong("ls") >= ts)) {
                start++;
            }
        }
        final int end = Math.min(start + PEOPLE_PAGE, all.size());
        final JSONArray d = new JSONArray();
        for (int i = start; i < end; i++) {
            d.put(row(all.get(i)));
        }
        return new JSONObject().put("r", 0).put("d", d).put("of", end).put("vn", versionCode);
    }

    private static JSONObject row(JSONObject p) throws Exception {
        final JSONObject r = new JSONObject();
        for (String k : ROW_KEYS) {
            if (p.has(k)) r.put(k, p.get(k));
        }
        return r;
    }

    /**
     * "fgn": groups of country "c", 15 a page from "of", in location sections: groups of one
     * admin area ("li", the section InstantFindGroupAdapter keys on) stay together, the section
     * nearest to "lc" (lon,lat) first and its groups by distance; without a usable "lc" sections
     * go by name and groups by latest activity. The reply's "k" is how many sections the groups
     * up to the end of this page span (the section the next page continues). "dmax" is not
     * applied: the client always sends the same value, whatever the distance it was asked for.
     */
    private JSONObject findGroups(Map<String, String> q) throws Exception {
        final double[] me = lonLat(q.get("lc"));
        final List<JSONObject> all = new ArrayList<>();
        final Map<String, Double> sectionDist = new HashMap<>();
        final Map<JSONObject, Double> dist = new HashMap<>();
        for (JSONObject g : groupById.values()) {
            if (!g.optString("c").equals(q.get("c"))) continue;
            all.add(g);
            final JSONArray lc = g.getJSONArray("lc");
            final double km = me == null ? 0 : km(me[0], me[1], lc.getDouble(0), lc.getDouble(1));
            dist.put(g, km);
            sectionDist.merge(g.getString("li"), km, Math::min);
        }
        all.sort(Comparator.comparingDouble((JSONObject g) -> sectionDist.get(g.optString("li")))
                .thenComparing(g -> g.optString("li"))
                .thenComparingDouble(g -> me == null ? -g.optLong("ta") : dist.get(g))
                .thenComparing(g -> g.optString("_id")));
        final int start = (int) Math.min(Math.max(num(q, "of"), 0), all.size());
        final int end = Math.min(start + GROUP_PAGE, all.size());
        final JSONArray d = new JSONArray();
        final Set<String> sections = new HashSet<>();
        for (int i = 0; i < end; i++) {
            sections.add(all.get(i).optString("li"));
            if (i >= start) d.put(all.get(i));
        }
        return new JSONObject().put("r", 0).put("d", d).put("k", sections.size());
    }

    /** "agp": the whole profile at the top level, with the groups joined as "d" (_id, n, img). */
    private JSONObject personProfile(String id) throws Exception {
        final JSONObject p = id == null ? null : personById.get(id);
        if (p == null) return new JSONObject().put("r", R_NO_USER);
        final JSONObject out = new JSONObject(p.toString()).put("r", 0);
        final JSONArray joined = new JSONArray();
        for (JSONObject g : groups.values()) {
            if (contains(g.getJSONArray("mem"), id)) {
                joined.put(new JSONObject().put("_id", g.getString("_id")).put("n", g.getString("n"))
                        .put("img", g.optString("img")));
            }
        }
        return out.put("d", joined);
    }

    /**
     * "agg": the group as "d": its summary plus what Group.refreshGroup reads: members "mem",
     * admins "adm", member icons "img2", the owner "go" as a list row, and "d" with the
     * announcement "des" and, for an activity, its start time "sts".
     */
    private JSONObject groupProfile(String gid) throws Exception {
        final JSONObject data = gid == null ? null : groups.get(gid);
        if (data == null) return new JSONObject().put("r", R_FAILED);
        final JSONObject d = new JSONObject(groupById.get(gid).toString());
        final JSONArray mem = data.getJSONArray("mem"), icons = new JSONArray();
        for (int i = 0; i < mem.length(); i++) {
            final JSONObject p = personById.get(mem.getString(i));
            icons.put(p == null ? "" : p.has("img") ? p.getString("img")
                    : "hi-icon_avatar" + p.optInt("g") + Math.floorMod(Long.parseLong(p.getString("h")), 10L));
        }
        d.put("mem", mem).put("adm", data.optJSONArray("adm") == null ? new JSONArray() : data.getJSONArray("adm"))
                .put("img2", icons);
        final JSONObject owner = personById.get(data.getString("owner"));
        if (owner != null) d.put("go", row(owner));
        final JSONObject news = new JSONObject().put("des", data.optString("ann"));
        if (data.optBoolean("act")) news.put("sts", now - 3600000L);
        d.put("d", news);
        return new JSONObject().put("r", 0).put("d", d);
    }

    private static boolean contains(JSONArray a, String s) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(s)) return true;
        }
        return false;
    }

    /** "lon,lat" as MyLocation.toLatLonString sends it; null when absent or empty (-1,-1 or 0,0). */
    private static double[] lonLat(String s) {
        try {
            final String[] parts = s.split(",");
            final double lon = Double.parseDouble(parts[0]), lat = Double.parseDouble(parts[1]);
            final boolean empty = (Math.abs(lat + 1) < 0.001 && Math.abs(lon + 1) < 0.001)
                    || (Math.abs(lat) < 0.001 && Math.abs(lon) < 0.001);
            return empty ? null : new double[]{lon, lat};
        } catch (Exception e) {
            return null;
        }
    }

    private static double km(double lon1, double lat1, double lon2, double lat2) {
        final double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
