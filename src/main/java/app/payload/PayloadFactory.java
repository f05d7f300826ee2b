/*
 * Declares building a Payload from five strings and a callback, and computing a hash string that
 * may throw NoSuchAlgorithmException.
 */
package app.payload;

import com.garsatia.core.callback.GarsatiaCallback;
import com.garsatia.core.model.Payload;

import java.security.NoSuchAlgorithmException;

public interface PayloadFactory {
    Payload createPayload(String category, String tag, String itemId, String jsonCustomData, String itemJson, GarsatiaCallback callback);
    String computeHash() throws NoSuchAlgorithmException;
}
