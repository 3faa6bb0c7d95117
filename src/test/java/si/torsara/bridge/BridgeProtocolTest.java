/*
 * Checks that a Connect request reads back as the proxy reads it, and that bad names are refused.
 */
package si.torsara.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.jupiter.api.Test;

/** Tests of BridgeProtocol.connect. */
final class BridgeProtocolTest {
    @Test
    void connectHoldsActionThenTarget() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(BridgeProtocol.connect("lobby-1")));
        assertEquals("Connect", in.readUTF());
        assertEquals("lobby-1", in.readUTF());
        assertEquals(0, in.available());
    }

    @Test
    void invalidTargetThrows() {
        assertThrows(IllegalArgumentException.class, () -> BridgeProtocol.connect("-lobby"));
    }
}
