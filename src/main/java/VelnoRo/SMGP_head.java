/*
 * Holds the three 4-byte header ints shared by the message classes; Length() counts their 12
 * bytes.
 */
package VelnoRo;

public class SMGP_head 
{

    int PacketLength;
    int RequestID;
    int SequenceID;
    
    int Length()
    {
        return 4 + 4 + 4;
    }
}
