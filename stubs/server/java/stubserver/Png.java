/*
 * Part of the stub backend (stubserver): draws the small avatar pictures it serves for seeded
 * people (a filled circle on a light ground, colour from the person's key) and encodes them as PNG.
 * Plain JDK only (Deflater, CRC32).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    private Png() {
    }

    /** A size x size avatar whose colour is derived from the key. */
    static byte[] avatar(String key, int size) {
        int h = key.hashCode();
        int r = 60 + (h & 0x7f), g = 60 + ((h >> 8) & 0x7f), b = 60 + ((h >> 16) & 0x7f);
        byte[] raw = new byte[size * (1 + size * 3)];
        double c = (size - 1) / 2.0, rad = size * 0.45;
        int p = 0;
        for (int y = 0; y < size; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                double d = Math.hypot(x - c, y - c);
                boolean in = d <= rad;
                // a lighter "head" circle in the upper part of the disc
                boolean head = Math.hypot(x - c, y - size * 0.38) <= size * 0.16;
                int rr = in ? (head ? 240 : r) : 235, gg = in ? (head ? 240 : g) : 235, bb = in ? (head ? 240 : b) : 235;
                raw[p++] = (byte) rr;
                raw[p++] = (byte) gg;
                raw[p++] = (byte) bb;
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(size);
            d.writeInt(size);
            d.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", ihdr.toByteArray());
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) {
                dz.write(raw);
            }
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
