/*
 * Part of the stub backend (stubserver): the geometry of its routes. A route from A to B runs
 * along the meridian of A to B's latitude, then along that parallel to B (two legs of straight
 * interpolated points). Distances are great-circle kilometres. Also the encoded-polyline text
 * format (signed deltas of 1e-5 degrees in 5-bit groups) used in its directions answers.
 * Plain JDK only.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

final class Geo {

    private Geo() {
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double routeKm(double lat1, double lng1, double lat2, double lng2) {
        return km(lat1, lng1, lat2, lng1) + km(lat2, lng1, lat2, lng2);
    }

    /** Points of a straight segment, both ends included. */
    static List<double[]> segment(double lat1, double lng1, double lat2, double lng2, int pieces) {
        List<double[]> pts = new ArrayList<>();
        for (int i = 0; i <= pieces; i++) {
            double t = (double) i / pieces;
            pts.add(new double[]{lat1 + (lat2 - lat1) * t, lng1 + (lng2 - lng1) * t});
        }
        return pts;
    }

    static String encode(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long plat = 0, plng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            value(sb, lat - plat);
            value(sb, lng - plng);
            plat = lat;
            plng = lng;
        }
        return sb.toString();
    }

    private static void value(StringBuilder sb, long v) {
        long s = v < 0 ? ~(v << 1) : (v << 1);
        while (s >= 0x20) {
            sb.append((char) ((0x20 | (s & 0x1f)) + 63));
            s >>= 5;
        }
        sb.append((char) (s + 63));
    }
}
