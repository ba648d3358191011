// Stand-in for Google Analytics v4's Tracker: keeps its parameters and every hit sent through it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    public final List<Map<String, String>> hits = new ArrayList<>();

    public String get(String key) {
        return params.get(key);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        hits.add(sent);
    }
}
