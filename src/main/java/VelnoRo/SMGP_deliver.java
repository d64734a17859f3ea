/*
 * Decodes a deliver message from a byte buffer into private fields that the getters expose.
 * parseBuffer reads, in order, the 12-byte head, a fixed 77-byte body around the variable content,
 * and then optional tag-length-value fields until head.PacketLength is used up. It returns 0 on
 * success and -1 in two cases: when a field fails its check, with nothing logged, or when the
 * buffer runs out or another read fails, which is logged through GlobalVar.WriteSysLog. Fields
 * read before a failure keep their new values.
 */
package VelnoRo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class SMGP_deliver {

    /**
     * Filled by parseBuffer; GetCommandID and GetSequenceNo read RequestID and SequenceID from it.
     */
    private SMGP_head head = new SMGP_head();
    private byte[] MsgID;
    private int IsReport;
    private int MsgFormat;
    private String RecvTime;
    private String SrcTermID;
    private String DestTermID;
    private int MsgLength;
    private byte[] MsgContent;
    private byte[] Reserve;
    private String TP_pid;
    private String TP_udhi;
    /**
     * Set only when a tag 0x0003 field is parsed; otherwise it keeps its previous value, which is
     * null on a fresh object.
     */
    private byte[] LinkID;
    private String SrcTermType;
    private String SrcTermPseudo;
    private String SubmitMsgType;
    private String SPDealResult;

    public int GetCommandID() {
        return head.RequestID;
    }

    public int GetSequenceNo() {
        return head.SequenceID;
    }

    public byte[] GetMsgID() {
        return MsgID;
    }

    public int GetIsReport() {
        return IsReport;
    }

    public int GetMsgFormat() {
        return MsgFormat;
    }

    public String GetRecvTime() {
        return RecvTime;
    }

    public String GetSrcTermID() {
        return SrcTermID;
    }

    public String GetDestTermID() {
        return DestTermID;
    }

    public byte[] GetLinkID() {
        return LinkID;
    }

    public int GetMsgLength() {
        return MsgLength;
    }

    public byte[] GetMsgContent() {
        return MsgContent;
    }

    public int parseBuffer(byte[] databuf) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(databuf));
        try {
            head.PacketLength = in.readInt();
            head.RequestID = in.readInt();
            head.SequenceID = in.readInt();
            // The message ID is taken as 10 raw bytes and kept as bytes rather than text.
            MsgID = new byte[10];
            for (int i = 0; i < 10; i++) {
                MsgID[i] = in.readByte();
            }
            // Only 0 and 1 are accepted; readByte is signed, so a byte such as 0xFF is read as -1
            // and rejected.
            IsReport = in.readByte();
            if (IsReport != 1 && IsReport != 0) {
                return -1;
            }
            MsgFormat = in.readByte();
            byte[] tmpTime = new byte[14];
            for (int i = 0; i < 14; i++) {
                tmpTime[i] = in.readByte();
            }
            // The 14 time bytes are decoded with the platform default charset and not trimmed, so
            // any padding stays in the string that ValidCheck.isNumberString checks.
            RecvTime = new String(tmpTime);
            if (ValidCheck.isNumberString(RecvTime) == false) {
                return -1;
            }
            byte[] tmpOA = new byte[21];
            for (int i = 0; i < 21; i++) {
                tmpOA[i] = in.readByte();
            }
            // String.trim removes leading and trailing characters up to space, which includes NUL
            // padding, before the number check; for example, 11 digits followed by ten NUL bytes
            // become an 11-character string.
            SrcTermID = new String(tmpOA).trim();
            if (ValidCheck.isNumberString(SrcTermID) == false) {
                return -1;
            }
            byte[] tmpDA = new byte[21];
            for (int i = 0; i < 21; i++) {
                tmpDA[i] = in.readByte();
            }
            DestTermID = new String(tmpDA).trim();
            if (ValidCheck.isNumberString(DestTermID) == false) {
                return -1;
            }
            // readUnsignedByte yields 0 to 255, so only an empty content (0) is rejected here; a
            // length of 140 makes the loop below read the next 140 bytes as MsgContent.
            MsgLength = in.readUnsignedByte();
            if ((MsgLength > 255) || (MsgLength <= 0)) {
                return -1;
            }

            MsgContent = new byte[MsgLength];
            for (int i = 0; i < MsgLength; i++) {
                MsgContent[i] = in.readByte();
            }
            
            // Prints the content, decoded with the platform default charset, to standard output on
            // every successful read of it.
            System.out.println(new String(MsgContent));
            
            // The 8 reserved bytes end the fixed part of the body.
            Reserve = new byte[8];
            for (int i = 0; i < 8; i++) {
                Reserve[i] = in.readByte();
            }

            // optional TLV fields follow the header and the 77 fixed body bytes plus the content
            int iTlvLength = 0;
            // 77 is the sum of MsgID 10, IsReport 1, MsgFormat 1, RecvTime 14, SrcTermID 21,
            // DestTermID 21, MsgLength 1 and Reserve 8. Example: 5 content bytes plus one LinkID
            // field with a 20-byte value give PacketLength 118; the first pass sees 118 - 94 - 0 =
            // 24, reads that field and adds 24, and the next check gives 0, which ends the loop.
            // If PacketLength claims more than the buffer holds, the next read throws and
            // parseBuffer returns -1.
            while ((head.PacketLength - 12 - 77 - MsgLength - iTlvLength) > 0) {
                // Each tag and each length is a 2-byte big-endian unsigned value read with
                // readChar; the branches below are tried in turn, and their tag ranges are
                // disjoint, so exactly one matches a given tag.
                char tmpTag = in.readChar();
                // Prints PacketLength and the TLV bytes counted so far to standard output on each
                // pass.
                System.out.println(head.PacketLength);
                System.out.println(iTlvLength);
                if (tmpTag == 0x0001) {
                    // For this tag and the other one-byte tags, the stored length is read and not
                    // used; one value byte is consumed, and 5 bytes are counted: tag 2, length 2,
                    // value 1.
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }
                if (tmpTag == 0x0002) {
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }
                if (tmpTag == 0x0003) {
                    // LinkID is the one TLV value kept; its length prefix sizes the array, so a
                    // length of 20 reads 20 bytes and counts 24.
                    char linkID_len = in.readChar();
                    LinkID = new byte[linkID_len];
                    for (int i = 0; i < linkID_len; i++) {
                        LinkID[i] = in.readByte();
                    }
                    iTlvLength += 4 + linkID_len;
                }
                if (tmpTag == 0x0004) {
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }
                if (tmpTag == 0x0005) {
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }
                if (tmpTag == 0x0006) {
                    char SubmitMsgType_len = in.readChar();
                    // readFully skips the value by reading it into a throwaway array, and it
                    // throws EOFException if fewer bytes remain.
                    in.readFully(new byte[SubmitMsgType_len]);
                    iTlvLength += 4 + SubmitMsgType_len;
                }
                if (tmpTag == 0x0007) {
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }
                if (tmpTag == 0x0008) {
                    char tmpLen = in.readChar();
                    in.readFully(new byte[tmpLen]);
                    iTlvLength += 4 + tmpLen;
                }
                if (tmpTag == 0x0009) {
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }
                if (tmpTag == 0x000A) {
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }
                if (tmpTag == 0x000B) {
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }
                if (tmpTag == 0x000C) {
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }
                if (tmpTag == 0x000D) {
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }
                if (tmpTag == 0x000E) {
                    char tmpLen = in.readChar();
                    in.readFully(new byte[tmpLen]);
                    iTlvLength += 4 + tmpLen;
                }
                if (tmpTag == 0x000F) {
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }
                if (tmpTag == 0x0010) {
                    in.readChar();
                    // This tag is read as a fixed 8-byte value whatever its length field says,
                    // counting 2 + 2 + 8 = 12.
                    in.readFully(new byte[8]);
                    iTlvLength += 12;

                }
                if (tmpTag == 0x0011) {
                    in.readChar();
                    in.readByte();
                    iTlvLength += 5;
                }

                if (tmpTag == 0x0012) {
                    in.readChar();
                    // This tag is read as a fixed 21-byte value, counting 2 + 2 + 21 = 25.
                    in.readFully(new byte[21]);
                    iTlvLength += 25;
                }
                // a tag that no branch above knows: its value is passed over by its length
                if (tmpTag < 0x0001 || tmpTag > 0x0012) {
                    char tmpLen = in.readChar();
                    in.readFully(new byte[tmpLen]);
                    iTlvLength += 4 + tmpLen;
                }
            }
            // Reached once the counted TLV bytes fill the space left; a field that overruns it
            // also ends the loop, because the difference turns negative.
            return 0;
        } catch (Exception e) {
            GlobalVar.WriteSysLog("SMGP_deliver", "parseBuffer", e, 0);
            return -1;
        }
    }
}
