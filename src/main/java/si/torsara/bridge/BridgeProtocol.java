/*
 * Validates proxy server names and encodes a BungeeCord Connect request as two writeUTF strings,
 * the action and then the target. RouteConfig uses the check when loading routes, and connect
 * repeats it so that nothing unvalidated is ever encoded.
 */
package si.torsara.bridge;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/** Validation and encoding for plugin-channel connection requests. */
public final class BridgeProtocol {
    /**
     * One letter or digit followed by 0 to 127 further characters gives names 1 to 128 ASCII
     * characters long, for example "lobby-1".
     */
    private static final Pattern TARGET = Pattern.compile("[A-Za-z0-9][A-Za-z0-9_.-]{0,127}");
    private BridgeProtocol() { }

    /** Only accept conservative proxy server names. */
    public static boolean isValidTarget(String target) {
        return target != null && TARGET.matcher(target).matches();
    }

    /** Encode a request using the {@code Connect} action. */
    public static byte[] connect(String target) {
        if (!isValidTarget(target)) throw new IllegalArgumentException("Invalid proxy server name");
        try {
            // writeUTF adds a 2-byte length: "Connect" takes 9 bytes and a 128-character target
            // takes 130, so the largest message of 139 bytes fits in 140 without growth.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(140);
            try (DataOutputStream output = new DataOutputStream(bytes)) {
                output.writeUTF("Connect");
                output.writeUTF(target);
            }
            // Read after try-with-resources has closed, and so flushed, the DataOutputStream.
            return bytes.toByteArray();
        } catch (IOException impossible) {
            // ByteArrayOutputStream never performs I/O; DataOutputStream still declares IOException.
            throw new IllegalStateException("Cannot encode in-memory Connect message", impossible);
        }
    }
}
