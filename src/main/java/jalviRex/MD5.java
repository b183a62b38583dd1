package jalviRex;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * Gives the MD5 digest of the UTF-8 bytes of the text as 32 lower-case hex digits.
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
