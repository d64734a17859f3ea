/*
 * Encodes a deliver response as the 12-byte head, a 10-byte message ID and a 4-byte status, all
 * written big-endian; Length() gives their fixed total of 12 + 10 + 4 = 26.
 */
package VelnoRo;

import java.io.DataOutputStream;

public class SMGP_deliver_resp
{
    SMGP_head head = new SMGP_head();
    byte[] MsgID;
    int Status;
    
    public int Length()
    {
        return head.Length() + 10 + 4;
    }
    
    public int WriteProtocolData(DataOutputStream out)
    {
        try {
            out.writeInt(head.PacketLength);
            out.writeInt(head.RequestID);
            out.writeInt(head.SequenceID);
            out.write(MsgID);
            // An ID shorter than 10 bytes is followed by zero bytes to fill the field; MsgID must
            // be non-null, or the write fails and -1 is returned after logging.
            if (MsgID.length < 10) {
                byte[] b = new byte[10 - MsgID.length];
                out.write(b);
            }
            out.writeInt(Status);
            return 0;
        } catch (Exception e) {
            GlobalVar.WriteSysLog("SMGP_deliver_resp", "WriteProtocolData", e, 0);
            return -1;
        }        
    }
}
