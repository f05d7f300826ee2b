/*
 * Provides static helpers for hashing, hex and base32 encoding, string checks, joining and
 * splitting, a CRC-8 over a long, and a keyed XOR transform rendered as hex. The hash, URL-encode,
 * random and XOR helpers first ask NativeGathererWrapper whether it is loaded and, if so, return
 * its result; otherwise they fall back to the Java code here. Three shared MessageDigest instances
 * are created once in the static initializer, stay null if their algorithm is unavailable, and are
 * each used under a lock on the digest object. Java-side hex output goes through toHex, and
 * sha256Base32 feeds base32Encode.
 */
package app.compat;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
This class handles string and byte conversions and hex operations.
*/
class StringUtils {
    /**
     * Default length limit that the shorter buildQueryString overloads pass on.
     */
    static final int MAX_ATTR_LEN = 255;
    /**
     * Number of bytes in a long; crc8 reads exactly this many.
     */
    static final int MAX_LONG_BYTE_INDEX = 8;
    /**
     * Sentinel for buildQueryString meaning no length cap; other negative values are not treated
     * this way.
     */
    static final int UNLIMITED_ATTR_LEN = -1;
    /**
     * Builder capacity that buildQueryString uses when the limit is zero or negative.
     */
    private static final int DEFAULT_BUILDER_CAPACITY = 128;
    /**
     * 262144; upper bound applied to a buildQueryString limit and to the input length accepted by
     * xorWithKey.
     */
    private static final int MAX_VALUE_LEN = 256 * 1024;
    /**
     * Base32 packs 5 input bytes (40 bits) into 8 five-bit symbols, so these two constants size
     * every block.
     */
    private static final int BASE32_BYTES_PER_BLOCK = 5;
    private static final int BASE32_CHARS_PER_BLOCK = 8;
    private static String defaultText = LocationReflect.decodeString("");
    private static String logTag = Logger2.tagFor(StringUtils.class);
    /**
     * Indexed by a nibble value 0-15 in toHex and toColonHex, so it needs at least 16 entries.
     */
    private static final char[] HEX_DIGITS = LocationReflect.decodeString("").toCharArray();
    /**
     * validateSHA256 uses find(), so a match anywhere in the value counts unless the pattern
     * itself is anchored.
     */
    private static final Pattern SHA256_PATTERN = Pattern.compile(LocationReflect.decodeString(""));
    /**
     * isValidValue requires a find() hit here and no hit on INVALID_PATTERN.
     */
    private static final Pattern VALID_PATTERN = Pattern.compile(LocationReflect.decodeString(""));
    private static final Pattern INVALID_PATTERN = Pattern.compile(LocationReflect.decodeString(""));
    private static final Pattern FORBIDDEN_PATTERN = Pattern.compile(LocationReflect.decodeString(""));
    @Nullable
    private static final SecureRandom secureRandom = new SecureRandom();
    @Nullable
    private static final MessageDigest hashDigest;
    @Nullable
    private static final MessageDigest sha256Digest;
    @Nullable
    private static final MessageDigest sha512Digest;

    static {
        Logger2.log(logTag, LocationReflect.decodeString(""));
        // One local is reused so each final field is assigned exactly once, whichever branch runs.
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(LocationReflect.decodeString(""));
        } catch (java.security.NoSuchAlgorithmException e) {
            messageDigest = null;
            Logger2.Dev.error(logTag, LocationReflect.decodeString(""), e);
            CrashReporter.getInstance().reportException(e);
        }
        sha256Digest = messageDigest;
        Logger2.log(logTag, LocationReflect.decodeString(""));
        try {
            messageDigest = MessageDigest.getInstance(LocationReflect.decodeString(""));
        } catch (java.security.NoSuchAlgorithmException e) {
            messageDigest = null;
            Logger2.Dev.error(logTag, LocationReflect.decodeString(""), e);
            CrashReporter.getInstance().reportException(e);
        }
        hashDigest = messageDigest;
        Logger2.log(logTag, LocationReflect.decodeString(""));
        try {
            messageDigest = MessageDigest.getInstance(LocationReflect.decodeString(""));
        } catch (java.security.NoSuchAlgorithmException e) {
            messageDigest = null;
            Logger2.Dev.error(logTag, LocationReflect.decodeString(""), e);
            CrashReporter.getInstance().reportException(e);
        }
        sha512Digest = messageDigest;
    }

    private StringUtils() {}

    /**
     * Computes a CRC-8 with polynomial 0x07 and initial value 0 over the eight bytes of the long,
     * least significant byte first and each byte most significant bit first. For data 1 the low
     * byte 0x01 produces crc 0x07 after its eighth bit, and the seven zero bytes that follow keep
     * shifting and reducing that value.
     */
    static int crc8(long data) {
        int crc = 0x00;
        for (int i = 0; i < MAX_LONG_BYTE_INDEX; i++) {
            int inByte = (int) ((data >> (i * 8)) & 0xFF);
            int extract = inByte;
            for (int tempI = 8; tempI != 0; tempI--) {
                // A set bit here means the top bit of the register and the current input bit
                // differ, so the shifted register is reduced by the polynomial.
                int sum = ((crc ^ extract) & 0x80);
                crc = (crc << 1);
                if (sum != 0) {
                    crc ^= 0x7;
                }
                extract = extract << 1;
            }
            // The inner loop shifts without masking, so bits above the eighth are dropped once per
            // byte; they never affect the low eight bits.
            crc &= 0xff;
        }
        return crc;
    }

    /**
     * Returns the text from the first occurrence of start up to, but not including, the next end
     * found after it, so the start token stays in the result: src "a[b]c", start "[", end "]"
     * gives "[b". An empty src or end gives null, an empty start gives src unchanged, and a
     * missing end gives everything from start onward.
     */
    @Nullable
    static String substringBetween(@Nonnull String src, @Nonnull String start, @Nonnull String end, boolean caseInsensitive) {
        if (StringUtils.isNullOrEmpty(src) || StringUtils.isNullOrEmpty(end)) {
            return null;
        }
        if (StringUtils.isNullOrEmpty(start)) {
            return src;
        }

        String searchSrc = caseInsensitive ? src.toLowerCase() : src;
        String searchStart = caseInsensitive ? start.toLowerCase() : start;

        int startIndex = searchSrc.indexOf(searchStart);
        if (startIndex == -1) {
            return null;
        }

        String searchEnd = caseInsensitive ? end.toLowerCase() : end;

        // The search begins one character past the start position, so a start and end that are the
        // same string cannot match at the same spot.
        int endIndex = searchSrc.indexOf(searchEnd, startIndex + 1);
        if (endIndex == -1) {
            return src.substring(startIndex);
        }

        return src.substring(startIndex, endIndex);
    }

    /**
     * Empty or null input gives null. The native encoder is preferred; otherwise URLEncoder is
     * used with the charset name returned by LocationReflect.decodeString, and an unsupported
     * charset is logged, reported and turned into null.
     */
    static String urlEncode(String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }
        if (NativeGathererWrapper.getInstance().isLoaded()) {
            return NativeGathererWrapper.getInstance().urlEncode(value);
        }
        try {
            return URLEncoder.encode(value, LocationReflect.decodeString(""));
        } catch (UnsupportedEncodingException e) {
            Logger2.Dev.error(logTag, LocationReflect.decodeString(""), e);
            CrashReporter.getInstance().reportException(e);
            return null;
        }
    }

    /**
     * With the native library loaded the result comes from its md5Hex; otherwise the digest bytes
     * from hashToBytes are rendered by toHex. Null or empty input, or a missing digest, gives
     * null.
     */
    @Nullable
    static String hashToHex(@Nullable String string) {
        if (StringUtils.isNullOrEmpty(string)) {
            return null;
        }
        if (NativeGathererWrapper.getInstance().isLoaded()) {
            return NativeGathererWrapper.getInstance().md5Hex(string);
        }
        byte[] hashValue = StringUtils.hashToBytes(string);
        if (hashValue == null) {
            return null;
        }
        return StringUtils.toHex(hashValue);
    }

    /**
     * Hashes the string's bytes in the platform default charset with the shared hashDigest.
     * Returns null for null or empty input or when the digest could not be created.
     */
    @Nullable
    static byte[] hashToBytes(@Nullable String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }
        if (hashDigest != null) {
            // MessageDigest keeps running state and this instance is shared by all callers, so
            // update, digest and reset must run as one unit or concurrent inputs would mix.
            synchronized (hashDigest) {
                hashDigest.update(value.getBytes());
                byte[] bytes = hashDigest.digest();
                hashDigest.reset();
                return bytes;
            }
        }
        return null;
    }

    @Nullable
    static String sha256Hex(@Nullable byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        if (NativeGathererWrapper.getInstance().isLoaded()) {
            return NativeGathererWrapper.getInstance().sha256Hex(bytes);
        }
        if (sha256Digest != null) {
            synchronized (sha256Digest) {
                sha256Digest.update(bytes);
                byte[] hashBytes = sha256Digest.digest();
                sha256Digest.reset();
                return StringUtils.toHex(hashBytes);
            }
        }
        return null;
    }

    @Nullable
    static String sha512Hex(@Nullable byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        if (NativeGathererWrapper.getInstance().isLoaded()) {
            return NativeGathererWrapper.getInstance().sha512Hex(bytes);
        }
        if (sha512Digest != null) {
            synchronized (sha512Digest) {
                sha512Digest.update(bytes);
                byte[] hashBytes = sha512Digest.digest();
                sha512Digest.reset();
                return StringUtils.toHex(hashBytes);
            }
        }
        return null;
    }

    @Nullable
    static byte[] sha512Bytes(@Nullable byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        if (sha512Digest != null) {
            synchronized (sha512Digest) {
                sha512Digest.update(bytes);
                byte[] hashBytes = sha512Digest.digest();
                sha512Digest.reset();
                return hashBytes;
            }
        }
        return null;
    }

    /**
     * Produces the digest as lowercase base32 text. The native path returns hex, so it is decoded
     * back to bytes with hexToBytes before encoding; a null native result gives null.
     */
    static String sha256Base32(@Nullable byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        if (NativeGathererWrapper.getInstance().isLoaded()) {
            String hex = NativeGathererWrapper.getInstance().sha256Hex(bytes);
            return hex == null ? null : base32Encode(hexToBytes(hex));
        }
        MessageDigest digest = sha256Digest;
        if (digest != null) {
            synchronized (digest) {
                digest.update(bytes);
                byte[] hashBytes = digest.digest();
                digest.reset();
                return base32Encode(hashBytes);
            }
        }
        return null;
    }

    /**
     * Both paths return digest bytes: the native md5Hex string decoded from hex, or hashToBytes
     * otherwise. Null or empty input, or an empty native result, gives null.
     */
    @Nullable
    static byte[] toBytes(@Nullable String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }
        if (NativeGathererWrapper.getInstance().isLoaded()) {
            String md5 = NativeGathererWrapper.getInstance().md5Hex(value);
            if (StringUtils.isNullOrEmpty(md5)) {
                return null;
            }
            return hexToBytes(md5);
        }
        return hashToBytes(value);
    }

    static boolean isPresent(@Nullable String str) {
        return StringUtils.isNonEmpty(str);
    }

    static boolean isNullOrEmpty(@Nullable String str) {
        return str == null || str.isEmpty();
    }

    static boolean isNonEmpty(@Nullable String str) {
        return str != null && !str.isEmpty();
    }

    /**
     * Keeps digits, lowercase letters, '_', '/' and '-', lowercases A-Z, drops everything else,
     * and stops after 128 kept characters. Example: "My Key!" becomes "mykey".
     */
    @Nonnull
    static String sanitizeKey(@Nonnull String key) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < key.length() && count < 128; i++) {
            char c = key.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || c == '_' || c == '/' || c == '-') {
                sb.append(c);
                count++;
            } else if (c >= 'A' && c <= 'Z') {
                sb.append(Character.toLowerCase(c));
                count++;
            }
        }
        return sb.toString();
    }

    @Nonnull
    static String sanitizeSessionIdIgnoreCase(@Nonnull String key) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < key.length() && count < 128; i++) {
            char c = key.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == '/' || c == '-') {
                sb.append(c);
                count++;
            }
        }
        return sb.toString();
    }

    /**
     * Only space, tab, LF and CR count as blank; any other character, including other Unicode
     * whitespace, makes the result false. Null and empty are blank.
     */
    static boolean isBlank(@Nullable String input) {
        if (StringUtils.isNullOrEmpty(input)) {
            return true;
        }
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                return false;
            }
        }
        return true;
    }

    /**
     * Locale.US keeps the mapping independent of the device locale, for example for the Turkish
     * dotted and dotless i. Null is returned as is.
     */
    static String toLowerUs(String input) {
        if (input != null) {
            return input.toLowerCase(Locale.US);
        }
        return input;
    }

    // Sum of the signed UTF-8 bytes of the string
    static int byteSum(String input) {
        // Because Java bytes are signed, non-ASCII characters lower the sum: "é" is 0xC3 0xA9 in
        // UTF-8, which adds -61 and -87 for -148. Null gives 0.
        if (input != null) {
            byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
            int sum = 0;
            for (byte b : bytes) {
                sum += b;
            }
            return sum;
        }
        return 0;
    }

    /**
     * Null input, a negative maxLength, or a string already within the limit is returned
     * unchanged; "hello" with 3 gives "hel".
     */
    static String truncate(String input, int maxLength) {
        return input != null && maxLength >= 0 && input.length() > maxLength ? input.substring(0, maxLength) : input;
    }

    @Nonnull
    static String toHex(@Nonnull byte[] data) {
        // Each byte becomes two characters, so an n-byte array yields 2n characters; {0x0F, 0xA0}
        // uses HEX_DIGITS entries 0, 15, 10, 0.
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF; // Unsigned byte value
            out[i * 2] = HEX_DIGITS[v >>> 4]; // Upper 4 bits
            out[i * 2 + 1] = HEX_DIGITS[v & 0x0F]; // Lower 4 bits
        }
        return new String(out); // Convert char array to string
    }

    @Nonnull
    static String toColonHex(@Nonnull byte[] data) {
        // n bytes need 2n digits plus n-1 colons, so 3n-1 characters. An empty array makes this -1
        // and array creation throws NegativeArraySizeException, so callers must pass at least one
        // byte.
        char[] out = new char[data.length * 3 - 1]; // account for ':' between bytes
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF; // Unsigned byte value
            out[i * 3] = HEX_DIGITS[v >>> 4]; // Upper 4 bits
            out[i * 3 + 1] = HEX_DIGITS[v & 0x0F]; // Lower 4 bits
            if (i < data.length - 1) {
                out[i * 3 + 2] = ':';
            }
        }
        return new String(out); // Convert char array to string
    }

    /**
     * Accepts digits and letters a-f in either case; an odd length or any other character throws
     * IllegalArgumentException. Each pair forms one byte, high nibble first: "0aFF" gives {0x0A,
     * (byte) 0xFF}.
     */
    @Nonnull
    static byte[] hexToBytes(@Nonnull String hexStr) throws IllegalArgumentException {
        int bytesLength = hexStr.length() / 2;
        if (bytesLength * 2 != hexStr.length()) {
            throw new IllegalArgumentException("" + hexStr + LocationReflect.decodeString(""));
        }
        byte[] bytes = new byte[bytesLength];
        for (int i = 0; i < bytes.length; i++) {
            byte high = (byte) (hexValue(hexStr.charAt(2 * i)) << 4);
            bytes[i] = (byte) (high | hexValue(hexStr.charAt(2 * i + 1)));
        }
        return bytes;
    }

    /**
     * Maps one hex character to its value 0-15; upper and lower case letters map to the same
     * value.
     */
    private static byte hexValue(char c) throws IllegalArgumentException {
        switch (c) {
            case '0':
                return 0;
            case 'f':
            case 'F':
                return 15;
            case 'e':
            case 'E':
                return 14;
            case 'd':
            case 'D':
                return 13;
            case 'c':
            case 'C':
                return 12;
            case 'b':
            case 'B':
                return 11;
            case 'a':
            case 'A':
                return 10;
            case '9':
                return 9;
            case '8':
                return 8;
            case '7':
                return 7;
            case '6':
                return 6;
            case '5':
                return 5;
            case '4':
                return 4;
            case '3':
                return 3;
            case '2':
                return 2;
            case '1':
                return 1;
            default:
                throw new IllegalArgumentException(c + LocationReflect.decodeString(""));
        }
    }

    @Nonnull
    static String generateRandomId() {
        Logger2.Dev.debug(logTag, LocationReflect.decodeString(""));
        return StringUtils.randomString(32);
    }

    /**
     * Works on UTF-8 bytes, not characters. Since bytes are signed, every byte of a multi-byte
     * sequence (0x80-0xFF, negative here) also tests below 0x20 and is escaped, so only ASCII
     * 0x20-0x7F is copied as a char. Null or empty gives null.
     */
    @Nullable
    static String escapeControlChars(@Nullable String str) {
        if (isNullOrEmpty(str)) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            if (b < 0x20) {
                sb.append(LocationReflect.decodeString(""))
                        .append(String.format(LocationReflect.decodeString(""), b));
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    /**
     * Only a non-empty value is stored, so a null or empty value leaves any existing entry for
     * that name untouched.
     */
    static void validateAndPutInMap(String propertyValue, String propertyName, @Nonnull Map<String, String> headers) {
        if (StringUtils.isNonEmpty(propertyValue)) {
            headers.put(propertyName, propertyValue);
        }
    }

    static boolean validateSHA256(@Nullable String value) {
        if (isNonEmpty(value)) {
            return SHA256_PATTERN.matcher(value).find();
        }
        return false;
    }

    /**
     * Keeps only entries that parse and carry a scheme, in input order. Relative URIs are logged
     * and skipped, and syntax errors are logged, reported and skipped, so one bad entry never
     * stops the rest.
     */
    @Nonnull
    static List<URI> getUriFromString(@Nonnull List<String> endpointStrings) {
        List<URI> uriList = new ArrayList<>();
        for (String endpoint : endpointStrings) {
            try {
                URI uri = new URI(endpoint);
                if (uri.getScheme() != null) {
                    uriList.add(uri);
                } else {
                    Logger2.Dev.debug(logTag, LocationReflect.decodeString("") + uri);
                }
            } catch (URISyntaxException e) {
                Logger2.Dev.error(logTag, LocationReflect.decodeString(""), e);
                CrashReporter.getInstance().reportException(e);
            }
        }
        return uriList;
    }

    /**
     * True only for a non-empty value that differs from the decoded reserved string and has no
     * FORBIDDEN_PATTERN hit anywhere in it.
     */
    static boolean isSafeName(@Nullable String value) {
        if (isNonEmpty(value)) {
            return !value.equals(LocationReflect.decodeString("")) && !FORBIDDEN_PATTERN.matcher(value).find();
        }
        return false;
    }

    /**
     * True only for a non-empty value that differs from the decoded string, has no INVALID_PATTERN
     * hit, and has at least one VALID_PATTERN hit.
     */
    static boolean isValidValue(@Nullable String value) {
        if (isNonEmpty(value) && !LocationReflect.decodeString("").equals(value)) {
            return !INVALID_PATTERN.matcher(value).find() && VALID_PATTERN.matcher(value).find();
        }
        return false;
    }

    /**
     * Reads args as key, value pairs and returns null for a null array or an odd count. Pairs with
     * a null or empty value are skipped. The rest are written as key, decoded joiner, value,
     * between a decoded prefix and suffix, so ("a","1","b","","c","3") emits only the a and c
     * pairs.
     */
    @Nullable
    static String joinNonEmptyPairs(String... args) {
        if (args != null) {
            int len = args.length;
            if (len % 2 > 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder(LocationReflect.decodeString(""));
            int prefixLength = sb.length();
            for (int i = 0; i < args.length - 1; i += 2) {
                if (isNonEmpty(args[i + 1])) {
                    // Comparing with the prefix length rather than zero puts a separator only
                    // between emitted pairs, never right after the prefix.
                    if (sb.length() > prefixLength) {
                        sb.append(LocationReflect.decodeString(""));
                    }
                    sb.append(args[i])
                            .append(LocationReflect.decodeString(""))
                            .append(args[i + 1]);
                }
            }
            return sb.append(LocationReflect.decodeString("")).toString();
        }
        return null;
    }

    @Nonnull
    static String joinNonEmpty(@Nonnull List<String> list, @Nonnull String separator) {
        return joinNonEmpty(list, separator, false);
    }

    /**
     * Empty strings are skipped and the separator goes only between kept items: ["a","","b"] with
     * "," gives "a,b", or "a,b," with trailingSeparator. An all-empty list gives "" with no
     * trailing separator.
     */
    @Nonnull
    static String joinNonEmpty(@Nonnull List<String> list, @Nonnull String separator, boolean trailingSeparator) {
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            if (!str.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(str);
            }
        }
        if (trailingSeparator && sb.length() > 0) {
            sb.append(separator);
        }
        return sb.toString();
    }

    @Nullable
    static String buildQueryString(Map<String, Object> headerMap) {
        return buildQueryString(headerMap, false);
    }

    @Nullable
    static String buildQueryString(Map<String, Object> headerMap, boolean sha256) {
        return buildQueryString(headerMap, sha256, MAX_ATTR_LEN);
    }

    /**
     * Builds one string from the map's entries in iteration order, each entry as decoded prefix,
     * key, decoded joiner and value. A null map gives null, an empty map gives "". The limit is
     * capped at MAX_VALUE_LEN, and the first character of the built text is removed at the end.
     */
    @Nullable
    static String buildQueryString(Map<String, Object> headerMap, boolean sha256, int limit) {
        if (headerMap == null) return null;
        if (headerMap.isEmpty()) return "";
        if (limit > MAX_VALUE_LEN) {
            limit = MAX_VALUE_LEN;
        }
        int capacity = (limit <= 0) ? DEFAULT_BUILDER_CAPACITY : limit;
        StringBuilder sb = new StringBuilder(capacity);
        // Starts at 1, so with limit 10 a 6-character pair fits (7 is at most 10) but a following
        // 5-character pair does not (12 is over 10). A limit of 0 or any negative value other than
        // UNLIMITED_ATTR_LEN stops before the first entry and gives "".
        int currentLength = 1;
        for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
            if (limit != UNLIMITED_ATTR_LEN && currentLength >= limit) break;
            StringBuilder pairBuilder = new StringBuilder();
            pairBuilder.append(LocationReflect.decodeString(""))
                    .append(entry.getKey())
                    .append(LocationReflect.decodeString(""));
            Object value = entry.getValue();
            if (sha256) {
                // The value is replaced by the SHA-256 hex of its string form, which is a String
                // or null, so hashed values never take the Number branch below.
                value = sha256Hex(String.valueOf(value).getBytes());
            }
            // Non-Number values are turned into their string form; a null value becomes "null".
            if (!(value instanceof Number)) {
                value = "" + value + "";
            }
            pairBuilder.append(value);
            String pair = pairBuilder.toString();
            if (limit == UNLIMITED_ATTR_LEN || pair.length() + currentLength <= limit) {
                sb.append(pair);
                currentLength += pair.length();
            } else {
                // The first pair that does not fit ends the loop, so later, shorter entries are
                // not tried.
                break;
            }
        }
        // Drops the first character of the first emitted pair. On an empty builder the replace is
        // a no-op, so an early break still gives "".
        sb.replace(0, 1, "")
                .append("");
        return sb.toString();
    }

    /**
     * Splits on a literal delimiter and drops empty pieces, so "a,,b," on "," gives [a, b]. The
     * delimiter must be non-empty: with "" indexOf returns 0 and src never shrinks.
     */
    @Nonnull
    static List<String> splitOn(@Nonnull String src, @Nonnull String delimiter) {
        List<String> result = new ArrayList<>();
        while (true) {
            int pos = src.indexOf(delimiter);
            if (pos == -1) {
                if (!src.isEmpty()) {
                    result.add(src);
                }
                break;
            }
            if (pos >= 1) {
                result.add(src.substring(0, pos));
            }
            src = src.substring(pos + delimiter.length());
        }
        return result;
    }

    /**
     * Uses the native token when the library is loaded and returns non-null. Otherwise
     * (length+1)/2 random bytes give two hex characters each, trimmed to length: length 5 draws 3
     * bytes, makes 6 characters and keeps 5. Length 0 gives "".
     */
    @Nonnull
    static String randomString(int length) {
        Logger2.Dev.debug(logTag, LocationReflect.decodeString(""), length);
        NativeGathererWrapper nativeGathererWrapper = NativeGathererWrapper.getInstance();
        String randomToken = null;
        boolean useNative = nativeGathererWrapper.isLoaded();
        if (useNative) {
            randomToken = NativeGathererWrapper.getInstance().getRandomString(length);
            if (randomToken != null) {
                return randomToken;
            }
        }
        byte[] buf = new byte[(length + 1) / 2];
        secureRandom.nextBytes(buf);
        randomToken = StringUtils.toHex(buf);
        return (randomToken.length() <= length) ? randomToken : randomToken.substring(0, length);
    }

    /**
     * Returns null for a null string, a null key, or a string longer than MAX_VALUE_LEN
     * characters; otherwise uses the native xorStrings when loaded. The Java path outputs hex of
     * the decimal UTF-8 byte length followed by the bytes, each XORed with a key byte.
     */
    @Nullable
    static String xorWithKey(@Nullable String str, @Nullable String key) {
        if (str == null || str.length() > MAX_VALUE_LEN) return null;
        if (key == null) return null;

        if (NativeGathererWrapper.getInstance().isLoaded()) {
            return NativeGathererWrapper.getInstance().xorStrings(str, key);
        }

        byte[] strBytes = str.getBytes(StandardCharsets.UTF_8);
        // Only bits 1 and 3 of each key byte survive this mask, so each output byte differs from
        // its input only in those two bits.
        byte mask = 0xa;
        // The key must be non-empty: the length prefix always has at least one byte, and an empty
        // key has no byte at index 0.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // the output is prefixed with the decimal byte length of the input
        byte[] lengthBytes = (strBytes.length + "").getBytes(StandardCharsets.UTF_8);
        byte[] fullBuffer = new byte[strBytes.length + lengthBytes.length];
        int keyLen = keyBytes.length;
        int result_i = 0;
        int key_i = 0;

        // Example: str "A" and key "k": the length prefix "1" is 0x31 and 0x6B & 0x0A is 0x0A,
        // giving 0x3B; "A" (0x41) gives 0x4B; toHex then renders those two bytes.
        for (byte b : lengthBytes) {
            fullBuffer[result_i++] = (byte) (b ^ (keyBytes[key_i++] & mask));
            // The key index wraps so the key repeats, and it carries over into the next loop, so
            // the string bytes continue the key sequence where the length digits stopped.
            if (key_i >= keyLen) key_i = 0;
        }

        for (int str_index = 0; str_index < strBytes.length; str_index++) {
            fullBuffer[result_i++] = (byte) (strBytes[str_index] ^ (keyBytes[key_i++] & mask));
            if (key_i >= keyLen) key_i = 0;
        }

        return StringUtils.toHex(fullBuffer);
    }

    /**
     * Zeroes the byte at byteIndex (0 is least significant), computes crc8 over the result, and
     * writes the CRC into that byte. A reader can check it by zeroing the same byte and
     * recomputing. An index outside 0-7 returns data unchanged; for index 0, 0x1234 becomes 0x1200
     * with its CRC in the low byte.
     */
    static long updateCrcByte(long data, int byteIndex) {
        if (byteIndex < 0 || byteIndex > 7) return data;

        int byteShift = byteIndex * 8;
        data &= ~(0xFFL << byteShift);

        int crc;
        try {
            crc = StringUtils.crc8(data);
        } catch (Exception e) {
            CrashReporter.getInstance().reportException(e);
            return data;
        }

        return data | ((crc & 0xFFL) << byteShift);
    }

    /**
     * Base32-encodes with a lowercase alphabet and '=' padding, each 5-byte block giving 8
     * symbols. Null or empty input gives null, and the builder is sized as ceil(n/5)*8 plus 1.
     */
    static String base32Encode(byte[] input) {
        if (input == null || input.length == 0) {
            return null;
        }

        StringBuilder result = new StringBuilder((input.length + BASE32_BYTES_PER_BLOCK - 1) / BASE32_BYTES_PER_BLOCK * BASE32_CHARS_PER_BLOCK + 1);
        int srcPos = 0;
        int length = input.length;

        while (true) {
            if (length < 1)
                break;

            int blockSize = length < BASE32_BYTES_PER_BLOCK ? length : BASE32_BYTES_PER_BLOCK;
            int x1, x2, x3, x4, x5, x6, x7, x8;
            x1 = x2 = x3 = x4 = x5 = x6 = x7 = x8 = 0;

            // Cases fall through on purpose: a block of k bytes runs its own case and every
            // smaller one, filling symbols from the last byte back to the first, and each mask and
            // shift keeps sign extension out of the symbol values.
            switch (blockSize) {
                case 5:
                    x8 = (input[srcPos + 4] & 0x1f);
                    x7 = ((input[srcPos + 4] & 0xe0) >> 5);
                case 4:
                    x7 |= ((input[srcPos + 3] & 0x03) << 3);
                    x6 = ((input[srcPos + 3] & 0x7c) >> 2);
                    x5 = ((input[srcPos + 3] & 0x80) >> 7);
                case 3:
                    x5 |= ((input[srcPos + 2] & 0x0f) << 1);
                    x4 = ((input[srcPos + 2] & 0xf0) >> 4);
                case 2:
                    x4 |= ((input[srcPos + 1] & 0x01) << 4);
                    x3 = ((input[srcPos + 1] & 0x3e) >> 1);
                    x2 = ((input[srcPos + 1] & 0xc0) >> 6);
                case 1:
                    x2 |= ((input[srcPos + 0] & 0x07) << 2);
                    x1 = ((input[srcPos + 0] & 0xf8) >> 3);
            }

            srcPos += blockSize;
            length -= blockSize;

            // positions not covered by a short block become the padding character
            switch (blockSize) {
                case 1:
                    x3 = 32;
                    x4 = 32;
                case 2:
                    x5 = 32;
                case 3:
                    x6 = 32;
                    x7 = 32;
                case 4:
                    x8 = 32;
            }

            char[] alphabet = BASE32_ALPHABET;
            result.append(alphabet[x1]);
            result.append(alphabet[x2]);
            result.append(alphabet[x3]);
            result.append(alphabet[x4]);
            result.append(alphabet[x5]);
            result.append(alphabet[x6]);
            result.append(alphabet[x7]);
            result.append(alphabet[x8]);
        }
        return result.toString();
    }

    /**
     * Entries 0-31 are the five-bit symbols; the extra entry at index 32 is the '=' padding
     * selected by base32Encode for unused positions.
     */
    private static final char[] BASE32_ALPHABET = new char[]{
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '2', '3', '4', '5', '6', '7', '='
    };
}
