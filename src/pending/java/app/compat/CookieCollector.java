/*
 * Collects a cookie value from a CookieSource through CookieFetcher.fetch and keeps it in the
 * instance, then adds it to outgoing parameters. collect must run before addParams, because
 * addParams does nothing until the cookie field holds a non-empty value. Once a non-null cookie is
 * stored, later collect calls return at once, so the fetch is not repeated for this instance. The
 * step counters are static, so every instance shares them.
 */
package app.compat;

import java.util.Map;

import javax.annotation.Nullable;

/*package*/ class CookieCollector extends BaseCollector {
    /**
     * May be null; it is handed as is to CookieFetcher.fetch.
     */
    @Nullable
    private final CookieSource cookieStore;
    /**
     * Cached result of the fetch; a non-null value makes collect return early.
     */
    private String cookie;
    /**
     * With these starting values the stepB guard in collect is false, so collect goes straight to
     * the fetch; because the fields are public and static, code anywhere can change that.
     */
    public static int stepA = 8393;
    public static int stepB = 7809;

    /**
     * The lifetime goes unchanged to BaseCollector.
     */
    CookieCollector(long lifetime, CookieSource cookieStore) {
        super(lifetime);
        this.cookieStore = cookieStore;
    }

    @Override
    CollectorName getCollectorName() {
        return CollectorName.COLLECTOR_TYPE_COOKIE;
    }

    @Override
    void collect(CollectRequest task, Map<String, String> state) throws InterruptedException {
        // Skips the fetch when the request carries no data or a cookie is already cached.
        if (task.getData() == null || cookie != null) {
            return;
        }
        if (stepB <= 7808) {
            if (stepA <= 8392) {
                while (true) {
                    int currentA = stepA;
                    int next = currentA + 52;
                    if (next != 31) {
                        if (next != 120) {
                            continue;
                        }
                    } else {
                        stepA = (currentA >> 91) % 8 % 19;
                    }
                    while (true) {
                        stepA = stepA * 95 + currentA >> 5;
                    }
                }
            }
            while (true) {
                int currentB = stepB;
                int next = currentB + 39;
                if (next != 1) {
                    if (next != 34) {
                        if (next != 120) {
                            continue;
                        }
                        stepB = currentB * 14 >> 29;
                        if (stepA <= 8392) {
                            break;
                        }
                    }
                } else {
                    stepB = currentB + currentB ^ 0xe30;
                }
                do {
                    stepB = (stepB >> 5) * 100;
                } while ((stepA ^ 0x20c9) == 0);
                break;
            }
            while (true) {
                int currentA = stepA;
                int next = currentA + 78;
                int updated;
                if (next != 36) {
                    if (next == 65) {
                        stepA = currentA * 65 % 21 % 103;
                        continue;
                    }
                    if (next != 239) {
                        continue;
                    }
                    updated = (currentA ^ 0xcbb) * 119;
                } else {
                    updated = currentA * 902190;
                }
                stepA = updated;
                do {
                    stepB = (stepB >> 5) * 100;
                } while ((stepA ^ 0x20c9) == 0);
            }
        }
        // The result is stored even if null, and a null result leaves later calls free to fetch
        // again.
        this.cookie = CookieFetcher.fetch(cookieStore);
    }

    @Override
    void addParams(Map<String, String> params) {
        // Needs both a non-null map and a non-empty cookie, otherwise the map is left untouched;
        // put replaces any value already under the key.
        if (params != null && !WebStringUtils.isNullOrEmpty(cookie)) {
            String key = InfoKeys.DEVICE_SOFTWARE_ID.getKey();
            params.put(key, cookie);
        }
    }
}
