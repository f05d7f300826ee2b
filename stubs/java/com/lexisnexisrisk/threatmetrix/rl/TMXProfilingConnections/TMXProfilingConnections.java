// Stand-in for the device-profiling SDK (not served): the members the app calls, doing a local profile.
package com.lexisnexisrisk.threatmetrix.rl.TMXProfilingConnections;

import java.util.concurrent.TimeUnit;

public class TMXProfilingConnections {
    public long timeoutMillis = 10_000;

    public TMXProfilingConnections setConnectionTimeout(long timeout, TimeUnit unit) {
        timeoutMillis = unit.toMillis(timeout);
        return this;
    }
}
