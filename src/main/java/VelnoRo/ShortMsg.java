/*
 * Holds a message body with its length and format as separately set values; the setters keep the
 * given array reference and never compare len with Content.length.
 */
package VelnoRo;

public class ShortMsg {

	private byte[] Content;
	private int len;
	private int format;

	public ShortMsg() {

	}

	public void SetMsgContent(byte[] c) {
		Content = c;
	}

	public void SetMsgLen(int l) {
		len = l;
	}

	public void SetMsgFormat(int f) {
		format = f;
	}

	public byte[] GetMsgContent() {
		return Content;
	}

	public int GetMsgLen() {
		return len;
	}

	public int GetMsgFormat() {
		return format;
	}

}
