/*
 * Checks that SMGPSendSingle finds bad arguments before opening any link. Also checks how it
 * handles ACTIVE_TEST packets that arrive between a SUBMIT and its SUBMIT_RESP. A server thread
 * plays the gateway for one send at a time.
 */
package VelnoRo;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class UserInterfaceTest {

	private final UserInterface smgp = new UserInterface();

	private int sendSingle(String feeType, String destTermID, int nMsgLen, byte[] content, ErrorCode err) {
		return smgp.SMGPSendSingle(6, 0, 0, "TEST", 15, feeType, "000000", "000000", "", "", "13812345678",
				destTermID, "1234", nMsgLen, content, new SmgpMsgID(), err, new byte[0]);
	}

	@Test
	public void sendSingleRefusesWrongArgumentsBeforeAnyLink() {
		ErrorCode err = new ErrorCode();
		// A destination containing a letter gives code 16, a one-character FeeType gives 12, and a
		// length of 0 with content that names no existing file gives 18.
		assertEquals(1, sendSingle("00", "1390000000a", 5, "Hello".getBytes(), err));
		assertEquals(16, err.GetErrorCodeValue());
		err = new ErrorCode();
		assertEquals(1, sendSingle("0", "13900000001", 5, "Hello".getBytes(), err));
		assertEquals(12, err.GetErrorCodeValue());
		err = new ErrorCode();
		assertEquals(1, sendSingle("00", "13900000001", 0, "no-such-file.txt".getBytes(), err));
		assertEquals(18, err.GetErrorCodeValue());
	}

	/** Plays the gateway for one send: ACTIVE_TESTs before the SUBMIT_RESP. */
	private int sendAfterActiveTests(ServerSocket server, int activeTests, ErrorCode err) throws Exception {
		Thread gateway = new Thread(() -> {
			try (Socket link = server.accept()) {
				DataInputStream in = new DataInputStream(link.getInputStream());
				DataOutputStream out = new DataOutputStream(link.getOutputStream());
				// 12 bytes of header, plus ClientID 8, authenticator 16, login mode 1, timestamp 4
				// and version 1.
				in.readFully(new byte[42]); // LOGIN
				// 33 = 12 + 21, and the all-zero body carries status 0.
				out.writeInt(33);
				out.writeInt(0x80000001);
				out.writeInt(1);
				out.write(new byte[21]); // status 0, authenticator, version
				// The first int read is the total length, which counts itself, so 4 fewer bytes
				// remain.
				in.readFully(new byte[in.readInt() - 4]); // SUBMIT
				for (int i = 0; i < activeTests; i++) {
					out.writeInt(12);
					out.writeInt(4);
					out.writeInt(i);
				}
				out.writeInt(26);
				out.writeInt(0x80000002);
				out.writeInt(2);
				out.write(new byte[14]); // MsgID, status 0
				// Keeps the link open until the client closes it, so the client's read of the
				// SUBMIT_RESP is not cut short.
				in.read(); // till the client closes
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		gateway.start();
		int ret = sendSingle("00", "13900000001", 5, "Hello".getBytes(), err);
		gateway.join();
		return ret;
	}

	@Test
	public void sendPassesOverFourActiveTestsButNotFive() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			TestIni.init("ServerPort=" + server.getLocalPort());
			ErrorCode err = new ErrorCode();
			assertEquals(0, sendAfterActiveTests(server, 4, err));
			// Each call accepts one link on the same server socket. With 5 ACTIVE_TESTs the send
			// fails, and the error message counts them.
			assertEquals(1, sendAfterActiveTests(server, 5, err));
			assertEquals("发送SUBMIT后连续收到5条ACTIVE消息！", err.GetErrorCodeString());
		}
	}
}
