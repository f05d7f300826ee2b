// Part of the React Native host stand-in (React Native runs no JavaScript on this machine): React Native's native
// maps and arrays (`Arguments.makeNativeMap`, `WritableNativeMap`, `WritableNativeArray`) keep their values in C++;
// here each one keeps them in a Java list or map, and reads go through React Native's own Java code.
package com.dorvovio.host;

import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadows that keep each native map's entries in a LinkedHashMap and each native
 * array's in an ArrayList, so the import methods that React Native's Java code reads through
 * return them in insertion order. typeOf reports any value that is not null, Boolean, Double,
 * String or a native map as an Array. In React Native these methods call into C++ over JNI; here
 * no native code is loaded or called.
 */
public class ShadowNativeMaps {
    private static ReadableType typeOf(Object v) {
        if (v == null) return ReadableType.Null;
        if (v instanceof Boolean) return ReadableType.Boolean;
        if (v instanceof Double) return ReadableType.Number;
        if (v instanceof String) return ReadableType.String;
        return v instanceof ReadableNativeMap ? ReadableType.Map : ReadableType.Array;
    }

    /** No native library to load. */
    @Implements(ReactBridge.class)
    public static class Bridge {
        @Implementation
        protected static void staticInit() {}
    }

    @Implements(ReadableNativeMap.class)
    public static class Map {
        final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

        @Implementation
        protected String[] importKeys() {
            return values.keySet().toArray(new String[0]);
        }

        @Implementation
        protected Object[] importValues() {
            return values.values().toArray();
        }

        @Implementation
        protected Object[] importTypes() {
            return values.values().stream().map(ShadowNativeMaps::typeOf).toArray(ReadableType[]::new);
        }
    }

    @Implements(WritableNativeMap.class)
    public static class WritableMap extends Map {
        @Implementation
        protected void putBoolean(String key, boolean value) { values.put(key, value); }

        @Implementation
        protected void putDouble(String key, double value) { values.put(key, value); }

        @Implementation
        protected void putInt(String key, int value) { values.put(key, (double) value); }

        @Implementation
        protected void putNull(String key) { values.put(key, null); }

        @Implementation
        protected void putString(String key, String value) { values.put(key, value); }

        @Implementation
        protected void putNativeMap(String key, ReadableNativeMap value) { values.put(key, value); }

        @Implementation
        protected void putNativeArray(String key, ReadableNativeArray value) { values.put(key, value); }
    }

    @Implements(ReadableNativeArray.class)
    public static class Array {
        final ArrayList<Object> values = new ArrayList<>();

        @Implementation
        protected Object[] importArray() {
            return values.toArray();
        }

        @Implementation
        protected Object[] importTypeArray() {
            return values.stream().map(ShadowNativeMaps::typeOf).toArray(ReadableType[]::new);
        }
    }

    @Implements(WritableNativeArray.class)
    public static class WritableArray extends Array {
        @Implementation
        protected void pushNull() { values.add(null); }

        @Implementation
        protected void pushBoolean(boolean value) { values.add(value); }

        @Implementation
        protected void pushDouble(double value) { values.add(value); }

        @Implementation
        protected void pushInt(int value) { values.add((double) value); }

        @Implementation
        protected void pushString(String value) { values.add(value); }

        @Implementation
        protected void pushNativeArray(ReadableNativeArray value) { values.add(value); }

        @Implementation
        protected void pushNativeMap(ReadableNativeMap value) { values.add(value); }
    }
}
