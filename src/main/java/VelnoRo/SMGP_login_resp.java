/*
 * Decodes a login response of 33 bytes: the 12-byte head, a 4-byte status, a 16-byte authenticator
 * and a one-byte version. Only the command ID and the status are exposed. parseBuffer returns 0,
 * or -1 after logging when fewer bytes are present.
 */
package VelnoRo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

 public class SMGP_login_resp 
{
    private SMGP_head head = new SMGP_head();
    private int status;
    private byte[] sAuthenMD5;
    private int version;

    public int GetCommandID() {
        return head.RequestID;
    }

    public int GetStatus() {
        return status;
    }

    public int parseBuffer(byte[] databuf) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(databuf));
        try {
            head.PacketLength = in.readInt();
            head.RequestID = in.readInt();
            head.SequenceID = in.readInt();
            status = in.readInt();
            sAuthenMD5 = new byte[16];
            for (int i = 0; i < 16; i++) {
                sAuthenMD5[i] = in.readByte();
            }
            // readByte is signed, so a version byte above 0x7F is stored as a negative int.
            version = in.readByte();
            return 0;
        } catch (Exception e) {
            GlobalVar.WriteSysLog("SMGP_login_resp", "parseBuffer", e, 0);
            return -1;
        }
    }
}
