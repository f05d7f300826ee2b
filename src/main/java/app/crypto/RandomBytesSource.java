/*
 * Declares a byte-array source keyed by an int that may throw NoSuchAlgorithmException.
 */
package app.crypto;

import java.security.NoSuchAlgorithmException;

public interface RandomBytesSource {
    byte[] generateBytes(int i) throws NoSuchAlgorithmException;
}
