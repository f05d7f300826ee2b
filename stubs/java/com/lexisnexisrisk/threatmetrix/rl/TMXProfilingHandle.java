// Stand-in for the device-profiling SDK (not served): the members the app calls, doing a local profile.
package com.lexisnexisrisk.threatmetrix.rl;

import java.util.Map;

public class TMXProfilingHandle {
    private final String sessionId;

    TMXProfilingHandle(String sessionId) { this.sessionId = sessionId; }

    public String getSessionID() { return sessionId; }

    /** Outcome of one profile: its session, status and the device attributes collected. */
    public static class Result {
        private final String sessionId;
        private final TMXStatusCode status;
        private final Map<String, String> attributes;

        Result(String sessionId, TMXStatusCode status, Map<String, String> attributes) {
            this.sessionId = sessionId;
            this.status = status;
            this.attributes = attributes;
        }

        public String getSessionID() { return sessionId; }
        public TMXStatusCode getStatus() { return status; }
        public Map<String, String> getAttributes() { return attributes; }
    }
}
