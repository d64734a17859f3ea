/*
 * Decodes a submit response packet from a byte array into header fields, a 10-byte message id and
 * a status, which the getters then return; until parseBuffer succeeds MsgID is null and Status is
 * 0.
 */
package VelnoRo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class SMGP_submit_resp {
	private SMGP_head head = new SMGP_head();
	private byte[] MsgID;
	private int Status;

	public SMGP_submit_resp() {

	}

	public int GetCommandID() {
		return head.RequestID;
	}

	public int GetStatus() {
		return Status;
	}

	public byte[] GetMsgID() {
		return MsgID;
	}

	public int parseBuffer(byte[] buf) {

		// DataInputStream reads big-endian values, so the layout taken is three 4-byte header
		// ints, 10 id bytes and a 4-byte status, 26 bytes in all; a shorter buffer throws
		// EOFException and gives -1.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
		try {
			head.PacketLength = in.readInt();
			head.RequestID = in.readInt();
			head.SequenceID = in.readInt();
			MsgID = new byte[10];
			for (int i = 0; i < 10; i++) {
				MsgID[i] = in.readByte();
			}
			Status = in.readInt();

		} catch (Exception e) {
			GlobalVar.WriteSysLog("SMGP_login_resp", "parseBuffer", e, 0);
			return -1;
		}
		return 0;
	}
}
