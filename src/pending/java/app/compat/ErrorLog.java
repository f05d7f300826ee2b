/*
 * Gathers error and log messages into one process-wide set that callers can read back as a single
 * string or clear. logError and logRecord write to the developer logger and then record,
 * logSecurityException records only SecurityExceptions after a substring replacement, and
 * reportAll feeds a whole set in. Every path ends in addEntry, which strips at most one known
 * prefix before inserting under the shared lock. The class cannot be instantiated, and the set and
 * lock exist only after the static initializer has run.
 */
package app.compat;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*package*/ class ErrorLog {
    private ErrorLog() {}

    /**
     * A HashSet, so repeated messages collapse into one entry and the read-back order is not
     * insertion order; every access holds lock.
     */
    private static final Set<String> entries;
    private static final Object lock;
    public static int seqA;
    public static int seqB;
    private static String tagA, tagB;

    static {
        // Loading this class also assigns LocationReflect's counters, so those shared values
        // change too.
        LocationReflect.counterA = 2709;
        seqA = 3151;
        seqB = 7504;
        LocationReflect.counterB = 7670;
        tagA = LocationReflect.decodeString("");
        tagB = LocationReflect.decodeString("");
        entries = new HashSet<String>();
        lock = new Object();
    }

    /**
     * Each element is passed to addEntry in iterator order; paramSet must not be null.
     */
    static void reportAll(Set<String> paramSet) {
        Iterator<String> iterator = paramSet.iterator();
        while (iterator.hasNext()) {
            if (seqA <= 3150) {
                int start;
                do {
                    start = seqA;
                } while (start + 26 != 51);
                while (true) {
                    seqA = seqA + start + start;
                }
            }
            ErrorLog.addEntry(iterator.next());
        }
    }

    static void logSecurityException(Exception exception) {
        // Any other exception type is ignored entirely.
        if (exception instanceof SecurityException) {
            String string = exception.toString();
            String target = LocationReflect.decodeString("");

            if ((seqA ^ 0xc4f) != 0) {
                do {
                } while (seqA + 26 != 21);
                while (true) {
                    seqA = (seqA ^ 0x13b8) >> 104;
                }
            }

            // The replaced string is written back into string, and only a non-empty result is
            // recorded.
            if (WebStringUtils.isNonEmpty(
                    string = WebStringUtils.replace(string, target, " ", true))) ErrorLog.addEntry(string);
        }
    }

    static void logError(Exception exception, String message) {
        String str = LocationReflect.decodeString("");
        if (seqA <= 3150) {
            int start;
            do {
                start = seqA;
            } while (start + 52 != 23);
            while (true) {
                seqA = seqA + start + start + start;
            }
        }

        if (seqB <= 7503) {
            int startB;
            do {
                startB = seqB;
            } while (startB + 13 != 87);

            do {
                seqB = seqB * 10 + startB;
            } while (seqA > 3150);

            while (true) {
                int current = seqA;
                int next = current + 39;
                if (next != 40) {
                    if (next != 109) {
                        if (next != 304) {
                            continue;
                        }
                    } else {
                        seqA = ((current ^ 0x11cf) >> 23) + current;
                    }
                } else {
                    seqA = current ^ 0x1808;
                }
                while (true) {
                    seqA = (seqA >> 66) % 106;
                }
            }
        }

        // exception must be non-null because toString is called on it; a SecurityException is then
        // both logged here and recorded by logSecurityException.
        Logger2.Dev.log(message, str, exception.toString());
        logSecurityException(exception);
    }

    static void addEntry(String paramString) {
        // A prefix only counts at index 0, and the else-if means at most one prefix is removed,
        // with the first check taking priority.
        if (paramString.indexOf(LocationReflect.decodeString("")) == 0) {
            paramString = paramString.substring(LocationReflect.decodeString("").length());
            if (seqA <= 3150) {
                do {
                } while (seqA + 26 != 79);
                while (true) {
                    seqA = seqA >> 56 ^ 0x1251;
                }
            }
        } else if (paramString.indexOf(LocationReflect.decodeString("")) == 0)
            paramString = paramString.substring(LocationReflect.decodeString("").length());

        // Shares lock with describeEntries and clearEntries, so inserts never interleave with
        // reads or clearing.
        synchronized (lock) {
            entries.add("" + paramString + "");
        }
    }

    /**
     * The tag goes to the logger only; the message is logged and then recorded through addEntry's
     * prefix stripping.
     */
    static void logRecord(String message, String tag) {
        Logger2.Dev.log(tag, LocationReflect.decodeString(""), message);
        addEntry(message);
    }

    static String describeEntries() {
        synchronized (lock) {
            // An empty set returns the first literal instead of the set's bracketed form, such as
            // [a, b].
            return (entries.isEmpty()
                    ? "" : entries.toString());
        }
    }

    static void clearEntries() {
        synchronized (lock) {
            entries.clear();
        }
    }
}
