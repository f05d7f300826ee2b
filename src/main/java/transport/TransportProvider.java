package transport;

import kotlin.coroutines.Continuation;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Provides the network transport type of the device.
 */
public interface TransportProvider {
    /**
     * Each constant carries a fixed string, and WIFI_AWARE maps to "wifiAware", so the string
     * cannot be derived from name().
     */
    public enum TransportType {
        /** Bluetooth */
        BLUETOOTH("bluetooth"),

        /** Cellular network */
        CELLULAR("cellular"),

        /** Wired ethernet network */
        ETHERNET("ethernet"),

        /** Low rate wireless personal area network */
        LOWPAN("lowpan"),

        /** USB */
        USB("usb"),

        /** Virtual private network */
        VPN("vpn"),

        /** Wireless local area network */
        WIFI("wifi"),

        /** Wireless local area network (Wi-Fi Aware) */
        WIFI_AWARE("wifiAware");

        /**
         * Built once from values(), so getEntries() returns one shared list instead of copying the
         * constant array on every call.
         */
        private static final EnumEntries<TransportType> $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final String value;

        TransportType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        public static EnumEntries<TransportType> getEntries() {
            return $ENTRIES;
        }
    }

    /**
     * Suspending call that resolves the current transport type.
     */
    public Object fetchTransportType(Continuation<? super TransportType> continuation);
}
