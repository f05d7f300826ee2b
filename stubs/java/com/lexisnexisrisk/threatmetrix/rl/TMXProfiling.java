// Stand-in for the device-profiling SDK (not served): the members the app calls, doing a local profile.
package com.lexisnexisrisk.threatmetrix.rl;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/** Profiles this device on a background thread and reports to the notifier once done. */
public class TMXProfiling {
    private static final TMXProfiling INSTANCE = new TMXProfiling();
    private TMXConfig config;

    public static TMXProfiling getInstance() { return INSTANCE; }

    public void init(TMXConfig config) { this.config = config; }

    public TMXProfilingHandle profile(TMXProfilingOptions options, TMXEndNotifier notifier) {
        final TMXConfig current = config;
        // Nothing is sent over the network, and the config's connection timeout and location
        // setting go unread; the result comes only from local Build values.
        new Thread(() -> {
            TMXProfilingHandle.Result result;
            if (current == null) {
                result = new TMXProfilingHandle.Result(options.sessionId, TMXStatusCode.TMX_NotYet, null);
            } else if (current.orgId == null || current.orgId.isEmpty()) {
                result = new TMXProfilingHandle.Result(options.sessionId, TMXStatusCode.TMX_InvalidOrgID, null);
            } else {
                Map<String, String> attributes = new LinkedHashMap<>();
                attributes.put("org_id", current.orgId);
                attributes.put("model", Build.MODEL);
                attributes.put("manufacturer", Build.MANUFACTURER);
                attributes.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
                if (current.context != null) attributes.put("package", current.context.getPackageName());
                result = new TMXProfilingHandle.Result(options.sessionId, TMXStatusCode.TMX_OK, attributes);
            }
            notifier.complete(result);
        }, "tmx-profile").start();
        return new TMXProfilingHandle(options.sessionId);
    }
}
