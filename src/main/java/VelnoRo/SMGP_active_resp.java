/*
 * Encodes the active response as just the three head ints, each big-endian, with whatever values
 * the caller set; returns 0, or -1 after logging a write failure.
 */
package VelnoRo;

import java.io.DataOutputStream;

public class SMGP_active_resp 
{
    SMGP_head head = new SMGP_head();
    
    public int WriteProtocolData(DataOutputStream out) {
        try {
            out.writeInt(head.PacketLength);
            out.writeInt(head.RequestID);
            out.writeInt(head.SequenceID);
            return 0;
        } catch (Exception e) {
            GlobalVar.WriteSysLog("SMGP_active_resp", "WriteProtocolData", e, 0);
            return -1;
        }
    }
}
