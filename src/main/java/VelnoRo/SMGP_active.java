/*
 * Decodes an incoming active message by reading only a 12-byte header of three big-endian ints
 * into head, ignoring any later bytes; returns 0, or -1 after logging if the buffer is too short.
 */
package VelnoRo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class SMGP_active {
    SMGP_head head = new SMGP_head();
    
    public int parseBuffer(byte[] databuf) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(databuf));
        try {
            head.PacketLength = in.readInt();
            head.RequestID = in.readInt();
            head.SequenceID = in.readInt();
            return 0;
        } catch (Exception e) {
            GlobalVar.WriteSysLog("SMGP_active", "parseBuffer", e, 0);
            return -1;
        }
    }
}
