/*
 * Stub backend for the driver app (stand-in for its server at 203.0.113.10, which can't be had).
 * A small working server on the JDK's com.sun.net.httpserver, no other libraries. It answers every
 * endpoint the app calls, from state it keeps (see Data) and seed data read from
 * stubs/server/seed/ (or the directory named by the system property stubserver.seed):
 * sign-in and registration with an OTP (written to its log in place of the SMS), sessions
 * (unknown token -> error_code 406), ride requests through statuses 1..5 to a bill, advance rides,
 * offers, chats, earnings and goal, ratings, leaderboard, documents, pictures it serves back, the
 * menu pages, and the directions URL (a route computed from origin and destination).
 * Every answer is JSON with "success"; on failure also "error" and "error_code".
 *
 * In process: StubServer s = StubServer.start(port); ... s.otpFor(email); s.log(); s.stop();
 * Alone:      java -cp <classes> stubserver.StubServer [port]   (default 8089, binds 127.0.0.1)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.Data.Driver;
import stubserver.Data.Msg;
import stubserver.Data.Offer;
import stubserver.Data.Passenger;
import stubserver.Data.PassengerRating;
import stubserver.Data.Ride;
import stubserver.Data.Trip;

public final class StubServer {

    private final Data data = new Data();
    private final List<String> log = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> otpByEmail = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    /** Starts the server on 127.0.0.1:port (0 = any free port) and returns its handle. */
    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.data.load(seedDir(), System.currentTimeMillis());
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        s.log("stub server listening on http://127.0.0.1:" + s.port());
        return s;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The OTP code currently valid for a driver's email, or null. */
    public synchronized String otpFor(String email) {
        return otpByEmail.get(email);
    }

    /** Changes a setting of seed/settings.properties while the server runs. */
    public synchronized void setting(String key, String value) {
        data.cfg.setProperty(key, value);
    }

    /** A copy of the log lines (calls, OTP "SMS" texts). */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** The passenger side cancels a request (what a cancelled ride looks like to the driver). */
    public synchronized boolean cancelByPassenger(int requestId) {
        Ride r = ride(requestId);
        if (r == null || r.status < 0 || r.status >= 5) return false;
        r.status = -1;
        log("passenger cancelled request " + requestId);
        return true;
    }

    private static Path seedDir() {
        String p = System.getProperty("stubserver.seed");
        if (p != null) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path s = d.resolve("stubs/server/seed");
            if (Files.isDirectory(s)) return s;
        }
        return Paths.get("stubs/server/seed");
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("[stubserver] " + line);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One call: its parameters (query, form or multipart fields), files and own base URL. */
    private static final class Call {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String base;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int integer(String k, int def) {
            try {
                return Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/") && path.length() > 1) path = path.substring(0, path.length() - 1);
            Call c = new Call();
            String host = ex.getRequestHeaders().getFirst("Host");
            c.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            parseQuery(ex.getRequestURI().getRawQuery(), c.p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, ct, c);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), c.p);
            }
            if (path.startsWith("/images/") || path.startsWith("/uploads/")) {
                byte[] img = picture(path);
                boolean jpeg = img != null && img.length > 2 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
                send(ex, img == null ? 404 : 200, img == null ? "text/plain" : jpeg ? "image/jpeg" : "image/png",
                        img == null ? "not found".getBytes(StandardCharsets.UTF_8) : img);
                return;
            }
            Object answer;
            synchronized (this) {
                log(ex.getRequestMethod() + " " + path + " " + loggable(c.p));
                try {
                    answer = route(path, c);
                } catch (Fail f) {
                    answer = Json.obj("success", false, "error", f.getMessage(), "error_code", f.code);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log("error: " + e);
            send(ex, 500, "application/json; charset=utf-8", Json.write(Json.obj("success", false,
                    "error", String.valueOf(e), "error_code", 500)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String loggable(Map<String, String> p) {
        Map<String, String> m = new java.util.TreeMap<>(p);
        if (m.containsKey("password")) m.put("password", "***");
        if (m.containsKey("old_password")) m.put("old_password", "***");
        if (m.containsKey("new_password")) m.put("new_password", "***");
        return m.toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String ct, Call c) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = ct.substring(bi + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            int end = next - 2; // CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) c.files.put(name, content);
                else c.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String part : head.split("[;\r\n]")) {
            String t = part.trim();
            if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private synchronized byte[] picture(String path) {
        if (path.startsWith("/uploads/")) return data.uploads.get(path.substring(9));
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        if (path.startsWith("/images/passenger/") || path.startsWith("/images/driver/")) {
            return Png.avatar(path.substring(8, path.lastIndexOf('/')) + name, 96);
        }
        return null;
    }

    // ---------------------------------------------------------------- routing

    private Object route(String path, Call c) {
        switch (path) {
            case "/provider/login": return login(c);
            case "/provider/register": return register(c);
            case "/provider/otp_verification": return verifyOtp(c);
            case "/provider/resend_otp": return resendOtp(c);
            case "/provider/requestinprogress": return requestInProgress(c);
            case "/provider/getrequest": return getRequest(c);
            case "/provider/getrequests": return getRequests(c);
            case "/provider/respondrequest": return respondRequest(c);
            case "/provider/changestatus": return changeStatus(c);
            case "/provider/rating": return rate(c);
            case "/provider/location": return location(c);
            case "/provider/get_all_requests": return allAdvance(c);
            case "/provider/get_Confirm_requests": return confirmed(c);
            case "/provider/all_request_count": return confirmedCount(c);
            case "/provider/cancel_future_walk": return cancelAdvance(c);
            case "/provider/togglestate": return toggleState(c);
            case "/provider/checkstate": return checkState(c);
            case "/application/pages": return pages();
            case "/provider/provider_bankdetails": return bankDetails(c);
            case "/provider/leader_points": return leaderboard(c);
            case "/provider/chat_users": return chatUsers(c);
            case "/provider/chat_history": return chatHistory(c);
            case "/provider/send_push_to_passenger": return sendMessage(c);
            case "/provider/offer_ride_list": return offerList(c);
            case "/provider/offer_ride": return createOffer(c);
            case "/provider/cancel_offer_ride": return offerChange(c, 3);
            case "/provider/complete_offer_ride": return offerChange(c, 2);
            case "/provider/walker_earning": return earnings(c);
            case "/provider/walker-profile": return profileRating(c);
            case "/provider/update": return update(c);
            case "/provider/my_goal": return goal(c);
            case "/provider/reset-password": return resetPassword(c);
            case "/provider/history": return history(c);
            case "/provider/documents": return documents(c);
            case "/provider/upload_document": return uploadDocument(c);
            case "/maps/api/directions/json": return directions(c);
            default: throw new Fail(404, "Unknown endpoint " + path);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.obj("success", true);
        m.putAll(Json.obj(kv));
        return m;
    }

    /** The signed-in driver named by id and token; anything else is a bad session (406). */
    private Driver session(Call c) {
        Driver d = data.drivers.get(c.integer("id", -1));
        if (d == null || d.token == null || !d.token.equals(c.get("token"))) {
            throw new Fail(406, "Not a valid token");
        }
        return d;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    private void newOtp(Driver d) {
        int digits = (int) data.num("otp_digits");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(random.nextInt(10));
        d.otp = sb.toString();
        otpByEmail.put(d.email, d.otp);
        log("SMS to " + d.phone + " (" + d.email + "): your verification code is " + d.otp);
    }

    private Driver byEmail(String email) {
        for (Driver d : data.drivers.values()) if (d.email.equalsIgnoreCase(email)) return d;
        return null;
    }

    private Passenger passengerByEmail(String email) {
        for (Passenger p : data.passengers.values()) if (p.email.equalsIgnoreCase(email)) return p;
        throw new Fail(404, "No such passenger");
    }

    private Ride ride(int id) {
        for (Ride r : data.rides) if (r.id == id) return r;
        return null;
    }

    private String driverPicture(Call c, Driver d) {
        return d.picture != null ? c.base + "/uploads/" + d.picture : c.base + "/images/driver/" + d.id + ".png";
    }

    private String passengerPicture(Call c, int id) {
        return c.base + "/images/passenger/" + id + ".png";
    }

    private String documentStatus(Driver d) {
        return d.documents.size() >= data.documentTypes.size() ? "1" : "0";
    }

    /** The signed-in driver as sign-in, registration and update answer it. */
    private Map<String, Object> userJson(Call c, Driver d) {
        return ok("id", d.id, "token", d.token, "first_name", d.first, "last_name", d.last,
                "email", d.email, "phone", d.phone, "picture", driverPicture(c, d),
                "bio", d.bio, "gender", d.gender, "occupation", d.occupation,
                "car_model", d.carModel, "car_number", d.carNumber, "car_color", d.carColor,
                "login_by", d.loginBy, "is_verified", d.verified ? 1 : 0, "is_active", d.active,
                "document_status", documentStatus(d), "currency_sign", data.cfg("currency_sign"),
                "stripe_code", data.cfg("stripe_code"));
    }

    private List<Object> passengerRatingsJson(Call c, int passengerId) {
        List<Object> out = new ArrayList<>();
        for (int i = data.passengerRatings.size() - 1; i >= 0; i--) {
            PassengerRating pr = data.passengerRatings.get(i);
            if (pr.passengerId != passengerId) continue;
            Driver rater = data.drivers.get(pr.raterDriverId);
            out.add(Json.obj("name", rater.first, "picture", driverPicture(c, rater),
                    "rating", String.valueOf(pr.stars), "comment", pr.comment));
        }
        return out;
    }

    private Map<String, Object> ownerJson(Call c, int passengerId) {
        Passenger p = data.passengers.get(passengerId);
        int n = 0, sum = 0;
        for (PassengerRating pr : data.passengerRatings) {
            if (pr.passengerId == passengerId) {
                n++;
                sum += pr.stars;
            }
        }
        return Json.obj("id", p.id, "first_name", p.first, "last_name", p.last, "email", p.email,
                "phone", p.phone, "picture", passengerPicture(c, p.id),
                "rating", n == 0 ? "0" : money((double) sum / n), "num_rating", String.valueOf(n),
                "bio", p.bio, "gender", p.gender, "occupation", p.occupation,
                "ratings", passengerRatingsJson(c, p.id));
    }

    /** A ride (ride-now request or advance ride) as every list and getrequest answer it. */
    private Map<String, Object> rideJson(Call c, Ride r, Driver d) {
        double km = Geo.routeKm(r.slat, r.slng, r.dlat, r.dlng);
        int min = data.minutes(km);
        return Json.obj("request_id", r.id, "later", r.later, "job_status", r.status,
                "date", r.date.toString(), "time", r.time,
                "source_address", r.from, "dest_address", r.to,
                "latitude", r.slat, "longitude", r.slng, "d_latitude", r.dlat, "d_longitude", r.dlng,
                "distance", money(km), "unit", data.cfg("unit"), "duration", String.valueOf(min),
                "total", money(data.fare(km, min)[3]), "payment_mode", r.payment,
                "passengers", String.valueOf(r.seats), "note", r.note,
                "walker_latitude", d.lat, "walker_longitude", d.lng,
                "driver_distance", money(Geo.km(d.lat, d.lng, r.slat, r.slng)),
                "owner", ownerJson(c, r.passengerId));
    }

    private Map<String, Object> billJson(Trip t) {
        double[] f = data.fare(t.km, t.minutes);
        return Json.obj("distance", money(t.km), "time", String.valueOf(t.minutes), "unit", data.cfg("unit"),
                "base_price", money(f[0]), "distance_cost", money(f[1]), "time_cost", money(f[2]),
                "total", money(f[3]), "payment_mode", t.payment, "currency_sign", data.cfg("currency_sign"));
    }

    private Trip trip(long id) {
        for (Trip t : data.trips) if (t.id == id) return t;
        return null;
    }

    /** The driver's ride-now job that is not yet closed, or null. */
    private Ride liveJob(Driver d) {
        for (Ride r : data.rides) {
            if (r.later == 0 && r.driverId == d.id && r.status >= 1 && r.status <= 5) return r;
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= all.size()) return Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Call c) {
        Driver d = byEmail(c.get("email"));
        if (d == null || !d.password.equals(c.get("password"))) {
            throw new Fail(403, "Invalid email or password");
        }
        d.token = newToken();
        if (!c.get("login_by").isEmpty()) d.loginBy = c.get("login_by");
        d.active = 1;
        return userJson(c, d);
    }

    private Object register(Call c) {
        String[] required = {"first_name", "last_name", "email", "password", "phone"};
        for (String k : required) {
            if (c.get(k).isEmpty()) throw new Fail(401, "Missing " + k);
        }
        if (byEmail(c.get("email")) != null) throw new Fail(409, "Email already registered");
        Driver d = new Driver();
        d.id = data.nextDriverId++;
        d.first = c.get("first_name");
        d.last = c.get("last_name");
        d.email = c.get("email");
        d.password = c.get("password");
        d.phone = c.get("phone");
        d.carModel = c.get("car_model");
        d.carNumber = c.get("car_number");
        d.carColor = c.get("car_color");
        if (!c.get("login_by").isEmpty()) d.loginBy = c.get("login_by");
        d.goal = data.cfg("default_goal");
        d.lat = data.num("center_lat");
        d.lng = data.num("center_lng");
        d.token = newToken();
        d.active = 1;
        if (c.files.containsKey("picture")) d.picture = store(c.files.get("picture"));
        data.drivers.put(d.id, d);
        data.giveStarterData(d, System.currentTimeMillis());
        newOtp(d);
        return userJson(c, d);
    }

    private Object verifyOtp(Call c) {
        Driver d = session(c);
        if (d.otp == null || !d.otp.equals(c.get("otp_code"))) throw new Fail(405, "Invalid verification code");
        d.verified = true;
        d.otp = null;
        otpByEmail.remove(d.email);
        return ok("id", d.id, "is_verified", 1);
    }

    private Object resendOtp(Call c) {
        Driver d = byEmail(c.get("email"));
        if (d == null) throw new Fail(404, "No driver with this email");
        if (d.verified) throw new Fail(401, "Already verified");
        newOtp(d);
        return ok();
    }

    private Object update(Call c) {
        Driver d = session(c);
        if (c.get("first_name").isEmpty() || c.get("last_name").isEmpty() || c.get("phone").isEmpty()) {
            throw new Fail(401, "Name and phone are required");
        }
        d.first = c.get("first_name");
        d.last = c.get("last_name");
        d.phone = c.get("phone");
        d.bio = c.get("bio");
        d.occupation = c.get("occupation");
        if (c.p.containsKey("gender")) d.gender = c.get("gender");
        d.carColor = c.get("car_color");
        d.carModel = c.get("car_type");
        d.carNumber = c.get("car_number");
        if (c.files.containsKey("picture")) d.picture = store(c.files.get("picture"));
        return userJson(c, d);
    }

    private String store(byte[] bytes) {
        String name = newToken().substring(0, 16) + ".png";
        data.uploads.put(name, bytes);
        return name;
    }

    private Object resetPassword(Call c) {
        Driver d = session(c);
        if (!d.password.equals(c.get("old_password"))) throw new Fail(403, "Old password is wrong");
        if (c.get("new_password").isEmpty()) throw new Fail(401, "New password is empty");
        d.password = c.get("new_password");
        d.token = null; // signs out: the app goes back to sign-in
        return ok();
    }

    private Object toggleState(Call c) {
        Driver d = session(c);
        Ride r = liveJob(d);
        if (r != null && r.status < 5) throw new Fail(401, "Driver is on a trip");
        d.active = d.active == 1 ? 0 : 1;
        return ok("is_active", d.active);
    }

    private Object checkState(Call c) {
        Driver d = session(c);
        return ok("is_active", d.active);
    }

    private Object location(Call c) {
        Driver d = session(c);
        try {
            d.lat = Double.parseDouble(c.get("latitude"));
            d.lng = Double.parseDouble(c.get("longitude"));
        } catch (NumberFormatException e) {
            throw new Fail(401, "Bad location");
        }
        return ok("latitude", d.lat, "longitude", d.lng);
    }

    /** Requires, for the stripe code of this server, the fields that the app's form for that code asks for. */
    private Object bankDetails(Call c) {
        session(c);
        String[] needed;
        switch (data.cfg("stripe_code")) {
            case "SGD":
                needed = new String[]{"acc_number", "address", "branch_code", "personal_id_number",
                        "dob", "city", "postal_code", "state"};
                break;
            case "USD":
                needed = new String[]{"acc_number", "address", "personal_id_number", "routing_number",
                        "dob", "city", "postal_code", "state"};
                break;
            default:
                needed = new String[]{"acc_number", "address", "routing_number"};
        }
        for (String k : needed) {
            if (c.get(k).isEmpty()) throw new Fail(401, "Missing " + k);
        }
        String acc = c.get("acc_number");
        return ok("account", "****" + acc.substring(Math.max(0, acc.length() - 4)));
    }

    // ---------------------------------------------------------------- ride-now requests and jobs

    private Object requestInProgress(Call c) {
        Driver d = session(c);
        Ride r = liveJob(d);
        return ok("request_id", r == null ? -1 : r.id);
    }

    private Object getRequest(Call c) {
        Driver d = session(c);
        Ride r = ride(c.integer("request_id", -1));
        if (r == null || r.driverId != d.id) throw new Fail(407, "Request is not assigned to this driver");
        if (r.status < 1 || r.status > 5) throw new Fail(408, "Request is no longer live");
        Map<String, Object> m = ok("request", rideJson(c, r, d));
        if (r.status == 5) m.put("bill", billJson(trip(r.tripId)));
        return m;
    }

    private Object getRequests(Call c) {
        Driver d = session(c);
        List<Object> list = new ArrayList<>();
        if (d.active == 1 && liveJob(d) == null) {
            for (Ride r : data.rides) {
                if (r.later == 0 && r.status == 0 && !d.rejected.contains(r.id)) list.add(rideJson(c, r, d));
            }
        }
        return ok("requests", list);
    }

    private Object respondRequest(Call c) {
        Driver d = session(c);
        Ride r = ride(c.integer("request_id", -1));
        if (r == null || r.status < 0) throw new Fail(408, "Request is no longer live");
        if (r.status != 0 || r.driverId != 0) throw new Fail(407, "Request was taken by another driver");
        if (c.integer("accepted", 0) != 1) {
            d.rejected.add(r.id);
            return ok("request_id", r.id, "accepted", 0);
        }
        if (r.later == 0) {
            if (liveJob(d) != null) throw new Fail(410, "Finish the current job first");
            r.status = 1;
        }
        r.driverId = d.id;
        return ok("request_id", r.id, "accepted", 1);
    }

    private Object changeStatus(Call c) {
        Driver d = session(c);
        Ride r = ride(c.integer("request_id", -1));
        if (r == null || r.driverId != d.id || r.later != 0) throw new Fail(407, "Request is not assigned to this driver");
        if (r.status < 1 || r.status > 5) throw new Fail(408, "Request is no longer live");
        if (r.status < 5) r.status++;
        Map<String, Object> m = ok("request_id", r.id, "job_status", r.status);
        if (r.status == 5) {
            if (r.tripId == 0) {
                Trip t = new Trip();
                t.id = data.nextTripId++;
                t.when = System.currentTimeMillis();
                t.driverId = d.id;
                t.passengerId = r.passengerId;
                t.from = r.from;
                t.to = r.to;
                t.payment = r.payment;
                t.km = Geo.routeKm(r.slat, r.slng, r.dlat, r.dlng);
                t.minutes = data.minutes(t.km);
                t.total = data.fare(t.km, t.minutes)[3];
                data.trips.add(t);
                r.tripId = t.id;
            }
            m.put("bill", billJson(trip(r.tripId)));
        }
        return m;
    }

    private Object rate(Call c) {
        Driver d = session(c);
        Ride r = ride(c.integer("request_id", -1));
        if (r == null || r.driverId != d.id) throw new Fail(407, "Request is not assigned to this driver");
        if (r.status != 5) throw new Fail(408, "Request is not waiting for a rating");
        int stars = c.integer("rating", -1);
        if (stars < 0 || stars > 5) throw new Fail(401, "Rating must be 0 to 5");
        if (stars > 0) { // 0 stars: the driver gave no rating
            PassengerRating pr = new PassengerRating();
            pr.passengerId = r.passengerId;
            pr.raterDriverId = d.id;
            pr.stars = stars;
            pr.comment = c.get("comment");
            data.passengerRatings.add(pr);
        }
        r.status = 6;
        return ok("request_id", r.id);
    }

    // ---------------------------------------------------------------- advance rides

    private Object allAdvance(Call c) {
        Driver d = session(c);
        List<Ride> open = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (Ride r : data.rides) {
            if (r.later == 1 && r.status == 0 && r.driverId == 0 && !r.date.isBefore(today)
                    && !d.rejected.contains(r.id)) open.add(r);
        }
        if (open.isEmpty()) throw new Fail(404, "No advance rides");
        if (c.p.containsKey("earliest")) {
            open.sort(Comparator.comparing((Ride r) -> r.date).thenComparing(r -> r.time));
        } else {
            open.sort(Comparator.comparingDouble(r -> Geo.km(d.lat, d.lng, r.slat, r.slng)));
        }
        List<Object> list = new ArrayList<>();
        for (Ride r : page(open, Math.max(1, c.integer("page", 1)), (int) data.num("page_size"))) {
            list.add(rideJson(c, r, d));
        }
        return ok("requests", list, "total", open.size());
    }

    private List<Ride> confirmedOf(Driver d) {
        List<Ride> out = new ArrayList<>();
        for (Ride r : data.rides) if (r.later == 1 && r.driverId == d.id && r.status == 0) out.add(r);
        out.sort(Comparator.comparing((Ride r) -> r.date).thenComparing(r -> r.time));
        return out;
    }

    private Object confirmed(Call c) {
        Driver d = session(c);
        List<Object> list = new ArrayList<>();
        for (Ride r : confirmedOf(d)) list.add(rideJson(c, r, d));
        if (list.isEmpty()) throw new Fail(404, "No confirmed rides");
        return ok("requests", list);
    }

    private Object confirmedCount(Call c) {
        return ok("count", confirmedOf(session(c)).size());
    }

    private Object cancelAdvance(Call c) {
        Driver d = session(c);
        Ride r = ride(c.integer("request_id", -1));
        if (r == null || r.later != 1 || r.driverId != d.id) throw new Fail(407, "Ride is not confirmed by this driver");
        r.driverId = 0; // back to the open rides
        return ok("request_id", r.id);
    }

    // ---------------------------------------------------------------- offers

    private Object offerList(Call c) {
        Driver d = session(c);
        int which = c.integer("my_offers", 0);
        List<Object> list = new ArrayList<>();
        for (Offer o : data.offers) {
            if (o.driverId != d.id) continue;
            if ((which == 0 && o.status == 0) || (which == 1 && o.status == 1) || which == 2) {
                list.add(offerJson(c, o));
            }
        }
        if (list.isEmpty()) throw new Fail(404, "No offers");
        return ok("offers", list);
    }

    private Map<String, Object> offerJson(Call c, Offer o) {
        double[] a = data.placeOrNull(o.from), b = data.placeOrNull(o.to);
        double km = a == null || b == null ? 0 : Geo.routeKm(a[0], a[1], b[0], b[1]);
        return Json.obj("offer_id", o.id, "status", o.status, "source_address", o.from, "dest_address", o.to,
                "date", o.date.toString(), "time", o.time, "distance", money(km), "unit", data.cfg("unit"),
                "total", money(o.price), "owner", o.passengerId == 0 ? null : ownerJson(c, o.passengerId));
    }

    private Object createOffer(Call c) {
        Driver d = session(c);
        Offer o = new Offer();
        o.from = c.get("from_address");
        o.to = c.get("to_address");
        o.time = c.get("time");
        if (o.from.isEmpty() || o.to.isEmpty() || o.time.isEmpty()) throw new Fail(401, "From, to and time are required");
        try {
            o.date = LocalDate.parse(c.get("date"));
            o.price = Double.parseDouble(c.get("price"));
        } catch (RuntimeException e) {
            throw new Fail(401, "Date must be yyyy-MM-dd and price a number");
        }
        o.id = data.nextOfferId++;
        o.driverId = d.id;
        data.offers.add(o);
        return ok("offer", offerJson(c, o));
    }

    private Object offerChange(Call c, int to) {
        Driver d = session(c);
        int id = c.integer("offer_id", -1);
        for (Offer o : data.offers) {
            if (o.id != id || o.driverId != d.id) continue;
            boolean allowed = to == 3 ? (o.status == 0 || o.status == 1) : o.status == 1;
            if (!allowed) throw new Fail(401, to == 3 ? "Offer can't be cancelled" : "Only a booked offer can be completed");
            o.status = to;
            return ok("offer_id", o.id, "status", o.status);
        }
        throw new Fail(404, "No such offer");
    }

    // ---------------------------------------------------------------- chat

    private Object chatUsers(Call c) {
        Driver d = session(c);
        Map<Integer, long[]> threads = new java.util.LinkedHashMap<>(); // passenger -> {latest, unread}
        for (Msg m : data.messages) {
            if (m.driverId != d.id) continue;
            long[] t = threads.computeIfAbsent(m.passengerId, k -> new long[2]);
            t[0] = Math.max(t[0], m.when);
            if (m.unread && !m.fromDriver) t[1]++;
        }
        if (threads.isEmpty()) throw new Fail(404, "No chats");
        List<Integer> ids = new ArrayList<>(threads.keySet());
        ids.sort((x, y) -> Long.compare(threads.get(y)[0], threads.get(x)[0]));
        List<Object> list = new ArrayList<>();
        for (int pid : page(ids, Math.max(1, c.integer("page", 1)), (int) data.num("page_size"))) {
            Passenger p = data.passengers.get(pid);
            list.add(Json.obj("id", p.id, "first_name", p.first, "last_name", p.last, "email", p.email,
                    "phone", p.phone, "picture", passengerPicture(c, p.id), "unread", (int) threads.get(pid)[1]));
        }
        return ok("users", list, "total", ids.size());
    }

    private Object chatHistory(Call c) {
        Driver d = session(c);
        Passenger p = passengerByEmail(c.get("owner_email"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        List<Msg> mine = new ArrayList<>();
        for (Msg m : data.messages) if (m.driverId == d.id && m.passengerId == p.id) mine.add(m);
        mine.sort(Comparator.comparingLong(m -> m.when));
        List<Object> list = new ArrayList<>();
        for (Msg m : mine) {
            list.add(Json.obj("message", m.text, "is_mine", m.fromDriver ? "1" : "0",
                    "sent_time", f.format(new Date(m.when))));
            if (!m.fromDriver) m.unread = false;
        }
        return ok("messages", list);
    }

    private Object sendMessage(Call c) {
        Driver d = session(c);
        Passenger p = passengerByEmail(c.get("owner_email"));
        if (c.get("message").isEmpty()) throw new Fail(401, "Empty message");
        Msg m = new Msg();
        m.driverId = d.id;
        m.passengerId = p.id;
        m.when = System.currentTimeMillis();
        m.fromDriver = true;
        m.text = c.p.get("message");
        data.messages.add(m);
        log("push to passenger " + p.email + ": " + m.text);
        return ok();
    }

    // ---------------------------------------------------------------- earnings, rating, leaderboard, history

    private List<Trip> tripsOf(Driver d) {
        List<Trip> out = new ArrayList<>();
        for (Trip t : data.trips) if (t.driverId == d.id) out.add(t);
        out.sort((x, y) -> Long.compare(y.when, x.when));
        return out;
    }

    private Object earnings(Call c) {
        Driver d = session(c);
        YearMonth month = YearMonth.now();
        double saving = 0, gross = 0;
        List<Object> ratings = new ArrayList<>();
        for (Trip t : tripsOf(d)) {
            gross += t.total;
            if (YearMonth.from(new Date(t.when).toInstant().atZone(ZoneId.systemDefault())).equals(month)) saving += t.total;
            if (t.stars > 0) {
                Passenger p = data.passengers.get(t.passengerId);
                ratings.add(Json.obj("name", p.first, "picture", passengerPicture(c, p.id),
                        "rating", String.valueOf(t.stars), "comment", t.comment));
            }
        }
        return ok("saving", money(saving), "gross_saving", money(gross), "goal", d.goal,
                "document_status", documentStatus(d), "ratings", ratings);
    }

    private Object profileRating(Call c) {
        Driver d = session(c);
        int n = 0, sum = 0;
        for (Trip t : tripsOf(d)) {
            if (t.stars > 0) {
                n++;
                sum += t.stars;
            }
        }
        return ok("data", Json.obj("rating", n == 0 ? "0" : money((double) sum / n), "num_rating", n,
                "trips", tripsOf(d).size()));
    }

    private Object goal(Call c) {
        Driver d = session(c);
        try {
            double g = Double.parseDouble(c.get("amount"));
            if (g < 0) throw new NumberFormatException();
            d.goal = g == Math.rint(g) ? String.valueOf((long) g) : money(g);
        } catch (NumberFormatException e) {
            throw new Fail(401, "Goal must be a number");
        }
        return ok("my_monthly_goal", d.goal);
    }

    private int points(Driver d) {
        int offers = 0;
        for (Offer o : data.offers) if (o.driverId == d.id && o.status == 2) offers++;
        return tripsOf(d).size() * (int) data.num("points_per_trip") + offers * (int) data.num("points_per_offer");
    }

    private Object leaderboard(Call c) {
        Driver me = session(c);
        List<Driver> all = new ArrayList<>();
        for (Driver d : data.drivers.values()) if (d.verified || d == me) all.add(d);
        Map<Integer, Integer> pts = new HashMap<>();
        for (Driver d : all) pts.put(d.id, points(d));
        all.sort((x, y) -> pts.get(y.id).equals(pts.get(x.id)) ? Integer.compare(x.id, y.id)
                : Integer.compare(pts.get(y.id), pts.get(x.id)));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            Driver d = all.get(i);
            list.add(Json.obj("rank", String.valueOf(i + 1), "name", d.first + " " + d.last,
                    "points", String.valueOf(pts.get(d.id)), "picture", driverPicture(c, d)));
        }
        return ok("my_rank", String.valueOf(all.indexOf(me) + 1), "my_points", String.valueOf(pts.get(me.id)),
                "leaders", list);
    }

    private Object history(Call c) {
        Driver d = session(c);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH), hm = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        List<Object> list = new ArrayList<>();
        for (Trip t : tripsOf(d)) {
            list.add(Json.obj("id", t.id, "date", day.format(new Date(t.when)),
                    "time", hm.format(new Date(t.when)), "source_address", t.from, "dest_address", t.to,
                    "rating", String.valueOf(t.stars), "owner", ownerJson(c, t.passengerId), "bill", billJson(t)));
        }
        if (list.isEmpty()) throw new Fail(404, "No trips yet");
        return ok("history", list);
    }

    // ---------------------------------------------------------------- documents

    private List<Object> documentList(Call c, Driver d) {
        List<Object> list = new ArrayList<>();
        for (String[] t : data.documentTypes) {
            String file = d.documents.get(Integer.parseInt(t[0]));
            list.add(Json.obj("id", Integer.parseInt(t[0]), "name", t[1],
                    "image_url", file == null ? "" : c.base + "/uploads/" + file));
        }
        return list;
    }

    private Object documents(Call c) {
        Driver d = session(c);
        return ok("document_status", documentStatus(d), "documents", documentList(c, d));
    }

    private Object uploadDocument(Call c) {
        Driver d = session(c);
        int type = c.integer("document_id", -1);
        boolean known = false;
        for (String[] t : data.documentTypes) known |= Integer.parseInt(t[0]) == type;
        if (!known) throw new Fail(404, "No such document");
        byte[] file = c.files.get("picture");
        if (file == null || file.length == 0) throw new Fail(401, "Picture is missing");
        d.documents.put(type, store(file));
        return ok("document_status", documentStatus(d), "documents", documentList(c, d));
    }

    // ---------------------------------------------------------------- pages and directions

    private Object pages() {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < data.pages.size(); i++) {
            String[] p = data.pages.get(i);
            list.add(Json.obj("id", i + 1, "title", p[0], "content", p[1], "icon", ""));
        }
        return ok("pages", list);
    }

    /**
     * Unlike the public Google Directions service, which also geocodes addresses and place names,
     * this stub accepts only "lat,lng" for origin and destination. For anything else it answers
     * INVALID_REQUEST with no routes. It reads no API key, mode or waypoints, and returns one
     * route of one leg. Its steps carry only a polyline, without the distance, duration, location
     * or overview_polyline fields the real service returns.
     */
    private Object directions(Call c) {
        double[] o = latLng(c.get("origin")), d = latLng(c.get("destination"));
        if (o == null || d == null) {
            return Json.obj("status", "INVALID_REQUEST", "routes", new ArrayList<>());
        }
        List<Object> steps = new ArrayList<>();
        // Unlike the real service, which follows roads, this path runs along the origin's
        // longitude to the destination's latitude, then along that latitude to the destination.
        // For example, (10,20) to (11,21) goes through the corner (11,20).
        double[][] ends = {o, {d[0], o[1]}, d};
        for (int i = 0; i < 2; i++) {
            double[] a = ends[i], b = ends[i + 1];
            double km = Geo.km(a[0], a[1], b[0], b[1]);
            // A segment of zero length is dropped, but the second is kept when the first was
            // dropped. So an origin equal to the destination still gives one step, where the real
            // service would give a route along roads.
            if (km < 1e-6 && !(i == 1 && steps.isEmpty())) continue;
            List<double[]> pts = Geo.segment(a[0], a[1], b[0], b[1], 8);
            steps.add(Json.obj("polyline", Json.obj("points", Geo.encode(pts))));
        }
        List<Object> legs = new ArrayList<>();
        legs.add(Json.obj("steps", steps));
        List<Object> routes = new ArrayList<>();
        routes.add(Json.obj("legs", legs));
        return Json.obj("status", "OK", "routes", routes);
    }

    private static double[] latLng(String s) {
        String[] f = s.split(",");
        if (f.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
