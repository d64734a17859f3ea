/*
 * Exposes the client calls for an SMGP gateway: sending a message to one number or to numbers
 * listed in a file, waiting for one incoming DELIVER, and testing that a login succeeds. Both send
 * methods check their arguments in a fixed order and return 1 at the first failure, after writing
 * a text, and often a code, into the caller's ErrorCode. They then load the text from bytes or
 * from a file, split it with LongMsgCut, log in on a new Synsocket, and send one SUBMIT per part,
 * waiting for its response before the next. SMGPDeliver instead keeps one static connection and
 * buffer between calls and logs in again only when that socket is null. Every public method
 * returns 0 on success and 1 on failure.
 */
package VelnoRo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

/**
 * Holds no per-instance state, so every instance shares the static receive connection declared at
 * the bottom.
 */
public class UserInterface {

	/**
	 * Passes nErrorCode to GlobalVar.InitSMGPAPI and returns its result as given.
	 */
	public int InitSMGPAPI (ErrorCode nErrorCode) { 
		return GlobalVar.InitSMGPAPI (nErrorCode);
	}

	/**
	 * Returns 0 only when every part of the split message has received a SUBMIT RESP with status
	 * 0; any failed check, I/O step or nonzero status returns 1. sLinkID is not checked and is
	 * copied into every part.
	 */
	public int SMGPSendSingle (int nMsgType, int nNeedReply, int nMsgLevel, String sServiceID,
				   int nMsgFormat, String sFeeType, String sFeeCode, String sFixedFee,
				   String sValidTime, String sAtTime, String sChargeTermID, String sDestTermID,
				   String sReplyPath, int nMsgLen, byte[] sMsgContent,
				   SmgpMsgID sMsgID, ErrorCode nErrorCode, byte[] sLinkID) {
	
		SMGP_submit submit = null;
		SMGP_submit_resp submit_resp = null;
		int i, active_num = 0;
		Synsocket sock = null;
		DataBuffer buffer = null;

	
		if (nErrorCode == null) {
			GlobalVar.WriteSysLog ("UserInterface", "SMGPSendSingle", "nErrorCode can't be null!", 1);
			return 1;
		}

		// Only 0 through 127 pass, because 0x80 is 128.
		if (nNeedReply >= 0x80 || nNeedReply < 0) {
			nErrorCode.SetErrorCodeString ("nNeedReply是否要求状态报告错误！");
			return 1;
		}

		// Priority must be 0 to 9 inclusive.
		if (nMsgLevel > 9 || nMsgLevel < 0) { 
			nErrorCode.SetErrorCodeString ("nMsgLevel信息级别错误！");
			return 1;
		}

		if (sServiceID == null) { 
			nErrorCode.SetErrorCodeString ("nServiceID业务类型错误( == null)！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_SERVICE_ID); 
			return 1;
		}
		if (!ValidCheck.isValidLength (sServiceID, 1, 10)) { 
			nErrorCode.SetErrorCodeString ("nServiceID业务类型长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_SERVICE_ID); 
			return 1;
		}

		// The format must fit in one unsigned byte, 0 to 255. This failure sets the literal value
		// 4 instead of a GlobalVar constant.
		if (nMsgFormat > 255 || nMsgFormat < 0) { 
			nErrorCode.SetErrorCodeString ("nMsgFormat消息格式值错误！");
			nErrorCode.SetErrorCodeValue (4); 
			return 1;
		}

		if (sFeeType == null) { 
			nErrorCode.SetErrorCodeString ("sFeeType收费类型长度错误( == null)！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_FEETYPE); 
			return 1;
		}
		// Only the length is checked: any two characters pass, digits or not.
		if (sFeeType.length () != 2) { 
			nErrorCode.SetErrorCodeString ("sFeeType收费类型长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_FEETYPE); 
			return 1;
		}
	
		if (sFeeCode == null) { 
			nErrorCode.SetErrorCodeString ("sFeeCode资费代码长度错误( == null )！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_FEECODE); 
			return 1;
		}
		// Because the fee type was just forced to two characters, endsWith("00") below matches the
		// same case as equals("00"). So a fee type other than "00" needs a fee code of exactly 6
		// characters, and "00" only needs one within the 0..6 bounds. Example: "02" with "123"
		// fails here, while "00" with "" passes both checks.
		if (!sFeeType.equals ("00") && sFeeCode.length () != 6) {
			nErrorCode.SetErrorCodeString ("sFeeCode资费代码长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_FEECODE); 
			return 1;
		}
		if (sFeeType.endsWith ("00") && !ValidCheck.isValidLength (sFeeCode, 0, 6)) { 
			nErrorCode.SetErrorCodeString ("sFeeCode资费代码长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_FEECODE); 
			return 1;
		}

		// Unlike most checks, the fixed-fee failures set only the text and leave the ErrorCode
		// value as it was.
		if (sFixedFee == null) { 
			nErrorCode.SetErrorCodeString ("sFixedFee资费长度错误( == null )！");
			return 1;
		}
		if (sFixedFee.length () > 6) { 
			nErrorCode.SetErrorCodeString ("sFixedFee资费长度错误！");
			return 1;
		}
		   
		if (sValidTime == null) { 
			nErrorCode.SetErrorCodeString ("sValidTime有效期长度错误( == null )！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_VALID_TIME); 
			return 1;
		}
		// An empty string means no validity time was given and passes. Any other value must be
		// exactly 17 characters, so a 16-character time fails.
		if (!sValidTime.equals ("") && sValidTime.length () != 17) { 
			nErrorCode.SetErrorCodeString ("sValidTime有效期长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_VALID_TIME); 
			return 1;
		}
	
		if (sAtTime == null) {
			nErrorCode.SetErrorCodeString ("sAtTime定时发送时间长度错误( == null )！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_AT_TIME); 
			return 1;
		}
		if (!sAtTime.equals ("") && sAtTime.length () != 17) { 
			nErrorCode.SetErrorCodeString ("sAtTime定时发送时间长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_AT_TIME); 
			return 1;
		}
	
		if (sChargeTermID == null) { 
			nErrorCode.SetErrorCodeString ("sChargeTermID计费号码长度错误( == null )！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_CHARGE_TERM_ID); 
			return 1;
		}
		// The charge number must pass the 1..21 length check and then contain only digits. The
		// destination and reply-path checks below follow the same pattern.
		if (!ValidCheck.isValidLength (sChargeTermID, 1, 21)) { 
			nErrorCode.SetErrorCodeString ("sChargeTermID计费号码长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_CHARGE_TERM_ID); 
			return 1;
		}
		if (!ValidCheck.isNumberString (sChargeTermID)) { 
			nErrorCode.SetErrorCodeString ("sChargeTermID计费号码内容错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_CHARGE_TERM_ID); 
			return 1;
		}

		if (sDestTermID == null) { 
			nErrorCode.SetErrorCodeString ("sDestTermID目的号码长度错误( == null )！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_DEST_TERM_ID); 
			return 1;
		}
		if (!ValidCheck.isValidLength (sDestTermID, 1, 21)) { 
			nErrorCode.SetErrorCodeString ("sDestTermID目的号码长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_DEST_TERM_ID); 
			return 1;
		}
		if (!ValidCheck.isNumberString (sDestTermID)) { 
			nErrorCode.SetErrorCodeString ("sDestTermID目的号码内容错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_DEST_TERM_ID); 
			return 1;
		}
	
		// The reply-path failures set only the text, not an ErrorCode value.
		if (sReplyPath == null) { 
			nErrorCode.SetErrorCodeString ("sReplyPath源号码长度错误( == null )！");
			return 1;
		}
		if (!ValidCheck.isValidLength (sReplyPath, 1, 21)) { 
			nErrorCode.SetErrorCodeString ("sReplyPath源号码长度错误！");
			return 1;
		}
		if (!ValidCheck.isNumberString (sReplyPath)) { 
			nErrorCode.SetErrorCodeString ("sReplyPath源号码内容错误！");
			return 1;
		}

		// Zero is allowed here because it selects the file mode below. Only negative lengths are
		// rejected.
		if (nMsgLen < 0) { 
			nErrorCode.SetErrorCodeString ("nMsgLen短消息长度错误( < 0)！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_SHORT_MESSAGE_LEN); 
			return 1;
		}
		
		byte[] msg_content = null;
		File filecont = null;
		FileInputStream msg_in = null;
		long  llFileLen;
		int i_file_len;
		// nMsgLen 0: sMsgContent holds the name of a file with the message text
		if (nMsgLen == 0) {
			if (sMsgContent == null) { 
				nErrorCode.SetErrorCodeString ("nMsgLen为0，sMsgContent不能为null！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_SHORT_MESSAGE_LEN); 
				return 1;
			}
			if (sMsgContent.length == 0) {
				nErrorCode.SetErrorCodeString ("nMsgLen为0，sMsgContent长度不能为0！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_SHORT_MESSAGE_LEN); 
				return 1;
			}
			// The bytes become a path through the platform's default charset.
			String msgFile = new String (sMsgContent);
			// FileInputStream throws when the path does not exist or names a directory, and this
			// reports it as an invalid message file.
			try	{
				filecont = new File (msgFile);
				msg_in = new FileInputStream (filecont);
			} catch (Exception e) {
				nErrorCode.SetErrorCodeString ("nMsgLen为0，nMsgContent不是有效的文件！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_MESSAGE_FILE); 
				return 1;
			}
			// An empty file is refused before any buffer is allocated. The stream is closed here
			// because this path returns without reaching the finally blocks below.
			llFileLen = filecont.length ();
			if (llFileLen == 0) { 
				nErrorCode.SetErrorCodeString ("nMsgLen为0，文件的内容为0！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_MESSAGE_FILE); 
				try {
					msg_in.close ();
				} catch (Exception e) {
				}
				return 1;
			}
			else if (llFileLen < GlobalVar.GetMaxPage () * GlobalVar.GetPageSpaceAscii ()) {
				i_file_len = (int) llFileLen;
				msg_content = new byte [i_file_len];
				try {
					// The finally block closes the stream whether the read succeeds or throws.
					msg_in.read (msg_content);
				} catch (Exception e) {
					nErrorCode.SetErrorCodeString ("nMsgLen为0，读文件内容异常！");
					return 1;
				} finally {
					try {
						msg_in.close ();
					} catch (Exception e) {
					}
				}
			} else {
				i_file_len = GlobalVar.GetMaxPage () * GlobalVar.GetPageSpaceAscii ();
				msg_content = new byte [i_file_len];
				try {
					msg_in.read (msg_content);
				} catch (Exception e) {
					nErrorCode.SetErrorCodeString ("nMsgLen为0，读文件内容异常！");
					return 1;
				} finally {
					try {
						msg_in.close ();
					} catch (Exception e) {
					}
				}
			}
		} else {
			// sMsgContent must hold exactly nMsgLen bytes: a shorter one fails here, and the cut
			// below refuses a longer one with value 19.
			if (sMsgContent.length < nMsgLen) { 
				nErrorCode.SetErrorCodeString ("sMsgContent短消息内容小于指明的短消息长度！");
				return 1;
			}
			// The caller's array is used as it is. i_file_len tells LongMsgCut how many of its
			// bytes count.
			msg_content = sMsgContent;
			i_file_len = nMsgLen;
		}

		// The GlobalVar page-index flag chooses which split is used. Either split returning
		// nonzero aborts with INVALID_MESSAGE_CONTENT before any connection is opened.
		LongMsgCut msg_cut = new LongMsgCut (i_file_len, msg_content);
		if (GlobalVar.GetWithPageIndex () == 1) { 
			if (msg_cut.CutWithPageIndex () != 0) {
				nErrorCode.SetErrorCodeString ("消息分割错误！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_MESSAGE_CONTENT); 
				return 1;
			}
		} else {
			if (msg_cut.CutWithoutPageIndex () != 0) {
				nErrorCode.SetErrorCodeString ("消息分割错误！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_MESSAGE_CONTENT); 
				return 1;
			}
		}
	

		boolean gotActive = false;
		// Each call opens its own connection and logs in with mode 0. If login fails, nErrorCode
		// keeps whatever LoginSmgw wrote into it.
		sock = new Synsocket ();
		if (sock.LoginSmgw (0, nErrorCode) != 0) 
			return 1;

		// Parts are sent strictly one at a time: part i+1 is built only after part i's SUBMIT RESP
		// is accepted. All parts share the caller's fields and differ only in format, length and
		// content from the cut.
		for (i=0; i<msg_cut.GetNewMsgCount (); i++) {
			submit = new SMGP_submit ();

			submit.MsgType = nMsgType;
			submit.NeedReport = nNeedReply;
			submit.Priority = nMsgLevel;
			submit.ServiceID = sServiceID.getBytes ();
			submit.FeeType = sFeeType.getBytes ();
			submit.FeeCode = sFeeCode.getBytes ();
			submit.FixedFee = sFixedFee.getBytes ();
			submit.MsgFormat = msg_cut.GetNewMsgFormat (i);
			submit.ValidTime = sValidTime.getBytes ();
			submit.AtTime = sAtTime.getBytes ();
			submit.SrcTermID = sReplyPath.getBytes ();
			submit.ChargeTermID = sChargeTermID.getBytes ();
			// Exactly one destination goes in slot 0 of the DestTermID array that SMGP_submit
			// provides.
			submit.DestTermIDCount = 1;
			submit.DestTermID [0] = sDestTermID.getBytes ();
			submit.MsgLength = msg_cut.GetNewMsgLen (i);
			submit.MsgContent = msg_cut.GetNewMsgContent (i);
			submit.Reserve = new byte [0];
			submit.LinkID = sLinkID;

			// PacketLength is computed from the fields after they are all set, so any field
			// assigned after this line would leave the header length wrong. SequenceID comes from
			// the global counter, giving each part its own number.
			submit.head.PacketLength = submit.Length ();
			submit.head.RequestID = GlobalVar.SMGP_SUBMIT;
			submit.head.SequenceID = GlobalVar.GetSequenceNo ();

			// Writing and flushing are separate steps. A failure in either closes the socket, so
			// parts already accepted stay sent while the rest are never sent.
			if (submit.WriteProtocolData (sock.GetDataOutputStream ()) != 0) {
				nErrorCode.SetErrorCodeString ("发送SUBMIT消息失败！");
				sock.CloseSocket ();
				return 1;
			}

			if (sock.FlushOutputData () != 0) {
				nErrorCode.SetErrorCodeString ("发送SUBMIT消息失败！");
				sock.CloseSocket ();
				return 1;
			}

			// The active-message count starts again for every part, so the limit applies per part
			// rather than per call.
			active_num = 0;
			buffer = new DataBuffer ();

			// The receive timeout is set again before each part's wait, using
			// GlobalVar.GetRequestTimeout().
			if (sock.SetSoTimeout (GlobalVar.GetRequestTimeout ()) != 0) { 
				nErrorCode.SetErrorCodeString ("设置timeout失败！");
				sock.CloseSocket ();
				return 1;
			}

			// keep reading until the SUBMIT RESP arrives, tolerating up to 4 active messages
			do {
				if (sock.SynRecvData (buffer) != 0) {
					nErrorCode.SetErrorCodeString ("接收SUBMIT RESP消息失败！");
					sock.CloseSocket ();
					return 1;
				}
				gotActive = false;
				// Only the header is inspected here: the first 4-byte int is skipped and the
				// second, read big-endian, is taken as the command ID used by the switch.
				DataInputStream input_stream = new DataInputStream (new ByteArrayInputStream(buffer.GetRecvBuffer ()));
				int command_id;

				try {
					input_stream.readInt ();
					command_id = input_stream.readInt ();
				} catch (Exception e) {
					GlobalVar.WriteSysLog ("UserInterface", "SMGPSendSingle", e, 0);
					nErrorCode.SetErrorCodeString ("接收SUBMIT RESP消息失败！");
					sock.CloseSocket ();
					return 1;
				}

				// A SUBMIT RESP with status 0 leaves gotActive false, which ends the do-while and
				// moves on to the next part. Active-test messages and their responses are only
				// counted before the loop reads again.
				switch (command_id) {
				case GlobalVar.SMGP_SUBMIT_RESP:
					submit_resp = new SMGP_submit_resp ();
					if (submit_resp.parseBuffer (buffer.GetRecvBuffer ()) != 0) {
						nErrorCode.SetErrorCodeString ("收到错误的SUBMIT RESP格式！");
						sock.CloseSocket ();
						return 1;
					}
					// A rejected part stores the gateway's status in the ErrorCode value, so the
					// caller sees the server's own code. The socket is closed before returning.
					if (submit_resp.GetStatus () != 0) {
						nErrorCode.SetErrorCodeString ("SMGPSendSingle发送单条短信失败，" + "服务器返回状态值 = " + Integer.toString (submit_resp.GetStatus ()));
						sock.CloseSocket ();
						nErrorCode.SetErrorCodeValue (submit_resp.GetStatus ()); 
						return 1;
					} else {
						// Each part's ID is added to sMsgID, so a multi-part send leaves one ID
						// per part.
						sMsgID.SetCurrentMsgID (submit_resp.GetMsgID ());
						// This text is overwritten for every part, so after a return of 0 it
						// reflects the last part.
						nErrorCode.SetErrorCodeString ("SMGPSendSingle发送单条短信成功！");
						break;
					}
				case GlobalVar.SMGP_ACTIVE_TEST_RESP:
				case GlobalVar.SMGP_ACTIVE_TEST:
					active_num++;
					if (active_num == 5) {
						nErrorCode.SetErrorCodeString ("发送SUBMIT后连续收到5条ACTIVE消息！");
						sock.CloseSocket ();
						return 1;
					}
					gotActive = true;
					break;
				// Any other command ends the whole send, including commands a gateway might
				// legitimately send.
				default:
					GlobalVar.WriteSysLog ("UserInterface", "SMGPSendSingle", "receive command unknown", 0);
					nErrorCode.SetErrorCodeString ("收到错误的Command！");
					sock.CloseSocket ();
					return 1;
				}

			} while (gotActive);

		}

		// Reached only after every part was accepted, and this is the only path that returns 0.
		sock.CloseSocket ();
		return 0;
	}


	/**
	 * Same validation, loading, splitting and send loop as SMGPSendSingle, except that the
	 * destinations come from a text file. Every part is one SUBMIT addressed to all of those
	 * numbers at once, and LinkID is always empty.
	 */
	public int SMGPSendBatch (int nMsgType, int nNeedReply, int nMsgLevel, String sServiceID,
				  int nMsgFormat, String sFeeType, String sFeeCode, String sFixedFee,
				  String sValidTime, String sAtTime, String sChargeTermID,
				  String sDestTermIDFile, String sReplyPath, int nMsgLen,
				  byte[] sMsgContent, SmgpMsgID sMsgID, ErrorCode nErrorCode) {
	
		SMGP_submit submit;
		SMGP_submit_resp submit_resp;
		int i, active_num = 0;
		Synsocket sock = null;
		DataBuffer buffer = null;
		// The fixed 100 slots set the upper limit on how many destinations one call can use.
		String []sDestTerm = new String [100];
		int iDestTermNum = 0;

	
		if (nErrorCode == null) {
			GlobalVar.WriteSysLog ("UserInterface", "SMGPSendBatch", "nErrorCode can't be null!", 1);
			return 1;
		}

		if (nNeedReply >= 0x80 || nNeedReply < 0) {
			nErrorCode.SetErrorCodeString ("nNeedReply是否要求状态报告错误！");
			return 1;
		}

		if (nMsgLevel > 9 || nMsgLevel < 0) {
			nErrorCode.SetErrorCodeString ("nMsgLevel信息级别错误！");
			return 1;
		}

		if (sServiceID == null) {
			nErrorCode.SetErrorCodeString ("nServiceID业务类型错误( == null)！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_SERVICE_ID); 
			return 1;
		}
		if (!ValidCheck.isValidLength (sServiceID, 1, 10)) {
			nErrorCode.SetErrorCodeString ("nServiceID业务类型长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_SERVICE_ID); 
			return 1;
		}

		if (nMsgFormat > 255 || nMsgFormat < 0) {
			nErrorCode.SetErrorCodeString ("nMsgFormat消息格式值错误！");
			nErrorCode.SetErrorCodeValue (4); 
			return 1;
		}

		if (sFeeType == null) {
			nErrorCode.SetErrorCodeString ("sFeeType收费类型长度错误( == null)！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_FEETYPE); 
			return 1;
		}
		if (sFeeType.length () != 2) {
			nErrorCode.SetErrorCodeString ("sFeeType收费类型长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_FEETYPE); 
			return 1;
		}
	
		if (sFeeCode == null) {
			nErrorCode.SetErrorCodeString ("sFeeCode资费代码长度错误( == null )！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_FEECODE); 
			return 1;
		}
		if (!sFeeType.equals ("00") && sFeeCode.length () != 6)	{
			nErrorCode.SetErrorCodeString ("sFeeCode资费代码长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_FEECODE); 
			return 1;
		}
		if (sFeeType.endsWith("00") && !ValidCheck.isValidLength (sFeeCode, 0, 6)) {
			nErrorCode.SetErrorCodeString ("sFeeCode资费代码长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_FEECODE); 
			return 1;
		}

		if (sFixedFee == null) {
			nErrorCode.SetErrorCodeString ("sFixedFee资费长度错误( == null )！");
			return 1;
		}
		if (sFixedFee.length () > 6) {
			nErrorCode.SetErrorCodeString ("sFixedFee资费长度错误！");
			return 1;
		}
		   
		if (sValidTime == null) {
			nErrorCode.SetErrorCodeString ("sValidTime有效期长度错误( == null )！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_VALID_TIME); 
			return 1;
		}
		if (!sValidTime.equals ("") && sValidTime.length () != 17) {
			nErrorCode.SetErrorCodeString ("sValidTime有效期长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_VALID_TIME); 
			return 1;
		}
	
		if (sAtTime == null) {
			nErrorCode.SetErrorCodeString ("sAtTime定时发送时间长度错误( == null )！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_AT_TIME); 
			return 1;
		}
		if (!sAtTime.equals ("") && sAtTime.length () != 17) {
			nErrorCode.SetErrorCodeString ("sAtTime定时发送时间长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_AT_TIME); 
			return 1;
		}
	
		if (sChargeTermID == null) {
			nErrorCode.SetErrorCodeString ("sChargeTermID计费号码长度错误( == null )！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_CHARGE_TERM_ID); 
			return 1;
		}
		if (!ValidCheck.isValidLength (sChargeTermID, 1, 21)) {
			nErrorCode.SetErrorCodeString ("sChargeTermID计费号码长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_CHARGE_TERM_ID); 
			return 1;
		}
		if (!ValidCheck.isNumberString (sChargeTermID)) {
			nErrorCode.SetErrorCodeString ("sChargeTermID计费号码内容错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_CHARGE_TERM_ID); 
			return 1;
		}

		if (sDestTermIDFile == null) {
			nErrorCode.SetErrorCodeString ("sDestTermIDFile目的号码文件名长度错误( == null )！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_DEST_TERM_ID); 
			return 1;
		}
		// Here the length check applies to the file name, with bounds 1 and 100, not to a phone
		// number.
		if (!ValidCheck.isValidLength (sDestTermIDFile, 1, 100)) {
			nErrorCode.SetErrorCodeString ("sDestTermID目的号码长度错误！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_DEST_TERM_ID); 
			return 1;
		}
		FileReader in = null;
		BufferedReader br = null;
		try {
			in = new FileReader (sDestTermIDFile);
			br = new BufferedReader (in);
		} catch (Exception e)
		{
			nErrorCode.SetErrorCodeString ("sDestTermIDFile不是有效的文件！");
			return 1;
		}
		// one destination number per line, at most 100
		int idx;
		// Reading stops at end of file, after 100 lines, or at the first read exception; lines
		// read before an exception are kept. Each line is used as it is, with no length or digit
		// check, so a blank line also counts as a destination.
		for (idx = 0; idx < sDestTerm.length; idx++) {
			try {
				sDestTerm[idx] = br.readLine ();
				if (sDestTerm[idx] != null) {
					iDestTermNum ++;
				} else {
					break;
				}
			} catch (Exception e) {
				break;
			}
		}
		// Both readers are closed as soon as reading ends, and errors on close are ignored.
		try {
			br.close ();
			in.close ();
		} catch (Exception e) {
		}
	
		// The count starts at 0 and only increases, so this check catches a file with no lines.
		if (iDestTermNum <= 0) {
			nErrorCode.SetErrorCodeString ("文件内容中目的号码数小于0！");
			return 1;
		}
		
		// The reply path is checked only after the destination file has been read, so a missing or
		// empty file is reported before a bad reply path.
		if (sReplyPath == null) {
			nErrorCode.SetErrorCodeString ("sReplyPath源号码长度错误( == null )！");
			return 1;
		}
		if (!ValidCheck.isValidLength (sReplyPath, 1, 21)) {
			nErrorCode.SetErrorCodeString ("sReplyPath源号码长度错误！");
			return 1;
		}
		if (!ValidCheck.isNumberString (sReplyPath)) {
			nErrorCode.SetErrorCodeString ("sReplyPath源号码内容错误！");
			return 1;
		}

		if (nMsgLen < 0) {
			nErrorCode.SetErrorCodeString ("nMsgLen短消息长度错误( < 0)！");
			nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_SHORT_MESSAGE_LEN); 
			return 1;
		}
		byte[] msg_content = null;
		File filecont = null;
		FileInputStream msg_in = null;
		long  llFileLen;
		int i_file_len;
		// nMsgLen 0: sMsgContent holds the name of a file with the message text
		if (nMsgLen == 0) {
			if (sMsgContent == null) {
				nErrorCode.SetErrorCodeString ("nMsgLen为0，sMsgContent不能为null！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_SHORT_MESSAGE_LEN); 
				return 1;
			}
			if (sMsgContent.length == 0) {
				nErrorCode.SetErrorCodeString ("nMsgLen为0，sMsgContent长度不能为0！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_SHORT_MESSAGE_LEN); 
				return 1;
			}
		
			String msgFile = new String (sMsgContent);
			try {
				filecont = new File (msgFile);
				msg_in = new FileInputStream (filecont);
			} catch (Exception e) {
				nErrorCode.SetErrorCodeString ("nMsgLen为0，nMsgContent不是有效的文件！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_MESSAGE_FILE); 
				return 1;
			}
			llFileLen = filecont.length ();
			if (llFileLen == 0) {
				nErrorCode.SetErrorCodeString ("nMsgLen为0，文件的内容为0！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_MESSAGE_FILE); 
				try {
					msg_in.close ();
				} catch (Exception e) {
				}
				return 1;
			}
			if (llFileLen < GlobalVar.GetMaxPage () * GlobalVar.GetPageSpaceAscii ()) {
				i_file_len = (int) llFileLen;
				msg_content = new byte [i_file_len];
				try {
					msg_in.read (msg_content);
				} catch (Exception e) {
					nErrorCode.SetErrorCodeString ("nMsgLen为0，读文件内容异常！");
					return 1;
				} finally {
					try {
						msg_in.close ();
					} catch (Exception e) {
					}
				}
			} else {
				i_file_len = GlobalVar.GetMaxPage () * GlobalVar.GetPageSpaceAscii ();
				msg_content = new byte [i_file_len];
				try {
					msg_in.read (msg_content);
				} catch (Exception e) {
					nErrorCode.SetErrorCodeString ("nMsgLen为0，读文件内容异常！");
					return 1;
				} finally {
					try {
						msg_in.close ();
					} catch (Exception e) {
					}
				}
			}
		} else {
			// Same rule as in SMGPSendSingle: sMsgContent must hold at least nMsgLen bytes.
			if (sMsgContent.length < nMsgLen) {
				nErrorCode.SetErrorCodeString ("sMsgContent短消息内容小于指明的短消息长度！");
				return 1;
			}
			msg_content = sMsgContent;
			i_file_len = nMsgLen;
		}

		LongMsgCut msg_cut = new LongMsgCut (i_file_len, msg_content);
	
		if (GlobalVar.GetWithPageIndex () == 1) { 
			if (msg_cut.CutWithPageIndex () != 0) {
				nErrorCode.SetErrorCodeString ("消息分割错误！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_MESSAGE_CONTENT); 
				return 1;
			}
		} else {
			if (msg_cut.CutWithoutPageIndex () != 0) {
				nErrorCode.SetErrorCodeString ("消息分割错误！");
				nErrorCode.SetErrorCodeValue (GlobalVar.INVALID_MESSAGE_CONTENT); 
				return 1;
			}
		}
	
		boolean gotActive;
		sock = new Synsocket ();
		if (sock.LoginSmgw (0, nErrorCode) != 0) 
			return 1;

		for (i=0; i < msg_cut.GetNewMsgCount (); i++) {
			submit = new SMGP_submit ();
			submit.MsgType = nMsgType;
			submit.NeedReport = nNeedReply;
			submit.Priority = nMsgLevel;
			submit.ServiceID = sServiceID.getBytes ();
			submit.FeeType = sFeeType.getBytes ();
			submit.FeeCode = sFeeCode.getBytes ();
			submit.FixedFee = sFixedFee.getBytes ();
			submit.MsgFormat = msg_cut.GetNewMsgFormat (i);
			submit.ValidTime = sValidTime.getBytes ();
			submit.AtTime = sAtTime.getBytes ();
			submit.SrcTermID = sReplyPath.getBytes ();
			submit.ChargeTermID = sChargeTermID.getBytes ();

			if (iDestTermNum > 100) {
				iDestTermNum = 100;
			}
			// Every part goes to all the numbers read, in the same order as the lines in the file.
			submit.DestTermIDCount = iDestTermNum;
			for (int ii = 0; ii < iDestTermNum; ii++) {
				submit.DestTermID [ii] = sDestTerm [ii].getBytes ();
			}
			submit.MsgLength = msg_cut.GetNewMsgLen (i);
			submit.MsgContent = msg_cut.GetNewMsgContent (i);
			submit.Reserve = new byte [0];
			// Batch sends never carry a link ID, unlike SMGPSendSingle.
			submit.LinkID = new byte [0];

			submit.head.PacketLength = submit.Length ();
			submit.head.RequestID = GlobalVar.SMGP_SUBMIT;
			submit.head.SequenceID = GlobalVar.GetSequenceNo ();

			if (submit.WriteProtocolData (sock.GetDataOutputStream ()) != 0) {
				nErrorCode.SetErrorCodeString ("发送SUBMIT消息失败！");
				sock.CloseSocket ();
				return 1;
			}

			if (sock.FlushOutputData () != 0) {
				nErrorCode.SetErrorCodeString ("发送SUBMIT消息失败！");
				sock.CloseSocket ();
				return 1;
			}

			// As in the single send, the active-message limit and the timeout are applied again
			// for each part.
			active_num = 0;
			buffer = new DataBuffer ();
			if (sock.SetSoTimeout (GlobalVar.GetRequestTimeout ()) != 0) { 
				nErrorCode.SetErrorCodeString ("设置timeout失败！");
				sock.CloseSocket ();
				return 1;
			}
			// keep reading until the SUBMIT RESP arrives, tolerating up to 4 active messages
			do {
				if (sock.SynRecvData (buffer) != 0) {
					nErrorCode.SetErrorCodeString ("接收SUBMIT RESP消息失败！");
					sock.CloseSocket ();
					return 1;
				}
				gotActive = false;
				DataInputStream input_stream = new DataInputStream (new ByteArrayInputStream(buffer.GetRecvBuffer ()));
				int command_id;

				try {
					input_stream.readInt ();
					command_id = input_stream.readInt ();
				} catch (Exception e) {
					GlobalVar.WriteSysLog ("UserInterface", "SMGPSendBatch", e, 0);
					nErrorCode.SetErrorCodeString ("接收SUBMIT RESP消息失败！");
					sock.CloseSocket ();
					return 1;
				}

				switch (command_id) {
				case GlobalVar.SMGP_SUBMIT_RESP:
					submit_resp = new SMGP_submit_resp ();
					if (submit_resp.parseBuffer (buffer.GetRecvBuffer ()) != 0) {
						nErrorCode.SetErrorCodeString ("收到错误的SUBMIT RESP格式！");
						sock.CloseSocket ();
						return 1;
					}
					// A nonzero status stops the batch at this part and closes the socket. The
					// ErrorCode value receives the gateway's status.
					if (submit_resp.GetStatus () != 0) {
						nErrorCode.SetErrorCodeString ("SMGPSendBatch成批发送短信失败，" + "服务器返回状态值 = " + Integer.toString (submit_resp.GetStatus ()));
						sock.CloseSocket ();
						nErrorCode.SetErrorCodeValue (submit_resp.GetStatus ());
						return 1;
					} else {
						sMsgID.SetCurrentMsgID (submit_resp.GetMsgID ());
						nErrorCode.SetErrorCodeString ("SMGPSendBatch成批发送短信成功！");
						break;
					}
				case GlobalVar.SMGP_ACTIVE_TEST_RESP:
				case GlobalVar.SMGP_ACTIVE_TEST:
					active_num++;
					if (active_num == 5) {
						nErrorCode.SetErrorCodeString ("发送SUBMIT后连续收到5条ACTIVE消息！");
						sock.CloseSocket ();
						return 1;
					}
					gotActive = true;
					break;
				default:
					GlobalVar.WriteSysLog ("UserInterface", "SMGPSendBatch", "receive command unknown", 0);
					nErrorCode.SetErrorCodeString ("收到错误的Command！");
					sock.CloseSocket ();
					return 1;
				}
			} while (gotActive);
		}

		sock.CloseSocket ();
		return 0;
	}

  
	/**
	 * Blocks on the shared receive connection until one DELIVER arrives, acknowledges it with
	 * status 0, copies its fields into result and returns 0 with the connection left open for the
	 * next call. ACTIVE_TEST messages are answered along the way, and ACTIVE_TEST_RESP messages
	 * are skipped.
	 */
	public int SMGPDeliver (int nSpareTime, DeliverResp result, ErrorCode nErrorCode) {
		SMGP_deliver deliver;
		SMGP_deliver_resp deliver_resp;
		SMGP_active active;
		SMGP_active_resp active_resp;

		if (nErrorCode == null) {
			GlobalVar.WriteSysLog ("UserInterface", "SMGPDeliver", "nErrorCode is null!", 0);
			return 1;
		}
	
		if (result == null) {
			nErrorCode.SetErrorCodeString ("result is null!");
			return 1;
		}

		// Values from 21 to 60 are used as given, and anything else becomes 30. Example: 20 and 61
		// both become 30, and 45 stays 45.
		if (nSpareTime <= 20 || nSpareTime > 60)
			nSpareTime = 30;
	
		// Login with mode 1 happens only when recv_comm has no socket, so a connection opened by
		// an earlier call is reused. recv_comm is static, so every UserInterface instance shares
		// it.
		if (recv_comm.socket == null && (recv_comm.LoginSmgw (1, nErrorCode) != 0)) 
			return 1;

		// The timeout is applied on every call, because nSpareTime may differ between calls on the
		// same connection.
		if (recv_comm.SetSoTimeout (nSpareTime) != 0) { 
			nErrorCode.SetErrorCodeString ("设置timeout失败！");
			recv_comm.CloseSocket ();
			return 1;
		}

		// answer active messages until a DELIVER arrives
		do {
			// The static recv_buffer is reused for every packet, so its contents are replaced on
			// each receive.
			if (recv_comm.SynRecvData (recv_buffer) != 0) {
				nErrorCode.SetErrorCodeString ("接收DELIVER消息失败！");
				recv_comm.CloseSocket ();
				return 1;
			}

			DataInputStream input_stream = new DataInputStream (new ByteArrayInputStream(recv_buffer.GetRecvBuffer ()));
			int command_id;

			try {
				input_stream.readInt ();
				command_id = input_stream.readInt ();
			} catch (Exception e) {
				GlobalVar.WriteSysLog ("UserInterface", "SMGPDeliver", e, 0);
				nErrorCode.SetErrorCodeString ("接收DELIVER消息失败！");
				recv_comm.CloseSocket ();
				return 1;
			}

			switch (command_id) {
			case GlobalVar.SMGP_ACTIVE_TEST:
				active = new SMGP_active ();
				if (active.parseBuffer (recv_buffer.GetRecvBuffer ()) != 0) {
					nErrorCode.SetErrorCodeString ("收到错误的ACTIVE格式！");
					recv_comm.CloseSocket ();
					return 1;
				}
		
				// The reply is just a header. Its PacketLength is the header length, and it echoes
				// the received SequenceID so the gateway can match the reply to its test.
				active_resp = new SMGP_active_resp ();
				active_resp.head.PacketLength = active_resp.head.Length ();
				active_resp.head.RequestID = GlobalVar.SMGP_ACTIVE_TEST_RESP;
				active_resp.head.SequenceID = active.head.SequenceID;

				if (active_resp.WriteProtocolData (recv_comm.GetDataOutputStream ()) != 0) {
					nErrorCode.SetErrorCodeString ("发送ACTIVE RESP消息失败！");
					recv_comm.CloseSocket ();
					return 1;
				}
        
				if (recv_comm.FlushOutputData () != 0) {
					nErrorCode.SetErrorCodeString ("发送ACTIVE RESP消息失败！");
					recv_comm.CloseSocket ();
					return 1;
				}
				break;
			// A response to an active test needs no reply, so the loop simply waits for the next
			// packet.
			case GlobalVar.SMGP_ACTIVE_TEST_RESP:
				break;
			case GlobalVar.SMGP_DELIVER:
				deliver = new SMGP_deliver ();
				if (deliver.parseBuffer (recv_buffer.GetRecvBuffer ()) != 0) {
					nErrorCode.SetErrorCodeString ("收到错误的DELIVER格式！");
					recv_comm.CloseSocket ();
					return 1;
				}

				// The acknowledgement echoes the DELIVER's sequence number and MsgID and always
				// carries status 0. It is sent before result is filled, so if sending it fails the
				// method returns 1 and result is left unchanged.
				deliver_resp = new SMGP_deliver_resp ();
				deliver_resp.head.PacketLength = deliver_resp.Length ();
				deliver_resp.head.RequestID = GlobalVar.SMGP_DELIVER_RESP;
				deliver_resp.head.SequenceID = deliver.GetSequenceNo ();
				deliver_resp.MsgID = deliver.GetMsgID ();
				deliver_resp.Status = 0;

				if (deliver_resp.WriteProtocolData (recv_comm.GetDataOutputStream ()) != 0) {
					nErrorCode.SetErrorCodeString ("发送DELIVER RESP消息失败！");
					recv_comm.CloseSocket ();
					return 1;
				}

				if (recv_comm.FlushOutputData () != 0) {
					nErrorCode.SetErrorCodeString ("发送DELIVER RESP消息失败！");
					recv_comm.CloseSocket ();
					return 1;
				}

				// result receives the deliver's fields only after the acknowledgement has been
				// flushed.
				result.SetMsgID (deliver.GetMsgID ());
				result.SetMsgFormat (deliver.GetMsgFormat ());
				result.SetSrcTermID (deliver.GetSrcTermID ());
				result.SetIsReport (deliver.GetIsReport ());
				result.SetMsgLen (deliver.GetMsgLength ());
				result.SetMsgContent (deliver.GetMsgContent ());
				result.SetDestTermID (deliver.GetDestTermID ());
				result.SetRecvTime (deliver.GetRecvTime ());
				result.SetLinkID (deliver.GetLinkID ());
				nErrorCode.SetErrorCodeString ("SMGPDeliver成功！");
				return 0;
			// An unexpected command closes the shared connection and returns 1.
			default:
				GlobalVar.WriteSysLog ("UserInterface", "SMGPDeliver", "receive command unknown", 0);
				nErrorCode.SetErrorCodeString ("收到错误的Command！");
				recv_comm.CloseSocket ();
				return 1;
			}

		} while (true);

	}

	/**
	 * Opens a temporary connection, logs in with mode 0 and closes it whatever the outcome. On
	 * failure the ErrorCode value holds LoginSmgw's return code. A null nErrorCode returns 1
	 * without writing to the log, unlike the other methods.
	 */
	public int SMGPActiveTest (ErrorCode nErrorCode) {
		int ret;
		if (nErrorCode == null)
			return 1;

		Synsocket tmp_sock = new Synsocket ();
		ret = tmp_sock.LoginSmgw (0, nErrorCode);
		tmp_sock.CloseSocket ();
		if (ret == 0) { 
			nErrorCode.SetErrorCodeString ("SMGPActiveTest成功！");
			nErrorCode.SetErrorCodeValue (0);
			return 0;
		} else {
			nErrorCode.SetErrorCodeValue (ret);
			return 1;
		}
	}

	/**
	 * This connection and buffer are static, shared by all instances and used only by SMGPDeliver,
	 * which keeps the connection open between its calls.
	 */
	private static Synsocket recv_comm = new Synsocket ();
	private static DataBuffer recv_buffer = new DataBuffer ();
	private static Synsocket send_comm = new Synsocket ();
	private static DataBuffer send_buffer = new DataBuffer ();

}
