// Stand-in for the device-profiling SDK (not served): the members the app calls, doing a local profile.
package com.lexisnexisrisk.threatmetrix.rl;

public enum TMXStatusCode {
    TMX_OK("Okay"), TMX_NotYet("Not yet initialised"), TMX_InvalidOrgID("Invalid org id");

    private final String desc;

    TMXStatusCode(String desc) { this.desc = desc; }

    public String getDesc() { return desc; }
}
