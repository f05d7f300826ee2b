// Stand-in for the aggregator's web-view SDK (not served): the callback of AllDataWebView.
package com.obrelia.cpsdk.widget;

public interface AllDataCallback<T, R> {
    void handle(T allData, R result);
}
