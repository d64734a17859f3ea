/*
 * Encodes a submit request by writing the head, then fixed-width fields, each zero-padded on the
 * right, the destination list, the content, 8 reserved bytes and, when LinkID is not empty, one
 * LinkID tag-length-value field. Length() computes the matching byte count from the same fields.
 * WriteProtocolData writes head.PacketLength as stored. It returns 0, or -1 after logging when a
 * write fails or a field is null or too short.
 */
package VelnoRo;

import java.io.DataOutputStream;

public class SMGP_submit
{
    SMGP_head head = new SMGP_head();
    
    int MsgType;
    int NeedReport;
    int Priority;
    byte[] ServiceID;
    byte[] FeeType;
    byte[] FeeCode;
    byte[] FixedFee;
    int MsgFormat;
        byte[] ValidTime;
        byte[] AtTime;
        byte[] SrcTermID;
        byte[] ChargeTermID;
        int DestTermIDCount;
        /**
         * Holds up to 100 destination IDs; only the first DestTermIDCount entries are written, and
         * each of those must be non-null.
         */
        byte[][] DestTermID = new byte[100][];
        int MsgLength;
        byte[] MsgContent;
        byte[] LinkID;
        byte[] Reserve;
    
        public int Length()
        {
            // 104 covers the three one-byte flags, ServiceID 10, FeeType 2, FeeCode 6, FixedFee 6,
            // MsgFormat 1, ValidTime 17, AtTime 17, SrcTermID 21 and ChargeTermID 21; 24 is the
            // LinkID field's tag 2, length 2 and value 20. Example: one destination, 10 content
            // bytes and an empty LinkID give 12 + 104 + 1 + 21 + 1 + 10 + 8 = 157.
            return head.Length() + 104 + 1 + DestTermIDCount * 21 + 1 + MsgContent.length + 8 + (LinkID.length == 0 ? 0 : 24);
        }
    
    public int WriteProtocolData(DataOutputStream out)
    {
        try {
            out.writeInt(head.PacketLength);
            out.writeInt(head.RequestID);
            out.writeInt(head.SequenceID);
            out.writeByte(MsgType);
            out.writeByte(NeedReport);
            out.writeByte(Priority);
            out.write(ServiceID);
            if(ServiceID.length < 10)
            {
                byte[] b = new byte[10 - ServiceID.length];
                out.write(b);
            }
            out.write(FeeType);
            if(FeeType.length < 2)
            {
                byte[] b = new byte[2 - FeeType.length];
                out.write(b);
            }
            out.write(FeeCode);
            if(FeeCode.length < 6)
            {
                byte[] b = new byte[6 - FeeCode.length];
                out.write(b);
            }
            out.write(FixedFee);
            if(FixedFee.length < 6)
            {
                byte[] b = new byte[6 - FixedFee.length];
                out.write(b);
            }
            out.writeByte(MsgFormat);
            out.write(ValidTime);
            if(ValidTime.length < 17)
            {
                byte[] b = new byte[17 - ValidTime.length];
                out.write(b);
            }
            out.write(AtTime);
            if(AtTime.length < 17)
            {
                byte[] b = new byte[17 - AtTime.length];
                out.write(b);
            }
            out.write(SrcTermID);
            if(SrcTermID.length < 21)
            {
                byte[] b = new byte[21 - SrcTermID.length];
                out.write(b);
            }
            out.write(ChargeTermID);
            if(ChargeTermID.length < 21)
            {
                byte[] b = new byte[21 - ChargeTermID.length];
                out.write(b);
            }
            // The count is written as one byte and also bounds the loop below, so it must not
            // exceed the 100 slots of DestTermID.
            out.writeByte(DestTermIDCount);
            for(int i = 0; i < DestTermIDCount; i++)
            {
                out.write(DestTermID[i]);
                if(DestTermID[i].length < 21)
                {
                    byte[] b = new byte[21 - DestTermID[i].length];
                    out.write(b);
                }
            }
            out.writeByte(MsgLength);
            // Exactly MsgLength content bytes are written, while Length() counts
            // MsgContent.length, so the two agree only when MsgLength equals that length;
            // MsgLength itself is sent as a single byte.
            out.write(MsgContent, 0, MsgLength);
            out.write(Reserve);
            if(Reserve.length < 8)
            {
                byte[] b = new byte[8 - Reserve.length];
                out.write(b);
            }
            // An empty LinkID leaves the field out; otherwise the first 20 bytes go out under tag
            // 0x0003 with a length of 20, so LinkID must hold at least 20 bytes.
            if (LinkID.length != 0) {
                out.writeChar(0x0003);
                out.writeChar(20);
                out.write(LinkID, 0, 20);
            }
            return 0;
        } catch (Exception e) {
            GlobalVar.WriteSysLog("SMGP_submit", "WriteProtocolData", e, 0);
            return -1;
        }  
    }
}
