/*
 * Opens a TCP connection to the configured server from a given local address, logs in with an
 * MD5-authenticated request and reads length-prefixed responses synchronously. ConnectServer must
 * run first, since it creates the socket and both streams that FlushOutputData, SetSoTimeout,
 * SynRecvData and CloseSocket use. LoginSmgw calls it itself, then writes, flushes, sets a
 * 10-second read timeout, receives and parses, in that order. Failures are logged and reported as
 * -1 rather than thrown.
 */
package VelnoRo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Calendar;

public class Synsocket {

	/**
	 * Null until ConnectServer succeeds and again after CloseSocket; out and in follow the same
	 * rule.
	 */
	Socket socket = null;
	DataOutputStream out = null;
	DataInputStream in = null;

	public Synsocket() {
		socket = null;
		out = null;
		in = null;
	}

	public DataOutputStream GetDataOutputStream() {
		return out;
	}

	public int ConnectServer() {

		// The configured client address, server address and port are checked first, so an empty or
		// zero setting fails before any network work.
		if (GlobalVar.GetClientIp().equals("")) {
			GlobalVar.WriteSysLog("Synsocket", "ConnectServer",
					"client ip address err", 0);
			return -1;
		}
		if (GlobalVar.GetServerIp().equals("")) {
			GlobalVar.WriteSysLog("Synsocket", "ConnectServer",
					"server ip address err", 0);
			return -1;
		}
		if (GlobalVar.GetServerPort() == 0) {
			GlobalVar.WriteSysLog("Synsocket", "ConnectServer",
					"server port err", 0);
			return -1;
		}
		try {
			InetAddress serveraddr = InetAddress.getByName(GlobalVar
					.GetServerIp());
			InetAddress clientaddr = InetAddress.getByName(GlobalVar
					.GetClientIp());
			// Local port 0 lets the system pick a free port while binding the outgoing side to the
			// client address.
			socket = new Socket(serveraddr, GlobalVar.GetServerPort(),
					clientaddr, 0);
		} catch (Exception e) {
			GlobalVar.WriteSysLog("Synsocket", "ConnectServer", e, 0);
			return -1;
		}
		if (socket == null) {
			GlobalVar
					.WriteSysLog("Synsocket", "ConnectServer",
							"new operation return null", 0);
			return -1;
		}

		try {
			// Output is buffered, so bytes written through GetDataOutputStream reach the server
			// only after FlushOutputData.
			out = new DataOutputStream(new BufferedOutputStream(socket
					.getOutputStream()));
		} catch (Exception e) {
			GlobalVar.WriteSysLog("Synsocket", "ConnectServer", e, 0);
			return -1;
		}
		if (out == null) {
			GlobalVar.WriteSysLog("Synsocket", "ConnectServer", "out is null",
					0);
			return -1;
		}

		try {
			in = new DataInputStream(socket.getInputStream());
		} catch (Exception e) {
			GlobalVar.WriteSysLog("Synsocket", "ConnectServer", e, 0);
			return -1;
		}
		if (in == null) {
			GlobalVar.WriteSysLog("Synsocket", "ConnectServer", "in is null", 0);
			return -1;
		}

		return 0;

	}

	public int FlushOutputData() {
		try {
			// Pushes out whatever the buffered stream holds; needed after each complete packet is
			// written.
			out.flush();
		} catch (Exception e) {
			GlobalVar.WriteSysLog("Synsocket", "SynSendData", e, 0);
			return -1;
		}
		return 0;

	}

	/**
	 * Converts seconds to the milliseconds Socket expects, so 10 becomes 10000, and 0 disables the
	 * timeout; before ConnectServer the socket is null and the resulting exception gives -1.
	 */
	public int SetSoTimeout(int nSecond) {
		try {
			socket.setSoTimeout(nSecond * 1000);
		} catch (Exception e) {
			GlobalVar.WriteSysLog("Synsocket", "SetSoTimeout", e, 0);
			return -1;
		}
		return 0;
	}

	/**
	 * Reads one packet into buffer: first until at least the 4-byte length prefix is held, then
	 * until the buffer holds that many bytes, then passes the length to buffer.ProcessBuffer. Each
	 * read appends after the bytes already held, up to the end of the array.
	 */
	public int SynRecvData(DataBuffer buffer) {
		int nReturnCode;
		int nLen;
		while (true) {
			if (buffer.GetBufferLen() < 4) {
				try {
					nLen = in.read(buffer.GetBuffer(), buffer.GetBufferLen(),
							buffer.GetBuffer().length - buffer.GetBufferLen());
				} catch (InterruptedIOException ei) {
					// time out
					nLen = 0;
					// A read timeout is logged and turned into a zero length, which the check
					// below treats as failure, so a timeout returns -1.
					GlobalVar.WriteSysLog("Synsocket", "SynRecvData", ei, 0);
				} catch (Exception e) {
					// something throw
					GlobalVar.WriteSysLog("Synsocket", "SynRecvData", e, 0);
					return -1;
				}
				if (nLen == -1 || nLen == 0) {
					GlobalVar.WriteSysLog("Synsocket", "SynRecvData",
							"first read data len is -1", 0);
					return -1;
				}
				nLen = buffer.GetBufferLen() + nLen;
				buffer.SetBufferLen(nLen);
				if (nLen < 4) {
					continue;
				}

			}
			DataInputStream datain;
			// The length is read from the start of the whole buffer on every pass, so it always
			// comes from the first four bytes held.
			datain = new DataInputStream(new ByteArrayInputStream(buffer
					.GetBuffer()));
			int nPacketLen = 0;
			try {
				nPacketLen = datain.readInt();
			} catch (Exception e) {
				GlobalVar.WriteSysLog("Synsocket", "SynRecvData", e, 0);
				return -1;
			}

			// Only lengths 1 to 999 pass; a prefix of 26 is accepted, while 0 or 1000 returns -1
			// before anything more is read.
			if (nPacketLen >= 1000 || nPacketLen <= 0) {
				GlobalVar.WriteSysLog("Synsocket", "SynRecvData",
						"packet len err", 0);
				return -1;
			}
			if (buffer.GetBufferLen() < nPacketLen) {
				try {
					nLen = in.read(buffer.GetBuffer(), buffer.GetBufferLen(),
							buffer.GetBuffer().length - buffer.GetBufferLen());
				} catch (InterruptedIOException ei) {
					// time out
					nLen = 0;
					GlobalVar.WriteSysLog("Synsocket", "SynRecvData", ei, 0);
				} catch (Exception e) {
					// something throw
					GlobalVar.WriteSysLog("Synsocket", "SynRecvData", e, 0);
					return -1;
				}
				if (nLen == -1 || nLen == 0) {
					GlobalVar.WriteSysLog("Synsocket", "SynRecvData",
							"first read data len is -1", 0);
					return -1;
				}
				nLen = buffer.GetBufferLen() + nLen;
				buffer.SetBufferLen(nLen);
				// Too few bytes loops back; the 4-byte step is skipped and the length re-read, so
				// reading goes on until nPacketLen bytes are held.
				if (nLen < nPacketLen) {
					continue;
				}

			}

			nReturnCode = buffer.ProcessBuffer(nPacketLen);
			if (nReturnCode != 0) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Closes output, input and socket in that order, nulling each; an exception stops the
	 * sequence, is logged and leaves the later fields set, and 0 is returned regardless.
	 */
	public int CloseSocket() {
		try {
			if (out != null) {
				out.close();
				out = null;
			}
			if (in != null) {
				in.close();
				in = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			GlobalVar.WriteSysLog("Synsocket", "CloseSocket", e, 0);
		}
		return 0;
	}

	/**
	 * Returns -1 on any local or protocol failure, otherwise the status from the login response;
	 * the connection is left open only when that status is 0.
	 */
	public int LoginSmgw(int nLoginMode, ErrorCode errCode) {
		int nReturnCode;
		if (errCode == null) {
			GlobalVar.WriteSysLog("Synsocket", "LoginSmgw",
					"error code can't be null!", 1);
			return -1;
		}

		nReturnCode = ConnectServer();
		if (nReturnCode != 0) {
			// Only this failure sets an error code value as well as the text.
			errCode.SetErrorCodeString("\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff01");
			errCode.SetErrorCodeValue(GlobalVar.CONNECT_SMGW_FAIL);
			return -1;
		}
		// send login data
		SMGP_login login = new SMGP_login();
		login.head.PacketLength = login.Length();
		login.head.RequestID = GlobalVar.SMGP_LOGIN;
		login.head.SequenceID = GlobalVar.GetSequenceNo();
		login.sUser = GlobalVar.GetUserName().getBytes();
		// The same timestamp goes into the packet and, as a 10-digit string, into the digest, e.g.
		// 305140709 becomes "0305140709".
		login.nTimeStamp = GetCurrentTimeStamp();
		login.sAuthenMD5 = GetAuthen(ChangeIntToString(login.nTimeStamp, 10));
		login.nLoginMode = nLoginMode;
		login.nVersion = 19;
		nReturnCode = login.WriteProtocolData(out);
		if (nReturnCode != 0) {

			errCode.SetErrorCodeString("\u53d1\u9001\u767b\u9646\u6d88\u606f\u5931\u8d25\uff01");
			this.CloseSocket();
			return -1;
		}
		// The login packet sits in the buffered stream until this flush.
		nReturnCode = FlushOutputData();
		if (nReturnCode != 0) {
			errCode.SetErrorCodeString("\u53d1\u9001\u767b\u9646\u6d88\u606f\u5931\u8d25\uff01");
			this.CloseSocket();
			return -1;
		}

		// receive login response
		DataBuffer buffer = new DataBuffer();
		nReturnCode = SetSoTimeout(10);
		if (nReturnCode != 0) {
			errCode.SetErrorCodeString("\u8bbe\u7f6etimeout\u5931\u8d25\uff01");
			this.CloseSocket();
			return -1;
		}
		nReturnCode = SynRecvData(buffer);
		if (nReturnCode != 0) {
			errCode.SetErrorCodeString("\u63a5\u6536\u767b\u9646\u54cd\u5e94\u5931\u8d25\uff01");
			this.CloseSocket();
			return -1;
		}

		SMGP_login_resp resp = new SMGP_login_resp();
		nReturnCode = resp.parseBuffer(buffer.GetRecvBuffer());
		if (nReturnCode != 0) {
			errCode.SetErrorCodeString("\u6536\u5230\u767b\u9646\u54cd\u5e94\u683c\u5f0f\u9519\u8bef\uff01");
			this.CloseSocket();
			return -1;
		}
		// A packet of another command type arriving first makes the login fail.
		if (resp.GetCommandID() != GlobalVar.SMGP_LOGIN_RESP) {
			errCode.SetErrorCodeString("\u6536\u5230\u7684\u6d88\u606f\u4e0d\u662fLOGIN_RESP\uff01");
			this.CloseSocket();
			return -1;
		}
		// A nonzero status closes the connection but is still returned instead of -1, so the
		// caller sees the value the server sent.
		if (resp.GetStatus() != 0) {
			errCode
					.SetErrorCodeString("\u6536\u5230\u5931\u8d25\u7684\u767b\u9646\u54cd\u5e94\uff0c\u72b6\u6001\u503c = "
							+ Integer.toString(resp.GetStatus()));
			this.CloseSocket();
		}

		return resp.GetStatus();

	}

	/**
	 * The digest input is the user name, seven zero bytes decoded with the default charset, the
	 * password and the timestamp string, joined in that order.
	 */
	private byte[] GetAuthen(String str_time_stamp) {
		MD5 md5 = new MD5();
		byte[] btmp = new byte[7];
		return md5.calcMD5(GlobalVar.GetUserName() + new String(btmp) + GlobalVar.GetPassword()
				+ str_time_stamp);
	}

	/**
	 * Timestamp in MMDDHHMMSS form.
	 */
	private int GetCurrentTimeStamp() {
		Calendar calendar = Calendar.getInstance();
		// The month is zero-based, hence +1. 5 March 14:07:09 gives 305140709; the largest,
		// 1231235959, still fits in an int.
		return (calendar.get(Calendar.MONTH) + 1) * 100000000
				+ calendar.get(Calendar.DAY_OF_MONTH) * 1000000
				+ calendar.get(Calendar.HOUR_OF_DAY) * 10000
				+ calendar.get(Calendar.MINUTE) * 100 + calendar.get(Calendar.SECOND);
	}

	/**
	 * Formats a number as a zero-padded decimal string of the given length.
	 */
	private String ChangeIntToString(int number_source, int str_length) {
		// A zero length gives null.
		if (str_length == 0)
			return null;
		byte byteTemp[] = new byte[str_length];
		int i = 0;
		int k = 1;
		// Fills positions from the right, one digit per power of ten, then puts the rest in
		// position 0; for 305140709 and length 10, k ends at 1000000000 and 305140709 / k = 0
		// gives the leading '0'. Each byte is a digit only when the number is non-negative with at
		// most str_length digits.
		for (i = 0; i < str_length - 1; i++) {
			int chTemp = number_source % (k * 10) / k;
			byteTemp[(str_length - 1) - i] = (byte) (48 + chTemp);
			k *= 10;
		}

		int chTemp = number_source / k;
		byteTemp[0] = (byte) (48 + chTemp);
		return new String(byteTemp);
	}

	protected void finalize() {
		// Closes the connection when the object is collected, if CloseSocket was never called.
		CloseSocket();
	}

}
