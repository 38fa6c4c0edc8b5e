/*
 * Part of the stub backend (stubserver): the state it keeps (passengers, drivers and their
 * sessions, ride requests, advance rides, offers, chats, completed trips, ratings, documents,
 * uploaded pictures) and the loading of the seed files in stubs/server/seed/.
 * Plain JDK only.
 */
package stubserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class Data {

    static final class Passenger {
        int id;
        String first, last, email, phone, gender, bio, occupation;
    }

    static final class Driver {
        int id;
        String first, last, email, password, phone, carModel, carNumber, carColor;
        String gender = "", bio = "", occupation = "";
        String picture;            // uploaded file name, or null for the generated avatar
        boolean verified;
        String otp, token, loginBy = "manual";
        int active;                // availability (checkstate/togglestate)
        double lat, lng;
        String goal;
        final Map<Integer, String> documents = new HashMap<>();   // document type id -> file name
        final Set<Integer> rejected = new HashSet<>();           // requests this driver declined
    }

    static final class Ride {
        int id, passengerId, later, seats = 1, driverId;
        int status;                // 0 waiting, 1..5 job statuses, 6 closed (rated), -1 cancelled by passenger
        LocalDate date;
        String time, from, to, payment, note = "";
        double slat, slng, dlat, dlng;
        long tripId;               // completed trip made at status 5
    }

    static final class Trip {
        long id, when;
        int driverId, passengerId, stars;
        String from, to, payment = "1", comment = "";
        double km;
        int minutes;
        double total;
    }

    static final class Offer {
        int id, driverId, passengerId, status;   // 0 open, 1 booked, 2 completed, 3 cancelled
        String from, to, time;
        LocalDate date;
        double price;
    }

    static final class Msg {
        int driverId, passengerId;
        long when;
        boolean fromDriver, unread;
        String text;
    }

    static final class PassengerRating {
        int passengerId, raterDriverId, stars;
        String comment;
    }

    final Properties cfg = new Properties();
    final Map<String, double[]> places = new LinkedHashMap<>();
    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();
    final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    final List<Ride> rides = new ArrayList<>();
    final List<Trip> trips = new ArrayList<>();
    final List<Offer> offers = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final List<PassengerRating> passengerRatings = new ArrayList<>();
    final List<String[]> pages = new ArrayList<>();
    final List<String[]> documentTypes = new ArrayList<>();
    /** rows with driver "*": given to every driver when it is created */
    final List<String[]> starterTrips = new ArrayList<>(), starterOffers = new ArrayList<>(),
            starterChats = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    int nextDriverId = 1, nextRideId = 1, nextOfferId = 1;
    long nextTripId = 1;

    void load(Path dir, long now) throws IOException {
        try (Reader r = Files.newBufferedReader(dir.resolve("settings.properties"), StandardCharsets.UTF_8)) {
            cfg.load(r);
        }
        for (String[] f : rows(dir, "places.txt")) {
            places.put(f[0], new double[]{Double.parseDouble(f[1]), Double.parseDouble(f[2])});
        }
        for (String[] f : rows(dir, "passengers.txt")) {
            Passenger p = new Passenger();
            p.id = Integer.parseInt(f[0]);
            p.first = f[1];
            p.last = f[2];
            p.email = f[3];
            p.phone = f[4];
            p.gender = f[5];
            p.bio = f[6];
            p.occupation = f[7];
            passengers.put(p.id, p);
        }
        for (String[] f : rows(dir, "drivers.txt")) {
            Driver d = new Driver();
            d.id = Integer.parseInt(f[0]);
            d.first = f[1];
            d.last = f[2];
            d.email = f[3];
            d.password = f[4];
            d.phone = f[5];
            d.carModel = f[6];
            d.carNumber = f[7];
            d.carColor = f[8];
            d.verified = true;
            d.goal = cfg("default_goal");
            d.lat = num("center_lat");
            d.lng = num("center_lng");
            drivers.put(d.id, d);
            nextDriverId = Math.max(nextDriverId, d.id + 1);
        }
        for (String[] f : rows(dir, "passenger_ratings.txt")) {
            PassengerRating pr = new PassengerRating();
            pr.passengerId = Integer.parseInt(f[0]);
            pr.raterDriverId = Integer.parseInt(f[1]);
            pr.stars = Integer.parseInt(f[2]);
            pr.comment = f[3];
            passengerRatings.add(pr);
        }
        for (String[] f : rows(dir, "trips.txt")) {
            if (f[0].equals("*")) starterTrips.add(f);
            else addTrip(Integer.parseInt(f[0]), f, now);
        }
        for (String[] f : rows(dir, "requests.txt")) {
            Ride r = newRide(Integer.parseInt(f[0]), f[1], f[2], f[3]);
            r.later = 0;
            r.date = LocalDate.now();
            r.time = String.format("%tR", now);
        }
        for (String[] f : rows(dir, "advance.txt")) {
            Ride r = newRide(Integer.parseInt(f[0]), f[3], f[4], f[6]);
            r.later = 1;
            r.date = LocalDate.now().plusDays(Integer.parseInt(f[1]));
            r.time = f[2];
            r.seats = Integer.parseInt(f[5]);
            r.note = f[7];
        }
        for (String[] f : rows(dir, "offers.txt")) {
            if (f[0].equals("*")) starterOffers.add(f);
            else addOffer(Integer.parseInt(f[0]), f);
        }
        for (String[] f : rows(dir, "chats.txt")) {
            if (f[0].equals("*")) starterChats.add(f);
            else addMsg(Integer.parseInt(f[0]), f, now);
        }
        pages.addAll(rows(dir, "pages.txt"));
        documentTypes.addAll(rows(dir, "documents.txt"));
    }

    /** Gives a newly created driver the starter trips, offers and chats of the seed. */
    void giveStarterData(Driver d, long now) {
        for (String[] f : starterTrips) addTrip(d.id, f, now);
        for (String[] f : starterOffers) addOffer(d.id, f);
        for (String[] f : starterChats) addMsg(d.id, f, now);
    }

    private Ride newRide(int passengerId, String from, String to, String payment) {
        Ride r = new Ride();
        r.id = nextRideId++;
        r.passengerId = passengerId;
        r.from = from;
        r.to = to;
        r.payment = payment;
        double[] a = place(from), b = place(to);
        r.slat = a[0];
        r.slng = a[1];
        r.dlat = b[0];
        r.dlng = b[1];
        rides.add(r);
        return r;
    }

    private void addTrip(int driverId, String[] f, long now) {
        Trip t = new Trip();
        t.id = nextTripId++;
        t.driverId = driverId;
        t.passengerId = Integer.parseInt(f[1]);
        t.when = now - Long.parseLong(f[2]) * 3600_000L;
        t.from = f[3];
        t.to = f[4];
        t.stars = Integer.parseInt(f[5]);
        t.comment = f[6];
        double[] a = place(t.from), b = place(t.to);
        t.km = Geo.routeKm(a[0], a[1], b[0], b[1]);
        t.minutes = minutes(t.km);
        t.total = fare(t.km, t.minutes)[3];
        trips.add(t);
    }

    private void addOffer(int driverId, String[] f) {
        Offer o = new Offer();
        o.id = nextOfferId++;
        o.driverId = driverId;
        o.from = f[1];
        o.to = f[2];
        o.date = LocalDate.now().plusDays(Integer.parseInt(f[3]));
        o.time = f[4];
        o.price = Double.parseDouble(f[5]);
        o.status = Integer.parseInt(f[6]);
        o.passengerId = f[7].isEmpty() ? 0 : Integer.parseInt(f[7]);
        offers.add(o);
    }

    private void addMsg(int driverId, String[] f, long now) {
        Msg m = new Msg();
        m.driverId = driverId;
        m.passengerId = Integer.parseInt(f[1]);
        m.when = now - Long.parseLong(f[2]) * 60_000L;
        m.fromDriver = f[3].equals("d");
        m.unread = f[4].equals("1");
        m.text = f[5];
        messages.add(m);
    }

    /** Coordinates of a known place; unknown names are null. */
    double[] placeOrNull(String name) {
        return name == null ? null : places.get(name.trim());
    }

    private double[] place(String name) {
        double[] p = placeOrNull(name);
        if (p == null) throw new IllegalArgumentException("seed names an unknown place: " + name);
        return p;
    }

    String cfg(String key) {
        return cfg.getProperty(key, "").trim();
    }

    double num(String key) {
        return Double.parseDouble(cfg(key));
    }

    int minutes(double km) {
        return (int) Math.max(1, Math.round(km / num("avg_speed_kmh") * 60));
    }

    /** {base, distance cost, time cost, total} for a trip. */
    double[] fare(double km, int minutes) {
        double base = num("base_price"), dc = km * num("per_km"), tc = minutes * num("per_min");
        return new double[]{base, dc, tc, Math.round((base + dc + tc) * 100) / 100.0};
    }

    private static List<String[]> rows(Path dir, String file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            out.add(line.split("\\|", -1));
        }
        return out;
    }
}
