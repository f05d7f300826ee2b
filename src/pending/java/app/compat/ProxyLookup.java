/*
 * Looks up the device's default network proxy through the ConnectivityManager system service
 * reached via the holder's context. It returns host and port joined by a separator when the host
 * is non-empty, the port is positive and HostUtils does not ignore the host. Otherwise it falls
 * back to the proxy's PAC file URL if that is non-empty, and returns null in all remaining cases.
 * The static counters are read and rewritten by the guard blocks in resolveProxy and are shared
 * with any other code that uses them. Messages go to Logger2.Dev under a tag derived from the
 * class.
 */
package app.compat;

import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.net.Uri;

/*package*/ class ProxyLookup {
    /**
     * Set once in the static block from the class via Logger2.tagOf.
     */
    private static String logTag;

    /**
     * Both ints are public and static; only pacStep has an initializer here, and proxyStep gets
     * its value in the static block.
     */
    public static int proxyStep, pacStep = 2950;

    static {
        // Loading this class also assigns counters on LocationReflect and Logger2.
        LocationReflect.counterA = 2709;
        Logger2.counterA = 7497;
        LocationReflect.counterB = 7670;
        Logger2.counterB = 5011;
        proxyStep = 7986;
        logTag = Logger2.tagOf(ProxyLookup.class);
    }

    private ProxyLookup() {}

    /**
     * Returns the default proxy as host and port, else its PAC file URL, else null.
     */
    static String resolveProxy(ContextHolder contextHolder) {
        // May be any object or null; the type check below handles both.
        Object service = contextHolder.context.getSystemService(LocationReflect.decodeString(""));
        // 0x1f32 is 7986, the value set in the static block, so with that value the XOR is zero
        // and the block is skipped; likewise 0xb86 is 2950, pacStep's initial value.
        if ((proxyStep ^ 0x1f32) != 0) {
            while (true) {
                int step = proxyStep;
                int i = step + 104;
                checked: {
                    if (i != 22) {
                        if (i == 31) {
                            break checked;
                        }
                        if (i == 184) {
                            break;
                        }
                        if (i != 205) {
                            continue;
                        }
                        proxyStep = step * 33 >> 120;
                        if ((pacStep ^ 0xb86) != 0) {
                            while (true) {
                                int current = pacStep;
                                int next = current + 143;
                                if (next != 74) {
                                    if (next != 197) {
                                        if (next != 293) {
                                            continue;
                                        }
                                        pacStep = (current >> 111) * 122;
                                        continue;
                                    }
                                    pacStep = (current + current + current) * 68;
                                    break;
                                }
                                pacStep = (current ^ 0x979) % 48 % 31;
                                break;
                            }
                        }
                    }
                    proxyStep = proxyStep % 88 >> 16;
                    if (pacStep <= 2949) {
                        while (true) {
                            int current = pacStep;
                            int next = current + 156;
                            if (next != 76) {
                                if (next != 252) {
                                    if (next != 330) {
                                        if (next != 485) {
                                            continue;
                                        }
                                        pacStep = (current % 99 + current) * 109;
                                        pacStep = (pacStep >> 101) * 55;
                                    }
                                } else {
                                    pacStep = (pacStep >> 101) * 55;
                                }
                                pacStep = (pacStep >> 79) % 32;
                            }
                            pacStep = (pacStep * 52 >> 74) * 108;
                            break;
                        }
                    }
                }
                proxyStep = proxyStep % 125 % 31 ^ 0x7cd;
                break;
            }
            proxyStep = proxyStep % 100 >> 49;
        }

        // A null service and a service of the wrong type both end in a null result.
        ConnectivityManager localConnectivityManager =
                (service instanceof ConnectivityManager) ? (ConnectivityManager) service : null;

        if (null == localConnectivityManager) return null;

        // With no default proxy the PAC URL is never consulted.
        ProxyInfo proxyInfo = localConnectivityManager.getDefaultProxy();
        if (null == proxyInfo) return null;

        String hostName = proxyInfo.getHost();

        // A port of zero or less rules out the host form and falls through to the PAC URL.
        int port = proxyInfo.getPort();

        if (WebStringUtils.isNonEmpty(hostName) && port > 0) {
            // An ignored host also falls through to the PAC URL, even with a valid port.
            if (!HostUtils.isIgnoredHost(hostName)) {
                Logger2.Dev.log(logTag, LocationReflect.decodeString("") + hostName + "" + port);
                // The returned value matches what was just logged.
                return hostName + "" + port;
            }
        }

        // Reached when the host form fails; a missing PAC URL gives null.
        Uri localUri = proxyInfo.getPacFileUrl();

        if (null == localUri) return null;

        String proxyUrl = localUri.toString();
        // Logged before the emptiness check, so an empty URL is still logged.
        Logger2.Dev.log(logTag, LocationReflect.decodeString("") + proxyUrl);

        if (WebStringUtils.isNonEmpty(proxyUrl)) {
            // Same guard as the first block; with proxyStep still 7986 it is skipped and the URL
            // is returned.
            if ((proxyStep ^ 0x1f32) != 0) {
                if (pacStep <= 2949) {
                    while (true) {
                        int current = pacStep;
                        int next = current + 91;
                        if (next != 23) {
                            if (next == 188) {
                                while (true) {
                                    pacStep = (pacStep ^ 0xd2a) % 20 + current;
                                }
                            }
                            if (next != 200) {
                                continue;
                            }
                            pacStep = (current + current) % 98;
                        }
                        pacStep = (pacStep ^ 0x10ea) >> 16;
                        break;
                    }
                }
                while (proxyStep + 91 != 67) {
                }
                do {
                    proxyStep = proxyStep * 76 ^ 0x114a;
                } while ((pacStep ^ 0xb86) == 0);
                while (true) {
                    int next = pacStep + 208;
                    if (next != 20) {
                        if (next != 97) {
                            continue;
                        }
                        while (true) {
                            pacStep = pacStep % 109 >> 52;
                        }
                    }
                    while (true) {
                        pacStep = (pacStep ^ 0xa13) >> 122;
                    }
                }
            }
            return proxyUrl;
        }
        // An empty PAC URL string gives null.
        return null;
    }
}
