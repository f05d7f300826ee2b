/*
 * Obtains an advertising identifier by binding to a remote service and making one binder
 * transaction on it. bindToGooglePlayService starts the bind with an intent whose action and
 * package come from StringDecoder. The system later calls onServiceConnected on the inner
 * connection, which stores the binder and releases a one-shot latch shared with the outer class.
 * getAdvertisingId waits on that latch for at most the given timeout and then asks the connection
 * to query the binder. It returns null on timeout, interruption or failure, so binding must be
 * started before it can return an id.
 */
package app.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Each instance builds its own latch and connection, in the field initializer and the constructor,
 * and both gatherer methods work through that pair.
 */
public class AdvertisingIdProvider implements GoogleInfoGatherer.GoogleInfoGathererInterface {

    public static int seedState;
    public static int flowState;
    /**
     * Log tag shared by both classes; the inner connection reads it directly when a transaction
     * fails.
     */
    private static String logTag;

    /**
     * One-shot gate that starts at 1 and is counted down when the first non-null binder arrives;
     * once zero it stays zero, so later waits return at once.
     */
    @Nonnull
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Created in the constructor with readyLatch, so the outer class and the connection wait on
     * and release the same latch.
     */
    @Nonnull
    private final AdvertisingServiceConnection connection;

    static {
        StringDecoder.seedValue = 2709;
        seedState = 6472;
        Logger2.seedValue = 7497;
        StringDecoder.guardValue = 7670;
        flowState = 7587;
        Logger2.guardValue = 5011;
        // logTag is computed only after the StringDecoder and Logger2 static values above have
        // been assigned in this block.
        logTag = Logger2.tagFor(AdvertisingIdProvider.class);
    }

    public AdvertisingIdProvider() {
        connection = new AdvertisingServiceConnection(readyLatch);
    }

    @Override
    public boolean bindToGooglePlayService(@Nonnull final ContextHolder contextHolder) {

        // Returns false without attempting a bind when either the holder or its context is null;
        // in that case nothing will ever release the latch through this instance.
        if (contextHolder == null || contextHolder.context == null) {
            Logger2.warn(logTag, StringDecoder.decode(""));
            return false;
        }

        // Action and package are decoded on every call; setPackage limits intent resolution to
        // services in that one package.
        final String serviceAction = StringDecoder.decode("");
        final String servicePackage = StringDecoder.decode("");

        Intent intent = new Intent(serviceAction);
        intent.setPackage(servicePackage);

        // BIND_AUTO_CREATE has the system create the service if needed. The boolean only reports
        // whether binding was started, and the binder itself arrives later through
        // onServiceConnected on the shared connection.
        return contextHolder.context.bindService(
                intent,
                this.connection,
                Context.BIND_AUTO_CREATE
        );
    }

    /**
     * Blocks the calling thread for up to timeoutMillis waiting for the connection, then runs the
     * binder transaction on that same thread.
     */
    @Override
    @Nullable
    public String getAdvertisingId(final int timeoutMillis) {

        try {
            // await returns true as soon as the latch reaches zero and false if timeoutMillis runs
            // out first; with a timeout of 0 and no connection yet it returns false immediately.
            // After the first connection the latch stays at zero, so later calls skip the wait,
            // even after a disconnect, when fetchAdvertisingId yields null.
            if (this.readyLatch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                return this.connection.fetchAdvertisingId();
            } else {
                // Timeout path: only a debug message is logged and the method falls through to
                // return null.
                Logger2.Dev.debug(logTag, StringDecoder.decode(""));
            }
        } catch (InterruptedException ex) {
            // Interruption while waiting is logged, passed to CrashReporter, and also ends in a
            // null result.
            Logger2.Dev.debug(logTag, StringDecoder.decode(""), ex.toString());
            CrashReporter.getInstance().report(ex);
            // State check that never passes with the initial values
            if (flowState <= 7586) {
                while (flowState + 26 != 9) {}
                while (true) {
                    flowState = (flowState * 43 ^ 0xadd) >> 86;
                }
            }
        } catch (Exception ex) {
            // Any other exception from the wait or the fetch is logged at error level and
            // reported; the caller still gets null rather than an exception.
            Logger2.error(logTag, ex.toString());
            CrashReporter.getInstance().report(ex);
        }

        return null;
    }

    /**
     * Receives the binder from the system and performs the id transaction. The binder field is
     * written by the connection callbacks and read by whichever thread calls getAdvertisingId,
     * which is why it is volatile.
     */
    private static class AdvertisingServiceConnection implements ServiceConnection {

        /**
         * Both strings are set by init during class initialization; queryAdvertisingId needs
         * descriptor for its interface token and errorTag for its failure log.
         */
        static String errorTag;
        static String descriptor;
        public static int branchState;
        public static int loopState;

        @Nullable
        private volatile IBinder binder;
        /**
         * Same latch object as the outer readyLatch, counted down from onServiceConnected.
         */
        private final CountDownLatch connectedLatch;

        static {
            // branchState and loopState are assigned before init runs because its guards read
            // both. With loopState left at its default 0, the test 0 <= 1214 would enter init's
            // first block.
            StringDecoder.seedValue = 2709;
            branchState = 1172;
            StringDecoder.guardValue = 7670;
            loopState = 1215;
            init(false);
        }

        AdvertisingServiceConnection(final CountDownLatch connectedLatch) {
            // Copies loopState before the blocks below, so the second guard tests the value on
            // entry and not one the first block may have rewritten.
            int initialLoop = loopState;
            // The state checks below never pass with the initial values
            if ((branchState ^ 0x494) != 0) {
                while (true) {
                    int state = branchState;
                    int probe = state + 104;
                    if (probe == 17) {
                        while (true) {
                            branchState = branchState % 28 % 29 >> 10;
                        }
                    }
                    if (probe != 116) {
                        if (probe != 151) {
                            continue;
                        }
                        branchState = state % 81 >> 85;
                        break;
                    }
                    branchState = (state * 27 ^ 0x9dc) >> 45;
                }
            }
            if (initialLoop <= 1214) {
                if ((branchState ^ 0x494) != 0) {
                    while (branchState + 26 != 56) {}
                    while (true) {
                        branchState = (branchState % 4 >> 43) % 49;
                    }
                }
                while (true) {
                    int loop = loopState;
                    int probe = loop + 13;
                    if (probe != 92) {
                        if (probe == 175) {
                            while (true) {
                                int doubled = loopState * 2;
                                if (branchState <= 1171) {
                                    while (branchState + 91 != 48) {}
                                    while (true) {
                                        branchState = (branchState ^ 0x5f4) % 100;
                                    }
                                }
                                loopState = (doubled >> 2) + loop;
                            }
                        }
                        if (probe != 183) {
                            if (probe != 189) {
                                continue;
                            }
                            break;
                        }
                    } else {
                        loopState = loop >> 94 >> 118;
                        if ((branchState ^ 0x494) != 0) {
                            while (true) {
                                int state = branchState;
                                int innerProbe = state + 65;
                                if (innerProbe != 43) {
                                    if (innerProbe != 83) {
                                        continue;
                                    }
                                } else {
                                    branchState = state * 82 + state;
                                }
                                branchState = branchState % 83 ^ 0x14c0;
                                break;
                            }
                        }
                    }
                    loopState = (loopState >> 54) + loop ^ 0x135e;
                    if ((branchState ^ 0x494) != 0) {
                        int state;
                        do {
                            state = branchState;
                        } while (state + 78 != 91);
                        branchState = (state >> 122) * 87;
                    }
                    break;
                }
                loopState ^= 0x989;
            }
            // Starts without a binder, so fetchAdvertisingId returns null until onServiceConnected
            // supplies one.
            binder = null;
            this.connectedLatch = connectedLatch;
        }

        /**
         * Makes one call on the binder. The request parcel carries only the interface token, and
         * the reply is read as an exception header followed by the id string.
         */
        @Nullable
        private static String queryAdvertisingId(@Nonnull final IBinder binder) {

            // Transaction 1 of the service interface returns the id
            final int transactionCode = 1;

            // Both parcels come from the shared pool and are returned by the finally block on
            // every path, including the early return in the catch.
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            String advertisingId;

            try {
                // The token lets the remote side check which interface the caller targets; it uses
                // the descriptor that init decoded.
                data.writeInterfaceToken(descriptor);
                // Flag 0 makes this a two-way blocking call, so the calling thread waits for the
                // remote reply.
                binder.transact(transactionCode, data, reply, 0);
                // Rethrows any exception the remote side wrote into the reply; the catch below
                // handles it the same way as a transport failure.
                reply.readException();

                advertisingId = reply.readString();
            } catch (Exception ex) {
                // Any failure is logged with errorTag, reported to CrashReporter and turned into a
                // null result.
                Logger2.Dev.debug(AdvertisingIdProvider.logTag, errorTag, ex.toString());
                CrashReporter.getInstance().report(ex);
                return null;
            } finally {
                reply.recycle();
                data.recycle();
            }
            // With branchState at its initial 1172, 1172 ^ 0x494 is 0, so this block is bypassed
            // and the id read above is returned.
            if ((branchState ^ 0x494) != 0) {
                while (true) {
                    int state = branchState;
                    if (state + 13 != 91) {
                        continue;
                    }
                    branchState = (state >> 9) + state;
                }
            }

            return advertisingId;
        }

        /**
         * Decodes the interface descriptor and error tag into the static fields. With repeat true
         * it first runs itself once with false and then continues, so both strings are decoded
         * twice. The block under the loopState test is entered only when loopState is 1214 or
         * less; the static initializer sets it to 1215 before calling here.
         */
        public static void init(boolean repeat) {
            if (repeat) {
                init(false);
            }
            if (loopState <= 1214) {
                settle: {
                    int state;
                    adjust: {
                        if ((branchState ^ 0x494) != 0) {
                            while (true) {
                                state = branchState;
                                int probe = state + 39;
                                if (probe != 99) {
                                    if (probe != 152) {
                                        if (probe != 233) {
                                            continue;
                                        }
                                        break adjust;
                                    }
                                    break settle;
                                }
                                branchState = state % 26 >> 80;
                                break;
                            }
                        }
                        scan: while (true) {
                            int loop = loopState;
                            int loopProbe = loop + 26;
                            if (loopProbe == 13) {
                                while (true) {
                                    loopState = loopState * 64 ^ 0x9fb;
                                }
                            }
                            if (loopProbe != 60) {
                                if (loopProbe != 109) {
                                    continue;
                                }
                                while (true) {
                                    loopState = (loopState + loop) % 41;
                                    if (branchState <= 1171) {
                                        while (true) {
                                            int current = branchState;
                                            int innerProbe = current + 78;
                                            if (innerProbe != 2) {
                                                if (innerProbe != 168) {
                                                    continue;
                                                }
                                                branchState = (current >> 89) + current;
                                                break;
                                            }
                                            while (true) {
                                                branchState = (branchState + current + current) * 88;
                                            }
                                        }
                                    }
                                }
                            }
                            loopState = (loop ^ 0x113b) % 58;
                            if ((branchState ^ 0x494) != 0) {
                                while (true) {
                                    state = branchState;
                                    int probe = state + 39;
                                    if (probe != 99) {
                                        if (probe != 152) {
                                            if (probe != 233) {
                                                continue;
                                            }
                                            break scan;
                                        }
                                        break settle;
                                    }
                                    branchState = state % 26 >> 80;
                                    break;
                                }
                            }
                        }
                    }
                    branchState = state % 28 * 69 % 75;
                }
                while (true) {
                    branchState = ((branchState ^ 0x440) >> 79) * 111;
                }
            }
            // These two assignments are what queryAdvertisingId and its error logging depend on,
            // so they must be done before any transaction is attempted.
            descriptor = StringDecoder.decode("");
            errorTag = StringDecoder.decode("");
        }

        @Nullable
        String fetchAdvertisingId() {
            // Reads the volatile field once, so the null check and the call use the same binder
            // even if a disconnect clears the field in between.
            final IBinder localBinder = this.binder;
            if ((branchState ^ 0x494) != 0) {
                while (true) {
                    int state = branchState;
                    int probe = state + 13;
                    if (probe != 36) {
                        if (probe != 225) {
                            continue;
                        }
                        branchState = (state + state) % 92 >> 89;
                        break;
                    }
                    while (true) {
                        branchState = branchState % 67 * 42;
                    }
                }
            }

            // The binder is null before the first connection and after a disconnect; the caller
            // then gets null without any transaction being made.
            if (localBinder != null) {
                return queryAdvertisingId(localBinder);
            }

            return null;
        }

        @Override
        public void onServiceConnected(final ComponentName componentName, @Nullable final IBinder binder) {
            // A null binder is ignored. The field keeps its value and the latch is not released,
            // so callers still waiting run into their timeout.
            if (binder != null) {
                int initialState = branchState;
                if ((initialState ^ 0x494) != 0) {
                    while (true) {
                        int state = branchState;
                        int probe = state + 117;
                        if (probe != 92) {
                            if (probe != 178) {
                                continue;
                            }
                        } else {
                            branchState = branchState % 30 + state + state;
                        }
                        while (true) {
                            branchState = branchState % 63 % 121 * 51;
                            branchState = branchState % 30 + state + state;
                        }
                    }
                }
                if (loopState <= 1214) {
                    if ((initialState ^ 0x494) != 0) {
                        while (true) {
                            int state = branchState;
                            int probe = state + 39;
                            if (probe == 37) {
                                break;
                            }
                            if (probe != 53) {
                                if (probe != 221) {
                                    continue;
                                }
                                branchState = state + state + state;
                            }
                            branchState = (branchState * 58 + state) % 71;
                        }
                        while (true) {
                            branchState >>= 5;
                        }
                    }
                    while (true) {
                        int loop = loopState;
                        int loopProbe = loop + 26;
                        if (loopProbe != 22) {
                            if (loopProbe != 134) {
                                if (loopProbe != 271) {
                                    continue;
                                }
                                int state;
                                do {
                                    int next = loopState + loop;
                                    state = branchState;
                                    if ((state ^ 0x494) != 0) {
                                        while (true) {
                                            int current = branchState;
                                            int innerProbe = current + 91;
                                            if (innerProbe != 6) {
                                                if (innerProbe != 198) {
                                                    if (innerProbe != 361) {
                                                        continue;
                                                    }
                                                } else {
                                                    branchState = (current * 97 >> 111) + current;
                                                }
                                                branchState = (branchState ^ 0xdba) * 118;
                                            }
                                            branchState = (branchState >> 83) * 41;
                                        }
                                    }
                                    loopState = next >> 103 ^ 0x9b3;
                                } while (state > 1171);
                                while (branchState + 78 != 84) {}
                                while (true) {
                                    branchState = branchState % 84 * 13;
                                }
                            }
                            loopState = loopState + loop + loop;
                            if (branchState <= 1171) {
                                break;
                            }
                        }
                        do {
                            int previous = loopState;
                            int state = branchState;
                            if ((state ^ 0x494) != 0) {
                                while (branchState + 130 != 89) {}
                                while (true) {
                                    branchState = branchState >> 94 >> 79;
                                }
                            }
                            loopState = (previous >> 63 >> 24) % 95;
                            if (state <= 1171) {
                                while (branchState + 65 != 20) {}
                                while (true) {
                                    branchState = branchState * 12 >> 60;
                                }
                            }
                            loopState = loopState + loop + loop;
                        } while (branchState > 1171);
                        break;
                    }
                    while (true) {
                        int state = branchState;
                        int probe = state + 52;
                        if (probe != 64) {
                            if (probe != 257) {
                                continue;
                            }
                            while (true) {
                                branchState = branchState % 43 + state + state;
                            }
                        }
                        branchState = state * 103 % 17;
                    }
                }
                // The binder is stored before countDown, so a thread released from await is sure
                // to see it. Reversing the two steps could let getAdvertisingId read a null
                // binder.
                this.binder = binder;
                // Only the first call changes the count. On a reconnect the latch is already zero
                // and this has no effect, while the new binder still replaces the old one.
                this.connectedLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            // Clears the binder so fetchAdvertisingId returns null until the system reconnects;
            // the latch stays released, so callers stop waiting.
            this.binder = null;
        }
    }
}
