// Stands in for the app's bus server (HttpUtil): data on port 6007 under /realtimebus/, app update
// on port 6010. Every answer is computed from the request and the data file (stubs/server/busdata.json).
// Station coordinates in the data are WGS-84; getUserNearStation, stationAssicate and
// queryBusTransfer work in Baidu bd09ll like the app's map.
package busserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers the app's bus requests over two loopback HTTP servers, using one JSON data file loaded
 * at start. handleData sends each /realtimebus/<name> request to one builder per name, and that
 * builder returns a JSON reply wrapped by ok or fail. handleUpdate serves the latest-app record
 * and a ranged download of a generated package. Stations and lines are indexed by id in file
 * order. A line links to its reverse-direction partner through OppseId and to its parent line
 * through range. bd converts stations to bd09ll for distance work, while line details and traces
 * stay WGS-84. start must run first and creates at most one instance per JVM.
 */
public class BusServer {
    public static final int DATA_PORT = 6007;
    public static final int UPDATE_PORT = 6010;
    /**
     * Ellipsoid and offset constants used only by bd, the same values as CoordinateConverter's.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /**
     * In metres: nearest ignores any station farther than this from the requested point, so
     * transfer fails when no station lies within 2000 m of the start or the end.
     */
    private static final double TRANSFER_RADIUS = 2000;

    /**
     * Set only after both ports bind, so a failed start leaves it null and a later call tries
     * again.
     */
    private static BusServer instance;

    /** The loaded data file; a test may change it, e.g. data.put("isClientOnUse", "0"). */
    public final JSONObject data;
    /** Feedback posts received, in order; each holds type, content, phone and mail. */
    public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /**
     * Station id to station record; insertion order follows the file, which sets the order of
     * stationAssociate results and makes the earlier station win a distance tie in nearest.
     */
    private final Map<String, JSONObject> stations = new LinkedHashMap<String, JSONObject>();
    /**
     * Line id to line record in file order; mainLines keeps whichever line of a pair appears first
     * here.
     */
    private final Map<String, JSONObject> lines = new LinkedHashMap<String, JSONObject>();
    private HttpServer dataServer;
    private HttpServer updateServer;

    /**
     * Starts the server on 127.0.0.1:6007 and :6010 once per JVM and returns it. Returns null when
     * another process already holds the ports.
     */
    public static synchronized BusServer start(String dataFile) throws IOException, JSONException {
        // A later call returns the running server and its data, ignoring the dataFile it is given.
        if (instance != null) {
            return instance;
        }
        BusServer s = new BusServer(dataFile);
        // The data port is bound first, so if the update port fails, the data server is already
        // running and is stopped below so that neither port stays held.
        try {
            s.dataServer = open(DATA_PORT, "/realtimebus/", s::handleData);
            s.updateServer = open(UPDATE_PORT, "/", s::handleUpdate);
        } catch (BindException e) {
            // dataServer is still null when the first bind itself failed.
            if (s.dataServer != null) {
                s.dataServer.stop(0);
            }
            System.err.println("BusServer: ports " + DATA_PORT + "/" + UPDATE_PORT + " are already in use");
            return null;
        }
        instance = s;
        return s;
    }

    /**
     * Uses the default data path when no argument is given, and exits with status 1 when the ports
     * are taken.
     */
    public static void main(String[] args) throws Exception {
        BusServer s = start(args.length > 0 ? args[0] : "stubs/server/busdata.json");
        if (s == null) {
            System.exit(1);
        }
        System.out.println("BusServer on http://127.0.0.1:" + DATA_PORT + "/realtimebus/ and http://127.0.0.1:" + UPDATE_PORT + "/");
        // The server threads are daemons (see open), so this endless join is what keeps the JVM
        // alive.
        Thread.currentThread().join();
    }

    /**
     * Reads the whole file as UTF-8. A missing stations or lines array, or an entry without id,
     * throws JSONException. A repeated id keeps its first position but takes the later record.
     */
    private BusServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        JSONArray st = data.getJSONArray("stations");
        for (int i = 0; i < st.length(); i++) {
            stations.put(st.getJSONObject(i).getString("id"), st.getJSONObject(i));
        }
        JSONArray ls = data.getJSONArray("lines");
        for (int i = 0; i < ls.length(); i++) {
            lines.put(ls.getJSONObject(i).getString("id"), ls.getJSONObject(i));
        }
    }

    /**
     * Binds to loopback only; backlog 0 lets the system choose its default.
     */
    private static HttpServer open(int port, String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, handler);
        // Daemon threads named after the port, so running servers never keep the JVM from exiting
        // on their own.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "busserver-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private void handleData(HttpExchange ex) throws IOException {
        try {
            // The context matches by prefix, so /realtimebus/getLineDetail gives "getLineDetail"
            // and /realtimebus/photo/p1.png gives "photo/p1.png", which falls to the default
            // branch.
            String name = ex.getRequestURI().getPath().substring("/realtimebus/".length());
            Map<String, String> p = params(ex);
            JSONObject out;
            switch (name) {
            case "isClientOnUse":
                // Read from data on every request, so a test that changes data.isClientOnUse is
                // seen at once.
                out = ok(new JSONObject().put("isClientOnUse", data.optString("isClientOnUse")));
                break;
            case "login": out = login(p); break;
            case "getAllLine": out = allLines(p); break;
            case "lineAssicate": out = lineAssociate(p.get("key")); break;
            case "stationAssicate": out = stationAssociate(p.get("key")); break;
            case "queryLinesByStationName": out = linesByStation(p.get("stationName")); break;
            case "getRangeLines": out = rangeLines(p.get("pathID")); break;
            case "getLineDetail": out = lineDetail(p.get("id")); break;
            case "queryBusTrackOfLine": out = busTrack(p.get("lineID"), p.get("stationID")); break;
            case "getUserNearStation": out = nearStations(p); break;
            case "queryBusTransfer": out = transfer(p); break;
            case "getLineSectDetails": out = lineSect(p.get("id"), p.get("startStationID"), p.get("endStationID")); break;
            case "queryNotify": out = notices(host(ex)); break;
            case "querySchoolBusPhotos": out = schoolBusPhotos(p.get("id"), host(ex)); break;
            case "feedback": out = feedback(p); break;
            // Replies with an HTML page, not JSON, so this case and the default one send their own
            // reply and return before sendJson.
            case "notice":
                JSONObject n = find(data.optJSONArray("notices"), "id", p.get("id"));
                if (n == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + n.optString("title")
                            + "</title></head><body><h3>" + n.optString("title") + "</h3><p>" + n.optString("content") + "</p><p>"
                            + n.optString("pubUser") + " " + n.optString("pubTime") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                }
                return;
            default:
                // \w+ allows letters, digits and underscores only; the PNG is sent only when some
                // school bus lists a photo with that id, otherwise 404.
                Matcher m = Pattern.compile("photo/(\\w+)\\.png").matcher(name);
                if (m.matches() && hasPhoto(m.group(1))) {
                    send(ex, 200, "image/png", photo(m.group(1)));
                } else {
                    notFound(ex);
                }
                return;
            }
            // Reached only by the cases that set out; even a fail reply goes out with status 200.
            sendJson(ex, out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The context "/" catches every path on the update port, so anything other than the two routes
     * below gets a 404.
     */
    private void handleUpdate(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // The apk name must equal the name of a record in data.apps, the same name latestApp
            // puts into downLoadUrl.
            Matcher m = Pattern.compile("/app/(\\w+)\\.apk").matcher(path);
            if ("/queryLatestAppInfo".equals(path)) {
                sendJson(ex, latestApp(params(ex).get("name"), host(ex)));
            } else if (m.matches() && find(data.optJSONArray("apps"), "name", m.group(1)) != null) {
                download(ex, apk(find(data.optJSONArray("apps"), "name", m.group(1))));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Unknown users and wrong passwords both give returnCode 0001, told apart only by msg. This
     * reply uses msg, not desc, and data carries only the user's type.
     */
    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject user = find(data.optJSONArray("users"), "name", p.get("name"));
        if (user == null) {
            return new JSONObject().put("returnCode", "0001").put("msg", "用户不存在");
        }
        // The password is compared ignoring case, and a missing password compares as an empty
        // string.
        if (!user.optString("password").equalsIgnoreCase(p.get("password") == null ? "" : p.get("password"))) {
            return new JSONObject().put("returnCode", "0001").put("msg", "密码错误");
        }
        return new JSONObject().put("returnCode", "0000").put("msg", "登录成功")
                .put("data", new JSONObject().put("type", user.optString("type")));
    }

    /** One row per line pair (range lines left out), nearest first when lon/lat are given. */
    private JSONObject allLines(Map<String, String> p) throws JSONException {
        // num gives NaN for a missing or non-numeric value, and NaN skips the sort below.
        final double lat = num(p.get("lat"));
        final double lon = num(p.get("lon"));
        List<JSONObject> main = mainLines();
        // The point (0, 0) is treated as no position. The sort is stable, so lines at equal
        // distance keep file order. The coordinates are compared with bd09ll stops, so they are
        // expected in bd09ll.
        if (!Double.isNaN(lat) && !Double.isNaN(lon) && (lat != 0 || lon != 0)) {
            main.sort(Comparator.comparingDouble(l -> lineDistance(l, lat, lon)));
        }
        JSONArray out = new JSONArray();
        for (JSONObject l : main) {
            out.put(lineJson(l));
        }
        return ok(new JSONObject().put("lines", out));
    }

    private JSONObject lineAssociate(String key) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject l : mainLines()) {
            // This is a case-sensitive substring match, and a null or empty key matches every main
            // line.
            if (l.optString("name").contains(key == null ? "" : key)) {
                out.put(lineJson(l));
            }
        }
        return ok(new JSONObject().put("lines", out));
    }

    private JSONObject stationAssociate(String key) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : stations.values()) {
            // Unlike lineAssociate, this searches every station, and the matches are returned in
            // bd09ll.
            if (s.optString("name").contains(key == null ? "" : key)) {
                out.put(stationJson(s, true));
            }
        }
        return ok(new JSONObject().put("stations", out));
    }

    private JSONObject linesByStation(String stationName) throws JSONException {
        JSONArray out = new JSONArray();
        List<String> done = new ArrayList<String>();
        // Lists at most one line of each pair. A line is skipped when its partner was already
        // listed, but a line is added to done only when it passes the station. If A misses the
        // station and its partner B passes it, B is still listed.
        for (JSONObject l : lines.values()) {
            if (done.contains(l.optString("OppseId"))) {
                continue;
            }
            for (JSONObject s : stops(l)) {
                if (s.optString("name").equals(stationName)) {
                    JSONObject o = lineJson(l);
                    // remove returns the value it takes out, so each put moves the value to a new
                    // key; isHaveRange is dropped because this reply does not carry it.
                    o.put("lineId", o.remove("id")).put("lineName", o.remove("name"))
                            .put("lineEndStationName", o.remove("dest")).put("lineStartStationName", o.remove("start"));
                    o.remove("isHaveRange");
                    out.put(o);
                    done.add(l.optString("id"));
                    break;
                }
            }
        }
        return ok(new JSONObject().put("lines", out));
    }

    /** The line itself and its range (part-way) lines in the same direction. */
    private JSONObject rangeLines(String pathID) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject l : lines.values()) {
            // Matches the line whose id is pathID plus every line whose range names it; an unknown
            // or missing pathID gives an empty list with returnCode 0000.
            if (l.optString("id").equals(pathID) || l.optString("range").equals(pathID)) {
                out.put(lineJson(l));
            }
        }
        return ok(new JSONObject().put("lines", out));
    }

    private JSONObject lineDetail(String id) throws JSONException {
        JSONObject l = lines.get(id);
        if (l == null) {
            return fail("线路不存在");
        }
        List<JSONObject> st = stops(l);
        // The start and end names come from the first and last stops. The stations and trace stay
        // WGS-84, unlike the bd09ll station lists.
        return ok(new JSONObject().put("startStation", st.get(0).optString("name"))
                .put("endStation", st.get(st.size() - 1).optString("name"))
                .put("startTime", l.optString("startTime")).put("endTime", l.optString("endTime"))
                .put("price", l.optString("price")).put("stations", stationArray(st)).put("trace", trace(st)));
    }

    /** Buses of the line; with stationID > 0 only those that still reach that station. */
    private JSONObject busTrack(String lineID, String stationID) throws JSONException {
        JSONObject l = lines.get(lineID);
        if (l == null) {
            return fail("线路不存在");
        }
        List<JSONObject> st = stops(l);
        // Without a positive stationID (missing, "0" or non-numeric, since NaN > 0 is false),
        // every bus whose previous stop is on the line is kept.
        int limit = st.size();
        if (num(stationID) > 0) {
            // indexOf compares ids as strings, while the test above needs stationID to parse as a
            // number greater than 0.
            limit = indexOf(st, stationID);
            if (limit < 0) {
                return fail("该线路不经过此站点");
            }
        }
        JSONArray out = new JSONArray();
        JSONArray buses = data.optJSONArray("buses");
        for (int i = 0; buses != null && i < buses.length(); i++) {
            JSONObject b = buses.getJSONObject(i);
            int j = indexOf(st, b.optString("previousStop"));
            boolean left = "3".equals(b.optString("locationType"));
            // A bus is kept while it can still reach the station. With stops A,B,C,D and station
            // C, limit is 2: a bus last at B (j=1) is kept. A bus at C is kept unless its
            // locationType is "3", meaning it has left. A bus at D (j=3) is dropped.
            if (!b.optString("lineId").equals(lineID) || j < 0 || j > limit || (j == limit && left)) {
                continue;
            }
            double lat = st.get(j).getDouble("lat");
            double lon = st.get(j).getDouble("lon");
            // A bus that has left its stop is drawn a third of the way to the next stop; at the
            // last stop it stays on it. Both cases are in WGS-84.
            if (left && j + 1 < st.size()) {
                lat += (st.get(j + 1).getDouble("lat") - lat) / 3;
                lon += (st.get(j + 1).getDouble("lon") - lon) / 3;
            }
            out.put(new JSONObject().put("busId", b.optString("busId")).put("previousStop", b.optString("previousStop"))
                    .put("locationType", b.optString("locationType")).put("status", b.optString("status"))
                    .put("lat", f(lat)).put("lon", f(lon)));
        }
        // averageTime falls back to "120000" when the line has none.
        return ok(new JSONObject().put("averageTime", l.optString("averageTime", "120000")).put("position", out));
    }

    private JSONObject nearStations(Map<String, String> p) throws JSONException {
        final double lat = num(p.get("lat"));
        final double lon = num(p.get("lon"));
        // The radius is in metres and defaults to 1500 when no distance is sent. A distance that
        // fails to parse is NaN, and d <= NaN is false, so it lists nothing. Missing lat/lon
        // likewise gives NaN distances and an empty list.
        double max = p.containsKey("distance") ? num(p.get("distance")) : 1500;
        List<JSONObject> near = new ArrayList<JSONObject>();
        for (JSONObject s : stations.values()) {
            if (distance(bd(s), lat, lon) <= max) {
                near.add(s);
            }
        }
        near.sort(Comparator.comparingDouble(s -> distance(bd(s), lat, lon)));
        JSONArray out = new JSONArray();
        for (JSONObject s : near) {
            out.put(stationJson(s, true));
        }
        return ok(new JSONObject().put("stations", out));
    }

    /**
     * Plans from the station nearest the start to the one nearest the end: direct lines, then
     * one-change routes (the change station with the fewest stops for each pair of lines).
     */
    private JSONObject transfer(Map<String, String> p) throws JSONException {
        // Start and end points are expected in bd09ll; each is mapped to the nearest station
        // within TRANSFER_RADIUS.
        JSONObject s = nearest(num(p.get("startStationLat")), num(p.get("startStationLon")));
        JSONObject e = nearest(num(p.get("endStationLat")), num(p.get("endStationLon")));
        if (s == null || e == null) {
            return fail("起点或终点附近没有公交站点");
        }
        if (s == e) {
            return fail("起点和终点是同一站点");
        }
        String sid = s.optString("id");
        String eid = e.optString("id");
        List<JSONObject> schemes = new ArrayList<JSONObject>();
        for (JSONObject a : lines.values()) {
            List<String> as = ids(a);
            int i = as.indexOf(sid);
            if (i < 0) {
                continue;
            }
            // The end comes later on this line, so it is a direct route whose value is the number
            // of stops ridden; line a then gets no one-change routes.
            if (as.indexOf(eid) > i) {
                schemes.add(scheme(as.indexOf(eid) - i, leg(a, i, as.indexOf(eid))));
                continue;
            }
            for (JSONObject b : lines.values()) {
                List<String> bs = ids(b);
                int n = bs.indexOf(eid);
                // Skips a itself and a's reverse partner. It also skips any line that reaches the
                // end from the start station on its own, because the outer loop lists that line as
                // a direct route.
                if (n < 0 || b == a || b.optString("id").equals(a.optString("OppseId"))
                        || (bs.indexOf(sid) >= 0 && bs.indexOf(sid) < n)) {
                    continue;
                }
                int bestJ = -1;
                int bestM = -1;
                // Total stops are (j - i) + (n - m) = (n - i) + (j - m), and n and i are fixed, so
                // the smallest j - m gives the fewest stops. With i=0 and n=5, a change at j=2,
                // m=1 costs 6 stops, and one at j=3, m=3 costs 5 and wins. Ties keep the earlier
                // j.
                for (int j = i + 1; j < as.size(); j++) {
                    int m = bs.indexOf(as.get(j));
                    if (m >= 0 && m < n && (bestJ < 0 || j - m < bestJ - bestM)) {
                        bestJ = j;
                        bestM = m;
                    }
                }
                if (bestJ >= 0) {
                    schemes.add(scheme(bestJ - i + n - bestM, leg(a, i, bestJ), leg(b, bestM, n)));
                }
            }
        }
        // One-leg routes come before two-leg ones, then fewer stops; value is stored as a string,
        // which optInt parses back. The stable sort keeps line order on ties, and only the first
        // six are sent.
        schemes.sort(Comparator.comparingInt((JSONObject o) -> o.optJSONArray("transferWayMap").length())
                .thenComparingInt(o -> o.optInt("value")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < schemes.size() && i < 6; i++) {
            out.put(schemes.get(i));
        }
        return ok(new JSONObject().put("schemes", out));
    }

    private JSONObject lineSect(String id, String startStationID, String endStationID) throws JSONException {
        JSONObject l = lines.get(id);
        if (l == null) {
            return fail("线路不存在");
        }
        List<JSONObject> st = stops(l);
        int i = indexOf(st, startStationID);
        int k = indexOf(st, endStationID);
        // The end must come strictly after the start on this line.
        if (i < 0 || k <= i) {
            return fail("该线路不经过所选站点");
        }
        // subList's end is exclusive, so k + 1 keeps the end station: i=1 and k=3 give stops 1, 2
        // and 3.
        List<JSONObject> sub = st.subList(i, k + 1);
        return ok(new JSONObject().put("pathID", l.optString("id")).put("stations", stationArray(sub)).put("trace", trace(sub)));
    }

    private JSONObject notices(String host) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray ns = data.optJSONArray("notices");
        for (int i = 0; ns != null && i < ns.length(); i++) {
            JSONObject n = ns.getJSONObject(i);
            JSONObject o = new JSONObject();
            for (String k : new String[] {"title", "content", "id", "level", "pubUser", "pubTime"}) {
                o.put(k, n.optString(k));
            }
            // The link uses the host the request came in on, so the app reaches the notice page
            // through the same address it used here.
            out.put(o.put("linkUrl", "http://" + host + ":" + DATA_PORT + "/realtimebus/notice?id=" + n.optString("id")));
        }
        return ok(new JSONObject().put("notifys", out));
    }

    /** id "0" or empty means every school bus. */
    private JSONObject schoolBusPhotos(String id, String host) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray bs = data.optJSONArray("schoolBuses");
        for (int i = 0; bs != null && i < bs.length(); i++) {
            JSONObject b = bs.getJSONObject(i);
            // A null, empty or "0" id lists every school bus; any other id lists only the bus with
            // that busID, or none.
            if (id != null && !id.isEmpty() && !"0".equals(id) && !id.equals(b.optString("busID"))) {
                continue;
            }
            JSONArray photos = new JSONArray();
            JSONArray ps = b.optJSONArray("photos");
            for (int j = 0; ps != null && j < ps.length(); j++) {
                photos.put(new JSONObject().put("photoTime", ps.getJSONObject(j).optString("time"))
                        .put("photoURL", "http://" + host + ":" + DATA_PORT + "/realtimebus/photo/" + ps.getJSONObject(j).optString("id") + ".png"));
            }
            out.put(new JSONObject().put("busID", b.optString("busID")).put("busDesc", b.optString("busDesc")).put("photos", photos));
        }
        return ok(new JSONObject().put("pics", out));
    }

    private JSONObject feedback(Map<String, String> p) throws JSONException {
        // Content is trimmed only for this check, so whitespace-only content is refused while
        // accepted content is stored untrimmed.
        String content = p.get("content") == null ? "" : p.get("content").trim();
        if (content.isEmpty()) {
            return new JSONObject().put("returnCode", "0001").put("desc", "内容不能为空");
        }
        Map<String, String> post = new LinkedHashMap<String, String>();
        for (String k : new String[] {"type", "content", "phone", "mail"}) {
            // A missing field is stored as an empty string, so every post holds all four keys in
            // this order.
            post.put(k, p.get(k) == null ? "" : p.get(k));
        }
        feedbacks.add(post);
        return new JSONObject().put("returnCode", "0000").put("desc", "提交成功");
    }

    private JSONObject latestApp(String name, String host) throws JSONException {
        JSONObject app = find(data.optJSONArray("apps"), "name", name);
        if (app == null) {
            return new JSONObject().put("resultCode", "0001").put("desc", "没有该应用");
        }
        // This reply uses resultCode and body instead of returnCode and data. versionCode carries
        // the record's versionName string, and the download URL points at the update port route
        // that handleUpdate serves.
        return new JSONObject().put("resultCode", "0000").put("desc", "成功").put("body", new JSONObject().put("appLatestInfo",
                new JSONObject().put("versionCode", app.optString("versionName"))
                        .put("downLoadUrl", "http://" + host + ":" + UPDATE_PORT + "/app/" + name + ".apk")
                        .put("updateContent", app.optString("updateContent"))));
    }

    private static JSONObject ok(JSONObject body) throws JSONException {
        return new JSONObject().put("returnCode", "0000").put("desc", "成功").put("data", body);
    }

    private static JSONObject fail(String desc) throws JSONException {
        return new JSONObject().put("returnCode", "0001").put("desc", desc);
    }

    /**
     * Returns the first record whose key equals value. A null array, a null value or no match
     * gives null, since optString never returns null.
     */
    private static JSONObject find(JSONArray arr, String key, String value) throws JSONException {
        for (int i = 0; arr != null && i < arr.length(); i++) {
            if (arr.getJSONObject(i).optString(key).equals(value)) {
                return arr.getJSONObject(i);
            }
        }
        return null;
    }

    private List<JSONObject> mainLines() {
        List<JSONObject> out = new ArrayList<JSONObject>();
        List<String> done = new ArrayList<String>();
        for (JSONObject l : lines.values()) {
            if (!l.has("range") && !done.contains(l.optString("OppseId"))) {
                out.add(l);
                done.add(l.optString("id"));
            }
        }
        return out;
    }

    private JSONObject lineJson(JSONObject l) throws JSONException {
        // The partner's times fill the oppose fields, which stay empty strings when the line has
        // no known partner.
        JSONObject o = lines.containsKey(l.optString("OppseId")) ? lines.get(l.optString("OppseId")) : new JSONObject();
        List<JSONObject> st = stops(l);
        boolean range = false;
        for (JSONObject r : lines.values()) {
            // isHaveRange is "1" when any line's range names this line or its partner.
            range |= r.optString("range").equals(l.optString("id")) || r.optString("range").equals(l.optString("OppseId"));
        }
        return new JSONObject().put("id", l.optString("id")).put("opposeId", l.optString("OppseId"))
                .put("name", l.optString("name")).put("dest", st.get(st.size() - 1).optString("name"))
                .put("start", st.get(0).optString("name")).put("directionType", l.optString("directionType"))
                .put("startTime", l.optString("startTime")).put("endTime", l.optString("endTime"))
                .put("opposeStartTime", o.optString("startTime")).put("opposeEndTime", o.optString("endTime"))
                .put("busTimeTableStatus", l.optString("timeStatus")).put("opposeIdBusTimeTableStatus", o.optString("timeStatus"))
                .put("isHaveRange", range ? "1" : "0");
    }

    /**
     * Station ids in the line's stop order; a line without a stations array gives an empty list.
     */
    private static List<String> ids(JSONObject line) {
        List<String> out = new ArrayList<String>();
        JSONArray a = line.optJSONArray("stations");
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    /**
     * An id not among the stations gives a null entry, and later calls on that entry throw.
     */
    private List<JSONObject> stops(JSONObject line) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String id : ids(line)) {
            out.add(stations.get(id));
        }
        return out;
    }

    /**
     * Returns the first position of the id, or -1 when it is absent or null.
     */
    private static int indexOf(List<JSONObject> st, String id) {
        for (int i = 0; i < st.size(); i++) {
            if (st.get(i).optString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject scheme(int value, JSONObject... legs) throws JSONException {
        // value is stored as a string and the legs are kept in riding order.
        return new JSONObject().put("value", String.valueOf(value)).put("transferWayMap", new JSONArray(Arrays.asList(legs)));
    }

    private JSONObject leg(JSONObject line, int from, int to) throws JSONException {
        List<JSONObject> st = stops(line);
        // stationNum is the number of stops ridden. lineEnd is the line's last station, which
        // tells the rider the direction.
        return new JSONObject().put("stationNum", String.valueOf(to - from)).put("lineName", line.optString("name"))
                .put("lineID", line.optString("id")).put("startStationID", st.get(from).optString("id"))
                .put("endStationID", st.get(to).optString("id")).put("lineEnd", st.get(st.size() - 1).optString("name"));
    }

    /** lat/lon as WGS-84, or converted to bd09ll. */
    private static JSONObject stationJson(JSONObject s, boolean baidu) throws JSONException {
        // f writes both coordinates with six decimals.
        double[] c = baidu ? bd(s) : new double[] {s.getDouble("lat"), s.getDouble("lon")};
        return new JSONObject().put("id", s.optString("id")).put("name", s.optString("name")).put("lat", f(c[0])).put("lon", f(c[1]));
    }

    /**
     * Always WGS-84, for line details and sections.
     */
    private static JSONArray stationArray(List<JSONObject> st) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : st) {
            out.put(stationJson(s, false));
        }
        return out;
    }

    /**
     * WGS-84 trace: a STOP point about 14 m from each station (never on it, so the app sees the
     * distance fall and rise), a LINE point half-way to the next station, and one past the end.
     */
    private static JSONArray trace(List<JSONObject> st) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < st.size(); i++) {
            JSONObject s = st.get(i);
            double lat = s.getDouble("lat");
            double lon = s.getDouble("lon");
            out.put(tracePoint(s.optString("id"), s.optString("name"), "STOP", lat + 0.0001, lon + 0.0001));
            // For the last station the neighbour is the previous stop, and t = -0.1 points away
            // from it. With the last stop at lat 30.0 and the previous at 29.9, the LINE point
            // gets 30.0 + (29.9 - 30.0) * -0.1 = 30.01. A line with one station has no neighbour
            // and throws.
            JSONObject n = st.get(i + 1 < st.size() ? i + 1 : i - 1);
            double t = i + 1 < st.size() ? 0.5 : -0.1;
            out.put(tracePoint("", "", "LINE", lat + (n.getDouble("lat") - lat) * t, lon + (n.getDouble("lon") - lon) * t));
        }
        return out;
    }

    private static JSONObject tracePoint(String id, String name, String type, double lat, double lon) throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("type", type).put("lat", f(lat)).put("lon", f(lon));
    }

    private JSONObject nearest(double lat, double lon) {
        JSONObject best = null;
        for (JSONObject s : stations.values()) {
            double d = distance(bd(s), lat, lon);
            // The strict < keeps the earlier station on a tie. NaN input makes every comparison
            // false, so the result is null.
            if (d <= TRANSFER_RADIUS && (best == null || d < distance(bd(best), lat, lon))) {
                best = s;
            }
        }
        return best;
    }

    private double lineDistance(JSONObject line, double lat, double lon) {
        // A line with no stops keeps Double.MAX_VALUE, so it sorts last in allLines.
        double min = Double.MAX_VALUE;
        for (JSONObject s : stops(line)) {
            min = Math.min(min, distance(bd(s), lat, lon));
        }
        return min;
    }

    private static double num(String s) {
        try {
            // A null string throws NullPointerException and a non-number NumberFormatException;
            // both are RuntimeExceptions, so missing and bad values alike become NaN.
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String f(double v) {
        // Locale.ROOT keeps the decimal point a dot in every default locale: 30.1234567 gives
        // "30.123457".
        return String.format(Locale.ROOT, "%.6f", v);
    }

    /**
     * Haversine great-circle distance in metres, using a sphere of radius 6371000 m; c is {lat,
     * lon}.
     */
    private static double distance(double[] c, double lat, double lon) {
        double dLat = Math.toRadians(lat - c[0]);
        double dLon = Math.toRadians(lon - c[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(c[0])) * Math.cos(Math.toRadians(lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** WGS-84 station to bd09ll {lat, lon}: WGS-84 to GCJ-02, then GCJ-02 to BD-09. */
    private static double[] bd(JSONObject s) {
        // optDouble gives NaN for a missing coordinate, which carries through to NaN in the result
        // and in every distance computed from it.
        double lat = s.optDouble("lat");
        double lon = s.optDouble("lon");
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        double gLat = lat + dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        double gLon = lon + dLon * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        double z = Math.sqrt(gLon * gLon + gLat * gLat) + 0.00002 * Math.sin(gLat * X_PI);
        double theta = Math.atan2(gLat, gLon) + 0.000003 * Math.cos(gLon * X_PI);
        return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private boolean hasPhoto(String id) throws JSONException {
        JSONArray bs = data.optJSONArray("schoolBuses");
        for (int i = 0; bs != null && i < bs.length(); i++) {
            // True when any school bus lists a photo with this id.
            if (find(bs.getJSONObject(i).optJSONArray("photos"), "id", id) != null) {
                return true;
            }
        }
        return false;
    }

    /** A small solid PNG whose colour depends on the photo id. */
    private static byte[] photo(String id) throws IOException {
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the id's hash, so the same id always gives the same colour. HSBtoRGB
        // uses only the fractional part of the hue, so a negative hash still gives a valid colour.
        int rgb = Color.HSBtoRGB((id.hashCode() * 0.17f) % 1f, 0.6f, 0.9f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update package: 2048 bytes, a text header then filler. */
    private static byte[] apk(JSONObject app) {
        // A header longer than 2048 bytes would be cut to fit.
        byte[] head = ("realtimebus update " + app.optString("name") + " " + app.optString("versionName") + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[2048];
        for (int i = 0; i < b.length; i++) {
            // The filler depends only on position, for example byte 30 is 'e' (30 % 26 = 4), so
            // every request sees identical bytes and ranged parts join up.
            b[i] = i < head.length ? head[i] : (byte) ('a' + i % 26);
        }
        return b;
    }

    /** Whole file with 200, or one "bytes=a-b" range with 206 (an end past the file is cut). */
    private static void download(HttpExchange ex, byte[] b) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only one "bytes=a-" or "bytes=a-b" range is honoured. A suffix range such as
        // "bytes=-500", several ranges, or no Range header all get the whole file with 200.
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (!m.matches()) {
            send(ex, 200, "application/vnd.android.package-archive", b);
            return;
        }
        long from = Long.parseLong(m.group(1));
        // An open or too-large end is cut to the last byte: "bytes=1000-" on 2048 bytes gives
        // 1000-2047, which is 1048 bytes with Content-Range "bytes 1000-2047/2048".
        long to = m.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Long.parseLong(m.group(2)));
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        // The int casts cannot overflow here, since to is at most 2047 and from is at most to.
        send(ex, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(b, (int) from, (int) to + 1));
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        // The body is parsed after the query, so a form field overrides a query parameter of the
        // same name.
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        // A pair without '=' becomes a key with an empty value, a repeated key keeps its last
        // value, and URLDecoder turns '+' into a space. A bad % escape throws and becomes a 500.
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Host part of the request's Host header, or 127.0.0.1. */
    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null || h.isEmpty()) {
            return "127.0.0.1";
        }
        int c = h.lastIndexOf(':');
        // Drops a trailing port: "localhost:6007" gives "localhost". A colon inside brackets is
        // part of an IPv6 literal, so "[::1]" stays whole and "[::1]:6007" gives "[::1]".
        return c > h.lastIndexOf(']') ? h.substring(0, c) : h;
    }

    private static void sendJson(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // One request a connection: no kept-alive connection for the client to find stale.
        ex.getResponseHeaders().set("Connection", "close");
        // A length of -1 tells HttpExchange that no body follows, which the 416 reply relies on;
        // writing zero bytes and closing then ends the exchange.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        // Closing the response stream completes the exchange; without it the client would wait for
        // the rest of the reply.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
