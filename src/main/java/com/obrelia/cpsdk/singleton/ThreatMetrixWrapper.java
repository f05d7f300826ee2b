/*
 * Starts a ThreatMetrix device-profiling run and keeps the session id and org id it used. A caller
 * constructs the wrapper, calls init with a Context, an optional org id and an end notifier, and
 * then reads getSessionId and getOrgID, both of which return null until init has run. init builds
 * a TMXConfig, creates a random session id, initialises the shared TMXProfiling singleton and
 * starts profiling; the profiling result reaches the caller through the notifier.
 */
package com.obrelia.cpsdk.singleton;

import android.content.Context;

import com.obrelia.cpsdk.CPConfigurationInternal;
import com.obrelia.util.utils.FDLogger;
import com.lexisnexisrisk.threatmetrix.rl.TMXConfig;
import com.lexisnexisrisk.threatmetrix.rl.TMXEndNotifier;
import com.lexisnexisrisk.threatmetrix.rl.TMXProfiling;
import com.lexisnexisrisk.threatmetrix.rl.TMXProfilingConnections.TMXProfilingConnections;
import com.lexisnexisrisk.threatmetrix.rl.TMXProfilingHandle;
import com.lexisnexisrisk.threatmetrix.rl.TMXProfilingOptions;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ThreatMetrixWrapper {
  private static final String ORG_ID_PROD = "YOUR_TMX_ORG_ID";
  public static final String THREATMETRIX_TAG = "THREATMETRIX";

  private String sessionId;
  private String orgID;
  private CPConfigurationInternal cpConfigurationInternal;

  public ThreatMetrixWrapper(CPConfigurationInternal cpConfigurationInternal) {
    this.cpConfigurationInternal = cpConfigurationInternal;
  }

  public void init(Context context, String orgID, TMXEndNotifier mEndNotifier) {
    // A null or empty orgID falls back to ORG_ID_PROD, so after init getOrgID never returns null
    // or an empty string.
    if (orgID == null || orgID.isEmpty()) {
      this.orgID = ORG_ID_PROD;
    } else {
      this.orgID = orgID;
    }

    // Network calls made while profiling time out after 10 seconds, and the SDK is told not to
    // register for location services.
    final TMXConfig config = new TMXConfig()
        .setOrgId(this.orgID)
        .setContext(context)
        .setProfilingConnections(
            new TMXProfilingConnections()
                .setConnectionTimeout(10, TimeUnit.SECONDS))
        .setRegisterForLocationServices(false);
    // Any exception from the SDK calls is reported as complete(null) on the notifier, so the
    // caller still gets a completion signal on failure; sessionId is already set by then.
    try {
      // Generate a unique session id for this profile request:
      sessionId = UUID.randomUUID().toString();
      FDLogger.INSTANCE.d(THREATMETRIX_TAG, "Session ID:  %s", sessionId);

      // init Threatmetrix Profiling and start
      TMXProfiling.getInstance().init(config);
      FDLogger.INSTANCE.d(THREATMETRIX_TAG, "Using: 6.2-102 : RL");

      final TMXProfilingHandle pHandle = TMXProfiling.getInstance().profile(
          new TMXProfilingOptions().setSessionID(sessionId), mEndNotifier);
      FDLogger.INSTANCE.d(THREATMETRIX_TAG, "R:Session ID:  %s", pHandle.getSessionID());
    } catch (Exception ex) {
      mEndNotifier.complete(null);
    }
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getOrgID() {
    return orgID;
  }

}
