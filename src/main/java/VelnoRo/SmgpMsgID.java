/*
 * Collects up to 99 message ids in insertion order, each wrapped in a MsgID, and returns them by
 * position.
 */
package VelnoRo;

public class SmgpMsgID {
	private MsgID id[] = new MsgID[99];
	private int Count;

	public SmgpMsgID() {
		Count = 0;
	}

	public int GetCount() {
		return Count;
	}

	public byte[] GetMsgID(int pos) {
		if (pos < 0 || pos >= Count)
			return null;
		return id[pos].GetMsgID();
	}

	public void SetCurrentMsgID(byte[] msgid) {
		// Once 99 ids are held, further ids are dropped without notice.
		if (Count >= id.length)
			return;
		id[Count] = new MsgID();
		id[Count].SetMsgID(msgid);
		AddCount();
	}

	private void AddCount() {
		Count++;
	}

}
