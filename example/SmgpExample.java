/*
 * Uses the SMGP client library as a calling program would, against the gateway stand-in. From the
 * project's root, with the stand-in running (java stubs/SmgpGateway.java) and the classes built:
 *
 *   java -cp target/classes example/SmgpExample.java <number> <text> <file of numbers>
 *
 * It sends the text to the number and to every number of the file, one a line, then receives each
 * message that the gateway brings back.
 */
import VelnoRo.DeliverResp;
import VelnoRo.ErrorCode;
import VelnoRo.SmgpMsgID;
import VelnoRo.UserInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

public class SmgpExample {

	public static void main(String[] args) throws Exception {
		UserInterface smgp = new UserInterface();
		ErrorCode err = new ErrorCode();
		// Nothing below works before InitSMGPAPI has read the settings, so a non-zero return ends
		// the run.
		if (print("InitSMGPAPI", smgp.InitSMGPAPI(err), err) != 0)
			return;
		print("SMGPActiveTest", smgp.SMGPActiveTest(err), err);

		// The text goes out as GBK bytes, and its byte count, not its character count, is the
		// length passed; the same charset decodes it again below.
		byte[] text = args[1].getBytes("GBK");
		byte[] linkId = "example-link-id-0001".getBytes();
		SmgpMsgID single = new SmgpMsgID();
		print("SMGPSendSingle", smgp.SMGPSendSingle(6, 0, 0, "TEST", 15, "00", "000000", "000000", "", "",
				args[0], args[0], "1234", text.length, text, single, err, linkId), err);
		SmgpMsgID batch = new SmgpMsgID();
		print("SMGPSendBatch", smgp.SMGPSendBatch(6, 0, 0, "TEST", 15, "00", "000000", "000000", "", "",
				args[0], args[2], "1234", text.length, text, batch, err), err);

		// Each page of the single send comes back once, and each page of the batch once from every
		// line of the file; e.g. 2 pages and 1 page with 3 lines gives 2 + 1 * 3 = 5.
		int messages = single.GetCount() + batch.GetCount() * Files.readAllLines(Path.of(args[2])).size();
		for (int i = 0; i < messages; i++) {
			DeliverResp resp = new DeliverResp();
			// A failed SMGPDeliver ends the run rather than waiting for the rest.
			if (print("SMGPDeliver", smgp.SMGPDeliver(30, resp, err), err) != 0)
				return;
			System.out.println("  MsgID " + HexFormat.of().formatHex(resp.GetMsgID()) + ", IsReport "
					+ resp.GetIsReport() + ", MsgFormat " + resp.GetMsgFormat() + ", RecvTime "
					+ resp.GetRecvTime() + ", from " + resp.GetSrcTermID() + " to " + resp.GetDestTermID()
					+ ", LinkID " + (resp.GetLinkID() == null ? "none" : new String(resp.GetLinkID()))
					+ ", " + resp.GetMsgLen() + " bytes: "
					+ new String(resp.GetMsgContent(), 0, resp.GetMsgLen(), "GBK"));
		}
	}

	/**
	 * Returns ret unchanged so that a call can be logged and tested in one step.
	 */
	private static int print(String call, int ret, ErrorCode err) {
		System.out.println(call + " returned " + ret + ", ErrorCode " + err.GetErrorCodeValue() + ": "
				+ err.GetErrorCodeString());
		return ret;
	}
}
