// Stand-in for the device-profiling SDK (not served): the members the app calls, doing a local profile.
package com.lexisnexisrisk.threatmetrix.rl;

import android.content.Context;

import com.lexisnexisrisk.threatmetrix.rl.TMXProfilingConnections.TMXProfilingConnections;

public class TMXConfig {
    String orgId;
    Context context;
    TMXProfilingConnections connections;
    boolean registerForLocationServices;

    public TMXConfig setOrgId(String orgId) { this.orgId = orgId; return this; }
    public TMXConfig setContext(Context context) { this.context = context; return this; }
    public TMXConfig setProfilingConnections(TMXProfilingConnections c) { this.connections = c; return this; }
    public TMXConfig setRegisterForLocationServices(boolean register) { this.registerForLocationServices = register; return this; }
}
