/*
 * Contract for loading VPN details from a context and reporting connection state.
 */
package app.compat;

import android.content.Context;

import javax.annotation.Nonnull;

public interface VpnConnector {
  void fetchVPNInfo(@Nonnull Context context);

  boolean isConnected();
}
