package com.obrelia.sdk.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values a flow's forms collected for the API, by field id. Shared by all screens of a flow.
 */
public class ApiValues {
    public static Map<String, String> apiValues = new LinkedHashMap<>();

    public static Map<String, String> getApiValues() {
        return apiValues;
    }
}
