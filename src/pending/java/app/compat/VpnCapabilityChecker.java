/*
 * Reports whether the active network uses VPN transport by querying ConnectivityManager once per
 * fetchVPNInfo call. The result is cached in the inherited vpnConnected field, which isConnected
 * only reads, so the value stays stale until the next fetch.
 */
package app.compat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import javax.annotation.Nonnull;

class VpnCapabilityChecker extends BaseBackend {
    private static String logTag = Logger2.tagFor(VpnCapabilityChecker.class);

    @Override
    public void fetchVPNInfo(@Nonnull Context context) {
        try {
            ConnectivityManager connectivityMgr = getConnectivityMgr(context);
            if (connectivityMgr == null) {
                return;
            }

            // The flag is reset before the lookups so a missing active network or missing
            // capabilities yields false instead of the previous answer; a null manager returns
            // earlier and keeps the old value.
            vpnConnected = false;

            Network currentNetwork = connectivityMgr.getActiveNetwork();
            if (currentNetwork == null) {
                return;
            }

            NetworkCapabilities networkCapabilities = connectivityMgr.getNetworkCapabilities(currentNetwork);
            if (networkCapabilities == null) {
                return;
            }

            vpnConnected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (SecurityException e) {
            Logger2.Dev.log(logTag, e.toString());
            ErrorReporter.logSecurityException(e);
            CrashReporter.getInstance().report(e);
        } catch (Exception e) {
            Logger2.error(logTag, e.toString());
            CrashReporter.getInstance().report(e);
        }
    }

    @Override
    public boolean isConnected() {
        return vpnConnected;
    }

}
