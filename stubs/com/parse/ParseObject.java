// Stand-in for the Parse SDK's record: saving logs the class and its fields, the record that the
// backend would keep.
package com.parse;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class ParseObject {
    private final String className;
    final Map<String, Object> fields = new TreeMap<String, Object>();

    public ParseObject(String className) {
        this.className = className;
    }

    public static ParseObject create(String className) {
        return new ParseObject(className);
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public void saveInBackground() {
        Log.d(getClass().getSimpleName(), "save " + className + " " + fields);
    }
}
