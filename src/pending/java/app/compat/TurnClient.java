/*
 * Builds and sends the two Allocate requests of a TURN exchange as raw STUN messages over a socket
 * owned by a TMXProfilingConnectionsInterface. doTurnConnection checks its inputs, stores them on
 * the instance, and sends a bare Allocate that carries only REQUESTED-TRANSPORT. When the reply
 * arrives, CallbackTurnUnAuth checks that it is an Allocate error response, copies its REALM and
 * NONCE into this instance's fields, and sends a second Allocate that adds USERNAME, REALM, NONCE
 * and a trailing MESSAGE-INTEGRITY HMAC. The message helpers share one layout: a 20-byte header
 * whose length field is the number of body bytes. appendAttribute both reads that field and
 * rewrites it, so attributes must be added in order, and integrity must be added last.
 */
package app.compat;

import com.lexisnexisrisk.threatmetrix.rl.TMXProfilingConnectionsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// TURN client that sends its STUN messages over ThreatMetrix RL's socket transport.
class TurnClient {

    /**
     * Size of every outgoing message buffer and of the reply buffer; because the header takes 20
     * bytes, appendAttribute refuses any attribute that would push the body past 1024 - 20 = 1004
     * bytes.
     */
    final static int BUFFER_LENGTH = 1024;

    /**
     * Header layout: 2-byte type, 2-byte body length, 4-byte cookie and 12-byte transaction ID;
     * every body offset in this class is counted from byte 20.
     */
    final static int HEADER_BYTES_SIZE = 20;
    final static int HEADER_TXN_SIZE = 12;

    /**
     * The STUN magic cookie, written big-endian into bytes 4 to 7 of every header that writeHeader
     * builds.
     */
    final static int COOKIE = 0x2112A442;

    // Attribute types
    final static short STUN_ATTRIBUTE_MESSAGE_INTEGRITY = 0x08;
    /**
     * Attribute type codes; getAttribute compares them with the big-endian type read from each
     * attribute header, and appendAttribute writes them in the same form.
     */
    final static short STUN_ATTRIBUTE_ERROR_CODE = 0x09;
    final static short STUN_ATTRIBUTE_USERNAME = 0x06;
    final static short STUN_ATTRIBUTE_NONCE = 0x15;
    final static short STUN_ATTRIBUTE_REALM = 0x14;
    final static short STUN_ATTRIBUTE_REQUESTED_TRANSPORT = 0x19;
    final static int CC_SHA1_DIGEST_LENGTH = 20;

    // Message types
    final static short STUN_ERROR_CLASS = 0x110;
    /**
     * The Allocate method; OR'ed with the error-class bits 0x110 it gives 0x113, the only reply
     * type validateResponse accepts.
     */
    final static short STUN_ALLOCATE_MSG = 0x3;

    /**
     * Each attribute starts with a 2-byte type and a 2-byte length before its value; the offset
     * arithmetic below uses the literal 4 for this header.
     */
    final static short ATTRIBUTE_HEADER_SIZE_BYTES = 4;

    /**
     * Log tag derived once in the static block and shared by every log call in the class and the
     * callback.
     */
    private static String TAG;

    /**
     * Set by doTurnConnection and later used by the callback, both to send the authenticated
     * request and to close the socket on failure.
     */
    TMXProfilingConnectionsInterface connection = null;
    /**
     * Source of the random 12-byte transaction ID, created once per client and reused for every
     * header.
     */
    private SecureRandom random;
    /**
     * Together with connectionId, this identifies the socket passed to every send and close call
     * made by this class and its callback.
     */
    private String socketKey;
    private int connectionId;
    private String username;
    private String password;
    /**
     * Realm and nonce stay null until validateResponse copies them from the server's error reply;
     * buildAuthRequest needs both of them.
     */
    private String realm;
    private String nonce;
    private String usernameSuffix;

    // Control-flow state counters; the guarded blocks that update them stay idle while they keep their initial values.
    public static int flowStateA;
    /**
     * flowStateA starts at 7646, which is 0x1dde, and flowStateB at 2405, which is 0x965. So tests
     * of the form (flowStateA ^ 0x1dde) != 0, flowStateA <= 7645, (flowStateB ^ 0x965) != 0 and
     * flowStateB <= 2404 are all false with these values, and their blocks are skipped.
     */
    public static int flowStateB;

    static {
        // Assigns the counters of Logger2 and StringDecoder before the first call to
        // Logger2.tagFor derives TAG.
        Logger2.stateCounterA = 7497;
        StringDecoder.stateCounterA = 2709;
        flowStateA = 7646;
        flowStateB = 2405;
        StringDecoder.stateCounterB = 7670;
        Logger2.stateCounterB = 5011;
        TAG = Logger2.tagFor(TurnClient.class);
    }

    /**
     * The connection stays null until doTurnConnection supplies one; the SecureRandom created here
     * serves every header this instance writes.
     */
    TurnClient() {

        this.connection = null;
        this.random = new SecureRandom();
    }


    /**
     * Starts the exchange. It proceeds only when socketKey, username, password and usernameSuffix
     * are all non-empty and conn is non-null; any failed check falls through to the single log
     * call at the end, and nothing is sent. On success it stores the inputs and sends the
     * unauthenticated Allocate. The rest of the exchange is driven by CallbackTurnUnAuth, so this
     * method returns before any reply arrives.
     */
    public void doTurnConnection(@Nonnull TMXProfilingConnectionsInterface conn,
                                 @Nonnull String socketKey,
                                 int connectionId,
                                 @Nonnull String username,
                                 @Nonnull String password,
                                 @Nonnull String usernameSuffix) {
        if (!WebStringUtils.isNullOrEmpty(socketKey)) {
            boolean usernameEmpty = WebStringUtils.isNullOrEmpty(username);
            // With flowStateA at 7646 this guard is false, so the loops inside are never entered.
            if (flowStateA <= 7645) {
                int prev;
                while (true) {
                    prev = flowStateA;
                    int state = prev + 26;
                    if (state != 65) {
                        if (state != 245) {
                            if (state != 345) {
                                if (state != 515) {
                                    continue;
                                }
                                break;
                            }
                        } else {
                            flowStateA = flowStateA * 34 % 82 % 28;
                        }
                        while (true) {
                            flowStateA = flowStateA * 28 >> 123;
                            flowStateA = flowStateA * 34 % 82 % 28;
                        }
                    }
                    flowStateA = flowStateA % 114 + prev + prev;
                    break;
                }
                while (true) {
                    flowStateA = (flowStateA >> 8) + prev;
                    flowStateA = flowStateA % 114 + prev + prev;
                }
            }
            // Username emptiness was computed above; the password is checked here, and the suffix
            // and connection are checked in the next condition.
            if (!usernameEmpty && !WebStringUtils.isNullOrEmpty(password)) {
                if ((flowStateA ^ 0x1dde) != 0) {
                    int prev;
                    do {
                        prev = flowStateA;
                    } while (prev + 130 != 86);
                    while (true) {
                        flowStateA = flowStateA + prev >> 119;
                    }
                }
                if (!WebStringUtils.isNullOrEmpty(usernameSuffix) && conn != null) {
                    Logger2.Dev.log(TAG, StringDecoder.decodeString(""));
                    int saved = flowStateA;
                    // The same value is tested at both guards so that they agree; with flowStateA
                    // at 0x1dde the XOR is zero and both blocks are skipped.
                    if ((saved ^ 0x1dde) != 0) {
                        while (flowStateA + 156 != 37) {
                        }
                        while (true) {
                            flowStateA = (flowStateA >> 109) * 88;
                        }
                    }
                    // The fields are stored before the request is sent because the callback reads
                    // them from this outer instance when the reply comes back.
                    this.connection = conn;
                    this.socketKey = socketKey;
                    if ((saved ^ 0x1dde) != 0) {
                        while (true) {
                            int prev = flowStateA;
                            int state = prev + 39;
                            if (state != 11) {
                                if (state != 85) {
                                    continue;
                                }
                                while (true) {
                                    flowStateA = (flowStateA >> 15) + prev;
                                }
                            }
                            flowStateA = prev % 29 * 33;
                            break;
                        }
                    }
                    this.connectionId = connectionId;
                    this.username = username;
                    // flowStateB starts at 2405, so this block is skipped and control goes
                    // straight to storing the password.
                    if (flowStateB <= 2404) {
                        settled: {
                            if (flowStateA > 7645) {
                                while (true) {
                                    int prevB = flowStateB;
                                    int state = prevB + 78;
                                    if (state == 5) {
                                        break settled;
                                    }
                                    if (state != 143) {
                                        continue;
                                    }
                                    flowStateB = (prevB ^ 0x98F) * 28;
                                    if (flowStateA <= 7645) {
                                        break;
                                    }
                                }
                            }
                            outer:
                            while (true) {
                                int prevA = flowStateA;
                                int state = prevA + 91;
                                if (state != 23) {
                                    if (state != 202) {
                                        continue;
                                    }
                                } else {
                                    flowStateA = prevA % 31 >> 81;
                                }
                                flowStateA = flowStateA + prevA ^ 0xFBD;
                                while (true) {
                                    int prevB = flowStateB;
                                    int innerState = prevB + 78;
                                    if (innerState == 5) {
                                        break outer;
                                    }
                                    if (innerState != 143) {
                                        continue;
                                    }
                                    flowStateB = (prevB ^ 0x98F) * 28;
                                    if (flowStateA <= 7645) {
                                        break;
                                    }
                                }
                            }
                        }
                        do {
                            flowStateB = flowStateB >> 113 ^ 0xff2;
                        } while ((flowStateA ^ 0x1dde) == 0);
                        while (true) {
                            int prevA = flowStateA;
                            if (prevA + 104 != 52) {
                                continue;
                            }
                            flowStateA = (prevA >> 96) % 15;
                        }
                    }
                    // The password and suffix are kept only for buildAuthRequest, which the
                    // callback calls after the first reply.
                    this.password = password;
                    this.usernameSuffix = usernameSuffix;

                    // The first request holds just the header and REQUESTED-TRANSPORT: 20 + 8 = 28
                    // bytes.
                    byte[] allocate_request = buildAllocateRequest();

                    if (null != allocate_request && allocate_request.length != 0) {

                        // A new callback per request. It reads the reply, validates it and sends
                        // the authenticated request on the same socket and connection id.
                        CallbackTurnUnAuth cb = new CallbackTurnUnAuth();
                        this.connection.sendSocketRequest(this.socketKey,
                                this.connectionId,
                                allocate_request,
                                false,
                                cb);
                        // Returning here skips the failure log at the end of the method.
                        return;
                    }
                    // Reached only when buildAllocateRequest returns null or an empty array; in
                    // that case no request is sent.
                    Logger2.Dev.log(TAG, StringDecoder.decodeString(""));
                    return;
                }
            }
        }
        // Reached when socketKey, username, password or usernameSuffix is empty, or conn is null.
        Logger2.Dev.log(TAG, StringDecoder.decodeString(""));
    }

    /**
     * Reads header bytes 2 and 3 as a big-endian signed short, which is the body length without
     * the 20-byte header. It returns -1 for buffers shorter than a header, and callers treat that
     * as failure. A length of 0x8000 or more would read as negative.
     */
    short readMessageLength(@Nonnull byte[] buffer) {
        if (buffer.length < 20) {
            return -1;
        } else {
            ByteBuffer temp = ByteBuffer.allocate(2);
            // put leaves the position at 2, so the rewind is needed; without it getShort would
            // have no bytes left to read and would throw.
            temp.put(buffer, 2, 2);
            ((Buffer) temp).rewind();
            return temp.getShort();
        }
    }

    /**
     * Reads header bytes 0 and 1, the message type, as a big-endian short, or -1 when the buffer
     * is shorter than a header.
     */
    short readMessageType(@Nonnull byte[] buffer) {
        if (buffer.length < 20) {
            return -1;
        } else {
            ByteBuffer temp = ByteBuffer.allocate(2);
            temp.put(buffer, 0, 2);
            ((Buffer) temp).rewind();
            return temp.getShort();
        }
    }

    /**
     * Walks the attributes after the header, looking for the first one of atrType, and returns a
     * copy of its unpadded value. It returns null when the attribute is not found, when the header
     * is too short, or when an attribute header or value would run past the buffer. Each step
     * advances by 4 plus the value length rounded up to a multiple of 4.
     */
    final byte[] getAttribute(@Nonnull byte[] buffer, short atrType) {
        short msgLength = readMessageLength(buffer);
        // With flowStateB at 0x965 the XOR is zero, so the walk starts at once.
        if ((flowStateB ^ 0x965) != 0) {
            if ((flowStateA ^ 0x1dde) == 0) {
                while (true) {
                    int prevB = flowStateB;
                    int state = prevB + 78;
                    if (state != 56) {
                        if (state != 137) {
                            continue;
                        }
                        do {
                            flowStateB = (flowStateB ^ 0xDE9) % 44;
                        } while (flowStateA > 7645);
                        while (true) {
                            int prevA = flowStateA;
                            int innerState = prevA + 117;
                            if (innerState != 17) {
                                if (innerState != 106) {
                                    continue;
                                }
                            } else {
                                flowStateA = prevA * 83 ^ 0x14FA;
                            }
                            flowStateA = flowStateA * 100 % 63 * 40;
                        }
                    }
                    flowStateB = prevB % 126 + prevB;
                    if (flowStateA <= 7645) {
                        break;
                    }
                }
            }
            while (true) {
                int prevA = flowStateA;
                int state = prevA + 26;
                if (state != 91) {
                    if (state != 147) {
                        continue;
                    }
                } else {
                    flowStateA = prevA % 89 ^ 0x833;
                }
                flowStateA = (flowStateA ^ 0x11C2) * 87 % 17;
            }
        }
        if (-1 != msgLength) {
            int position = 0;
            // position is an offset within the body; the attribute at that offset starts at
            // buffer[20 + position].
            while (position < msgLength) {
                // At least 4 bytes of attribute header must be present: 20 + position + 4 must not
                // exceed the buffer length.
                if (position < 0 || position + 24 > buffer.length) {
                    return null;
                }
                // One 2-byte buffer is reused for the type and the length; each value is read
                // after a rewind so that getShort starts at index 0.
                ByteBuffer temp = ByteBuffer.allocate(2);
                temp.put(new byte[]{buffer[position + 20], buffer[position + 21]});
                ((Buffer) temp).rewind();
                short type = temp.getShort();
                ((Buffer) temp).rewind();
                temp.put(new byte[]{buffer[position + 22], buffer[position + 23]});
                ((Buffer) temp).rewind();
                short len = temp.getShort();
                // The declared length must be non-negative and must fit with its 24-byte prefix
                // inside the buffer; otherwise the walk stops with null.
                if (len < 0 || position + 24 + len > buffer.length) {
                    return null;
                }
                // The step uses the padded length even though the copy below uses the declared
                // length.
                short paddedLength = this.padLength(len);
                // The copy holds exactly len bytes, so padding bytes never reach the caller.
                if (type == atrType) {
                    byte[] output = new byte[len];
                    System.arraycopy(buffer, position + 24, output, 0, len);
                    return output;
                }
                // When the caller asks for type 8, only the first attribute is examined; if it is
                // not type 8 the walk ends here with null.
                if (8 == atrType) {
                    return null;
                }
                // Example: REQUESTED-TRANSPORT with len 4 pads to 4, so position goes 0 to 8; a
                // 10-byte USERNAME then pads to 12, so 8 goes to 24. The sum is cast to short.
                position = (short) (position + 4 + paddedLength);
            }
        }
        // Also returned when msgLength is -1 or 0, because the loop body never runs.
        return null;
    }

    /**
     * Fills the 20-byte header: the given type, a zero length, the cookie and a fresh random
     * transaction ID. It returns false only when the buffer is shorter than a header. Every
     * message must start with this call, because appendAttribute places each attribute after the
     * current length.
     */
    boolean writeHeader(@Nonnull byte[] buffer, short messageType) {
        if (buffer.length < 20) {
            return false;
        } else {
            ByteBuffer temp = ByteBuffer.allocate(2);
            // Big-endian, as in all ByteBuffer writes here.
            temp.putShort(messageType);
            byte[] mt_bytes = temp.array();
            // Skipped with flowStateA at 0x1dde.
            if ((flowStateA ^ 0x1dde) != 0) {
                while (true) {
                    int prev = flowStateA;
                    int state = prev + 65;
                    if (state == 57) {
                        flowStateA = (prev + prev) * 39;
                        continue;
                    }
                    if (state == 196) {
                        flowStateA = prev * 110 + prev;
                        break;
                    }
                }
            }
            // The type bytes must be copied out before the rewind below, because temp.array()
            // returns the same backing array that the length write overwrites.
            buffer[0] = mt_bytes[0];
            buffer[1] = mt_bytes[1];
            ((Buffer) temp).rewind();
            // A zero length makes the first appended attribute land at byte 20.
            temp.putShort((short)0);
            byte[] length_bytes = temp.array();
            buffer[2] = length_bytes[0];
            buffer[3] = length_bytes[1];
            // A fresh 4-byte buffer, because the cookie is an int and temp only holds 2 bytes.
            temp = ByteBuffer.allocate(4);
            temp.putInt(COOKIE);
            byte[] cookie_bytes = temp.array();
            buffer[4] = cookie_bytes[0];
            // Skipped with flowStateA at 7646; the cookie copy continues with bytes 1 to 3.
            if (flowStateA <= 7645) {
                while (true) {
                    int prev = flowStateA;
                    int state = prev + 78;
                    if (state != 45) {
                        if (state != 126) {
                            if (state != 325) {
                                continue;
                            }
                        } else {
                            flowStateA = prev % 99 >> 20;
                        }
                        while (true) {
                            flowStateA = flowStateA % 34 * 49 >> 90;
                        }
                    }
                    flowStateA = prev % 21 + prev;
                    break;
                }
            }
            buffer[5] = cookie_bytes[1];
            buffer[6] = cookie_bytes[2];
            buffer[7] = cookie_bytes[3];
            // Each header gets a new random ID, so the unauthenticated and authenticated requests
            // carry different transaction IDs.
            byte[] txnid = new byte[HEADER_TXN_SIZE];
            this.random.nextBytes(txnid);
            System.arraycopy(txnid, 0, buffer, 8, 12);
            return true;
        }
    }

    /**
     * Appends REQUESTED-TRANSPORT with a 4-byte value, which grows the header length by 8. It
     * returns false for a buffer shorter than a header or when appendAttribute refuses the
     * attribute.
     */
    boolean addRequestedTransport(@Nonnull byte[] buffer) {
        // Both guarded blocks below test this saved value; with 7646 neither runs.
        int saved = flowStateA;
        if (saved <= 7645) {
            while (true) {
                int prev = flowStateA;
                int state = prev + 52;
                if (state != 58) {
                    if (state != 247) {
                        if (state != 382) {
                            if (state != 397) {
                                continue;
                            }
                        } else {
                            flowStateA = (prev + prev ^ 0x95D) + prev;
                        }
                        flowStateA = flowStateA * 58 % 111 >> 33;
                    }
                    while (true) {
                        flowStateA = (flowStateA ^ 0x14F6) >> 3;
                    }
                }
                flowStateA = (prev ^ 0xF88) + prev;
            }
        }
        if ((saved ^ 0x1dde) != 0) {
            while (true) {
                int prev = flowStateA;
                int state = prev + 13;
                if (state != 41) {
                    if (state != 237) {
                        if (state != 395) {
                            continue;
                        }
                        flowStateA = (prev >> 11) * 41 ^ 0xE79;
                        break;
                    }
                    while (true) {
                        flowStateA *= 300;
                    }
                }
                flowStateA = (prev ^ 0xEBC) + prev + prev;
            }
        }
        // The protocol number, 17 for UDP, then three reserved zero bytes.
        byte[] data = new byte[]{17, 0, 0, 0};
        return buffer.length < 20 ? false : appendAttribute(buffer, STUN_ATTRIBUTE_REQUESTED_TRANSPORT, data);
    }

    /**
     * Appends a MESSAGE-INTEGRITY attribute and fills it with an HMAC of everything before it. A
     * placeholder of 20 zero bytes is appended first, so the header length already counts the
     * integrity attribute when the hash is computed. The digest then replaces the placeholder. It
     * returns false when the append fails, and throws when the algorithm is unavailable or the key
     * is rejected.
     */
    boolean addMessageIntegrity(@Nonnull byte[] buffer, @Nonnull byte[] hashKey) throws NoSuchAlgorithmException, InvalidKeyException {
        // This must be read before the append below changes the length field.
        short msgLength = this.readMessageLength(buffer);
        // Example: a body of 48 bytes gives digestLength 68, which covers the header and the
        // existing attributes.
        int digestLength = msgLength + 20;
        // Skipped with flowStateA at 0x1dde.
        if ((flowStateA ^ 0x1dde) != 0) {
            while (true) {
                int prev = flowStateA;
                int state = prev + 26;
                if (state != 18) {
                    if (state != 81) {
                        if (state != 200) {
                            if (state != 341) {
                                continue;
                            }
                        } else {
                            flowStateA = prev + prev >> 103 ^ 0xD81;
                        }
                        flowStateA = flowStateA % 69 + prev;
                    }
                    while (true) {
                        flowStateA = (flowStateA ^ 0xD54) % 51 ^ 0xEAD;
                    }
                }
                while (true) {
                    flowStateA = flowStateA * 16 % 103 + prev;
                }
            }
        }
        byte[] dig_value = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // After this call the header length is msgLength + 24, and that value is included in the
        // bytes hashed below.
        if (!this.appendAttribute(buffer, STUN_ATTRIBUTE_MESSAGE_INTEGRITY, dig_value)) {
            return false;
        } else {
            // The key bytes come from the caller, and the algorithm name is decoded at run time
            // for both the key spec and the Mac.
            SecretKeySpec signingKey = new SecretKeySpec(hashKey, StringDecoder.decodeString(""));
            Mac mac = Mac.getInstance(StringDecoder.decodeString(""));
            mac.init(signingKey);
            // Only the first digestLength bytes are hashed, so the placeholder attribute itself is
            // excluded.
            mac.update(buffer, 0, digestLength);
            byte[] digest = mac.doFinal();
            // The digest goes after the attribute's 4-byte header: with digestLength 68 it fills
            // bytes 72 to 91.
            System.arraycopy(digest, 0, buffer, digestLength + 4, 20);
            return true;
        }
    }

    /**
     * Rounds a length up to the next multiple of 4, because attribute values are padded to 4-byte
     * boundaries: 0 stays 0, 5 gives 8, 8 stays 8 and 13 gives 16.
     */
    short padLength(short len) {
        return (short)(len + 3 & -4);
    }

    /**
     * Writes one attribute right after the current body: its type, its unpadded length, then its
     * value. It then sets the header length to the old length plus 4 plus the padded value length.
     * It returns false for a short buffer, for a -1 length, or when the result would overflow a
     * short or pass the end of the buffer.
     */
    boolean appendAttribute(@Nonnull byte[] buffer, short atrType, @Nonnull byte[] atrData) {
        if (buffer.length < 20) {
            return false;
        } else {
            short msgLength = this.readMessageLength(buffer);
            // With flowStateB at 0x965 this whole block is skipped.
            if ((flowStateB ^ 0x965) != 0) {
                int prevB;
                while (true) {
                    prevB = flowStateB;
                    int state = prevB + 65;
                    if (state == 79) {
                        break;
                    }
                    if (state != 126) {
                        if (state != 296) {
                            continue;
                        }
                        do {
                            flowStateB = flowStateB * 11 >> 1;
                        } while (flowStateA > 7645);
                        int prevA;
                        while (true) {
                            prevA = flowStateA;
                            int innerState = prevA + 221;
                            if (innerState != 47) {
                                if (innerState == 126) {
                                    flowStateA = (prevA + prevA) * 64;
                                    continue;
                                }
                                if (innerState != 262) {
                                    if (innerState != 386) {
                                        continue;
                                    }
                                    break;
                                }
                            } else {
                                flowStateA = (prevA ^ 0x1561) % 47;
                            }
                            flowStateA = flowStateA % 110 * 56 + prevA;
                            break;
                        }
                        while (true) {
                            flowStateA = (flowStateA * 35 + prevA) % 81;
                        }
                    }
                    while (true) {
                        int sumState = flowStateB + prevB;
                        if ((flowStateA ^ 0x1dde) != 0) {
                            int prevA;
                            do {
                                prevA = flowStateA;
                            } while (prevA + 234 != 45);
                            flowStateA = (prevA + prevA) % 95 ^ 0x87A;
                        }
                        flowStateB = (sumState >> 114) * 25;
                        if (flowStateA <= 7645) {
                            int prevA;
                            do {
                                prevA = flowStateA;
                            } while (prevA + 208 != 77);
                            flowStateA = (prevA >> 12) % 17 % 14;
                        }
                    }
                }
                flowStateB = (prevB ^ 0x503) % 99;
                if ((flowStateA ^ 0x1dde) != 0) {
                    while (true) {
                        int prevA = flowStateA;
                        int state = prevA + 26;
                        int next;
                        if (state != 18) {
                            if (state != 69) {
                                if (state != 118) {
                                    if (state != 252) {
                                        continue;
                                    }
                                } else {
                                    flowStateA = flowStateA * 73 ^ 0x12EC;
                                }
                            } else {
                                flowStateA = (prevA + prevA) * 78;
                                flowStateA = flowStateA * 73 ^ 0x12EC;
                            }
                            next = flowStateA % 34 % 12;
                        } else {
                            next = (prevA + prevA) % 90 >> 124;
                        }
                        flowStateA = next;
                    }
                }
            }
            // -1 here can come only from a buffer shorter than 20 bytes, which the check above
            // already rejects.
            if (-1 == msgLength) {
                return false;
            } else {
                // The data length is cast to short before padding, so values longer than 32767
                // bytes would wrap.
                short paddedLength = this.padLength((short)atrData.length);
                // Both guards below test this saved value, and with 7646 neither block runs.
                int saved = flowStateA;
                if (saved <= 7645) {
                    while (true) {
                        int prev = flowStateA;
                        int state = prev + 52;
                        if (state != 61) {
                            if (state == 211) {
                                flowStateA = (prev ^ 0x11B5) * 20;
                                continue;
                            }
                            int next;
                            if (state != 374) {
                                if (state != 567) {
                                    continue;
                                }
                                next = (prev ^ 0xE8A) + prev;
                            } else {
                                next = (flowStateA ^ 0x407) >> 97;
                            }
                            flowStateA = next;
                        }
                        while (true) {
                            flowStateA = flowStateA + prev >> 109;
                            flowStateA = (flowStateA ^ 0x407) >> 97;
                        }
                    }
                }
                // Example: with a body of 8 and a 10-byte value, padding gives 12, so dataLength
                // is 8 + 4 + 12 = 24.
                short dataLength = (short)(msgLength + 4 + paddedLength);
                if (saved <= 7645) {
                    int prev;
                    do {
                        prev = flowStateA;
                    } while (prev + 299 != 12);
                    flowStateA = (prev >> 86) + prev ^ 0x968;
                }
                // Skipped with flowStateB at 0x965.
                if ((flowStateB ^ 0x965) != 0) {
                    while (true) {
                        int prevB = flowStateB;
                        int state = prevB + 78;
                        advance: {
                            if (state != 36) {
                                if (state != 95) {
                                    if (state != 211) {
                                        if (state != 296) {
                                            continue;
                                        }
                                        break advance;
                                    }
                                    while (true) {
                                        flowStateB = (flowStateB + prevB) % 111 % 4;
                                    }
                                }
                            } else {
                                flowStateB ^= 0x281;
                            }
                            flowStateB = (flowStateB ^ 0x714) + prevB;
                            if (flowStateA <= 7645) {
                                break;
                            }
                        }
                        do {
                            flowStateB = flowStateB + prevB >> 23 ^ 0xD16;
                            if (flowStateA <= 7645) {
                                int prevA;
                                do {
                                    prevA = flowStateA;
                                } while (prevA + 143 != 76);
                                while (true) {
                                    flowStateA = (flowStateA >> 31) + prevA;
                                }
                            }
                            flowStateB ^= 0x281;
                            flowStateB = (flowStateB ^ 0x714) + prevB;
                        } while (flowStateA > 7645);
                        break;
                    }
                    int prevA;
                    while (true) {
                        prevA = flowStateA;
                        int state = prevA + 182;
                        if (state == 41) {
                            break;
                        }
                        if (state != 218) {
                            continue;
                        }
                        flowStateA = (prevA >> 53 ^ 0x1388) >> 67;
                    }
                    while (true) {
                        flowStateA = flowStateA + prevA ^ 0x689;
                    }
                }
                // dataLength < msgLength catches short wrap-around, and the second test keeps 20 +
                // dataLength within the buffer, which is at most 1004 body bytes for a 1024-byte
                // buffer.
                if (dataLength < msgLength || buffer.length - 20 < dataLength) {
                    return false;
                } else {
                    ByteBuffer temp = ByteBuffer.allocate(2);
                    temp.putShort(atrType);
                    byte[] atr_bytes = temp.array();
                    // The type goes at 20 + msgLength, right where the previous attribute ended.
                    buffer[msgLength + 20] = atr_bytes[0];
                    buffer[msgLength + 21] = atr_bytes[1];
                    ((Buffer) temp).rewind();
                    // The unpadded length is written; readers such as getAttribute pad it again
                    // themselves.
                    temp.putShort((short)atrData.length);
                    byte[] len_bytes = temp.array();
                    // Skipped with flowStateA at 0x1dde, and the length bytes are then copied one
                    // at a time.
                    if ((flowStateA ^ 0x1dde) != 0) {
                        while (true) {
                            int prev = flowStateA;
                            int state = prev + 65;
                            if (state != 21) {
                                if (state == 73) {
                                    break;
                                }
                                if (state != 165) {
                                    continue;
                                }
                            } else {
                                flowStateA = prev >> 15;
                            }
                            flowStateA = flowStateA * 56 % 60;
                            break;
                        }
                        flowStateA = flowStateA % 54 >> 115;
                    }
                    buffer[msgLength + 22] = len_bytes[0];
                    if (flowStateA <= 7645) {
                        while (true) {
                            int prev = flowStateA;
                            int state = prev + 117;
                            if (state != 77) {
                                int next;
                                if (state != 261) {
                                    if (state != 334) {
                                        continue;
                                    }
                                    next = prev ^ 0x8AA;
                                } else {
                                    next = (prev >> 114 ^ 0xD80) >> 58;
                                }
                                flowStateA = next;
                            }
                            while (true) {
                                flowStateA = flowStateA % 56 >> 86;
                            }
                        }
                    }
                    buffer[msgLength + 22 + 1] = len_bytes[1];
                    // The value starts after the 4-byte attribute header. Padding bytes are not
                    // written, so they keep whatever the buffer held, which is zero in a freshly
                    // allocated array.
                    System.arraycopy(atrData, 0, buffer, msgLength + 4 + 20, atrData.length);
                    // The header length is updated last; for a buffer of at least 20 bytes this
                    // always returns true.
                    return this.setMessageLength(buffer, dataLength);
                }
            }
        }
    }

    /**
     * Overwrites header bytes 2 and 3 with the given body length in big-endian order, and returns
     * false only for a buffer shorter than a header.
     */
    boolean setMessageLength(@Nonnull byte[] buffer, short length) {
        if (buffer.length < 20) {
            return false;
        } else {
            ByteBuffer temp = ByteBuffer.allocate(2);
            temp.putShort(length);
            byte[] len_bytes = temp.array();
            // Skipped with flowStateB at 0x965.
            if ((flowStateB ^ 0x965) != 0) {
                int state;
                do {
                    int prevB = flowStateB;
                    state = prevB + 26;
                    if (state == 93) {
                        int scaled = (prevB >> 26) * 37;
                        if ((flowStateA ^ 0x1dde) != 0) {
                            while (true) {
                                int prevA = flowStateA;
                                if (prevA + 117 != 4) {
                                    continue;
                                }
                                flowStateA = prevA * 106 % 27 ^ 0xA9C;
                            }
                        }
                        flowStateB = scaled % 23;
                        break;
                    }
                } while (state != 214);
                do {
                    flowStateB = (flowStateB >> 90) * 10;
                } while ((flowStateA ^ 0x1dde) == 0);
                while (true) {
                    int prevA = flowStateA;
                    int sumState = prevA + 65;
                    if (sumState != 56) {
                        if (sumState == 61) {
                            while (true) {
                                flowStateA >>= 24;
                            }
                        }
                        if (sumState != 239) {
                            if (sumState != 438) {
                                continue;
                            }
                            flowStateA = (prevA ^ 0x10FD) % 84;
                            continue;
                        }
                        flowStateA = prevA % 71 % 111;
                    }
                    while (true) {
                        flowStateA = flowStateA * 72 + prevA + prevA;
                    }
                }
            }
            buffer[2] = len_bytes[0];
            buffer[2 + 1] = len_bytes[1];
            return true;
        }
    }

    /**
     * Makes one read of up to expectedLength bytes into the start of the buffer and returns the
     * count, which is 0 when nothing was read and -1 at end of stream.
     */
    int readResponse(@Nonnull InputStream in, @Nonnull byte[] buffer, int expectedLength) throws IOException {
        // Skipped with flowStateA at 0x1dde.
        if ((flowStateA ^ 0x1dde) != 0) {
            int prev;
            do {
                prev = flowStateA;
            } while (prev + 13 != 23);
            flowStateA = (prev % 121 % 109);
        }
        // A single read may return fewer bytes than the reply holds; there is no loop, so a reply
        // split across reads is only partly captured.
        int numRead = in.read(buffer, 0, expectedLength);
        // Skipped with flowStateA at 7646.
        if (flowStateA <= 7645) {
            while (true) {
                int prev = flowStateA;
                int sumState = prev + 39;
                if (sumState == 18) {
                    flowStateA = (prev * 55 >> 44);
                    break;
                }
                if (sumState == 73) {
                    flowStateA = (prev + prev) * 2132;
                    break;
                }
            }
        }
        // Zero is logged and passed on. A -1 is returned unchanged, and the caller rejects both
        // because they are under the header size.
        if (numRead == 0) {
            Logger2.Dev.log(TAG, StringDecoder.decodeString(""));
            return 0;
        } else {
            return numRead;
        }
    }

    /**
     * Builds the second, authenticated Allocate: a header, REQUESTED-TRANSPORT, USERNAME, REALM,
     * NONCE, then MESSAGE-INTEGRITY keyed on the credentials. It returns a copy trimmed to the
     * header plus the body. It returns null when the header cannot be written, when the key bytes
     * are empty, or when the HMAC setup throws.
     */
    byte[] buildAuthRequest(@Nonnull String username,
                            @Nonnull String password,
                            String usernameSuffix,
                            @Nonnull String realm,
                            @Nonnull String nonce) {
        try {
            byte[] buffer = new byte[BUFFER_LENGTH];
            // The same Allocate type as the first request, but writeHeader gives it a new
            // transaction ID.
            if (this.writeHeader(buffer, STUN_ALLOCATE_MSG)) {
                this.addRequestedTransport(buffer);

                // The USERNAME value joins a decoded string, the username and the password, and
                // appends the suffix only when it is non-empty.
                String hashBuilder = StringDecoder.decodeString("") + username + "" + password;
                if (usernameSuffix.length() > 0) {
                    hashBuilder += "" + usernameSuffix;
                }

                // USERNAME, REALM and NONCE are appended before integrity because the HMAC covers
                // only the bytes that precede it.
                this.appendAttribute(buffer, STUN_ATTRIBUTE_USERNAME, hashBuilder.getBytes(StandardCharsets.UTF_8));
                this.appendAttribute(buffer, STUN_ATTRIBUTE_REALM, realm.getBytes(StandardCharsets.UTF_8));
                this.appendAttribute(buffer, STUN_ATTRIBUTE_NONCE, nonce.getBytes(StandardCharsets.UTF_8));

                // The HMAC key is built by WebStringUtils.toBytes from the username value, the
                // realm and the password.
                byte[] bytes = WebStringUtils.toBytes(hashBuilder + "" + realm + "" + password);
                if (null != bytes && bytes.length != 0) {
                    // After this call the length field includes the 24-byte integrity attribute.
                    this.addMessageIntegrity(buffer, bytes);

                    short length = this.readMessageLength(buffer);
                    if (-1 == length) {
                        return null;
                    }

                    // Trims to header plus body: for example, a body of 92 gives a 112-byte array.
                    return Arrays.copyOfRange(buffer, 0, length + 20);
                } else {
                    return null;
                }
            }
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Failures of the HMAC algorithm or key are reported, and the method then falls
            // through to return null.
            CrashReporter.getInstance().report(e);
        }

        return null;
    }


    /**
     * Builds the first, unauthenticated Allocate: a header plus REQUESTED-TRANSPORT, with no
     * credentials. It returns a copy trimmed to the 28 bytes that these produce.
     */
    byte[] buildAllocateRequest() {
        byte[] buffer = new byte[BUFFER_LENGTH];
        // Skipped with flowStateA at 0x1dde.
        if ((flowStateA ^ 0x1dde) != 0) {
            while (true) {
                int prev = flowStateA;
                int state = prev + 13;
                if (state != 1) {
                    if (state != 75) {
                        if (state != 210) {
                            if (state != 213) {
                                continue;
                            }
                            flowStateA = prev >> 46 >> 93;
                            continue;
                        }
                        while (true) {
                            flowStateA = (flowStateA ^ 0xB15) >> 101;
                        }
                    }
                    flowStateA = prev * 23 >> 90;
                }
                while (true) {
                    flowStateA = (flowStateA >> 115 ^ 0x52C) * 11;
                }
            }
        }
        // A 1024-byte buffer always passes the header-size check, so this null branch is reached
        // only if writeHeader's size test fails.
        if (!this.writeHeader(buffer, STUN_ALLOCATE_MSG)) {
            return null;
        } else {
            this.addRequestedTransport(buffer);
            // With flowStateB at 0x965 the block under this label is skipped, and control goes
            // straight to reading the length.
            advance: {
                if ((flowStateB ^ 0x965) != 0) {
                    if (flowStateA > 7645) {
                        while (true) {
                            int prevB = flowStateB;
                            int state = prevB + 39;
                            if (state != 72) {
                                if (state != 217) {
                                    if (state != 293) {
                                        continue;
                                    }
                                    int prevA;
                                    do {
                                        int mixed = flowStateB ^ 0x13B9;
                                        prevA = flowStateA;
                                        if (prevA <= 7645) {
                                            while (true) {
                                                int innerPrev = flowStateA;
                                                int innerState = innerPrev + 117;
                                                if (innerState != 86) {
                                                    if (innerState == 214) {
                                                        while (true) {
                                                            flowStateA = (flowStateA ^ 0xF4C) % 38;
                                                        }
                                                    }
                                                    if (innerState == 388) {
                                                        while (true) {
                                                            flowStateA = flowStateA % 53 + innerPrev;
                                                        }
                                                    }
                                                    if (innerState != 517) {
                                                        continue;
                                                    }
                                                } else {
                                                    flowStateA = (innerPrev ^ 0x4B6) >> 92;
                                                }
                                                flowStateA = (flowStateA ^ 0x3FB) % 19 + innerPrev;
                                            }
                                        }
                                        flowStateB = mixed + prevB >> 30;
                                    } while (prevA > 7645);
                                    while (true) {
                                        int innerPrev = flowStateA;
                                        int innerState = innerPrev + 91;
                                        if (innerState != 55) {
                                            if (innerState != 97) {
                                                continue;
                                            }
                                            flowStateA = innerPrev % 40 + innerPrev;
                                            continue;
                                        }
                                        flowStateA = innerPrev >> 11 ^ 0x14A7;
                                    }
                                }
                                flowStateB = prevB >> 60 >> 68;
                                break advance;
                            }
                            flowStateB = (prevB ^ 0x12F1) >> 57;
                            if (flowStateA <= 7645) {
                                break;
                            }
                        }
                    }
                    while (true) {
                        int prevA = flowStateA;
                        int state = prevA + 39;
                        if (state != 22) {
                            if (state != 101) {
                                continue;
                            }
                        } else {
                            flowStateA = prevA * 87 % 18 + prevA;
                        }
                        flowStateA = flowStateA >> 62 >> 78 ^ 0x839;
                    }
                }
            }

            // The length field is 8 at this point, so the copy is 20 + 8 = 28 bytes.
            short length = this.readMessageLength(buffer);
            if (-1 == length) {
                return null;
            } else {
                return Arrays.copyOfRange(buffer, 0, length + 20);
            }
        }
    }

    // Handles the reply to the unauthenticated allocate request and sends the authenticated one.
    class CallbackTurnUnAuth implements TMXProfilingConnectionsInterface.TMXCallback {
        /**
         * Log texts and the expected error prefix, all filled by clearStrings from decoded strings
         * when the class initializes.
         */
        static String exceptionLogPrefix;
        static String successLog;
        static String expectedPrefix;
        static String errorCodeLogPrefix;
        static String errorCodeLogSuffix;
        static String badLengthLogPrefix;
        static String badLengthLogSuffix;
        static String allocateFailLog;
        /**
         * flowStateC starts at 6722, which is 0x1A42, and flowStateD at 5507. The guards in this
         * class compare against 0x1A42, 6721 and 5506, so with these values their blocks are
         * skipped.
         */
        public static int flowStateC;
        public static int flowStateD;

        static {
            StringDecoder.stateCounterA = 2709;
            flowStateC = 6722;
            flowStateD = 5507;
            // The constant 6722 ^ 0x1A42 is zero, so this block never runs, and the initializer
            // goes on to set StringDecoder's counter and fill the strings.
            if ((6722 ^ 0x1A42) != 0) {
                int prev;
                while (true) {
                    prev = flowStateC;
                    int state = prev + 13;
                    if (state != 67) {
                        if (state == 164) {
                            while (true) {
                                flowStateC = flowStateC * 49 % 66 ^ 0x1385;
                            }
                        }
                        if (state != 296) {
                            if (state != 318) {
                                continue;
                            }
                            break;
                        }
                    } else {
                        flowStateC ^= 0x184E;
                    }
                    flowStateC = (flowStateC * 61 + prev) % 55;
                    break;
                }
                while (true) {
                    flowStateC = (flowStateC ^ 0xB48) + prev;
                    flowStateC ^= 0x184E;
                    flowStateC = (flowStateC * 61 + prev) % 55;
                }
            }
            StringDecoder.stateCounterB = 7670;
            // Runs once at class initialization, so every log string is set before the first
            // onComplete.
            clearStrings(false);
        }

        /**
         * Assigns every static string from StringDecoder. Passing true makes one nested call with
         * false and then assigns the same fields again, so either argument leaves all eight fields
         * set.
         */
        public static void clearStrings(boolean zPassTrue) {
            if (zPassTrue) {
                clearStrings(false);
            }
            exceptionLogPrefix = StringDecoder.decodeString("");
            errorCodeLogPrefix = StringDecoder.decodeString("");
            errorCodeLogSuffix = StringDecoder.decodeString("");
            badLengthLogPrefix = StringDecoder.decodeString("");
            successLog = StringDecoder.decodeString("");
            expectedPrefix = StringDecoder.decodeString("");
            allocateFailLog = StringDecoder.decodeString("");
            badLengthLogSuffix = StringDecoder.decodeString("");
        }

        CallbackTurnUnAuth() {
        }

        /**
         * Handles the reply to the first Allocate. Only response code -20 with a stream proceeds.
         * The reply is read, and it must be a valid Allocate error with realm and nonce. If so,
         * the authenticated request is sent on the same socket and the method returns true. Every
         * failure path except an IOException closes the socket and returns false.
         */
        @Override
        public boolean onComplete(TMXProfilingConnectionsInterface.TMXHttpResponseCode response, InputStream data) {
            try {
                // Any other response code, or a null stream, is logged together with the response
                // and ends the exchange.
                if (response.getHttpResponseCode() != -20 || data == null) {
                    Logger2.Dev.log(TAG, errorCodeLogPrefix + response + errorCodeLogSuffix);
                    connection.closeSocket(socketKey, connectionId);
                    return false;
                } else {
                    // A fresh buffer for each reply, sized like the requests, so at most 1024
                    // bytes are examined.
                    byte[] responseBuffer = new byte[BUFFER_LENGTH];
                    int numRead = readResponse(data, responseBuffer, BUFFER_LENGTH);
                    // numRead below 20 covers -1, 0 and a partial header. The short-circuit means
                    // validateResponse runs only when a full header was read.
                    if (numRead < HEADER_BYTES_SIZE || !this.validateResponse(responseBuffer)) {
                        Logger2.Dev.log(TAG, badLengthLogPrefix + numRead + badLengthLogSuffix);
                        connection.closeSocket(socketKey, connectionId);
                        return false;
                    } else {
                        // The realm and nonce passed here were just stored on the outer instance
                        // by validateResponse.
                        byte[] authRequest = TurnClient.this.buildAuthRequest(username, password, usernameSuffix, realm, nonce);
                        if (null != authRequest && authRequest.length != 0) {
                            // Sent with true and no callback, so any reply to the authenticated
                            // request is not handled by this class.
                            connection.sendSocketRequest(socketKey, connectionId, authRequest, true, null);
                            Logger2.Dev.log(TAG, successLog);
                            return true;
                        } else {
                            // Building the authenticated request failed, for example because the
                            // key bytes were empty, so the socket is closed.
                            Logger2.Dev.log(TAG, allocateFailLog);
                            connection.closeSocket(socketKey, connectionId);
                            return false;
                        }
                    }
                }
            }
            catch (IOException e) {
                // A read failure is logged and true is returned, and the socket is left open on
                // this path.
                Logger2.Dev.log(TAG, exceptionLogPrefix + e);
                return true;
            }
        }

        /**
         * Accepts the reply only when its type is 0x113, an Allocate error, and it carries a
         * non-empty ERROR-CODE whose reason text matches the expected prefix. As side effects, a
         * non-empty REALM or NONCE in the reply overwrites the outer realm or nonce. It returns
         * true only when both fields end up non-empty.
         */
        boolean validateResponse(@Nonnull byte[] buffer) {
            // An allocate error response is expected here
            if (TurnClient.this.readMessageType(buffer) != (STUN_ERROR_CLASS | STUN_ALLOCATE_MSG)) {
                return false;
            } else {
                // The lookup returns null when the attribute is missing or malformed, and that
                // null leads to the false result below.
                byte[] errCode = TurnClient.this.getAttribute(buffer, STUN_ATTRIBUTE_ERROR_CODE);
                // With flowStateD at 5507 this guard is false, and the whole block is skipped.
                if (flowStateD <= 5506) {
                    if (flowStateC <= 6721) {
                        while (true) {
                            int prevC = flowStateC;
                            int state = prevC + 130;
                            if (state != 80) {
                                int next;
                                if (state != 104) {
                                    if (state != 238) {
                                        if (state != 376) {
                                            continue;
                                        }
                                        flowStateC = (prevC * 122 ^ 0x13D8) + prevC;
                                        break;
                                    }
                                    next = (flowStateC ^ 0x5E5) + prevC;
                                } else {
                                    next = (prevC ^ 0x1558) % 61;
                                }
                                flowStateC = next;
                            }
                            while (true) {
                                flowStateC = (flowStateC >> 5 ^ 0xC49) % 33;
                                flowStateC = (flowStateC ^ 0x5E5) + prevC;
                            }
                        }
                    }
                    int prevD;
                    while (true) {
                        prevD = flowStateD;
                        int state = prevD + 117;
                        if (state == 88) {
                            break;
                        }
                        if (state == 211) {
                            flowStateD = (prevD >> 119) % 54 >> 86;
                            continue;
                        }
                        if (state == 253) {
                            flowStateD = (prevD ^ 0xDF9) * 96 ^ 0xC83;
                            break;
                        }
                    }
                    flowStateD = (flowStateD ^ 0x66C) + prevD;
                    if (flowStateC <= 6721) {
                        int prevC;
                        do {
                            prevC = flowStateC;
                        } while (prevC + 182 != 90);
                        flowStateC = (prevC % 117 ^ 0xB8E) * 112;
                    }
                }

                // A missing or empty ERROR-CODE rejects the reply.
                if (null != errCode && errCode.length != 0) {
                    // Decoded with the platform default charset, as are the realm and nonce below.
                    String errString = new String(errCode);
                    // In an ERROR-CODE value, bytes 0 to 3 hold reserved bits, the class and the
                    // number, so the reason phrase starts at index 4. It is compared
                    // case-insensitively with expectedPrefix, and a value too short to hold the
                    // prefix fails.
                    if (!errString.regionMatches(true, 4, expectedPrefix, 0, expectedPrefix.length())) {
                        return false;
                    } else {
                        // Realm and nonce are replaced only when the reply carries non-empty
                        // values; otherwise the earlier field values remain.
                        byte[] realmData = TurnClient.this.getAttribute(buffer, STUN_ATTRIBUTE_REALM);
                        if (null != realmData && realmData.length != 0) {
                            realm = new String(realmData);
                        }

                        byte[] nonceData = TurnClient.this.getAttribute(buffer, STUN_ATTRIBUTE_NONCE);
                        if (null != nonceData && nonceData.length != 0) {
                            nonce = new String(nonceData);
                        }

                        // Both values must be non-empty, because buildAuthRequest puts them into
                        // REALM, NONCE and the HMAC key.
                        return WebStringUtils.isNonEmpty(realm) && WebStringUtils.isNonEmpty(nonce);
                    }
                } else {
                    return false;
                }
            }
        }
    }
}
