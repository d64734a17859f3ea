/*
 * Builds DELIVER packets byte by byte, in the layout that SMGP_deliver.parseBuffer reads. Checks
 * the parsed fields, that TLVs of any tag and length ahead of the LinkID are passed over, and that
 * a bad IsReport or RecvTime gives -1.
 */
package VelnoRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.junit.Test;

public class SMGP_deliverTest {

	private static final byte[] LINK_ID = "a LinkID of 20 bytes".getBytes();

	/**
	 * Tag and length take 2 bytes each. The length counts chars, so each value must be one byte
	 * per char.
	 */
	private static byte[] tlv(int tag, String value) {
		return ByteBuffer.allocate(4 + value.length()).putShort((short) tag).putShort((short) value.length())
				.put(value.getBytes()).array();
	}

	/** A DELIVER of "Hello" from 13900000001 to 1234 with the given TLVs, then a LinkID TLV. */
	private static byte[] deliver(int isReport, String recvTime, byte[]... tlvs) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The total length is 12 bytes of header, 77 of fixed fields (MsgID through MsgLength,
		// plus the 8-byte Reserve), 5 of content and 24 for the LinkID TLV (2+2+20).
		out.writeInt(12 + 77 + 5 + 24 + Arrays.stream(tlvs).mapToInt(tlv -> tlv.length).sum());
		// RequestID 3 is DELIVER; the sequence number that follows is 7.
		out.writeInt(3);
		out.writeInt(7);
		out.write("0123456789".getBytes());
		out.writeByte(isReport);
		out.writeByte(0);
		out.write(recvTime.getBytes());
		// Term IDs are 21 bytes long, padded with zero bytes.
		out.write(Arrays.copyOf("13900000001".getBytes(), 21));
		out.write(Arrays.copyOf("1234".getBytes(), 21));
		out.writeByte(5);
		out.write("Hello".getBytes());
		out.write(new byte[8]);
		for (byte[] tlv : tlvs)
			out.write(tlv);
		// The LinkID TLV always comes last, with tag 3.
		out.writeShort(3);
		out.writeShort(20);
		out.write(LINK_ID);
		return bytes.toByteArray();
	}

	@Test
	public void parseBufferReadsTheFieldsAndTheLinkID() throws Exception {
		SMGP_deliver deliver = new SMGP_deliver();
		assertEquals(0, deliver.parseBuffer(deliver(0, "20261212120000")));
		assertEquals(7, deliver.GetSequenceNo());
		assertArrayEquals("0123456789".getBytes(), deliver.GetMsgID());
		assertEquals("13900000001", deliver.GetSrcTermID());
		assertEquals("1234", deliver.GetDestTermID());
		assertEquals("20261212120000", deliver.GetRecvTime());
		assertEquals("Hello", new String(deliver.GetMsgContent()));
		assertArrayEquals(LINK_ID, deliver.GetLinkID());
	}

	@Test
	public void parseBufferPassesOverTheTLVsOfEveryLengthBeforeTheLinkID() throws Exception {
		SMGP_deliver deliver = new SMGP_deliver();
		assertEquals(0, deliver.parseBuffer(deliver(0, "20261212120000", tlv(0x0006, "2"), tlv(0x0008, "abc"),
				tlv(0x000E, "def"), tlv(0x0010, "12345678"), tlv(0x0012, "a MServiceID of 21 b."))));
		assertArrayEquals(LINK_ID, deliver.GetLinkID());
	}

	@Test
	public void parseBufferRefusesAWrongIsReportOrRecvTime() throws Exception {
		// An IsReport of 2 and a RecvTime with a non-digit are both refused.
		assertEquals(-1, new SMGP_deliver().parseBuffer(deliver(2, "20261212120000")));
		assertEquals(-1, new SMGP_deliver().parseBuffer(deliver(0, "2026121212000x")));
	}
}
