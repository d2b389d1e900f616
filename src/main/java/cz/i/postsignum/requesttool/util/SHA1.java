/*
 * Returns the 20-byte SHA-1 digest of the string's bytes in the platform default charset, and
 * rejects null with a NullPointerException.
 */
package cz.i.postsignum.requesttool.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA hashing of a String value
 */
public class SHA1 {
	/**
	 * computes SHA hash.
	 */
	public static byte[] sha1(final String orig) {
        if (orig == null) {
            throw new NullPointerException("please supply the original text to SHA-1 computation");
        }
        try {
            // "SHA" is the standard alias for SHA-1. If the algorithm is unavailable, the checked
            // exception is turned into an unchecked one.
            MessageDigest digest = MessageDigest.getInstance("SHA");
            digest.update(orig.getBytes());
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Cannot find SHA-1 algorithm");
        }
    }
}
