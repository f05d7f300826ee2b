/*
 * Tracks VPN state with a default-network callback instead of a one-off query. fetchVPNInfo stores
 * the manager, clears the flag and registers the callback if the package holds a pooled
 * permission. The callback then sets the flag true when a VPN network becomes available and false
 * on any loss. isConnected unregisters the callback before returning the flag, so fetchVPNInfo
 * must run first and listening stops after each read.
 */
package app.compat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import javax.annotation.Nonnull;

class VpnDetector extends BaseBackend {
    private static String logTag = Logger2.tagFor(VpnDetector.class);

    /**
     * A single final instance is kept so that unregistering removes exactly the callback that was
     * registered.
     */
    private final VPNNetworkCallback networkCallback = new VPNNetworkCallback();

    /**
     * Stays null until fetchVPNInfo succeeds; isConnected treats null as no VPN.
     */
    private ConnectivityManager connectivityManager = null;

    @Override
    public boolean isConnected() {
        if (connectivityManager == null) {
            return false;
        }

        try {
            // If the callback was never registered, for example because the permission check
            // failed, ConnectivityManager throws IllegalArgumentException; it is logged and the
            // flag is still returned.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {
            Logger2.error(logTag, e.toString());
            CrashReporter.getInstance().report(e);
        }

        return vpnConnected;
    }

    @Override
    public void fetchVPNInfo(@Nonnull Context context) {
        try {
            // Get connectivity service
            connectivityManager = getConnectivityMgr(context);
            if (connectivityManager == null) {
                return;
            }

            vpnConnected = false;

            Platform.PackageManager pm = new Platform.PackageManager(context);
            // Without the permission the callback is not registered and the flag stays false.
            if (pm.hasPermission(StringPool.resolve(""), context.getPackageName())) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
        } catch (SecurityException e) {
            Logger2.Dev.log(logTag, e.toString());
            ErrorReporter.logSecurityException(e);
            CrashReporter.getInstance().report(e);
        } catch (Exception e) {
            Logger2.error(logTag, e.toString());
            CrashReporter.getInstance().report(e);
        }
    }

    /**
     * An inner class, so it reads the outer manager and writes the outer flag.
     */
    class VPNNetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(@Nonnull Network network) {
            super.onAvailable(network);
            if (connectivityManager != null) {
                try {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    // Only sets the flag true, so a non-VPN network becoming available never
                    // clears it; clearing comes from onLost.
                    if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        vpnConnected = true;
                    }
                } catch (SecurityException e) {
                    ErrorReporter.logSecurityException(e);
                    CrashReporter.getInstance().report(e);
                } catch (Exception e) {
                    Logger2.error(logTag, e.toString());
                    CrashReporter.getInstance().report(e);
                }
            }
        }

        @Override
        public void onLost(@Nonnull Network network) {
            super.onLost(network);
            // Loss of any network clears the flag, whether or not that network was the VPN.
            vpnConnected = false;
        }

    }
}
