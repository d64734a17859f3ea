/*
 * Holds a message ID as a byte array, stored and returned without copying.
 */
package VelnoRo;

public class MsgID 
{
	private byte[] sMsgID;
        
        public void SetMsgID(byte[] MsgID)
        {
            sMsgID = MsgID;
        }
        
        public byte[] GetMsgID()
        {
            return sMsgID;
        }
}
