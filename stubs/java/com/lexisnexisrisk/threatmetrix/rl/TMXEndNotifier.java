// Stand-in for the device-profiling SDK (not served): the members the app calls, doing a local profile.
package com.lexisnexisrisk.threatmetrix.rl;

public interface TMXEndNotifier {
    void complete(TMXProfilingHandle.Result result);
}
