// Stand-in for the aggregator's web-view SDK (not served): the session a callback reports on.
package com.obrelia.cpsdk.widget;

public class AllData {
    private final String sessionId;

    public AllData(String sessionId) { this.sessionId = sessionId; }

    public String getSessionId() { return sessionId; }
}
