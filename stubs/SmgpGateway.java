/*
 * A stand-in for the SMGP gateway: the server that the VelnoRo library talks to, which cannot be had
 * here. It takes the library's own packets on one TCP link each: LOGIN, checked against IcpId and
 * IcpShareKey; SUBMIT, answered with a new MsgID, each message then queued to come back as a
 * DELIVER from every destination; ACTIVE_TEST. On a receiving link (login mode 1) it sends each
 * queued DELIVER after an ACTIVE_TEST. It reads IcpId, IcpShareKey, ServerIP and ServerPort from
 * smgpc.ini, or from the file named by the first argument, and prints a line for each packet that
 * it takes.
 *
 * Start it from the project's root: java stubs/SmgpGateway.java
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SmgpGateway implements Runnable, Closeable {

	static final int LOGIN = 1, SUBMIT = 2, DELIVER = 3, ACTIVE_TEST = 4, RESP = 0x80000000;

	/** The status of a LOGIN_RESP that refuses the client. */
	static final int LOGIN_REFUSED = 21;

	/** One line for each packet taken, as printed. */
	public final List<String> taken = Collections.synchronizedList(new ArrayList<>());

	private final String icpId;
	private final byte[] shareKey;
	private final ServerSocket server;
	private final Set<Socket> links = Collections.synchronizedSet(new HashSet<>());
	// each DELIVER's body, behind its head, waiting for a receiving link
	private final LinkedBlockingDeque<byte[]> delivers = new LinkedBlockingDeque<>();
	private final AtomicInteger sequence = new AtomicInteger();
	private final AtomicLong msgNo = new AtomicLong();
	private volatile Thread acceptor;

	private record Packet(int id, int seq, DataInputStream body) {
	}

	public SmgpGateway(String iniFile) throws IOException {
		Properties ini = new Properties();
		try (InputStream in = new FileInputStream(iniFile)) {
			ini.load(in);
		}
		icpId = ini.getProperty("IcpId", "");
		shareKey = ini.getProperty("IcpShareKey", "").getBytes();
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(ini.getProperty("ServerIP"),
				Integer.parseInt(ini.getProperty("ServerPort"))));
	}

	public static void main(String[] args) throws IOException {
		SmgpGateway gateway = new SmgpGateway(args.length > 0 ? args[0] : "smgpc.ini");
		System.out.println("SMGP gateway stand-in on " + gateway.server.getLocalSocketAddress());
		gateway.run();
	}

	/** Accepts links until closed, each served on a thread of its own. */
	public void run() {
		acceptor = Thread.currentThread();
		while (!server.isClosed()) {
			try {
				Socket link = server.accept();
				links.add(link);
				Thread thread = new Thread(() -> serve(link));
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Closes the port and every link; the port is free again when it returns. */
	public void close() throws IOException {
		server.close();
		synchronized (links) {
			for (Socket link : links)
				link.close();
		}
		try {
			if (acceptor != null)
				acceptor.join(); // till then the accept call holds the port
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void serve(Socket link) {
		try (link;
				DataInputStream in = new DataInputStream(new BufferedInputStream(link.getInputStream()));
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(link.getOutputStream()))) {
			Packet login = read(in);
			if (login.id != LOGIN) {
				take("Not a LOGIN: RequestID=" + Integer.toHexString(login.id));
				return;
			}
			String clientId = text(login.body, 8);
			byte[] authen = bytes(login.body, 16);
			int mode = login.body.readUnsignedByte();
			int timeStamp = login.body.readInt();
			int version = login.body.readUnsignedByte();
			byte[] expected = md5(clientId.getBytes(), new byte[7], shareKey,
					String.format("%010d", timeStamp).getBytes());
			int status = clientId.equals(icpId) && Arrays.equals(authen, expected) ? 0 : LOGIN_REFUSED;
			take("LOGIN ClientID=" + clientId + " LoginMode=" + mode + " Status=" + status);
			byte[] statusBytes = ByteBuffer.allocate(4).putInt(status).array();
			write(out, LOGIN | RESP, login.seq, ByteBuffer.allocate(21).put(statusBytes)
					.put(md5(statusBytes, authen, shareKey)).put((byte) version).array());
			if (status != 0)
				return;
			if (mode == 1)
				sendDelivers(link, in, out);
			while (true) {
				Packet p = read(in);
				if (p.id == SUBMIT) {
					submit(p, out);
				} else if (p.id == ACTIVE_TEST) {
					take("ACTIVE_TEST SequenceID=" + p.seq);
					write(out, ACTIVE_TEST | RESP, p.seq, new byte[0]);
				} else {
					take("Unknown packet: RequestID=" + Integer.toHexString(p.id));
					return;
				}
			}
		} catch (Exception e) {
			// the link is closed
		} finally {
			links.remove(link);
		}
	}

	private void submit(Packet p, DataOutputStream out) throws IOException {
		DataInputStream b = p.body;
		b.skipBytes(3 + 10 + 2 + 6 + 6); // MsgType, NeedReport, Priority, ServiceID, FeeType, FeeCode, FixedFee
		int format = b.readUnsignedByte();
		b.skipBytes(17 + 17); // ValidTime, AtTime
		String src = text(b, 21);
		b.skipBytes(21); // ChargeTermID
		String[] dest = new String[b.readUnsignedByte()];
		for (int i = 0; i < dest.length; i++)
			dest[i] = text(b, 21);
		byte[] content = bytes(b, b.readUnsignedByte());
		b.skipBytes(8); // Reserve
		byte[] linkId = null;
		while (b.available() > 0) { // TLVs: tag, length, value
			int tag = b.readUnsignedShort();
			byte[] value = bytes(b, b.readUnsignedShort());
			if (tag == 3)
				linkId = value;
		}
		byte[] msgId = ByteBuffer.allocate(10).putShort((short) 0).putLong(msgNo.incrementAndGet()).array();
		take("SUBMIT MsgID=" + HexFormat.of().formatHex(msgId) + " SrcTermID=" + src + " DestTermIDCount="
				+ dest.length + " DestTermID=" + String.join(",", dest) + " MsgFormat=" + format
				+ (linkId == null ? "" : " LinkID=" + new String(linkId)) + " MsgContent=" + new String(content));
		for (String from : dest)
			delivers.add(deliver(msgId, format, from, src, content, linkId));
		write(out, SUBMIT | RESP, p.seq, ByteBuffer.allocate(14).put(msgId).putInt(0).array());
	}

	private static byte[] deliver(byte[] msgId, int format, String src, String dest, byte[] content,
			byte[] linkId) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.write(msgId);
		d.writeByte(0); // IsReport
		d.writeByte(format);
		d.write(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes());
		d.write(Arrays.copyOf(src.getBytes(), 21));
		d.write(Arrays.copyOf(dest.getBytes(), 21));
		d.writeByte(content.length);
		d.write(content);
		d.write(new byte[8]); // Reserve
		if (linkId != null) {
			d.writeShort(3);
			d.writeShort(linkId.length);
			d.write(linkId);
		}
		return bytes.toByteArray();
	}

	/**
	 * On a receiving link: each queued DELIVER, after an ACTIVE_TEST that is answered; one left
	 * unanswered for a second is sent again.
	 */
	private void sendDelivers(Socket link, DataInputStream in, DataOutputStream out) throws Exception {
		while (true) {
			byte[] deliver = delivers.take();
			try {
				boolean sent = false;
				link.setSoTimeout(1000);
				write(out, ACTIVE_TEST, sequence.incrementAndGet(), new byte[0]);
				while (true) {
					Packet resp;
					try {
						resp = read(in);
					} catch (SocketTimeoutException e) {
						write(out, ACTIVE_TEST, sequence.incrementAndGet(), new byte[0]);
						continue;
					}
					if (resp.id == (ACTIVE_TEST | RESP)) {
						take("ACTIVE_TEST_RESP SequenceID=" + resp.seq);
						if (!sent) {
							sent = true;
							link.setSoTimeout(0);
							write(out, DELIVER, sequence.incrementAndGet(), deliver);
						}
					} else if (resp.id == (DELIVER | RESP)) {
						take("DELIVER_RESP MsgID=" + HexFormat.of().formatHex(bytes(resp.body, 10)) + " Status="
								+ resp.body.readInt());
						break;
					} else {
						throw new IOException("neither ACTIVE_TEST_RESP nor DELIVER_RESP");
					}
				}
			} catch (IOException e) {
				delivers.addFirst(deliver); // it waits for the next receiving link
				throw e;
			}
		}
	}

	private void take(String line) {
		taken.add(line);
		System.out.println(line);
	}

	private static Packet read(DataInputStream in) throws IOException {
		byte[] packet = new byte[in.readInt() - 4];
		in.readFully(packet);
		DataInputStream body = new DataInputStream(new ByteArrayInputStream(packet));
		return new Packet(body.readInt(), body.readInt(), body);
	}

	private static void write(DataOutputStream out, int id, int seq, byte[] body) throws IOException {
		out.writeInt(12 + body.length);
		out.writeInt(id);
		out.writeInt(seq);
		out.write(body);
		out.flush();
	}

	private static byte[] bytes(DataInputStream in, int length) throws IOException {
		byte[] b = new byte[length];
		in.readFully(b);
		return b;
	}

	/** A fixed-length field, less its padding of zero bytes. */
	private static String text(DataInputStream in, int length) throws IOException {
		return new String(bytes(in, length)).trim();
	}

	private static byte[] md5(byte[]... parts) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		for (byte[] part : parts)
			md5.update(part);
		return md5.digest();
	}
}
