/*
 * Drives UserInterface end to end against an SmgpGateway run on its own thread, and checks each
 * job both by the library's return code and by the lines the gateway records in taken. Before each
 * test TestIni.init writes and loads smgpc.ini, and the gateway is then bound from that same file,
 * so both sides share the address, port, IcpId and shared key. After each test, close frees the
 * port for the next one.
 */
package VelnoRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.SmgpGateway;

/** The jobs through UserInterface against the gateway stand-in, with the shipped smgpc.ini. */
public class GatewayTest {

	private final UserInterface smgp = new UserInterface();
	private final ErrorCode err = new ErrorCode();
	private SmgpGateway gateway;

	@Before
	public void start() throws Exception {
		TestIni.init();
		gateway = start("smgpc.ini");
	}

	@After
	public void stop() throws Exception {
		gateway.close();
	}

	/**
	 * The constructor binds the port before it returns, so a client can connect at once, even
	 * before the accept loop on the new thread is running.
	 */
	private static SmgpGateway start(String ini) throws Exception {
		SmgpGateway gateway = new SmgpGateway(ini);
		new Thread(gateway).start();
		return gateway;
	}

	private int sendSingle(byte[] text, SmgpMsgID ids, byte[] linkId) {
		return smgp.SMGPSendSingle(6, 0, 0, "TEST", 15, "00", "000000", "000000", "", "", "13812345678",
				"13812345678", "1234", text.length, text, ids, err, linkId);
	}

	private int sendBatch(String numbers, SmgpMsgID ids) {
		byte[] text = "Hello".getBytes();
		return smgp.SMGPSendBatch(6, 0, 0, "TEST", 15, "00", "000000", "000000", "", "", "13812345678",
				numbers, "1234", text.length, text, ids, err);
	}

	/**
	 * A prefix match, because the gateway appends further fields, such as MsgContent, to each
	 * line.
	 */
	private boolean took(String start) {
		return gateway.taken.stream().anyMatch(line -> line.startsWith(start));
	}

	@Test
	public void activeTestLogsInWithTheSharedKey() throws Exception {
		assertEquals(0, smgp.SMGPActiveTest(err));
		// The library keeps the key it loaded from smgpc.ini while the new gateway reads another
		// one, so the login authenticators no longer match. The gateway answers with a refusing
		// status, which the library reports as its error code.
		gateway.close();
		TestIni.write("other.ini", "IcpShareKey=another");
		gateway = start("other.ini");
		assertEquals(1, smgp.SMGPActiveTest(err));
		assertNotEquals(0, err.GetErrorCodeValue());
		assertTrue(took("LOGIN ClientID=10001000 LoginMode=0 Status=" + err.GetErrorCodeValue()));
	}

	@Test
	public void sendSingleSendsEachPageWithItsIndex() {
		SmgpMsgID ids = new SmgpMsgID();
		// Under the shipped settings 200 bytes overflow one page, so two SUBMITs go out, each with
		// its own MsgID and an index prefix such as (01/02).
		assertEquals(0, sendSingle("x".repeat(200).getBytes(), ids, new byte[0]));
		assertEquals(2, ids.GetCount());
		for (int page = 0; page < 2; page++)
			assertTrue(took("SUBMIT MsgID=" + HexFormat.of().formatHex(ids.GetMsgID(page))
					+ " SrcTermID=1234 DestTermIDCount=1 DestTermID=13812345678 MsgFormat=0 MsgContent=(0"
					+ (page + 1) + "/02)"));
	}

	@Test
	public void deliverBringsBackTheMessageWithItsLinkID() throws Exception {
		byte[] linkId = "a LinkID of 20 bytes".getBytes();
		SmgpMsgID ids = new SmgpMsgID();
		assertEquals(0, sendSingle("Hello".getBytes(), ids, linkId));
		DeliverResp resp = new DeliverResp();
		assertEquals(0, smgp.SMGPDeliver(30, resp, err));
		assertArrayEquals(ids.GetMsgID(0), resp.GetMsgID());
		assertEquals("Hello", new String(resp.GetMsgContent(), 0, resp.GetMsgLen()));
		// The gateway sends the message back from the destination to the original sender, so
		// source and destination appear swapped.
		assertEquals("13812345678", resp.GetSrcTermID());
		assertEquals("1234", resp.GetDestTermID());
		assertArrayEquals(linkId, resp.GetLinkID());
		String deliverResp = "DELIVER_RESP MsgID=" + HexFormat.of().formatHex(ids.GetMsgID(0)) + " Status=0";
		// The DELIVER_RESP is sent after SMGPDeliver has returned, so its line is polled for up to
		// 50 waits of 100 ms.
		for (int wait = 0; wait < 50 && !took(deliverResp); wait++)
			Thread.sleep(100);
		assertTrue(took("ACTIVE_TEST_RESP"));
		assertTrue(took(deliverResp));
	}

	@Test
	public void sendBatchSendsOneSubmitToEveryNumberOfTheFile() throws Exception {
		Files.write(Path.of("numbers.txt"), List.of("13900000001", "13900000002"));
		SmgpMsgID ids = new SmgpMsgID();
		assertEquals(0, sendBatch("numbers.txt", ids));
		assertEquals(1, ids.GetCount());
		// The trailing space ends the number list, so a third number would fail the match.
		assertTrue(took("SUBMIT MsgID=" + HexFormat.of().formatHex(ids.GetMsgID(0))
				+ " SrcTermID=1234 DestTermIDCount=2 DestTermID=13900000001,13900000002 "));
		Files.write(Path.of("empty.txt"), new byte[0]);
		// A numbers file with no line is refused with a return of 1.
		assertEquals(1, sendBatch("empty.txt", new SmgpMsgID()));
		assertEquals("文件内容中目的号码数小于0！", err.GetErrorCodeString());
	}
}
