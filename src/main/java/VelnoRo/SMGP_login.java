/*
 * Encodes a login request as the head, a user field zero-padded to 8 bytes, an authenticator
 * zero-padded to 16, a one-byte login mode, a 4-byte timestamp and a one-byte version. Length()
 * gives 12 + 30 = 42. Both arrays must be non-null, or -1 is returned after logging.
 */
package VelnoRo;

import java.io.DataOutputStream;

public class SMGP_login
{

    SMGP_head head = new SMGP_head();
    
    byte[] sUser;
    byte[] sAuthenMD5;
    int nLoginMode;
    int nTimeStamp;
    int nVersion;
    
    int Length()
    {
        return head.Length() + 30;
    }

    int WriteProtocolData(DataOutputStream out)
    {
        try {
            out.writeInt(head.PacketLength);
            out.writeInt(head.RequestID);
            out.writeInt(head.SequenceID);
            out.write(sUser);
            if(sUser.length < 8)
            {
                byte[] b = new byte[8 - sUser.length];
                out.write(b);
            }
            out.write(sAuthenMD5);
            if(sAuthenMD5.length < 16)
            {
                byte[] b = new byte[16 - sAuthenMD5.length];
                out.write(b);
            }
            // writeByte keeps only the low 8 bits of nLoginMode and nVersion, so a value of 258 is
            // sent as 2.
            out.writeByte(nLoginMode);
            out.writeInt(nTimeStamp);
            out.writeByte(nVersion);
            return 0;
        } catch (Exception e) {
            GlobalVar.WriteSysLog("SMGP_Login", "WriteProtocolData", e, 0);
            return -1;
        }
    }
    
}
