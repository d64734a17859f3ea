package VelnoRo;

import java.security.MessageDigest;

/**
 * MD5 digest of a string, for the authenticator of the LOGIN packet.
 */
public class MD5 {

	public MD5() {

	}

	/**
	 * Returns the 16-byte digest of the string's bytes, or null after logging when no MD5 is at
	 * hand.
	 */
	public byte[] calcMD5(String s) {
		try {
			// getBytes() uses the platform's default charset, so a key outside ASCII may digest
			// differently on another machine.
			return MessageDigest.getInstance("MD5").digest(s.getBytes());
		} catch (Exception e) {
			GlobalVar.WriteSysLog("MD5", "calcMD5", e, 0);
			return null;
		}
	}
}
