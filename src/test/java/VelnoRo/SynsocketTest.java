/*
 * Connects a Synsocket to a local ServerSocket and feeds it raw bytes. Each SynRecvData call must
 * return exactly one packet, cut out by its leading 4-byte length. Two packets sent in one write
 * come back in two calls, a packet split over two writes is waited for, and a declared length of
 * 1000 gives -1.
 */
package VelnoRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.junit.Test;

public class SynsocketTest {

	private static byte[] packet(int length, int sequence) {
		// Holds the total length, RequestID 4 and a sequence number, followed by zero bytes up to
		// that length.
		return ByteBuffer.allocate(length).putInt(length).putInt(4).putInt(sequence).array();
	}

	@Test
	public void synRecvDataCutsTheStreamIntoPackets() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// The system chooses the port, so the ini must get it before ConnectServer reads the
			// settings.
			TestIni.init("ServerPort=" + server.getLocalPort());
			Synsocket sock = new Synsocket();
			assertEquals(0, sock.ConnectServer());
			assertEquals(0, sock.SetSoTimeout(5));
			Socket peer = server.accept();
			OutputStream out = peer.getOutputStream();
			DataBuffer buffer = new DataBuffer();

			byte[] two = Arrays.copyOf(packet(12, 1), 24);
			System.arraycopy(packet(12, 2), 0, two, 12, 12);
			out.write(two);
			assertEquals(0, sock.SynRecvData(buffer));
			assertArrayEquals(packet(12, 1), Arrays.copyOf(buffer.GetRecvBuffer(), 12));
			assertEquals(0, sock.SynRecvData(buffer));
			assertArrayEquals(packet(12, 2), Arrays.copyOf(buffer.GetRecvBuffer(), 12));

			byte[] split = packet(26, 3);
			// These 6 bytes carry the length but not the whole packet; the remaining 20 bytes
			// arrive 200 ms later.
			out.write(split, 0, 6);
			new Thread(() -> {
				try {
					Thread.sleep(200);
					out.write(split, 6, 20);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			assertEquals(0, sock.SynRecvData(buffer));
			assertArrayEquals(split, Arrays.copyOf(buffer.GetRecvBuffer(), 26));

			out.write(packet(1000, 4));
			assertEquals(-1, sock.SynRecvData(buffer));
			sock.CloseSocket();
			peer.close();
		}
	}
}
