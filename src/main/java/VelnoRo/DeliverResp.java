/*
 * Holds the fields of one delivered message or status report, each set and read through its own
 * setter and getter. Setters store the given array or string reference without copying, so later
 * changes to the caller's array show through the getter. Fields start as null or zero until set.
 */
package VelnoRo;

public class DeliverResp {

	public DeliverResp() {

	}

	public void SetMsgID(byte msgId[]) {
		sMsgID = msgId;
	}

	public byte[] GetMsgID() {
		return sMsgID;
	}

	public void SetMsgFormat(int msgFormat) {
		nMsgFormat = msgFormat;
	}

	public int GetMsgFormat() {
		return nMsgFormat;
	}

	public void SetSrcTermID(String srcTermId) {
		sSrcTermID = srcTermId;
	}

	public String GetSrcTermID() {
		return sSrcTermID;
	}

	public void SetIsReport(int isReport) {
		nIsReport = isReport;
	}

	public int GetIsReport() {
		return nIsReport;
	}

	public void SetMsgLen(int msgLen) {
		nMsgLen = msgLen;
	}

	public int GetMsgLen() {
		return nMsgLen;
	}

	public void SetMsgContent(byte msgContent[]) {
		sMsgContent = msgContent;
	}

	public byte[] GetMsgContent() {
		return sMsgContent;
	}

	public void SetLinkID(byte linkId[]) {
		LinkID = linkId;
	}

	public byte[] GetLinkID() {
		return LinkID;
	}

	public void SetDestTermID(String destTermId) {
		sDestTermID = destTermId;
	}

	public String GetDestTermID() {
		return sDestTermID;
	}

	public void SetRecvTime(String recvTime) {
		sRecvTime = recvTime;
	}

	public String GetRecvTime() {
		return sRecvTime;
	}

	private byte sMsgID[];

	private int nMsgFormat;

	private String sSrcTermID;

	private int nIsReport;

	private int nMsgLen;

	private byte sMsgContent[];

	private byte LinkID[];

	private String sDestTermID;

	private String sRecvTime;

}
